/*
 * Exposes a process-wide singleton that forwards each call to the SecurityEngine instance obtained
 * on first use. Arguments and results pass through unchanged, except in RegisterMobileIdEx and
 * ActiveIdentityAndDownloadEx. getInstance must succeed before any instance method is called,
 * because they all read the static mSecurityEngine it sets; ForceExchangeParameters is static and
 * reaches SecurityEngine directly. Engine failures reach the caller as SecurityEngineException
 * without translation.
 */
package com.velrolor;

public class UKeyManageEx {
    /**
     * Set only inside getInstance, before the volatile instance field is published, so a thread
     * that sees a non-null uKeyManageEx also sees this engine reference.
     */
    private static SecurityEngine mSecurityEngine;
    private static volatile UKeyManageEx uKeyManageEx;

    /**
     * Double-checked lazy creation that locks on UKeyManageInterface.class, the same monitor
     * UKeyManageInterface.getInstance uses, so the two singletons are never initialised at the
     * same time. If SecurityEngine.getInstance throws, neither field is assigned and the next call
     * tries again.
     */
    public static UKeyManageEx getInstance() throws SecurityEngineException {
        if (uKeyManageEx == null) {
            synchronized (UKeyManageInterface.class) {
                if (uKeyManageEx == null) {
                    mSecurityEngine = SecurityEngine.getInstance();
                    uKeyManageEx = new UKeyManageEx();
                }
            }
        }
        return uKeyManageEx;
    }

    public void DownloadMailKeyEx(String userId, String userPin, String groupId, int reserve1) throws SecurityEngineException {
        mSecurityEngine.DownloadMailKeyEx(userId, userPin, groupId, reserve1);
    }

    public String GetInformation(String privateId, String groupId, int infoType) throws SecurityEngineException {
        return mSecurityEngine.GetInformation(privateId, groupId, infoType);
    }

    public void SetParameterExChangeServer(String exServer, int exCAEnable) throws SecurityEngineException {
        mSecurityEngine.SetParameterExChangeServer(exServer, exCAEnable);
    }

    public void SetExchangeCAPath(String caPath) throws SecurityEngineException {
        mSecurityEngine.SetExchangeCAPath(caPath);
    }

    public void SetExchangeCAFile(String caFile) throws SecurityEngineException {
        mSecurityEngine.SetExchangeCAFile(caFile);
    }

    /**
     * Because it is static, this works even before getInstance has run, and the integer from
     * SecurityEngine is returned unchanged.
     */
    public static int ForceExchangeParameters(int exChangeMgr) {
        return SecurityEngine.ForceExchangeParameters(exChangeMgr);
    }

    public void RegisterMailIdEx(String mailId, String mailPin, String authCode) throws SecurityEngineException {
        mSecurityEngine.RegisterMailIdEx(mailId, mailPin, authCode);
    }

    /**
     * Mobile registration reuses the mail registration call: the mobile id and PIN take the mail
     * id and PIN positions, and the authorization code is an empty string.
     */
    public void RegisterMobileIdEx(String MobileId, String MobilePin) throws SecurityEngineException {
        mSecurityEngine.RegisterMailIdEx(MobileId, MobilePin, "");
    }

    public void LoginLocalDeviceMultiEx(int nDeviceType, String userId, String userPin, String loginInfo, int reserve1) throws SecurityEngineException {
        mSecurityEngine.LoginLocalDeviceMultiEx(nDeviceType, userId, userPin, loginInfo, reserve1);
    }

    public void ActiveIdentityAndDownloadEx2(String mailId, String mailPin, String authCode, String groupId) throws SecurityEngineException {
        mSecurityEngine.ActiveIdentityAndDownloadEx2(mailId, mailPin, authCode, groupId);
    }

    /**
     * The engine receives 1 as its last argument in every call, so the reserve1 value passed here
     * has no effect on it.
     */
    public void ActiveIdentityAndDownloadEx(String mailId, String mailPin, String authCode, int reserve1) throws SecurityEngineException {
        mSecurityEngine.ActiveIdentityAndDownloadEx(mailId, mailPin, authCode, 1);
    }

    /**
     * The arrays go to the engine as given, and this wrapper neither allocates nor checks them.
     * Unlike most methods here, it declares no checked exception.
     */
    public String DecryptSignMailStringEx(String sourceMail, byte[] sign, int[] signSize, int[] ar) {
        return mSecurityEngine.DecryptSignMailStringEx(sourceMail, sign, signSize, ar);
    }

    public String EncryptSignMailStringEx(String memberId, String content, int keySize, String signType) {
        return mSecurityEngine.EncryptSignMailStringEx(memberId, content, keySize, signType);
    }

    /**
     * authStatus, u1 and authTimes are passed through untouched, so the caller owns their
     * allocation and sizing.
     */
    public void GetMemberStatusEx2(String memberId, String id, String pwd, int[] authStatus, int[] u1, int[] authTimes) throws SecurityEngineException {
        mSecurityEngine.GetMemberStatusEx2(memberId, id, pwd, authStatus, u1, authTimes);
    }

    public void StartTwoFactorAuthEx2(String pvdIdSender, String memberId, String res, int sendType, int authType, String u1, String toPwd) throws SecurityEngineException {
        mSecurityEngine.StartTwoFactorAuthEx2(pvdIdSender, memberId, res, sendType, authType, u1, toPwd);
    }

    public String SetKeyProtectionEx2(String pvdIdSender, String oldPwd, String memberId, int sendType, int authType, String u1, String toPwd) throws SecurityEngineException {
        return mSecurityEngine.SetKeyProtectionEx2(pvdIdSender, oldPwd, memberId, sendType, authType, u1, toPwd);
    }

    public void ForgetPasswordEx2(String pvdIdSender, String memberId, String oldPwd, int[] protProt) throws SecurityEngineException {
        mSecurityEngine.ForgetPasswordEx2(pvdIdSender, memberId, oldPwd, protProt);
    }

    public void ResetMemberPwdByAuthCodeEx2(String pvdId, String memberId, String code, int authType, String u1, String oldPwd, int sendType, String u2, String u3) throws SecurityEngineException {
        mSecurityEngine.ResetMemberPwdByAuthCodeEx2(pvdId, memberId, code, authType, u1, oldPwd, sendType, u2, u3);
    }

    public String GetMemberFactorEx2(String pvdId, String memberId, String pwd) throws SecurityEngineException {
        return mSecurityEngine.GetMemberFactorEx2(pvdId, memberId, pwd);
    }

    public void ChangeMemberPwdEx2(String pvdId, String memberId, String oldPwd, String newPwd, int sendType, String u1, String toPwd) throws SecurityEngineException {
        mSecurityEngine.ChangeMemberPwdEx2(pvdId, memberId, oldPwd, newPwd, sendType, u1, toPwd);
    }

    public void GetVerifyCodeEx2(String pvdId, String memberId, String res) throws SecurityEngineException {
        mSecurityEngine.GetVerifyCodeEx2(pvdId, memberId, res);
    }

    /**
     * Returns the engine's integer result unchanged and declares no checked exception, so failures
     * are not signalled through SecurityEngineException here.
     */
    public int IsUserExists(String pvdId, String memberId, int loginledID) {
        return mSecurityEngine.IsUserExists(pvdId, memberId, loginledID);
    }

    public void ModifyServerPasswordEx(String pvdIdSender, String oldPwd, String memberId, String res) throws SecurityEngineException {
        mSecurityEngine.ModifyServerPasswordEx(pvdIdSender, oldPwd, memberId, res);
    }

    public void RegisterMailIdEx2(String pvdId, String memberId, String pwd, String u1) throws SecurityEngineException {
        mSecurityEngine.RegisterMailIdEx2(pvdId, memberId, pwd, u1);
    }

    /**
     * Takes a gateway URL and an integer flag, where GetIBCAddress below takes only the mail id;
     * both return the engine's string as is.
     */
    public String GetIBCAddressEx(String mailId, String gateWayUrl, int sEnd) {
        return mSecurityEngine.GetIBCAddressEx(mailId, gateWayUrl, sEnd);
    }

    public String GetIBCAddress(String mailId) {
        return mSecurityEngine.GetIBCAddress(mailId);
    }

    public void ActiveMobileIdAndDownloadKeyEx2(String mailId, String mailPin, String authCode, String groupId) throws SecurityEngineException {
        mSecurityEngine.ActiveMobileIdAndDownloadKeyEx2(mailId, mailPin, authCode, groupId);
    }

}
