/*
 * Callbacks through which FingerprintDialogFragment reports lockout, success or the user's own
 * cancel, each with its current AuthType value.
 */
package com.galvenia.moduleapplock.fingerprint;

public interface IAuthenticationListener {
    /**
     * 验证错误
     */
    void onAuthenticationError(int type) ;

    /**
     * 验证通过
     */
    void onAuthenticationSuccee(int type) ;

    /**
     * 用户自己取消
     */
    void onSelfCancle(int type) ;
}
