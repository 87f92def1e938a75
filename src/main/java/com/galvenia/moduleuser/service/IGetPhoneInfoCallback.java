/*
 * Reports the outcome of a phone or account check through a separate method for each distinct
 * result, including a list of domains to choose from.
 */
package com.galvenia.moduleuser.service;

import com.galvenia.librarynetwork.bean.UserDomainBean;

import java.util.List;

public interface IGetPhoneInfoCallback {
    void onUserNull();

    void onUserNoRegister();

    void onDomainNull();

    void onSelectDomains(List<UserDomainBean> domains);


    void onGetError();

    void onInitSecurityEngineFail();

    void onGetSuccess();
}
