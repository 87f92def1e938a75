/*
 * Callbacks BaseInfoPresenter uses to deliver a fetched user and close the screen.
 */
package com.galvenia.moduleimui.view.contact.baseinfo;

import com.galvenia.libraryeventbus.bean.User;

public interface IBaseInfoView {
    void getUser(User user);

    void activityfinish();

    void updateAdapter();
}
