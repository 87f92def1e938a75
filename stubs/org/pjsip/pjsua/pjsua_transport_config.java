// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Configuration of a SIP transport: the local port (0 = any) and, for TLS, its settings. */
public class pjsua_transport_config {
    private long port;
    private pjsip_tls_setting tls_setting = new pjsip_tls_setting();

    public pjsua_transport_config() {
    }

    public void setPort(long value) {
        port = value;
    }

    public long getPort() {
        return port;
    }

    public void setTls_setting(pjsip_tls_setting value) {
        tls_setting = value;
    }

    public pjsip_tls_setting getTls_setting() {
        return tls_setting;
    }
}
