// Stand-in for the SWIG Java bindings of the native pjsip SIP engine (org.pjsip.pjsua), which cannot load on a JVM.
package org.pjsip.pjsua;

/** Logging of the engine: the level written to log_filename and the console level. */
public class pjsua_logging_config {
    private long level;
    private long console_level;
    private pj_str_t log_filename = new pj_str_t();

    public pjsua_logging_config() {
    }

    public void setLevel(long value) {
        level = value;
    }

    public long getLevel() {
        return level;
    }

    public void setConsole_level(long value) {
        console_level = value;
    }

    public long getConsole_level() {
        return console_level;
    }

    public void setLog_filename(pj_str_t value) {
        log_filename = value;
    }

    public pj_str_t getLog_filename() {
        return log_filename;
    }
}
