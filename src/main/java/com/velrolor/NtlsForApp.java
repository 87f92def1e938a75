/*
 * Public facade over NTLSInterface that exposes selected protected operations to apps under
 * lower-camel names, with its own lazily created singleton.
 */
package com.velrolor;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

public class NtlsForApp extends NTLSInterface{

	private static volatile NtlsForApp ntlsForApp = null;
	
	/**
	 * Locks on NTLSInterface.class, as the parent does, and calls NTLSInterface.getInstance() so
	 * the shared static engine is loaded. If that throws, ntlsForApp stays null and the next call
	 * tries again.
	 */
	public static NtlsForApp getInstance() throws SecEngineException{
		if (ntlsForApp == null){
			synchronized (NTLSInterface.class) {
				if (ntlsForApp == null){
					NtlsForApp instance = new NtlsForApp();
					NTLSInterface.getInstance();
					ntlsForApp = instance;
				}
			}
		}
		return ntlsForApp;
	}
	
	public void setNtlsBrokenCallBack(NtlsBrokenCallBack ntlsBrokenCallBack){
		super.setNtlsBrokenCallBack(ntlsBrokenCallBack);
	}
	
	public int getM_HttpProxyPort() throws SecurityEngineException {
		return super.getM_HttpProxyPort();
	}

	public int getM_SocksProxyPort() throws SecurityEngineException {
		return super.getM_SocksProxyPort();
	}
	
	public void connectNTLSServerEx(String host, int port, String pszUser,
									int dwIssuerID, boolean passwordCBDATA, String pszPIN, int dwOptFlag) throws SecEngineException{
		super.ConnectNTLSServerEx(host,port,pszUser,dwIssuerID,passwordCBDATA,pszPIN,dwOptFlag);
	}
	
	public int getPolicyFromServer(String serverName, int type){
		return super.GetPolicyFromServer(serverName, type);
	}
	
	
	public int getNTLSServerPortWithApp(String appName) {
		return super.GetNTLSServerPortWithApp(appName);
	}
	/**
	 * Maps pszUser to the account, pszPIN to the password, dwCipherSchemeID to the algorithm and
	 * dwFlag to the compress flag.
	 */
	public void connectNTLSServerWithSRP5(String host, int port,String pszUser, String pszPIN,int dwCipherSchemeID, boolean dwFlag, int dwOptFlag) throws SecEngineException{
		super.ConnectNTLSServerWithSRP5(pszUser,pszPIN,host,port,dwCipherSchemeID,dwFlag,dwOptFlag);
	}
	
	public void disConnectNtlsServer() throws SecEngineException{
		super.disConnectNtlsServer();
	}
}
