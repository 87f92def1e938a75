/*
 * Holds two integer settings, echo_cancel_mode and high_latency_delay_ms, with getters, setters
 * and a toString that prints both.
 */
package com.galvenia.librarynetwork.bean.responsedata;

public class WebrtcConfig {

    /**
     * Named values for echo_cancel_mode, spaced ten apart. Nothing here checks that the field
     * holds one of them, and an unset field reads 0, the same value as DEFAULT.
     */
    public static final int DEFAULT = 0;
    public static final int AEC = 10;
    public static final int AECM = 20;
    public static final int BUILD_IN = 30;

    private int echo_cancel_mode;

    /**
     * The explicit 0 equals the int default; the setter stores any value, negative ones included.
     */
    private int high_latency_delay_ms = 0;

    public int getEcho_cancel_mode() {
        return echo_cancel_mode;
    }

    public void setEcho_cancel_mode(int echo_cancel_mode) {
        this.echo_cancel_mode = echo_cancel_mode;
    }

    public int getHigh_latency_delay_ms() {
        return high_latency_delay_ms;
    }

    public void setHigh_latency_delay_ms(int high_latency_delay_ms) {
        this.high_latency_delay_ms = high_latency_delay_ms;
    }

    @Override
    public String toString() {
        return "WebrtcConfig{" +
                "echo_cancel_mode=" + echo_cancel_mode +
                ", high_latency_delay_ms=" + high_latency_delay_ms +
                '}';
    }
}
