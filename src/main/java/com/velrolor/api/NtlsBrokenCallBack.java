package com.velrolor.api;

/**
 * Told when an NTLS tunnel drops, e.g. when the system revokes the VPN of NtlsVpnService.
 */
public interface NtlsBrokenCallBack {
    void ntlsBrokenCallBack();
}
