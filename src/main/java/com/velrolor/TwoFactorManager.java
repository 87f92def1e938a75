package com.velrolor;

/**
 * Password reset by SMS code, over the shared SecurityEngine. Same singleton pattern as
 * UKeyManageEx.
 */
public class TwoFactorManager {
    private static SecurityEngine mSecurityEngine;
    private static volatile TwoFactorManager twoFactorManager;

    public static TwoFactorManager getInstance() throws SecurityEngineException {
        if (twoFactorManager == null) {
            synchronized (TwoFactorManager.class) {
                if (twoFactorManager == null) {
                    mSecurityEngine = SecurityEngine.getInstance();
                    twoFactorManager = new TwoFactorManager();
                }
            }
        }
        return twoFactorManager;
    }

    /**
     * Has the key server send a reset code to memberId; protType[0] tells how it was sent
     * (1 = SMS).
     */
    public void ForgetPassword(String memberId, String oldPwd, int[] protType) throws SecurityEngineException {
        mSecurityEngine.ForgetPasswordEx2("", memberId, oldPwd, protType);
    }

    /**
     * Sets memberId's server password to newPwd with the code ForgetPassword sent.
     */
    public void ResetMemberPwdByAuthCode(String memberId, String newPwd, int authType, String authInfo, String authCode)
            throws SecurityEngineException {
        mSecurityEngine.ResetMemberPwdByAuthCodeEx2("", memberId, authCode, authType, authInfo, newPwd, 1, "", "");
    }
}
