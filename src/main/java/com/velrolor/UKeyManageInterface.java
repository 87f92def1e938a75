/*
 * Wraps the shared SecurityEngine singleton for key-device account work: login and logout, listing
 * the accounts stored on the key device or file, key download and activation, and password and
 * registration calls. getInstance must run first, because every instance method reads the static
 * mSecurityEngine it sets. Many methods catch SecurityEngineException and rethrow a
 * SecEngineException that carries only its status code, while others let SecurityEngineException
 * through. loginLocalDevice relies on enumUsers, which parses the semicolon-separated string from
 * getDevicePrivateInfo, to choose between multi-user login, a mobile result of 2 and a mail key
 * download.
 */
package com.velrolor;

import android.text.TextUtils;

import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UKeyManageInterface {
    private static SecurityEngine mSecurityEngine;
    private static volatile UKeyManageInterface uKeyManageInterface;

    /**
     * 1.获取UKey的JAR对象
     *
     * @return
     * @throws SecEngineException
     */
    public static UKeyManageInterface getInstance() throws SecEngineException {

        // Double-checked creation under the class monitor, the same lock UKeyManageEx.getInstance
        // takes. An engine failure becomes SecEngineException with the fixed code -3007 and leaves
        // both fields null, so a later call tries again.
        if (uKeyManageInterface == null) {
            synchronized (UKeyManageInterface.class) {
                if (uKeyManageInterface == null) {
                    try {
                        mSecurityEngine = SecurityEngine.getInstance();
                        uKeyManageInterface = new UKeyManageInterface();
                    } catch (SecurityEngineException e) {
                        throw new SecEngineException(-3007);
                    }
                }
            }
        }
        return uKeyManageInterface;
    }

    /**
     * 2.设置账号路径
     *
     * @param strDirectory 路径地址
     * @throws SecEngineException
     */
    public void setKeyPath(String strDirectory) throws SecEngineException {
        try {
            mSecurityEngine.SetKeyPath(strDirectory);
        } catch (SecurityEngineException e) {
            // Only the status code is carried into the new SecEngineException; the original
            // message and stack trace are dropped. The same pattern repeats in the other
            // translating methods below.
            int intError = e.getStatus();
            throw new SecEngineException(intError);
        }
    }

    /**
     * 5.检测密钥读取权限，不能用于检测服务器密钥读取权限 6 检测非文件系统型密钥，不能检测设备是否开始读取密钥
     *
     * @param pszUserID
     * @param status
     * @throws SecurityEngineException
     */
    public void checkPrivatePeriod(String pszUserID, int[] status) throws SecurityEngineException {
        mSecurityEngine.CheckPrivatePeriod(pszUserID, status);
    }

    /**
     * 8 修改服务器密码
     *
     * @param pszMailID
     * @param mailOldPIN
     * @param mailNewPIN
     * @throws SecurityEngineException
     **/
    public void modifyServerPassword(String pszMailID, String mailOldPIN, String mailNewPIN) throws SecurityEngineException {
        mSecurityEngine.ModifyServerPassword(pszMailID, mailOldPIN, mailNewPIN);
    }

    /**
     * 12.删除服务器上更密钥和本地密钥
     *
     * @param putMailid
     */
    public int deletePrivate(String putMailid) {
        // Returns the engine's integer result as is and declares no checked exception.
        int is = mSecurityEngine.DeletePrivate(putMailid);
        return is;
    }

    /**
     * 11.查询登录状态
     *
     * @return
     */
    public int isLogined() {
        return mSecurityEngine.IsLogined();
    }

    /**
     * 10.当前账号有没有登录
     *
     * @param mailId
     * @return
     */
    public boolean isUserLogined(String mailId) {
        return mSecurityEngine.IsUserLogined(mailId);
    }

    /**
     * 15.获取用户登录状态
     *
     * @param memberId
     * @return
     * @throws SecurityEngineException
     */
    public int getMemberStatus(String memberId) throws SecurityEngineException {
        return mSecurityEngine.GetMemberStatus(memberId);
    }

    /**
     * 16.加密返回的加密串
     *
     * @param mailId
     * @return
     * @throws SecurityEngineException
     */
    public String loginSystemWithChap(String mailId) throws SecurityEngineException {
        return mSecurityEngine.LoginSystemWithChap(mailId);
    }

    /**
     * 17.下载本地密钥信息
     *
     * @param encStr
     * @param plain  登录服务器返回的加密信息
     */
    public void privateContentToDevice(String encStr, String plain) throws SecurityEngineException {
        mSecurityEngine.PrivateContentToDevice(encStr, plain);
    }

    /**
     * 19.邀请邮箱注册
     *
     * @param mailId
     * @throws SecurityEngineException
     */
    public void inviteRegisterMailId(String mailId) throws SecurityEngineException {
        mSecurityEngine.InviteRegisterMailId(mailId);
    }

    /**
     * 20.根据账号做退出登录
     *
     * @param mailId
     */
    public void logoutWithUser(String mailId) {
        mSecurityEngine.LogoutWithUser(mailId);
    }

    /***
     * 21.本地修改交付密码
     *
     * @param oldKey
     * @param newKey
     */
    public void changePassword(String oldKey, String newKey) throws SecurityEngineException {
        mSecurityEngine.ChangePassword(oldKey, newKey);
    }

    /**
     * 22.手机号激活获取验证码
     *
     * @param mailId
     * @param mobileId
     */
    public void getVerifyCode(String mailId, String mobileId) throws SecEngineException {
        try {
            mSecurityEngine.GetVerifyCode(mailId, mobileId);
        } catch (SecurityEngineException e) {
            int intError = e.getStatus();
            throw new SecEngineException(intError);
        }
    }

    /**
     * 23.手机激活下载
     *
     * @param mobileId
     * @param passWord
     * @param vericode
     * @throws SecEngineException
     */
    public void activeMobileIdAndDownloadKey(String mobileId, String passWord,
                                             String vericode) throws SecEngineException {
        try {
            // Ends any current session first; a SecurityEngineException from the logout is only
            // printed and does not stop the activation.
            logoutDevice();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        try {
            // Opens the device with type 1 and empty id and PIN before activating. A failure in
            // either call is rethrown as SecEngineException with its status.
            mSecurityEngine.LoginLocalDevice(1, "", "");
            mSecurityEngine.ActiveMobileIdAndDownloadKey(mobileId, passWord, vericode);
        } catch (SecurityEngineException e) {
            int intError = e.getStatus();
            throw new SecEngineException(intError);
        }
    }

    /**
     * 24 下载本地密钥
     *
     * @param mailId
     * @param passWord
     * @throws SecEngineException
     */
    public void downloadMailKey(String mailId, String passWord) throws SecEngineException {


        try {
            // Logs in with an empty id and PIN, printing any SecurityEngineException, so the
            // download below runs regardless. With an empty id the login takes the stored-account
            // path only when enumUsers yields its single empty entry for a zero count; otherwise
            // it downloads a mail key for the empty id.
            loginLocalDevice("", "");
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        try {
            mSecurityEngine.DownloadMailKey(mailId, passWord);
        } catch (SecurityEngineException e2) {
            int intError = e2.getStatus();
            throw new SecEngineException(intError);
        }

    }

    /**
     * 25邮箱注册
     *
     * @param mailId
     * @param passWord
     * @throws SecEngineException
     */
    public void registerMailId(String mailId, String passWord) throws SecEngineException {
        try {
            mSecurityEngine.RegisterMailId(mailId, passWord);
        } catch (SecurityEngineException e) {
            int intError = e.getStatus();
            throw new SecEngineException(intError);
        }
    }

    /**
     * 26查询本地密钥信息
     *
     * @param mailId
     * @param encStr
     * @param type
     * @return
     * @throws SecurityEngineException
     */
    public String getInformation(String mailId, String encStr, int type) throws SecurityEngineException {
        return mSecurityEngine.GetInformation(mailId, encStr, type);
    }

    /**
     * 27.激活并下载
     *
     * @param mailId
     * @param passWord
     * @param adtionstr
     * @throws SecurityEngineException
     */
    @Deprecated
    public void activeIdentityAndDownload(String mailId, String passWord, String adtionstr) throws SecurityEngineException {
        mSecurityEngine.ActiveIdentityAndDownload(mailId, passWord, adtionstr);
    }

    /**
     * 27.激活并下载 此方法只会注入到私钥设备/文件
     *
     * @param mailId
     * @param passWord
     * @param adtionstr
     * @param keyNum
     * @throws SecurityEngineException
     */
    public void activeIdentityAndDownloadEx(String mailId, String passWord, String adtionstr, int keyNum) throws SecurityEngineException {
        mSecurityEngine.ActiveIdentityAndDownloadEx(mailId, passWord, adtionstr, keyNum);
    }

    /**
     * 市场下获取密钥信息
     *
     * @param mailId
     * @throws SecEngineException
     */
    public String getPrivateInfo(String mailId) throws SecEngineException {


        try {
            return mSecurityEngine.GetPrivateInfo(mailId);
        } catch (SecurityEngineException e) {
            int intError = e.getStatus();
            throw new SecEngineException(intError);
        }

    }


    /**
     * 枚举私钥设备/文件
     *
     * @return
     * @throws SecEngineException
     */
    public String[] enumPrivates() throws SecEngineException {
        // Gives the same result as enumUsers, including null when no engine is set.
        return enumUsers();
    }

    /**
     * 获取本机所有账号
     *
     * @return
     * @throws SecEngineException
     */
    public String[] enumUsers() throws SecEngineException {
        String DevicePrivateInfo = getDevicePrivateInfo();
        Applog.print("UKeyManageInterface enumUsers devicePrivateInfo:" + DevicePrivateInfo);
        // Null comes only from a missing engine or a null engine result, and loginLocalDevice
        // treats it as no stored accounts.
        if (DevicePrivateInfo == null) {
            return null;
        }
        // Fields are separated by ';': field 0 is a status that must be at least 1, field 2 is the
        // account count, and fields 3 onward are the accounts. For example, "1;x;2;UserA;UserB"
        // gives {"usera", "userb"}, and field 1 is never read.
        String[] sparr = DevicePrivateInfo.split(";");
        // A non-numeric field, or fewer entries than the count claims, throws an unchecked parse
        // or index exception out of this method.
        int iToken = Integer.parseInt(sparr[0]);
        String[] enumInfo = null;

        // A status below 1 is reported as SecEngineException with the fixed code -2013.
        if (iToken < 1) {
            throw new SecEngineException(-2013);
        }
        // 成功后返回的密钥数量.
        int returnval = Integer.parseInt(sparr[2]);
        if (returnval >= 1) {
            enumInfo = new String[returnval];
            for (int i = 0; i < returnval; i++) {
                // Entries are lowercased so loginLocalDevice can compare them with a lowercased
                // user id.
                enumInfo[i] = sparr[i + 3].toString().toLowerCase();
            }
        } else {
            // A count of 0 or less yields one empty string rather than an empty array, so an empty
            // user id matches it in loginLocalDevice.
            enumInfo = new String[]{""};
        }
        return enumInfo;
    }

    /**
     * 获取设备私钥信息
     *
     * @throws SecEngineException
     */
    public String getDevicePrivateInfo() throws SecEngineException {
        String info = null;
        // Before getInstance has run the engine is null, and the method returns null instead of
        // calling it.
        if (mSecurityEngine != null) {
            try {
                info = mSecurityEngine.GetDevicePrivateInfo();
            } catch (SecurityEngineException e) {
                int intError = e.getStatus();
                throw new SecEngineException(intError);
            }
        }
        return info;
    }

    /*
     * 验证手机号
     */
    public static boolean isMobileNO(String mobiles) {

        // Accepts exactly eleven digits with a leading 1: "10000000000" matches, while the
        // ten-digit "1000000000" or any string with a non-digit fails. The pattern is compiled on
        // every call.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * 4.退出登录
     *
     * @throws SecEngineException
     */
    public void logoutDevice() throws SecEngineException {
        // Does nothing when no engine is set, so a call before getInstance neither logs out nor
        // throws.
        if (mSecurityEngine != null) {

            try {
                mSecurityEngine.Logout();
            } catch (SecurityEngineException e) {
                int intError = e.getStatus();
                throw new SecEngineException(intError);
            }
        }
    }

    /**
     * 3登录账号
     *
     * @param userId  添加邮箱或者手机号
     * @param userPin 交付密码
     * @return 返回1表示邮箱 返回2表示手机号
     * @throws SecEngineException
     */
    public int loginLocalDevice(String userId, String userPin) throws SecEngineException {
        // The PIN appears in the logs only as a true/false emptiness flag.
        Applog.systemOut("UKeyManageInterface loginLocalDevice: userID:" + userId + " password:" + TextUtils.isEmpty(userPin));

        Applog.info("UKeyManageInterface loginLocalDevice: userID:" + userId + " password:" + TextUtils.isEmpty(userPin));
        try {

            //判断密钥设备/文件中是否有当前账号
            String[] UserEnumInfo = enumUsers();
            boolean DeviceHaveLoginId = false;
            // Returns 1 after a stored-account login or a successful mail key download, 2 for an
            // unstored id that looks like a mobile number, and 0 when a non-engine exception
            // occurs.
            if (UserEnumInfo != null) {
                for (int i = 0; i < UserEnumInfo.length; i++) {
                    // The match ignores case because enumUsers has already lowercased the entries.
                    // A null userId throws NullPointerException here when the list is non-null,
                    // and the final catch turns that into a return of 0.
                    if (UserEnumInfo[i].equals(userId.toLowerCase())) {
                        DeviceHaveLoginId = true;
                        break;
                    }
                }
            }

            Applog.systemOut("UKeyManageInterface loginLocalDevice DeviceHaveLoginId:" + DeviceHaveLoginId);

            Applog.info("UKeyManageInterface loginLocalDevice DeviceHaveLoginId:" + DeviceHaveLoginId);
            //独立盒为0
            int isIndependentBox = 0;

            // 已登录则登录单个密钥 没登录的话先试一下没有口令登录一下，判断是不是有私钥设备
            // 1、如果有私钥设备，就要多用户登录，并且需要交付密码
            // 2、如果没有私钥设备，就要用手机登录方式，需要登录证书
            if (DeviceHaveLoginId) {
                try {
                    // Union-key builds set global attribute 52 to 1 and log in with type 0, the
                    // literal "SM9_THRESHOLD" and -9; other builds use the plain multi-user login
                    // with type 1.
                    if (ChannelUtil.isUnionKey) {
                        //独立盒 密钥开关
                        SecurityEngine.SetGlobalIntegerAttribute(52, 1);
                        mSecurityEngine.LoginLocalDeviceMultiEx(isIndependentBox, userId, userPin, "SM9_THRESHOLD", -9);
                    } else {
                        mSecurityEngine.LoginLocalDeviceMulti(1, userId, userPin);
                    }
                    int[] izPeriod = {0};
                    try {
                        // Checks the key period with an empty id after login. The status written
                        // to izPeriod is not read, and any exception is only printed, so this
                        // check cannot fail the login.
                        mSecurityEngine.CheckPrivatePeriod("", izPeriod);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (SecurityEngineException e) {
                    Applog.systemOut("UKeyManageInterface loginLocalDevice Multi:" + e.getMessage());
                    Applog.info("UKeyManageInterface loginLocalDevice Multi:" + e.getMessage());
                    int intError = e.getStatus();
                    // A failed multi-user login is reported with the engine's status code.
                    throw new SecEngineException(intError);
                }

            } else {
                try {
                    // An account not on the device first gets a plain type-1 login with empty
                    // credentials; its failure is only logged, and the method continues.
                    mSecurityEngine.LoginLocalDevice(1, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Applog.systemOut("UKeyManageInterface loginLocalDevice one:" + e.getMessage());
                    Applog.info("UKeyManageInterface loginLocalDevice one:" + e.getMessage());
                }
                // Ids that pass isMobileNO return 2 without any download. Any other id is treated
                // as a mail id, and its key is downloaded with the given PIN, which leads to the
                // return of 1 on success.
                if (isMobileNO(userId)) {
                    Applog.systemOut("UKeyManageInterface loginLocalDevice code2:");
                    Applog.info("UKeyManageInterface loginLocalDevice code2:");
                    return 2;
                } else {
                    Applog.systemOut("UKeyManageInterface DownloadMailKey:");
                    Applog.info("UKeyManageInterface DownloadMailKey:");

                    // 用户交付密码下载本地密钥
                    mSecurityEngine.DownloadMailKey(userId, userPin);
                }
            }
            Applog.systemOut("UKeyManageInterface loginLocalDevice code1:");
            Applog.info("UKeyManageInterface loginLocalDevice code1:");

        } catch (SecurityEngineException e) {
            Applog.systemOut("UKeyManageInterface loginLocalDevice SecEngineException:" + e.getMessage());
            Applog.info("UKeyManageInterface loginLocalDevice SecEngineException:" + e.getMessage());
            // Engine errors, such as a failed DownloadMailKey, are rethrown as SecEngineException
            // with the same status.
            int intError = e.getStatus();
            throw new SecEngineException(intError);

        } catch (Exception e) {
            // Any other exception, such as a parse failure inside enumUsers, is logged and
            // reported as 0 instead of being thrown.
            Applog.print("loginLocalDevice error msg:" + e.getMessage());
            return 0;

        }
        return 1;

    }

    /**
     * 更新密钥设备/密钥文件
     *
     * @throws SecEngineException
     */
    public int refreshDevices() throws SecEngineException {

        try {
            // Being a static engine call, this works before getInstance, and the integer it
            // returns is passed back unchanged.
            return SecurityEngine.RefreshDevices();
        } catch (SecurityEngineException e) {
            int intError = e.getStatus();
            throw new SecEngineException(intError);
        }
    }


    /**
     * 获取当前登录用户
     *
     * @return
     * @throws SecurityEngineException
     */
    public String getCurrentUser() throws SecurityEngineException {
        // Reads the value through the generic string-attribute accessor with index 7, not through
        // a dedicated engine call.
        return mSecurityEngine.GetEngineStringAttribute(7);
    }

    /**
     * 设置密码的保护问题和答案
     *
     * @param res1
     * @param res2
     * @param res3
     * @param res4
     * @throws SecurityEngineException
     */
    public void setPasswordProtection(String res1, String res2, String res3, String res4) throws SecurityEngineException {
        mSecurityEngine.SetPasswordProtection(res1, res2, res3, res4);
    }

    /**
     * 根据用户输入答案重定密码
     *
     * @param res1
     * @param res2
     * @param res3
     * @param res4
     * @throws SecurityEngineException
     */
    public void resetPasswordByProtection(String res1, String res2, String res3, String res4) throws SecurityEngineException {
        mSecurityEngine.ResetPasswordByProtection(res1, res2, res3, res4);
    }

    public void getPrivateValidTime(long[] une, long[] res) throws SecurityEngineException {
        // Both arrays go to the engine as given, so the caller allocates and sizes them.
        mSecurityEngine.GetPrivateValidTime(une, res);
    }

    /**
     * 上报密钥设备信息
     *
     * @param res1    ActiveEmailID
     * @param res2    DeviceSerialNo
     * @param res3    SealID
     * @param res4    SealInformation
     * @throws SecurityEngineException
     */
    public void reportDeviceSerialInfo(String res1, String res2, String res3, String res4) throws SecurityEngineException {
        mSecurityEngine.ReportDeviceSerialInfo(res1, res2, res3, res4);
    }

    /**
     * 获取分享组成员账户信息
     *
     * @param groupid             分享组id
     * @param groupadmin          账户master id
     * @param adminMasterPassword 交付密码
     * @param getuser             控制是否获取分享组成员账户标志
     * @throws SecurityEngineException
     */
    public void getGroupIdPrivates(
            String groupid,
            String groupadmin,
            String adminMasterPassword,
            String getuser)
            throws SecurityEngineException {
        mSecurityEngine.GetGroupIdPrivates(groupid, groupadmin, adminMasterPassword, getuser);
    }

}
