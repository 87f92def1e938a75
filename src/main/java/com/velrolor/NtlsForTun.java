/*
 * Exposes the tunnel-mode features of NTLSInterface through one shared subclass instance. Nearly
 * every method forwards to the inherited implementation, in some cases reordering arguments or
 * fixing a parameter. The two string getters format inherited state.
 */
package com.velrolor;

import android.content.Context;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

import java.util.ArrayList;

public class NtlsForTun extends NTLSInterface {



	
    private static volatile NtlsForTun ntlsForTun ;

    /**
     * NTLSInterface.getInstance runs first, so any failure in setting up the base aborts with
     * SecEngineException before this subclass is created.
     */
    public static NtlsForTun getInstance() throws  SecEngineException {
    	if (ntlsForTun == null) {
            synchronized (NTLSInterface.class) {
                if (ntlsForTun == null) {
                	NTLSInterface.getInstance();
                	ntlsForTun = new NtlsForTun();
                }
            }
        }
        return ntlsForTun;
    }

    @Override
    public void  setNtlsBrokenCallBack(NtlsBrokenCallBack ntlsCallback){
    	super.setNtlsBrokenCallBack(ntlsCallback);
    }
    
    /**
     * 返回当前网关服务器IP
     */
    public String getCurrentRouterString(){
    	String ips = "";
    	StringBuffer sb = new StringBuffer();
    	// Each router becomes "(ip) " with a trailing space; two routers give "(a) (b) ", and an
    	// empty list gives "".
    	for(int i =0;i<super.getCurrentRouterArray().size();i++){
    		sb.append("("+super.getCurrentRouterArray().get(i).getIp()+") ");
    	}
    	ips = sb.toString();
    	return ips;
    }
    
    public String getCurrentIpString(){
    	String ips = "";
    	// Returns the inherited ipString field unchanged.
    	ips = ipString;
    	return ips;
    }
    public void connectNTLSServerWithSRP5(Context context, String ip, int port, String UserID, String Password,
			 int timeout, boolean isAsyn) throws SecEngineException {
    	// Reorders the arguments: credentials come before the address in the inherited call.
    	super.ConnectNTLSServerWithSRP5Ex(context, UserID, Password, ip, port, timeout, isAsyn);
    }

    public void createNtlsByTun(Context context, String localBinderDomain,
			int localBinderPort) throws SecEngineException{
			super.createNtlsByTun(context, localBinderDomain, localBinderPort);
	} 
    public void AddAppToNtls(Context context,ArrayList<String> ArrayPackages) {
		super.AddAppToNtls( context, ArrayPackages);
	} 
    public int GetNTLSConnectedCount(){
    	// Always queries the count with argument 0.
    	return super.GetNTLSConnectedCount(0);
    }
    
     @Override
    public int reportDeviceId(String deviceId, int type) {
    	return super.reportDeviceId(deviceId,type);
    }
    public int addRoutePolicy(String cmd) {
    	return super.addRoutePolicy(cmd);
    }

	public int delRoutePolicy(String cmd) {
		return super.delRoutePolicy(cmd);
	}

    protected String getServerRoute() {
    	return super.getServerRoute();
    }

    public  void disConnectNtlsServer() throws SecEngineException{
    	super.disConnectNtlsServer();

    }
    
}
