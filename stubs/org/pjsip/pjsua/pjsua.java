// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/**
 * Static functions of the pjsua library. With no native engine they do nothing; the int results
 * are 0 (PJ_SUCCESS).
 */
public class pjsua {
    private pjsua() {
    }

    /** Native default handling of a call state change. */
    public static void css_on_call_state(int call_id, pjsip_event e) {
    }

    /** Native default handling of a call media state change. */
    public static void css_on_call_media_state(int call_id) {
    }

    /** Connects conference port source to sink (one direction). */
    public static int conf_connect(int source, int sink) {
        return 0;
    }

    /** Disconnects conference port source from sink (one direction). */
    public static int conf_disconnect(int source, int sink) {
        return 0;
    }

    /** Fires the native timer entry that the app scheduled through Callback.timer_schedule. */
    public static int pj_timer_fire(int entry_id) {
        return 0;
    }

    /** A pj_str_t holding a copy of the given text. */
    public static pj_str_t pj_str_copy(String str) {
        pj_str_t result = new pj_str_t();
        result.setPtr(str);
        return result;
    }
}
