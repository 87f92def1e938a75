/*
 * Wraps a shared SecurityEngine to probe the NAT type, open and close a P2P tunnel, and fetch a
 * friend list. getInstance must succeed first, because it assigns the static engine that every
 * other method calls. checkNatType reads the binder address and port given through the setters, or
 * the built-in defaults if no address was set. createTunnel stores the engine's handle in
 * m_LastConnection, and closeTunnel later passes that handle back. Engine exceptions are rethrown
 * as SecEngineException with the same status.
 */
package com.velrolor;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * P2P 通道接口：NAT 类型探测、打洞建立/关闭通道、获取好友列表
 */
public class NtlsForP2P {

    private static String TAG = "NtlsForSmart_Method";
    private static int defaultBinderPort = 23;
    /**
     * Fallback binder host and port, used by checkNatType only while newBinderAddress is null.
     */
    private static String defaultBinderAddress = "203.0.113.10";
    private String newBinderAddress;
    /**
     * Only read when newBinderAddress is non-null, so setting an address without a port sends the
     * int default 0.
     */
    private int newBinderPort;
    private NtlsBrokenCallBack mNtlsBrokenCallBack;
    /**
     * Assigned before createTunnel validates it, so after a failed create it still holds the
     * failing value; before any create it is 0.
     */
    private long m_LastConnection;

    private static SecurityEngine mSecurityEngine;
    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private static volatile NtlsForP2P ntlsForSmart;

    /**
     * Double-checked initialisation: if the engine cannot be obtained, -3007 is thrown and the
     * instance stays null, so a later call tries again.
     */
    public static NtlsForP2P getInstance() throws SecEngineException {
        if (ntlsForSmart == null) {
            synchronized (NTLSInterface.class) {
                if (ntlsForSmart == null) {
                    try {
                        mSecurityEngine = SecurityEngine.getInstance();
                    } catch (SecurityEngineException e) {
                        throw new SecEngineException(-3007);
                    }
                    ntlsForSmart = new NtlsForP2P();
                }
            }
        }
        return ntlsForSmart;
    }

    public void setBinderPort(int port) {
        newBinderPort = port;
    }

    public void setBinderAddress(String ip) {
        newBinderAddress = ip;
    }

    public long getLastConnection() {
        return m_LastConnection;
    }

    public void setNtlsBrokenCallBack(NtlsBrokenCallBack mNtlsBrokenCallBack) {
        this.mNtlsBrokenCallBack = mNtlsBrokenCallBack;
    }

    public NtlsBrokenCallBack getNtlsBrokenCallBack() {
        return mNtlsBrokenCallBack;
    }

    /**
     * 探测 NAT 类型，未设置 binder 地址时使用默认地址
     *
     * @throws SecurityEngineException
     */
    public int checkNatType() throws SecurityEngineException {

        try {
            // The host name is resolved to a numeric address before it reaches the engine;
            // resolution failure surfaces as -5505.
            if (newBinderAddress != null) {
                mSecurityEngine.SetEngineStringAttribute(13, getHostByName(newBinderAddress));
                mSecurityEngine.SetEngineIntegerAttribute(14, newBinderPort);
            } else {
                mSecurityEngine.SetEngineStringAttribute(13, getHostByName(defaultBinderAddress));
                mSecurityEngine.SetEngineIntegerAttribute(14, defaultBinderPort);
            }
        } catch (UnknownHostException e) {
            e.getStackTrace();
            throw new SecEngineException(-5505);
        }

        try {

            // Codes -4501 to -4506 are raised as exceptions; any other value is returned as the
            // NAT type.
            int result = mSecurityEngine.CheckProbeNatType();
            // -4501 ~ -4506 为探测失败的结果码
            if (-4501 == result ||
                            -4502 == result ||
                            -4503 == result ||
                            -4504 == result ||
                            -4505 == result ||
                            -4506 == result) {

                throw new SecEngineException(result);
            }
            return result;

        } catch (SecurityEngineException e) {
            int errorCode = e.getStatus();
            throw new SecEngineException(errorCode);
        }
    }

    /**
     * 利用域名请求NAT打洞，建立P2P通道
     *
     * @param Domain
     * @throws SecEngineException
     */
    public void createTunnel(String Domain) throws SecEngineException {
        try {
            m_LastConnection = mSecurityEngine.CreateTunnel(Domain);
            // Only values from -1 to -29999 count as failures and become -3002; for example -5
            // throws, while -30000 or any non-negative value is kept as the handle.
            if (m_LastConnection < 0 && m_LastConnection > -30000) {

                throw new SecEngineException(-3002);
            }

        } catch (SecurityEngineException e) {
            int errorCode = e.getStatus();
            throw new SecEngineException(errorCode);

        }

    }

    /**
     * P2P通信完成后，关闭通道接口
     *
     * @throws SecEngineException
     */
    public void closeTunnel() throws SecEngineException {
        try {
            // Closes only the most recent handle, so a tunnel from an earlier createTunnel that
            // was overwritten is not closed here.
            mSecurityEngine.CloseTunnel(m_LastConnection);
        } catch (SecurityEngineException e) {
            int errorCode = e.getStatus();
            throw new SecEngineException(errorCode);

        }
    }

    /**
     * 从服务器获取好友列表
     *
     * @param index
     * @throws SecEngineException
     */
    public String findFriendList(int index) throws SecEngineException {
        // szRet[0] passes the 65535-byte capacity in, and the decode below reads it back as the
        // number of valid bytes.
        int szRet[] = new int[1];
        byte[] szGroupNames = new byte[65535];
        szRet[0] = szGroupNames.length;
        try {
            // index 0、1 及其他分别对应查询级别 1、2、3
            if (index == 0) {
                mSecurityEngine.FindFriendListEx2(1, "", szGroupNames, szRet);
            } else if (index == 1) {
                mSecurityEngine.FindFriendListEx2(2, "", szGroupNames, szRet);

            } else {
                mSecurityEngine.FindFriendListEx2(3, "", szGroupNames, szRet);
            }
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
        String listInfo = null;
        try {
            // Decodes only the first szRet[0] bytes as UTF-8; the fallback decodes the whole
            // buffer as gb2312, and the method returns null if both decodes fail.
            listInfo = new String(szGroupNames, 0, szRet[0], "UTF8");
        } catch (UnsupportedEncodingException e) {
            try {
                listInfo = new String(szGroupNames, "gb2312");
            } catch (UnsupportedEncodingException e1) {
                e1.getStackTrace();
            }
        }
        return listInfo;
    }


    /**
     * 获取域名对应的ip地址
     *
     * @param HostName
     */
    private String getHostByName(String HostName) throws UnknownHostException {
        // A literal address comes back as is; a name goes through a DNS lookup.
        String address = InetAddress.getByName(HostName).getHostAddress();
        return address;
    }
}
