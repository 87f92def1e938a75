package com.galvenia.moduleuserui.login;

import com.galvenia.librarynetwork.bean.UserDomainBean;

import java.util.List;

/**
 * What LoginPresenter asks of the login screen. The implementation must be an Activity: the
 * presenter navigates from it after a job-number login.
 */
public interface ILoginView {

    void showLoading();

    void hideLoading();

    /**
     * The user checks passed: confirm the phone number, then request the SMS code.
     */
    void showTipsDialog();

    /**
     * The SMS code was sent: go on to the code screen.
     */
    void getCodeSuccess();

    /**
     * The user centre knows no domain for the phone: take the channel's or let the user give one.
     */
    void setCompanyDomain();

    void selectCompanyDoaminList(List<UserDomainBean> domainBeanList);

    /**
     * The phone is not registered yet.
     */
    void gotoRegisterActivity();

    void showBraceletTipsDialog();
}
