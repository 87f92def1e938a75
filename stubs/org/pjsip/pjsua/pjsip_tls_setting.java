// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/**
 * TLS settings of a transport; ca_list_file names the PEM file of trusted CAs, verify_server
 * (non-zero) makes the transport check the server's certificate against them.
 */
public class pjsip_tls_setting {
    private pj_str_t ca_list_file = new pj_str_t();
    private int verify_server;

    public pjsip_tls_setting() {
    }

    public void setCa_list_file(pj_str_t value) {
        ca_list_file = value;
    }

    public pj_str_t getCa_list_file() {
        return ca_list_file;
    }

    public void setVerify_server(int value) {
        verify_server = value;
    }
}
