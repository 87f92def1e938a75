// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Outcome of STUN NAT type detection, passed to Callback.on_nat_detect. */
public class pj_stun_nat_detect_result {
    private int status;
    private String nat_type_name;

    public pj_stun_nat_detect_result() {
    }

    /** pj_status_t of the detection; 0 is success. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    public String getNat_type_name() {
        return nat_type_name;
    }

    public void setNat_type_name(String value) {
        nat_type_name = value;
    }
}
