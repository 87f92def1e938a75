package com.syveria.ble.bluetooth.impl;

public enum ConnState {
    SCAN_TIMEOUT_NOTFOUND(106),//扫描超时，未找到设备
    BOUND(107),      //绑定
    UNBOUND(108),    //解绑
    PLUGIN(109),
    CONNECTED(110),  //连接
    DISCONNECT(111), //断开
    CONNECTING(112), //连接中
    CONNECTING_1(113), //连接中
    CONNECTING_2(114), //连接中
    CONNECTING_3(115), //连接中
    CONNECTING_TIMEOUT(116), //连接超时
    CONNECTING_UNPAIR(117),  //未配对
    CONNECTED_SE(118),       //正在与Se交互
    CONNECT_ERROR(119),       //连接错误
    CONNECT_AUTO_POW_OFF(120),       //自动下电

    ;

    private int nCode;
    /**
     * This flag lives on the enum constant, so it is one process-wide flag per state, not per
     * connection.
     */
    public boolean isPowOnAlready = false; //是否已上电

    ConnState(int code) {
        nCode = code;
    }

    public String toString() {
        return String.valueOf(nCode);
    }
}
