/*
 * Callbacks through which the push channels report registration results, messages and notification
 * taps.
 */
package com.galvenia.librarypush;

public interface IPushListener {

    void onRegisterSuccess(String token);

    void onRegisterFail(String s, String s1);

    void onMessage(String message);

    void onClickNotification(int articleId);

}
