/*
 * Declares the user account operations: logins, registration, SMS codes, password reset, profile
 * reads and edits, serial unbinding and domain lookup. Every method returns void, and all but
 * setDynamicIP report their outcome through a callback argument, so callers handle results there.
 * Checks that can end in several ways, such as the Pre methods, answer through
 * IGetPhoneInfoCallback. SMS sends answer through IGetSmsCodeCallback.
 */
package com.galvenia.moduleuser.service;

import java.io.File;

public interface IUserService {
    void login(String pushRegistrationID, ILoginCallback loginCallback);

    void loginPreZSY(String account, String password, IGetPhoneInfoCallback getPhoneInfoCallback);

    void loginZSY(String account, String loginToken, ILoginCallback loginCallback);

    void loginSXLast(ILoginCallback loginCallback);

    void loginQH(String pushRegistrationID, ILoginCallback loginCallback);

    void checkUserFromServer(IGetPhoneInfoCallback getPhoneInfoCallback);

    void register(String loginToken, ILoginCallback registerCallback);

    /**
     * Puts pushRegistrationID before nickname, while loginWithoutSecurity puts nickname first; all
     * are Strings, so the compiler cannot catch a mix-up.
     */
    void loginWithoutSms(String phone, String domain, String password, String pushRegistrationID,String nickname, String selectDomain, IGetPhoneInfoCallback getPhoneInfoCallback);

    void loginWithoutSecurity(String phone, String domain, String password, String nickname, String pushRegistrationID, ILoginCallback loginCallback);

    /**
     * Each PreDomains variant takes the Pre inputs plus selectDomain and also answers through
     * IGetPhoneInfoCallback, which can hand back a domain list.
     */
    void getSmsCodeForRegisterPre(String phone, String domain, String nickname, String password, IGetPhoneInfoCallback getPhoneInfoCallback);

    /**
     * Takes password before nickname, the reverse of getSmsCodeForRegisterPre, so a call copied
     * between the two still compiles with swapped values.
     */
    void getSmsCodeForRegisterPreDomains(String phone, String domain, String password, String nickname, String selectDomain, IGetPhoneInfoCallback getPhoneInfoCallback);

    /**
     * Takes no phone or domain, unlike the Pre methods, and reports only success or error.
     */
    void getSmsCodeForRegister(IGetSmsCodeCallback getSmsCodeCallback);

    void getSmsCodeForForgotPasswordPre(String phone, String domain,IGetPhoneInfoCallback getPhoneInfoCallback);

    void getSmsCodeForForgotPasswordPreDomains(String phone, String domain,String selectDomain, IGetPhoneInfoCallback getPhoneInfoCallback);

    void getSmsCodeForForgotPassword(IGetSmsCodeCallback getSmsCodeCallback);

    void getSmsCodeForLoginPre(String phone, String domain,String password, IGetPhoneInfoCallback getPhoneInfoCallback);

    void getSmsCodeForLoginPreDomains(String phone, String domain,String password,String selectDomain, IGetPhoneInfoCallback getPhoneInfoCallback);

    void getSmsCodeForLogin(IGetSmsCodeCallback getSmsCodeCallback);

    void resetPassword(String code, String password, IResetPasswordCallback resetPasswordCallback);

    void getMineUserInfo(IGetMineInfoCallback getMineInfoCallback);

    void getSmsCodeForUnbindingSerial(IGetSmsCodeCallback getSmsCodeCallback);

    void unbindingSerialNumber(String code, IUnbindingSerialCallback unbindingSerialCallback);

    void setDynamicIP(String s);

    void getAllDomains(IGetAllDomainsCallback getAllDomainsCallback);

    void updayeUserIcon(File file, IUpdateUserInfoCallback updateUserInfoCallback);

    void updateNickname(String nickNname, IUpdateUserInfoCallback updateUserInfoCallback);
}
