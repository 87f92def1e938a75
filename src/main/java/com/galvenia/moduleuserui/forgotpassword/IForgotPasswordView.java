/*
 * Callbacks the presenter uses to drive the forgot-password screen: loading state, results, domain
 * choice and bracelet steps.
 */
package com.galvenia.moduleuserui.forgotpassword;

import com.galvenia.librarynetwork.bean.UserDomainBean;

import java.util.List;

public interface IForgotPasswordView {
    void showLoading();

    void hideLoading();

    void getCodeSuccess();

    void changeSuccess();

    void selectCompanyDoaminList(List<UserDomainBean> domainBeanList);

    void setCompanyDomain();

    void startBraceletService();

    void showBraceletTipsDialog();
}
