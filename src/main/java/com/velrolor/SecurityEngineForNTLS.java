/*
 * Wraps the engine's NTLS calls in a lazily created singleton and adds an Android VPN path on top
 * of them. ConnectNTLSServerEx stores the handle it gets in m_LastConnection, and both the
 * no-argument CloseTunnel and createToVpn reuse that handle. The VPN path needs a fixed order of
 * calls. First doPrepareForVpn obtains user consent. Then openVpnService starts NtlsVpnService and
 * keeps an instance in mVpnService. Finally createToVpn connects, reads the address and route
 * attributes for that connection, builds and establishes the interface, and hands its file
 * descriptor to the engine, while CloseTunnel closes that descriptor and stops the service before
 * closing the tunnel.
 */
package com.velrolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.velrolor.api.NtlsVpnService;
import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * SecurityEngine for NTLS 接口类 将SecurityEngine中NTLS相关接口进行封装，集中描述。
 */
public class SecurityEngineForNTLS extends SecurityEngineParent {

    /**
     * Not read in this class; createToVpn passes the same literal value as the authDataMode of its
     * connect call.
     */
    public static final int ALG_MAC_HMAC_SHA1 = -536733551;

    /**
     * Holds the single instance; it is volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile SecurityEngineForNTLS mSecurityEngineForNTLS = null;

    /**
     * Private so that getInstance is the way callers obtain the instance.
     */
    private SecurityEngineForNTLS() {
    }

    /**
     * 获得全局上次连接句柄
     */
    public long getLastConnectionHandle() {
        // It is 0 until ConnectNTLSServerEx succeeds, and createToVpn resets it to 0 after closing
        // it. ConnectNTLSServer does not update it.
        return m_LastConnection;
    }


    /**
     * 口令登录
     */
    public String LoginSystemWithChap(String chapData)
            throws com.velrolor.api.SecEngineException {
        // Returns null without calling anything when the engine has not been initialized. An
        // engine failure is rethrown as SecEngineException with the same status.
        if (null != mSecurityEngine) {
            try {
                return mSecurityEngine.LoginSystemWithChap(chapData);
            } catch (SecurityEngineException e) {
                throw new com.velrolor.api.SecEngineException(e.getStatus());
            }
        }
        return null;
    }

    public static SecurityEngineForNTLS getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (mSecurityEngineForNTLS == null) {
            synchronized (SecurityEngineForNTLS.class) {
                if (mSecurityEngineForNTLS == null) {
                    mSecurityEngineForNTLS = new SecurityEngineForNTLS();
                }
            }
        }
        return mSecurityEngineForNTLS;
    }

    /**
     * 连接到NTLS服务器，并记录连接句柄
     */
    public long ConnectNTLSServerEx(String hostName, int hostPort,
                                    String serverCertificate, int authDataMode, boolean identifyHost,
                                    String certSN, int connectType) throws SecurityEngineException {

        // Uses the proxy handle, which initSecurityEngine sets only when the proxy is enabled. If
        // the engine throws, the assignment is skipped and the previous handle stays recorded.
        m_LastConnection = mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle,
                hostName, hostPort, serverCertificate, authDataMode,
                identifyHost, certSN, connectType);
        return m_LastConnection;
    }

    /**
     * 连接到NTLS服务器
     */
    public long ConnectNTLSServer(String hostName, int hostPort,
                                  String serverCertificate, int authDataMode, boolean identifyHost,
                                  String certSN) throws SecurityEngineException {

        // Makes the same connection as ConnectNTLSServerEx without a connect type. The handle is
        // only returned, not stored, so CloseTunnel() and createToVpn never see it.
        return mSecurityEngine.ConnectNTLSServer(mSecurityEngine.m_proxyHandle,
                hostName, hostPort, serverCertificate, authDataMode,
                identifyHost, certSN);
    }

    /**
     * 获取指定端口执行策略
     */
    public int GetPolicyFromServer(String szDomain, int port) {
        // A plain pass-through: no null check on the engine and no status conversion.
        return mSecurityEngine.GetPolicyFromServer(szDomain, port);
    }

    /**
     * 获取指定APP的NTLS服务端口
     */
    public int GetNTLSServerPortWithApp(String appName) {
        // A plain pass-through to the engine, like GetPolicyFromServer.
        return mSecurityEngine.GetNTLSServerPortWithApp(appName);

    }

    /**
     * 获得NTLS连接数目
     */
    public int GetNTLSConnectedCount(int nModuleHandle) {
        return mSecurityEngine.GetNTLSConnectedCount(nModuleHandle);
    }

    /**
     * 断开NTLS连接，如果使用了VpnService，需要关闭描述符和停止服务
     */
    public void CloseTunnel(long socket) throws SecEngineException {
        // 判断如果使用了VPNService，那么断开时释放资源
        if (isConnectWithVpn && null != descriptor && null != mVpnService) {
            // The VPN is torn down only when createToVpn has set the flag and both the descriptor
            // and the service exist. A close failure throws status -3006 before stopSelf and
            // before the engine's CloseTunnel runs.
            try {
                descriptor.close();
            } catch (IOException e) {
                throw new SecEngineException(-3006);
            }
            mVpnService.stopSelf();
        }
        try {
            // Closes whichever handle is passed, whether or not it matches m_LastConnection, and
            // leaves m_LastConnection unchanged.
            mSecurityEngine.CloseTunnel(socket);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * 断开NTLS连接
     */
    public void CloseTunnel() throws SecEngineException {
        // Same teardown as CloseTunnel(long), but applied to the handle recorded by
        // ConnectNTLSServerEx.
        if (isConnectWithVpn && null != descriptor && null != mVpnService) {
            try {
                descriptor.close();
            } catch (IOException e) {
                throw new SecEngineException(-3006);
            }
            mVpnService.stopSelf();
        }
        try {
            // m_LastConnection keeps its value here, so a later createToVpn passes it to
            // CloseTunnel again before reconnecting.
            mSecurityEngine.CloseTunnel(m_LastConnection);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    // 变量声明区===========================
    private long m_LastConnection;

    // VPN参数
    private ParcelFileDescriptor descriptor = null; // 用于与底层交互的网络数据包文件描示符
    /**
     * Set by openVpnService. createToVpn creates its Builder from it, and the CloseTunnel methods
     * call stopSelf on it.
     */
    private NtlsVpnService mVpnService; // VpnService对象
    /**
     * Created anew on every connection attempt inside createToVpn.
     */
    private VpnService.Builder mBuilder = null; // VPN数据帧构造器
    /**
     * Set to true at the start of createToVpn; the CloseTunnel methods tear down the VPN only
     * while it is true.
     */
    private boolean isConnectWithVpn = false; // 是否使用VPNService来连接终端设备

    /**
     * @fn 准备VPN设备，显示系统用户请求对话框从而取得服务权限
     **/
    public boolean doPrepareForVpn(Activity mContext,
                                   int VPN_CREATE_LOGIN_REQUEST_CODE) {
        Intent intent = null;
        // VpnService.prepare returns null when the app already holds VPN consent. In that case no
        // dialog is shown, false is returned, and the caller can go on. True means the consent
        // activity was started, and its result comes back under the given request code.
        intent = NtlsVpnService.prepare(mContext);
        if (intent != null) {
            mContext.stopService(intent);
            mContext.startActivityForResult(intent,
                    VPN_CREATE_LOGIN_REQUEST_CODE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @fn 开启VPN服务 详述：启动NtlsVpnService，此步必须先于createToVpn执行
     **/
    public boolean openVpnService(Context context, NtlsServiceCallBack callBack) {
        // The system starts the service from this intent, while the instance kept in mVpnService
        // is constructed directly. createToVpn builds its Builder from that instance, and the
        // callback is kept for a broken VPN.
        Intent startService = new Intent(context, NtlsVpnService.class);
        context.startService(startService);
        mVpnService = new NtlsVpnService();
        if (mVpnService != null) {
            this.mNtlsServiceCallBack = callBack;
            return true;
        } else {
            return false;
        }
    }

    /**
     * @fn 连接VPN 详述：需要先调用openVpnService，再调用该方法进行VPN创建
     **/
    public void createToVpn(String authData, String hostName, int hostPort)
            throws SecEngineException {
        // openVpnService must have run first; otherwise status -3001 is thrown before any
        // connection is made.
        if (mVpnService == null) {
            throw new SecEngineException(-3001);
        }
        // 连接判断置位
        isConnectWithVpn = true;
        Boolean isWrite = false; // 加载写入成功与否标识
        String globalAddressAttribute = null; // VPN分配的全局IP段属性
        String globalRouterAttribute = null; // VPN中添加的路由字符串属性
        ArrayList<RouterObj> routerObjList = new ArrayList<RouterObj>(); // 获取属性字符串解析后得到的路由列表（部分）
        // Allows up to three attempts to connect, configure and load the VPN. An attempt ends with
        // break after a successful load, or with continue so the next attempt reconnects.
        int retrytimes = 3;
        for (int i = retrytimes; i > 0; i--) {
            // 获得VPN的socket描述符(建立底层连接)
            try {
                // Any previous handle is closed first. Because isConnectWithVpn is already true,
                // this also closes an existing descriptor and calls stopSelf on mVpnService.
                if (m_LastConnection != 0) {
                    this.CloseTunnel(m_LastConnection);
                    m_LastConnection = 0;
                }
                // authData goes in as certSN, the authDataMode value equals ALG_MAC_HMAC_SHA1, and
                // connectType is 0. The new handle lands in m_LastConnection. An engine failure
                // here is reported as status 1215 rather than the engine's own status.
                ConnectNTLSServerEx(hostName, hostPort, null, -536733551, false, authData, 0);
            } catch (SecurityEngineException e) {
                throw new SecEngineException(1215);
            }
            // A handle is accepted when it is positive or at most -30000. Any other value,
            // including 0, ends createToVpn with status 1215 and no further attempts.
            if (m_LastConnection > 0 || m_LastConnection <= -30000) {
                int retryTimes = 6;
                int retryTime; // 遍历标识（放在外面，循环的最后做判断处理）
                try {
                    // Waits two seconds after connecting before asking for the connection
                    // attributes; an interrupt only prints its trace, and the code continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // 获得全局属性中IP段和路由属性字符串，失败时重试
                for (retryTime = 0; retryTime < retryTimes; retryTime++) {
                    // Both attributes must be read in the same pass for the loop to end. There are
                    // up to six passes, 300 ms apart, and the sixth failure rethrows the engine's
                    // status.
                    try {
                        globalRouterAttribute = GetGlobalRouteAttribute((int) m_LastConnection);
                        globalAddressAttribute = GetGlobalAddressAttribute((int) m_LastConnection);
                        break;
                    } catch (SecurityEngineException e) {
                        if (retryTime + 1 >= retryTimes) {
                            throw new SecEngineException(e.getStatus());
                        }
                        try {
                            // 重试前睡眠一段时间
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // 建立VPN时如果descriptor已存在，则视为上次的VPN未释放成功，现在重连VPN需要把它释放了再建立
                if (null != descriptor) {
                    // A leftover descriptor is closed and cleared. If close fails, the error is
                    // only printed and descriptor stays non-null until establish replaces it.
                    try {
                        descriptor.close();
                        descriptor = null;
                    } catch (IOException e) {
                        // VPN建立前出现的异常，继续走进程序逻辑
                        e.printStackTrace();
                    }
                }
                // 定义VpnService的Builder
                mBuilder = mVpnService.new Builder();
                mBuilder.setSession("NtlsVpnService");
                // 添加IP地址到VPN底层
                try {
                    if (globalAddressAttribute != null) {
                        String strAddressAttrIP = globalAddressAttribute.split("/")[0];
                        int strAddressAttrPreMask = Integer.valueOf(globalAddressAttribute.split("/")[1]);
                        mBuilder.addAddress(InetAddress.getByName(strAddressAttrIP), strAddressAttrPreMask);
                    }
                } catch (UnknownHostException e) {
                    throw new SecEngineException(-3003);
                }
                // 解析从底层取来的路由字符串:转换为RouterList
                routerObjList = ParseResponseStr(globalRouterAttribute);
                // ParseResponseStr returns null for a null route attribute or one without CR LF,
                // and that ends createToVpn with status -3004.
                if (routerObjList == null) {
                    // 解析路由字符串失败，VPN建立异常
                    throw new SecEngineException(-3004);
                }
                // 完整（全局）列表:底层路由含默认路由时，使用全部A类网段
                ArrayList<RouterObj> totalRouterObjList = new ArrayList<RouterObj>();
                // 底层路由中的默认路由0.0.0.0替换为全部网段，并从底层路由中去掉
                for (int j = 0; j < routerObjList.size(); j++) {
                    RouterObj rj = routerObjList.get(j);
                    String ri = rj.getIp();
                    if (ri.equals("0.0.0.0")) {
                        totalRouterObjList = this.getRouterArray();
                        routerObjList.remove(j);
                    }
                }
                // 经过对比，底层路由中有整个网段则把全局列表里的同网段去掉
                for (int n = 0; n < routerObjList.size(); n++) {
                    int Type = routerObjList.get(n).getType();
                    String ipSeg = routerObjList.get(n).getIp().split("\\.")[0];
                    if (Type == 2) {
                        for (int m = 0; m < totalRouterObjList.size(); m++) {
                            String ipSeg2 = totalRouterObjList.get(m).getIp().split("\\.")[0];
                            if (ipSeg.equals(ipSeg2)) {
                                totalRouterObjList.remove(m);
                            }
                        }
                    }
                }

                // 去掉VPN连接所访问的IP所在段
                String[] Ipv4 = hostName.split("\\.");
                String ipSegHead = Ipv4[0];
                for (int k = 0; k < totalRouterObjList.size(); k++) {
                    String totalIpSeg = totalRouterObjList.get(k).getIp();
                    String ipSeg = totalIpSeg.split("\\.")[0];
                    if (ipSegHead.equals(ipSeg)) {
                        totalRouterObjList.remove(k);
                    }
                }
                // 添加底层路由（跳过VPN服务器地址）
                for (int j = 0; j < routerObjList.size(); j++) {
                    if (!routerObjList.get(j).getIp().equals(hostName)) {
                        long iLong2 = ipToLong(routerObjList.get(j).getMask());
                        String iMask = Long.toBinaryString(iLong2).replace("0", "");
                        int iLength = iMask.length();
                        mBuilder.addRoute(routerObjList.get(j).getIp(), iLength);
                    }
                }
                // 添加整个网段
                for (int j = 0; j < totalRouterObjList.size(); j++) {
                    long iLong3 = ipToLong(totalRouterObjList.get(j).getMask());
                    String jMask = Long.toBinaryString(iLong3).replace("0", "");
                    int jLength = jMask.length();
                    mBuilder.addRoute(totalRouterObjList.get(j).getIp(), jLength);
                }
                // 建立VPN（将Builder设置的内容提交给VPN底层）
                descriptor = mBuilder.establish();
                if (descriptor == null) {
                    // 最终没有获取到描述符，VPN建立失败，抛出异常
                    throw new SecEngineException(-3005);
                }
                // 获取描述符值，通过SecurityEngine接口加载到设备中
                int fd = descriptor.getFd();
                // 加载描述符，失败时重试；只有睡眠成功才计入重试次数
                retryTime = 0;
                // Six failed loads leave isWrite false, and the outer loop then reconnects. On the
                // last attempt the engine status is thrown instead.
                while (retryTime < retryTimes) {
                    try {
                        // Passes the tunnel's file descriptor to the engine under the proxy handle
                        // set during initSecurityEngine. The arguments match addNTLSProxyModule.
                        mSecurityEngine.AddNTLSProxyModuleEx2(mSecurityEngine.m_proxyHandle, 0, 5, "", 0, 0, 0, fd, "");
                        isWrite = true;
                        break;
                    } catch (SecurityEngineException e) {
                        try {
                            // 重试前睡眠一段时间
                            Thread.sleep(300);
                            // An interrupted sleep does not count as a retry, so after an
                            // interrupt the loop tries again without advancing retryTime.
                            retryTime++;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            if (retryTime >= retryTimes) {
                                throw new SecEngineException(e.getStatus());
                            }
                        }
                        if (retryTime >= retryTimes && i == 1) {
                            throw new SecEngineException(e.getStatus());
                        }
                    }
                }
                if (isWrite == true) {
                    break;
                } else {
                    continue;
                }
            } else {
                throw new SecEngineException(1215);
            }
        }
    }

    private ArrayList<RouterObj> ParseResponseStr(String responseStr) {
        if (responseStr == null || !responseStr.contains("\r\n")) {
            return null;
        }
        ArrayList<RouterObj> arrayList = new ArrayList<RouterObj>();
        String[] s = responseStr.split("\r\n");
        for (int i = 0; i < s.length; i++) {
            String[] temp = s[i].split(" ");
            if (temp.length > 0) {
                RouterObj router = new RouterObj();
                router.setIp(temp[1]);
                router.setMask(temp[2]);
                router.setType(Integer.valueOf(temp[6]));
                arrayList.add(router);
            }
        }
        return arrayList;
    }

    // 定义一个Router的内部类 记录Node返回的路由表
    public class RouterObj {
        /**
         * A non-static inner class, so each instance is tied to an enclosing
         * SecurityEngineForNTLS. Entries made by getRouterArray keep Type 0.
         */
        public String Ip;
        public String Mask;
        public int Type;

        public String getIp() {
            return Ip;
        }

        public void setIp(String ip) {
            this.Ip = ip;
        }

        public String getMask() {
            return Mask;
        }

        public void setMask(String mask) {
            this.Mask = mask;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            this.Type = type;
        }
    }

    public long ipToLong(String ip) {
        long[] ipByte = new long[4];
        long ipLong = 0;
        int position1 = ip.indexOf(".");
        int position2 = ip.indexOf(".", position1 + 1);
        int position3 = ip.indexOf(".", position2 + 1);
        ipByte[0] = Long.parseLong(ip.substring(0, position1));
        ipByte[1] = Long.parseLong(ip.substring(position1 + 1, position2));
        ipByte[2] = Long.parseLong(ip.substring(position2 + 1, position3));
        ipByte[3] = Long.parseLong(ip.substring(position3 + 1));
        ipLong = (ipByte[0] << 24) + (ipByte[1] << 16) + (ipByte[2] << 8) + (ipByte[3]);
        return ipLong;
    }


    /**
     * Builds one entry for each first octet from 1 to 223 except 127, which makes 222 entries,
     * each with mask 255.0.0.0. createToVpn uses this list in place of a default route.
     */
    public ArrayList<RouterObj> getRouterArray() {
        ArrayList<RouterObj> routerObjs = new ArrayList<RouterObj>();
        for (int i = 1; i < 224; i++) {
            if (i == 127) {
                continue;
            }
            String totalIp = i + ".0.0.0";
            RouterObj t = new RouterObj();
            t.setIp(totalIp);
            t.setMask("255.0.0.0");
            routerObjs.add(t);
        }
        return routerObjs;
    }

    /**
     * @fn 当VPN自动断开时的回调接口
     */
    public interface NtlsServiceCallBack {
        void ntlsBrokenCallBack();
    }

    /**
     * Holds the callback passed to openVpnService.
     */
    public NtlsServiceCallBack mNtlsServiceCallBack;

}
