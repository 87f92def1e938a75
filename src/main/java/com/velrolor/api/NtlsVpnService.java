package com.velrolor.api;

import com.velrolor.NtlsForTun;
import com.velrolor.SecurityEngineForNTLS;

/**
 * The VPN service the NTLS tunnel runs through (VpnService.prepare and Builder come from the
 * platform). When the system revokes the VPN, the NTLS users that set a broken-tunnel callback are
 * told.
 */
public class NtlsVpnService extends android.net.VpnService {

    public NtlsVpnService() {
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        try {
            NtlsBrokenCallBack callBack = NtlsForTun.getInstance().getNtlsBrokenCallBack();
            if (callBack != null) {
                callBack.ntlsBrokenCallBack();
            }
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
        SecurityEngineForNTLS.NtlsServiceCallBack serviceCallBack = SecurityEngineForNTLS.getInstance().mNtlsServiceCallBack;
        if (serviceCallBack != null) {
            serviceCallBack.ntlsBrokenCallBack();
        }
    }
}
