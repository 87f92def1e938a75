/*
 * Holds one SecurityEngine in mSecurityEngine and exposes its account, key, password and crypto
 * calls. Most wrappers rethrow an engine SecurityEngineException as
 * com.velrolor.api.SecEngineException with the same status. initSecurityEngine must run first: it
 * loads error definitions from ErrorMsg.xml, initializes the native engine with the parent of the
 * app's files directory and, with the proxy on, sets the proxy handle used by the connect and
 * proxy-module calls. The login methods either log in locally or, for three fallback statuses or a
 * user not yet on the device, request a verification code for phone-style IDs or download a mail
 * key for others. freeSecurityEngine releases the engine so it can be initialized again.
 */
package com.velrolor;

import android.content.Context;

import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SecurityEngine 接口
 */
public class SecurityEngineParent {

    public static String TAG = "SecurityEngine_Method";
    /**
     * Set by initSecurityEngine and cleared by freeSecurityEngine. Only getDevicePrivateInfo, logoutDevice and
     * freeSecurityEngine check it for null. The other methods here dereference it directly and
     * throw NullPointerException before init.
     */
    public volatile SecurityEngine mSecurityEngine;
    public final int ERROR_REMOTE_EXCEPTION = -101; //远程调用异常
    /**
     * Returned by setIBCServer and by a successful loginLocalDeviceMultiEx.
     */
    public final int RET_SUCCESS = 1;

    /**
     * HTTP代理端口
     */
    @Deprecated
    private int m_HttpProxyPort = 0;

    /**
     * Reads attribute 17 from the engine on every call; the deprecated m_HttpProxyPort field is
     * only written during a proxied init.
     */
    public int getM_HttpProxyPort() throws SecurityEngineException {
        return mSecurityEngine.GetEngineIntegerAttribute(17);
    }

    /**
     * Reads attribute 18 on every call; init copies the same attribute into m_SocksProxyPort.
     */
    public int getM_SocksProxyPort() throws SecurityEngineException {
        return mSecurityEngine.GetEngineIntegerAttribute(18);
    }

    /**
     * SOCKS代理端口
     */
    @Deprecated
    private int m_SocksProxyPort = 0;

	/*============================以下为SecurityEngine全局接口==============================*/

    /**
     * 创建并初始化加密引擎（启用本地代理）
     */
    public void initSecurityEngine(Context appContext) throws com.velrolor.api.SecEngineException {
        // Turns on the local proxy by default, and only the proxy path sets the proxy handle that
        // the NTLS connect calls pass on.
        initSecurityEngine(appContext, true);
    }

    /**
     * 创建并初始化加密引擎
     *
     * @param appContext context信息
     * @param isProxy    是否启用本地代理 true启用 false不启用
     * @throws com.velrolor.api.SecEngineException
     */
    public void initSecurityEngine(Context appContext, boolean isProxy) throws com.velrolor.api.SecEngineException {
        // Runs once until freeSecurityEngine. While mSecurityEngine is set, later calls do nothing, whatever
        // isProxy they pass.
        if (mSecurityEngine == null) {
            // The lock is on the class object, so initialization is serialized across every
            // instance of this class and its subclasses.
            synchronized (SecurityEngineParent.class) {
                if (mSecurityEngine == null) {
                    InputStream errorInputStream = null;
                    try {
                        // 初始化错误定义
                        errorInputStream = appContext.getAssets().open("ErrorMsg.xml");
                        SecurityEngineExceptionData.getInstance().init(errorInputStream);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (errorInputStream != null) {
                            try {
                                errorInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Drops the last path segment of the files directory, so
                    // /data/user/0/app/files becomes /data/user/0/app, and SecurityEngine.Init
                    // receives that parent directory.
                    String appFileDir = appContext.getApplicationContext().getFilesDir().getAbsolutePath();
                    // 取应用数据目录的上一级目录
                    if (appFileDir != null) {
                        appFileDir = appFileDir.substring(0, appFileDir.lastIndexOf("/"));
                    }
                    try {
                        String backgroundPath = appFileDir;
                        SecurityEngine.Init(backgroundPath);
                        // 获取初始化后的单例
                        SecurityEngine engine = SecurityEngine.getInstance();
                        // 代理：可以启用可以不启用
                        if (isProxy) {
                            // ProxyInit runs before attribute 16 is read into m_proxyHandle, which
                            // the connect calls and AddNTLSProxyModuleEx2 pass on. If a proxy step
                            // throws, mSecurityEngine stays null, so a later call repeats
                            // these steps. With isProxy false, m_proxyHandle is not set
                            // here.
                            engine.ProxyInit();
                            engine.m_proxyHandle = engine.GetEngineIntegerAttribute(16);
                            m_HttpProxyPort = engine.GetEngineIntegerAttribute(17);
                            m_SocksProxyPort = engine.GetEngineIntegerAttribute(18);
                        }
                        // Assigned only after every earlier step has succeeded, so through this
                        // volatile field other threads see either null or a fully initialized
                        // engine.
                        mSecurityEngine = engine;
                    } catch (SecurityEngineException e) {
                        //初始化失败，不需要再进行后续的操作
                        throw new com.velrolor.api.SecEngineException(e.getStatus());
                    }
                }
            }
        }
    }

    /**
     * Vpn相关方法：通过执行此方法，将VPN连接提交到SO层，使SO层的数据可以正常收发和处理
     */
    public void addNTLSProxyModule(int fd) throws SecurityEngineException {
        // Hands a tunnel file descriptor to the engine in a single try, with the same arguments
        // that createToVpn retries. It relies on the proxy handle set by a proxied init.
        mSecurityEngine.AddNTLSProxyModuleEx2(mSecurityEngine.m_proxyHandle, 0, 5, "", 0, 0, 0, fd, "");
    }

    public String GetGlobalAddressAttribute(int lastConnection) throws SecurityEngineException{
        // Reads global attribute 37 for one connection handle; createToVpn splits the result as
        // ip/prefix.
        return mSecurityEngine.GetStringGlobalStringAttributeNew(37, lastConnection);
    }

    public String GetGlobalRouteAttribute(int lastConnection) throws SecurityEngineException {
        // Reads attribute 36 for the handle; createToVpn parses the result as route lines
        // separated by CR LF.
        return mSecurityEngine.GetStringGlobalStringAttributeNew(36, lastConnection);
    }
    /**
     * 设置IBC调度服务器
     */
    public int setIBCServer(String server) throws com.velrolor.api.SecEngineException {
        try {
            // Returns RET_SUCCESS on success; failures surface only as exceptions.
            mSecurityEngine.SetIBCServer(server);
            return RET_SUCCESS;
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 修改口令，本地修改失败时回滚服务器口令
     */
    public void changePassword(String oldPwd, String newPwd) throws com.velrolor.api.SecEngineException {
        try {
            // Uses string attribute 7 as the name for the server call. The server password changes
            // first, then the local one. If the local change fails, the server change is reverted
            // by swapping the passwords and the local status is thrown. If the revert itself
            // fails, the outer catch throws the revert's status instead.
            String managerName = mSecurityEngine.GetEngineStringAttribute(7);
            mSecurityEngine.ModifyServerPassword(managerName, oldPwd, newPwd);
            try {
                mSecurityEngine.ChangePassword(oldPwd, newPwd);
            } catch (SecurityEngineException e) {
                mSecurityEngine.ModifyServerPassword(managerName, newPwd, oldPwd);
                throw new com.velrolor.api.SecEngineException(e.getStatus());
            }
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 重设PIN码
     */
    public void resetDevicePin(int type, String oldPin, String newPin) throws com.velrolor.api.SecEngineException {
        try {
            //"设置设备新PIN码"接口调用
            mSecurityEngine.ResetDevicePin(type, oldPin, newPin);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 获取私有信息
     */
    public String getPrivateInfo(String name) throws com.velrolor.api.SecEngineException {
        try {
            return mSecurityEngine.GetPrivateInfo(name);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }


    /**
     * 枚举已签发账户
     */
    public String[] enumUsers() throws com.velrolor.api.SecEngineException {
        String[] retUserArr = null;
        // Returns null when the engine is not initialized or the device info is null.
        String devicePrivateInfo = getDevicePrivateInfo();
        if (null == devicePrivateInfo) {
            return null;
        }
        // The info is read as semicolon-separated fields: field 0 must be at least 1, field 1 is
        // skipped, field 2 is the user count, and the names follow from field 3. For example,
        // "5;x;2;Alice;bob" gives {"alice", "bob"}. A count larger than the number of names throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        String s[] = devicePrivateInfo.split(";");
        int length = Integer.parseInt(s[0]);
        //对返回值信息进行检查
        if (length < 1) {
            throw new com.velrolor.api.SecEngineException(-2013);
        }
        int iCount = Integer.parseInt(s[2]);
        if (iCount >= 1) {
            retUserArr = new String[iCount];
            for (int i = 0; i < iCount; i++) {
                retUserArr[i] = s[i + 3].toString().toLowerCase();
            }
        } else {
            retUserArr = new String[]{""};//用户数为0则返回1个空
        }
        return retUserArr;
    }

    /**
     * 获取设备私有信息 (需要登录)
     */
    public String getDevicePrivateInfo() throws com.velrolor.api.SecEngineException {
        String DevicePrivateInfo = null;
        // Returns null instead of throwing when the engine is not initialized.
        if (null != mSecurityEngine) {
            try {
                DevicePrivateInfo = mSecurityEngine.GetDevicePrivateInfo();
            } catch (SecurityEngineException e) {
                throw new com.velrolor.api.SecEngineException(e.getStatus());
            }
        }
        return DevicePrivateInfo;
    }

    /**
     * 获取验证码
     */
    public void getVerifyCode(String CertID, String bindingPass) throws com.velrolor.api.SecEngineException {
        try {
            mSecurityEngine.GetVerifyCode(CertID, bindingPass);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 手机绑定以获取注册码
     *
     * @参数 CertID               用户标识
     * @参数 Password             口令
     * @参数 Register_Code_Varrify 验证码
     **/
    public void activeMobileIdAndDownloadKey(String CertID, String Password, String Register_Code_Varrify) throws com.velrolor.api.SecEngineException {
        //密钥相关动作
        try {
            //先退出登录
            mSecurityEngine.Logout();
        } catch (SecurityEngineException e) {
            e.printStackTrace(); //这里不需要知道退出结果
        }
        // Logs in to the local device with mode 0 and empty credentials before activation; the
        // logout before it is best effort and its failure is ignored.
        try {
            //调用登录接口LoginLocalDevice
            mSecurityEngine.LoginLocalDevice(0, "", "");
            mSecurityEngine.ActiveMobileIdAndDownloadKey(CertID, Password, Register_Code_Varrify);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }


    /**
     * 邮箱电子印章申请
     *
     * @参数 mail     登录邮箱
     * @参数 password 登录口令
     **/
    public void downloadMailKey(String mail, String password) throws com.velrolor.api.SecEngineException {
        try {
            mSecurityEngine.Logout();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        // Uses the same best-effort logout and empty local login as activeMobileIdAndDownloadKey
        // before requesting the mail key.
        try {
            //调用登录接口LoginLocalDevice
            mSecurityEngine.LoginLocalDevice(0, "", "");
            mSecurityEngine.DownloadMailKey(mail, password);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 注册MailID
     */
    public void registerMailId(String Mail, String password) throws com.velrolor.api.SecEngineException {
        try {
            mSecurityEngine.RegisterMailId(Mail, password);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 删除Private数据
     */
    public int DeletePrivate(String UserName) throws com.velrolor.api.SecEngineException {
        // Unlike most wrappers here, returns the engine's int result directly, with no status
        // conversion.
        return mSecurityEngine.DeletePrivate(UserName);
    }

    /**
     * 使用基于口令的加密方式，加密用户数据（默认需要登录)
     */
    public void CryptPBEncrypt(byte[] Password, int iPasswordLen, byte[] btSalt, int iSaltLen, int iCount, int iKeyLen, byte[] Data, int iDataLen, byte[] IV, int[] iIVLen, byte[] EncryptedData, int iEncryptedDataLen) throws com.velrolor.api.SecEngineException {
        try {
            // Passes the arguments through unchanged; each length is given separately from its
            // array and is not checked against it here.
            mSecurityEngine.CryptPBEncrypt(Password, iPasswordLen, btSalt, iSaltLen, iCount, iKeyLen, Data, iDataLen, IV, iIVLen, EncryptedData, iEncryptedDataLen);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 使用基于口令的加密方式，解密用户数据（需要登录)
     */
    public void CryptPBDecrypt(byte[] Password, int iPasswordLen, byte[] btSalt, int iSaltLen, int iCount, int iKeyLen, byte[] EncryptedData, int iEncryptedDataLen, byte[] IV, int[] iIVLen, byte[] Data, int iDataLen) throws com.velrolor.api.SecEngineException {
        try {
            // Same pass-through as CryptPBEncrypt, with the encrypted data as input.
            mSecurityEngine.CryptPBDecrypt(Password, iPasswordLen, btSalt, iSaltLen, iCount, iKeyLen, EncryptedData, iEncryptedDataLen, IV, iIVLen, Data, iDataLen);
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    // 电话号码是否合法
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits starting with 1, for example 12345678901. A plus sign, spaces
        // or a twelfth digit fail, and a null argument throws NullPointerException from matcher.
        // The login methods use it to choose between a verification code and a mail key.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 登录本地设备（指定服务器）
     */
    public int loginLocalDeviceMultiEx(String certID, String password, String server, final int port) throws com.velrolor.api.SecEngineException {
        try {
            // Logs in with mode 1 against the given server and port. The key period check after it
            // is best effort and only printed on failure, so a successful login returns
            // RET_SUCCESS.
            mSecurityEngine.LoginLocalDeviceMultiEx(1, certID, password, server, port);
            //检查私钥有效期，结果不影响登录
            try {
                int[] nRemainDays = {0};
                mSecurityEngine.CheckPrivatePeriod("", nRemainDays);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return RET_SUCCESS;
        } catch (SecurityEngineException e) {
            try {
                // Only statuses -2002, -93 and -45 fall back. The fallback is a best-effort empty
                // local login, then either a verification code (returns 2) for phone-style IDs or
                // DownloadMailKeyEx with the same server and port (returns 1). A return of 1 thus
                // means either a completed login or a downloaded mail key; any other status is
                // rethrown.
                if (-2002 == e.getStatus() ||
                        -93 == e.getStatus() ||
                        -45 == e.getStatus()) {
                    try {
                        mSecurityEngine.LoginLocalDevice(1, "", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.getStatus();
                    if (isMobileNO(certID)) {
                        // 使用手机绑定获取验证码
                        mSecurityEngine.GetVerifyCode(certID, password);
                        return 2;
                    } else {
                        mSecurityEngine.DownloadMailKeyEx(certID, password, server, port);
                        return 1;
                    }
                } else {
                    throw new com.velrolor.api.SecEngineException(e.getStatus());
                }
            } catch (SecurityEngineException e2) {
                throw new com.velrolor.api.SecEngineException(e2.getStatus());
            }
        }
    }


    /**
     * 登录本地设备
     */
    public int loginLocalDevice(String certID, String password) throws com.velrolor.api.SecEngineException {
        try {
            // 检查用户是否已在设备中签发，根据结果决定登录或签发
            String[] retUserArr = enumUsers();
            boolean isUserExis = false;
            if (null != retUserArr) {
                for (int i = 0; i < retUserArr.length; i++) {
                    if (retUserArr[i].equals(certID.toLowerCase())) {
                        //User存在于列表
                        isUserExis = true;
                        break;
                    }
                }
            }
            //如果证书列表包含该用户
            if (isUserExis) {
                //调用登录接口LoginLocalDevice
                try {
                    // A user already on the device gets a mode 1 login. The same three statuses
                    // fall back to a verification code or a mail key, here through DownloadMailKey
                    // without a server; any other status is rethrown.
                    mSecurityEngine.LoginLocalDeviceMulti(1, certID, password);
                    //检查私钥有效期，结果不影响登录
                    try {
                        int[] nRemainDays = {0};
                        mSecurityEngine.CheckPrivatePeriod("", nRemainDays);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 1;
                } catch (SecurityEngineException e) {
                    if (-2002 == e.getStatus() ||
                            -93 == e.getStatus() ||
                            -45 == e.getStatus()) {
                        //这里应该是登录失败，特此说明
                    } else {
                        throw new com.velrolor.api.SecEngineException(e.getStatus());
                    }
                    try {
                        mSecurityEngine.LoginLocalDevice(1, "", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.getStatus();
                    if (isMobileNO(certID)) {
                        // 使用手机绑定获取验证码
                        mSecurityEngine.GetVerifyCode(certID, password);

                        return 2;
                    } else {
                        mSecurityEngine.DownloadMailKey(certID, password);
                        return 1;
                    }
                }

            } else {
                //调用登录接口LoginLocalDevice
                try {
                    // A user not on the device skips the login attempt. After a best-effort empty
                    // local login, it gets a verification code (returns 2) or a mail key download
                    // (returns 1).
                    mSecurityEngine.LoginLocalDevice(1, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isMobileNO(certID)) {
                    // 使用手机绑定获取验证码
                    mSecurityEngine.GetVerifyCode(certID, password);

                    return 2;
                } else {
                    mSecurityEngine.DownloadMailKey(certID, password);
                    return 1;
                }
            }
        } catch (SecurityEngineException e) {
            throw new com.velrolor.api.SecEngineException(e.getStatus());
        }
    }

    /**
     * 退出登录
     */
    public void logoutDevice() throws com.velrolor.api.SecEngineException {
        // Does nothing when the engine is not initialized.
        if (mSecurityEngine != null) {
            try {
                mSecurityEngine.Logout();
            } catch (SecurityEngineException e) {
                throw new com.velrolor.api.SecEngineException(e.getStatus());
            }
        }
    }

    /**
     * 释放所有加密引擎资源
     */
    public void freeSecurityEngine() throws com.velrolor.api.SecEngineException {
        if (mSecurityEngine != null) {
            try {
                // mSecurityEngine is cleared after exitInstance, so a later initSecurityEngine call
                // initializes again.
                mSecurityEngine.exitInstance();
                // Skipped when exitInstance throws, so the engine stays set and a later
                // initSecurityEngine call does nothing.
                mSecurityEngine = null;
            } catch (SecurityEngineException e) {
                throw new com.velrolor.api.SecEngineException(e.getStatus());
            }
        }
    }
}
