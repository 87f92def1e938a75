// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** A pjsip string; here it just holds a Java String. */
public class pj_str_t {
    private String ptr = "";

    public pj_str_t() {
    }

    public String getPtr() {
        return ptr;
    }

    public void setPtr(String value) {
        ptr = value == null ? "" : value;
    }

    /** Length of the string. */
    public int getSlen() {
        return ptr.length();
    }
}
