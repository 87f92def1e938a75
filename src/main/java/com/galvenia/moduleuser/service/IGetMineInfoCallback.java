/*
 * Reports the outcome of fetching the current user: the User on success, no data on failure.
 */
package com.galvenia.moduleuser.service;

import com.galvenia.libraryeventbus.bean.User;

public interface IGetMineInfoCallback {
    void getSuccess(User user);

    void getFailed();
}
