/*
 * Forwards NTLS tunnel and proxy calls to NtlsForTun and SecurityEngine from a lazily created
 * singleton. Proxy options become engine integer attributes. Connecting and disconnecting pass
 * their SecEngineException through to the caller. Registering the broken-link callback or adding
 * apps only prints a failure.
 */
package com.velrolor;

import android.content.Context;

import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.SecEngineException;

import java.util.ArrayList;

/**
 * NTLS part of the OlymSDK facade, over NtlsForTun (the VPN tunnel) and the engine's proxy
 * attributes.
 */
public class Olym_Ntls_SecurityEngine {

    private static volatile Olym_Ntls_SecurityEngine instance;

    /**
     * Double-checked locking on the volatile field yields one shared instance.
     */
    public static Olym_Ntls_SecurityEngine getInstance() {
        if (instance == null) {
            synchronized (Olym_Ntls_SecurityEngine.class) {
                if (instance == null) {
                    instance = new Olym_Ntls_SecurityEngine();
                }
            }
        }
        return instance;
    }

    public void setProxyOption(int option, int value) throws SecEngineException {
        try {
            // Engine failures are rethrown in the API's exception type with the same status.
            SecurityEngine.getInstance().SetEngineIntegerAttribute(option, value);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void connectNTLSServerWithUnionSign(Context context, String ip, int port) throws SecEngineException {
        NtlsForTun.getInstance().createNtlsByTun(context, ip, port);
    }

    public void disConnectNtlsServer() throws SecEngineException {
        NtlsForTun.getInstance().disConnectNtlsServer();
    }

    public void connectNTLSServerWithAuthInfo(Context context, String userName, String password, String ip, int port,
                                              int index, boolean isDynamic, String rand) throws SecEngineException {
        // Arguments are reordered for NtlsForTun, with address and port placed before the user's
        // credentials.
        NtlsForTun.getInstance().connectNTLSServerWithSRP5(context, ip, port, userName, password, index, isDynamic);
    }

    public void setNtlsBrokenCallBack(NtlsBrokenCallBack callBack) {
        try {
            // A failure is printed and not reported, so the caller gets no sign that the callback
            // was not set.
            NtlsForTun.getInstance().setNtlsBrokenCallBack(callBack);
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }

    public void addAppToNtls(Context context, ArrayList<String> packages) {
        try {
            // A failure is printed and not reported, so the caller cannot tell whether the
            // packages were added.
            NtlsForTun.getInstance().AddAppToNtls(context, packages);
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }
}
