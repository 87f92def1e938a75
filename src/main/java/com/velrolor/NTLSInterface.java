/*
 * Wraps the shared SecurityEngine in a process-wide singleton. The singleton opens NTLS server
 * connections, either by certificate or by SRP5 account, and can route device traffic through an
 * Android VPN tunnel. Each connect stores the engine handle in m_LastConnection, which later
 * route, device-id, password and disconnect calls reuse. The VPN path starts in createNtlsByTun,
 * which waits for NtlsVpnActivity to report the user's VPN consent through volatile flags. It then
 * runs createToVpn, which connects, reads the tunnel address and route list, builds the interface
 * and hands its file descriptor to the engine.
 */
package com.velrolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.NtlsVpnService;
import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;


public class NTLSInterface {
	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * instance.
	 */
	private static volatile NTLSInterface ntlsInterface = null;
	/**
	 * Static, so every instance shares it, including NtlsForApp ones; getInstance sets it before
	 * the first instance is created.
	 */
	private static SecurityEngine mSecurityEngine = null;
	
	private NtlsVpnService mVpnService;
	private Context context;
	private ParcelFileDescriptor descriptor = null;
	private VpnService.Builder mBuilder = null;
	/**
	 * Set true only after createToVpn has handed the tun descriptor to the engine; the disconnect
	 * methods use it to tear the VPN down first, and reconnectToNtls uses it to pick the VPN path.
	 */
	private boolean isConnectWithVpn = false;
	/**
	 * Package names filled by AddAppToNtls that createToVpn excludes from the tunnel.
	 */
	private ArrayList<String> packageFilterList = new ArrayList<String>(); 
	private String serverIP = null ;
	private int serverPort = 0;
	/**
	 * Routes actually added to the last built tunnel; null until createToVpn reaches route
	 * building.
	 */
	private ArrayList<RouterObj> currentRouterArray;
	protected String ipString;
	/**
	 * Both flags are written from NtlsVpnActivity callbacks and read by the waiting loop in
	 * createNtlsByTun on another thread, hence volatile.
	 */
	private volatile boolean isUserPemission = false;
	private volatile boolean NtlsVpnActivityAlive = false;
	/**
	 * Engine connection handle: 0 means none yet, -1 is a marker set by reconnectToNtls, and
	 * values between -30000 and 0 count as a failed connect.
	 */
	private long m_LastConnection;
	private NtlsBrokenCallBack mNtlsBrokenCallBack;
	// 0: certificate based connection, 1: SRP5 login
	private int ConnectType = 0;
	/**
	 * SRP5 credentials kept so that later ConnectNTLSServerEx calls, including those from
	 * createToVpn and reconnectToNtls, can log in again without the caller passing them.
	 */
	private String current_account = null;
	private String current_password = null;
	private int current_alg = 0;
	private boolean current_compress = false;
	

	/**
	 * The engine is fetched before the instance is built, so a failure (-3007) stores nothing and
	 * the next call tries again.
	 */
	public static NTLSInterface getInstance() throws SecEngineException{
		if (ntlsInterface == null){
			synchronized (NTLSInterface.class) {
				if (ntlsInterface == null){
					try {
						mSecurityEngine = SecurityEngine.getInstance();
					} catch (SecurityEngineException e) {
						throw new SecEngineException(-3007);
					}
					ntlsInterface = new NTLSInterface();
				}
			}
		}
		return ntlsInterface;
	}
	
	public NtlsBrokenCallBack getNtlsBrokenCallBack(){
		return mNtlsBrokenCallBack;
	}
	
	protected void setNtlsBrokenCallBack(NtlsBrokenCallBack CallBackMethod){
		this.mNtlsBrokenCallBack = CallBackMethod;
		
	}

	protected void setIsUserPemission(boolean isUserPemission) {
		this.isUserPemission = isUserPemission;
	}

	protected void setNtlsVpnActivityAlive(boolean ntlsActivityAlive) {
		this.NtlsVpnActivityAlive = ntlsActivityAlive;
	}
	
	protected void ProxyInit() throws SecEngineException{
		try {
			mSecurityEngine.ProxyInit();
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}
	
	protected int ConnectNTLSServerEx(int proxyHandle, String strHost, int port, String pszUser, int dwIssuerID,
			boolean passwordCBDATA, String pszPIN, int dwOptFlag) throws SecEngineException {
		try {
			return mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle,strHost,port,pszUser,dwIssuerID,passwordCBDATA,pszPIN,dwOptFlag);
		} catch (SecurityEngineException e) {
			throw new SecEngineException(1215);
		}
	}
	
	/**
	 * If closing the tun descriptor fails, -3006 is thrown and the engine connection in
	 * m_LastConnection is not disconnected.
	 */
	protected void disConnectNtlsServer() throws SecEngineException{
		if (isConnectWithVpn && descriptor != null && mVpnService != null){
			try {
				descriptor.close();
			} catch (IOException e) {
				throw new SecEngineException(-3006);
			}
			mVpnService.stopSelf();
			isConnectWithVpn = false;
			descriptor = null;
		}
		try {
			mSecurityEngine.DisconnectNTLSServer(mSecurityEngine.m_proxyHandle, m_LastConnection);
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}
	
	protected long CreateTunnel(String filterString) throws SecEngineException{
		try {
			return mSecurityEngine.CreateTunnel(filterString);
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}

	/**
	 * Does the same VPN teardown as disConnectNtlsServer, then closes the given tunnel handle
	 * rather than the connection.
	 */
	protected void closeTunnel(long lConn) throws SecEngineException{
		if (isConnectWithVpn && descriptor != null && mVpnService != null){
			try {
				descriptor.close();
			} catch (IOException e) {
				throw new SecEngineException(-3006);
			}
			mVpnService.stopSelf();
			isConnectWithVpn = false;
			descriptor = null;
		}
		try {
			mSecurityEngine.CloseTunnel(lConn);
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}
	
	protected int GetNTLSServerPortWithApp(String appName) {
		return mSecurityEngine.GetNTLSServerPortWithApp(appName);
	}
	
	protected int GetNTLSConnectedCount(int proxyHandle) {
		return mSecurityEngine.GetNTLSConnectedCount(proxyHandle);
	}
	
	protected int GetPolicyFromServer(String host, int port) {
		return mSecurityEngine.GetPolicyFromServer(host, port);
	}

	protected void DestroyNTLSProxy(int proxyHandle) throws SecEngineException{
		try {
			mSecurityEngine.DestroyNTLSProxy(proxyHandle);
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}
	
	protected int getM_HttpProxyPort() throws SecurityEngineException {
		return mSecurityEngine.GetEngineIntegerAttribute(17);
	}

	protected int getM_SocksProxyPort() throws SecurityEngineException {
		return mSecurityEngine.GetEngineIntegerAttribute(18);
	}

	public long getLastConnectionHandle(){
		return m_LastConnection;
	}

	protected String LoginSystemWithChap(String cert) throws SecEngineException{
		if (cert == null && mSecurityEngine == null){
			return null;
		}
		try {
			return mSecurityEngine.LoginSystemWithChap(cert);
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}
	
	/**
	 * ConnectType is only ever set to 1, by the SRP5 methods; after that, every call uses the
	 * stored account fields and ignores pszUser, dwIssuerID, passwordCBDATA and pszPIN. Host and
	 * port are remembered even when the handle then fails the check. For example, a handle of -5
	 * throws -3002, while 0 and -30000 pass.
	 */
	protected void ConnectNTLSServerEx(String host, int port, String pszUser,
									   int dwIssuerID, boolean passwordCBDATA, String pszPIN, int dwOptFlag) throws SecEngineException {
		try {
			if (ConnectType == 0){
				m_LastConnection = mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle,host,port,pszUser,dwIssuerID,passwordCBDATA,pszPIN,dwOptFlag);
			}else{
				m_LastConnection = Connect2ServerSRP5Ex(host,port,current_account,current_password,current_alg,current_compress,dwOptFlag);
			}
			serverIP = host;
			serverPort = port;
			if (m_LastConnection > -30000 && m_LastConnection < 0) {
				throw new SecEngineException(-3002);
			}
		} catch (SecurityEngineException e) {
			throw new SecEngineException(1215);
		}
	}

	/**
	 * Blocks the caller until consent is known. The activity callbacks that end the wait run on
	 * the main thread, so this must be called from another thread. prepare returns null when
	 * consent already exists, so no activity opens. Otherwise FLAG_ACTIVITY_NEW_TASK is needed
	 * because context may not be an activity.
	 */
	protected void createNtlsByTun(Context context,String csIP, int csPort) throws SecEngineException{
		serverIP = csIP;
		serverPort = csPort;
		this.isUserPemission = false;
		Intent intent = NtlsVpnService.prepare(context);
		if (intent == null) {
			this.isUserPemission = true;
		} else {
			intent = new Intent(context,NtlsVpnActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		this.NtlsVpnActivityAlive = true;
		// wait until NtlsVpnActivity reports whether the VPN permission was granted
		while (NtlsVpnActivityAlive == true) {
			if (isUserPemission == true){
				this.NtlsVpnActivityAlive = false;
				intent = new Intent(context,NtlsVpnService.class);
				context.startService(intent);
				mVpnService = new NtlsVpnService();
				if (mVpnService != null) {
					createToVpn("",serverIP,serverPort);
					return;
				} else {
					break;
				}
			}
		}
		throw new SecEngineException(-3001);
	}

	protected void createToVpn(String cServerCertPin, String csIP, int csPort) throws SecEngineException {
		if (mVpnService == null){
			throw new SecEngineException(-3001);
		}
		int i;
		int tryCount;
		ipString = null;
		String svnString = null;
		ArrayList<RouterObj> routerArray = new ArrayList<>();
		int errorCount;

		int errorCountGetresourse = 6;
		int errorCountTun = 3;
		int errCode;
		// Makes up to 3 full tries. A try that fails at the proxy-module step closes its
		// descriptor and loops. If all three fail there, the method returns without throwing and
		// isConnectWithVpn stays false.
		for(tryCount = errorCountTun;tryCount>0;tryCount--) {
			try {
				// Drops the previous connection so that each try starts with a fresh handle.
				if (m_LastConnection != 0) {
					disConnectNtlsServer();
					m_LastConnection = 0;
				}
				ConnectNTLSServerEx(csIP, csPort, null, -536733551, false, cServerCertPin, 1);
			}catch (SecurityEngineException e) {
				throw new SecEngineException(1215);
			}
			// Unlike the check inside ConnectNTLSServerEx, 0 also fails here. For example, 0 or
			// -12 throws -3002, while -30000 goes on.
			if(m_LastConnection <= 0 && m_LastConnection > -30000) {
				throw new SecEngineException(-3002);
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reads attribute 36 (parsed below as the route list) and 37 (the tunnel address) up
			// to 6 times, 300 ms apart; the sixth failure rethrows the engine status.
			for (errorCount = 0; errorCount < errorCountGetresourse; errorCount++) {
				try {
					svnString = mSecurityEngine.GetStringGlobalStringAttributeNew(36,(int)m_LastConnection);
					ipString = mSecurityEngine.GetStringGlobalStringAttributeNew(37,(int)m_LastConnection);
					break;
				} catch (SecurityEngineException e) {
					errCode = e.getStatus();
					SecEngineException NsException = new SecEngineException(errCode);
					if (errorCount + 1 >= errorCountGetresourse) {
						throw NsException;
					}
				}                                
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Closes a descriptor left from an earlier try before a new interface is built.
			if (descriptor != null){
				try {
					descriptor.close();
					descriptor = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Builder is an inner class of VpnService, so it is bound to this service instance.
			mBuilder = mVpnService.new Builder();		
			mBuilder.setSession("NtlsVpnService");
			try {
				if (ipString == null){
					throw new SecEngineException(-3002);
				}
				String[] temp2 = ipString.split("/");
				String tempIP = temp2[0];
				int tempMask = Integer.valueOf(temp2[1]);
				mBuilder.addAddress(InetAddress.getByName(tempIP), tempMask);
			}catch (UnknownHostException e) {
				throw new SecEngineException(-3003);
			}
			
			// Null when the server text is missing or has no CRLF, which throws -3004.
			routerArray = ParseResponseStr(svnString);
			if(routerArray == null){
				throw new SecEngineException(-3004);
			}
			currentRouterArray = new ArrayList<RouterObj>();
			for(i = 0;i<routerArray.size();i++){
				if(routerArray.get(i).getIp().equals("0.0.0.0")){
					currentRouterArray = getRouterArray();
					routerArray.remove(i);
				}
			}
			for(i = 0;i<routerArray.size();i++){
				RouterObj router = routerArray.get(i);
				String str1 = router.getIp();
				String str2 = str1.split("\\.")[0];
				if(router.getType() == 2){
					for(int j=0;j<currentRouterArray.size();j++){
						if(str2.equals(currentRouterArray.get(j).getIp().split("\\.")[0])){
							currentRouterArray.remove(j);
						}
					}
				}
			}
			String[] sIP =  csIP.split("\\.");
			for(i = 0;i<currentRouterArray.size();i++){
				String str = currentRouterArray.get(i).getIp();
				String str1 = str.split("\\.")[0];
				if(sIP[0].equals(str1)){
					currentRouterArray.remove(i);
				}
			}

			for (i = 0;i<currentRouterArray.size();i++){
				int prefixLength = Long.toBinaryString(ipToLong(currentRouterArray.get(i).getMask())).replace("0","").length();
				mBuilder.addRoute(currentRouterArray.get(i).getIp(),prefixLength);
			}

			String router_ip = null;
			// Adds every server route except one equal to the server address, and appends each to
			// currentRouterArray so that it lists all the tunnel's routes.
			for (i = 0;i<routerArray.size();i++){
				RouterObj router = routerArray.get(i);
				router_ip = router.getIp();
				if(router_ip.equals(csIP)){
					continue;
				}
				int prefixLength = Long.toBinaryString(ipToLong(router.getMask())).replace("0","").length();
				mBuilder.addRoute(routerArray.get(i).getIp(),prefixLength);
				currentRouterArray.add(routerArray.get(i));
			}
			
			
			// Listed apps bypass the tunnel; addDisallowedApplication exists only from Lollipop
			// on, and a package missing at this point is logged and skipped.
			for (i = 0;i<packageFilterList.size();i++){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					try {
						mBuilder.addDisallowedApplication(packageFilterList.get(i));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// establish returns null when the app is not prepared for VPN, which throws -3005.
			descriptor = mBuilder.establish();
			if (descriptor == null) {
				throw new SecEngineException(-3005);
			}
			int fd = descriptor.getFd();
			boolean bRun = false;
			i = 0;
			// Hands the tun fd to the engine's proxy module, trying up to 6 times 300 ms apart.
			while (i < errorCountGetresourse) {
				try {
					mSecurityEngine.AddNTLSProxyModuleEx2(mSecurityEngine.m_proxyHandle, 0, 5, "", 0, 0, 0, fd, "");
					bRun = true;
					break;
				} catch (SecurityEngineException e) {
					errCode = e.getStatus();
					SecEngineException NsException = new SecEngineException(errCode);
					try {
						Thread.sleep(300);
						i++;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						if (i >= errorCountGetresourse) {
							throw NsException;
						}
					}
				}
			}
			if (bRun) {
				isConnectWithVpn = true;
				return;
			} else {
				isConnectWithVpn = false;
				try {
					descriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				descriptor = null;
			}
		}
	}


	/**
	 * Fills the bypass list with every installed package that is absent from appArray. A null or
	 * empty appArray leaves the list empty, so no app bypasses. For example, with a, b and c
	 * installed and appArray [b], a and c are excluded and only b uses the tunnel. The list takes
	 * effect on the next createToVpn.
	 */
	protected void AddAppToNtls(Context context,ArrayList<String> appArray){
		packageFilterList.clear();
		ArrayList<String> appInfoList = queryAppInfo(context);
		if(appInfoList.size()<=0){
			return;
		}
		if(appArray != null){
			// every installed app that is not in appArray bypasses the VPN
			for(int i = 0;i<appInfoList.size();i++){
				if(!appArray.isEmpty() && !appArray.contains(appInfoList.get(i))){
					packageFilterList.add(appInfoList.get(i));
				}
			}
		}
	}

	/**
	 * Reconnects to the remembered server by the same path as before. A handle of 0 becomes -1 so
	 * the non-VPN branch skips disconnecting when nothing was connected. Failures are only
	 * printed, never thrown.
	 */
	public void reconnectToNtls(){
		if (m_LastConnection == 0) {
			m_LastConnection = -1;
		}
		try {
			if (isConnectWithVpn){
				createToVpn("",serverIP,serverPort);
			}else{
				if (m_LastConnection != -1) {
					try {
						disConnectNtlsServer();
					} catch (SecEngineException e) {
						e.printStackTrace();
					}
				}
				ConnectNTLSServerEx(serverIP,serverPort,null,-536733551,false,"",1);
			}
		} catch (SecEngineException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These calls pass m_LastConnection, so they need a prior successful connect.
	 */
	protected int reportDeviceId(String psDeviceId, int dwFuncType){
		return mSecurityEngine.reportDeviceId(m_LastConnection, psDeviceId, dwFuncType);
	}

	protected int	addRoutePolicy(String routeString){
		return mSecurityEngine.addRoutePolicy(routeString , m_LastConnection);
	}

	protected int delRoutePolicy(String routeString){
		return mSecurityEngine.delRoutePolicy(routeString, m_LastConnection);
	}

	private void ClearRoute() {
		mSecurityEngine.clearRoute(m_LastConnection);
	}

	protected String getServerRoute(){
		return mSecurityEngine.serverRoute();
	}

	private static ArrayList<RouterObj> getRouterArray(){
		ArrayList<RouterObj> mRouterArray = new ArrayList<RouterObj>();
		for(int i = 1;i<224;i++){
			if(i!=127){
				String ips = String.valueOf(i)+".0.0.0";
				RouterObj router = new RouterObj();
				router.setIp(ips);
				router.setMask("255.0.0.0");
				mRouterArray.add(router);
			}
		}
		return mRouterArray;
	}
	/**
	 * Splits the text into CRLF lines and each line on single spaces; field 1 becomes the address,
	 * field 2 the mask and field 6 the integer type.
	 */
	private ArrayList<RouterObj> ParseResponseStr(String s){
		String[] parm;
		ArrayList<RouterObj> mRouterArray = null;
		if (s != null && s.contains("\r\n")){
			mRouterArray = new ArrayList<RouterObj>();
		}else {
			return null;
		}

		parm = s.split(("\r\n"));
		for (int i = 0;i<parm.length;i++){
			String str = parm[i];
			String[] parms = str.split(" ");
			if(parms.length >0){
				RouterObj router = new RouterObj();
				router.setIp(parms[1]);
				router.setMask(parms[2]);
				router.setType(Integer.valueOf(parms[6]));
				mRouterArray.add(router);
			}
		}
		return mRouterArray;
	}
	
	/**
	 * Plain holder for one route: dotted address, dotted mask and server type.
	 */
	protected static class RouterObj {
		public RouterObj(){	}
		
		public String Ip;
		public String Mask;
		public int Type;

		public String getIp() {
			return Ip;
		}

		public void setIp(String ip) {
			Ip = ip;
		}

		public String getMask() {
			return Mask;
		}

		public void setMask(String mask) {
			Mask = mask;
		}

		public int getType() {
			return Type;
		}

		public void setType(int type) {
			Type = type;
		}
	}

	private long ipToLong(String ipAddress){
		long ip = 0;
		long[] ipNumber = new long[4];
		int fistPos,secondPos,thirdPos;
		fistPos = ipAddress.indexOf(".");
		secondPos = ipAddress.indexOf(".",fistPos+1);
		thirdPos = ipAddress.indexOf(".",secondPos+1);
		ipNumber[0] = Long.parseLong(ipAddress.substring(0, fistPos));
		ipNumber[1] = Long.parseLong(ipAddress.substring(fistPos+1, secondPos));
		ipNumber[2] = Long.parseLong(ipAddress.substring(secondPos+1, thirdPos));
		ipNumber[3] = Long.parseLong(ipAddress.substring(thirdPos+1));
		ip = (ipNumber[0]<<24)+(ipNumber[1]<<16)+(ipNumber[2]<<8)+ipNumber[3];
		return ip;
	}

	/**
	 * Collects the names of every package that getInstalledPackages returns with no flags.
	 */
	private ArrayList<String> queryAppInfo(Context context){
		ArrayList<String> queryResult = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos= pm.getInstalledPackages(0);

		for(int i=0;i<packageInfos.size();i++){
			queryResult.add(packageInfos.get(i).packageName);
		}
		return queryResult;
	}

	protected long Connect2ServerSRP5Ex(String host, int port, String pszUser, String pszPIN,
			int dwCipherSchemeID, boolean dwFlag, int dwOptFlag) throws SecEngineException {
		// elliptic curve parameters used for the SRP5 exchange
		String curveParams = "fid 4\nfp 82434016654578246444830763105245969129603161266935169637912592173415460324733\norder 82434016654578246444830763105245969129316048019845143771873730126023764135717\na 0\nb 5\necp 4\nkdf 16512\ng [10371068904718592405283789216100605118758028153015845834803028547048992041731,48865726653847051402969947819567663350410067426146405171313825373596401854217]\n";
		try {
			// Passes the curve text together with its character count as its length.
			return mSecurityEngine.Connect2ServerSRP5Ex(host, port, pszUser, pszPIN, 1, curveParams,
					curveParams.length(), dwCipherSchemeID, dwFlag, dwOptFlag);
		} catch (SecurityEngineException e) {
			int errCode = e.getStatus();
			throw new SecEngineException(errCode);
		}
	}

	protected int ProxyChangeSrpPasswd(String oldPasswd, String newPasswd) {
		return mSecurityEngine.ProxyChangeSrpPasswd(m_LastConnection, oldPasswd, newPasswd);
	}

	/**
	 * Returns the field itself, not a copy, so later tunnel builds replace what callers see.
	 */
	protected ArrayList<RouterObj> getCurrentRouterArray() {
		return currentRouterArray;
	}

	/**
	 * Stores the SRP5 credentials and switches ConnectType to 1, then takes the VPN path, whose
	 * connects use them.
	 */
	protected void ConnectNTLSServerWithSRP5Ex(Context context, String current_account, String current_password,
			String host, int port, int current_alg, boolean current_compress) throws SecEngineException {
		ConnectType = 1;
		this.current_account = current_account;
		this.current_password = current_password;
		this.current_alg = current_alg;
		this.current_compress = current_compress;
		createNtlsByTun(context, host, port);
	}

	/**
	 * The non-VPN SRP5 connect. The algorithm and compress flag fill the dwIssuerID and
	 * passwordCBDATA slots, but they are ignored because ConnectType is now 1.
	 */
	protected void ConnectNTLSServerWithSRP5(String current_account, String current_password, String host, int port,
			int current_alg, boolean current_compress, int dwOptFlag) throws SecEngineException {
		ConnectType = 1;
		this.current_account = current_account;
		this.current_password = current_password;
		this.current_alg = current_alg;
		this.current_compress = current_compress;
		ConnectNTLSServerEx(host, port, null, this.current_alg, this.current_compress, "", dwOptFlag);
	}
	
	/**
	 * Transparent activity that asks for VPN consent and reports the outcome through the
	 * singleton's flags.
	 */
	protected static class NtlsVpnActivity extends Activity {  
	    public NtlsVpnActivity() {
	    }

	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        Intent intent = NtlsVpnService.prepare(NtlsVpnActivity.this); 
	        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	        if (intent != null) {
	            stopService(intent);
	            startActivityForResult(intent, 0);
	        } else {  
	        	try {
					NTLSInterface.getInstance().setIsUserPemission(true);
				} catch (SecEngineException e) {
					e.printStackTrace();
				}
	            finish();
	        }
	    }
	    
	    @Override
	    protected void onActivityResult(int request, int result, Intent data) {  
	        super.onActivityResult(request, result, data);  
	        try {
	        	if (result == RESULT_OK) {
	        		NTLSInterface.getInstance().setIsUserPemission(true);
	        	}else{
	        		NTLSInterface.getInstance().setIsUserPemission(false);
	        		NTLSInterface.getInstance().setNtlsVpnActivityAlive(false);
	        		}
	        }catch (SecEngineException e) {
	        	e.printStackTrace();
	        }
	        finish();
	    }
	}
}
