/*
 * Scan types whose toString returns their integer code as text. Code 102 is skipped, so EXTRA_1 is
 * 103 and EXTRA_3 is 105.
 */
package com.syveria.ble.bluetooth.impl;

/**
 * 扫描类型
 */
public enum ScanType {
    CONNECT(100),           //连接
    RECONNECT_NORMAL(101),  //正常断开后重连
    EXTRA_1(103),
    EXTRA_2(104),
    EXTRA_3(105);

    private int nCode;

    ScanType(int code) {
        nCode = code;
    }

    public String toString() {
        return String.valueOf(nCode);
    }
}
