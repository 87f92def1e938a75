/*
 * Holds the integer codes that Handler messages carry in msg.what, grouped by the screen or
 * connection phase that uses them. ConnectOldBraceletService switches on the scan and connection
 * codes, and it builds those message codes by parsing the library's ConnState and ScanType text,
 * so these values must equal the numbers the library prints. Codes that share one switch must be
 * distinct, because Java rejects duplicate case labels.
 */
package com.galvenia.moduleuserui.bracelet;

public class HandlerCodes {

    /**
     * 我的界面
     */
    public static final int MY_PAGER_FRAGMENT_0 = 90;
    public static final int MY_PAGER_FRAGMENT_1 = 91;
    public static final int MY_PAGER_FRAGMENT_2 = 92;
    public static final int MY_PAGER_FRAGMENT_3 = 93;
    public static final int MY_PAGER_FRAGMENT_4 = 94;

    /**
     * The values run from 154 to 157 and do not follow the 100 to 103 name suffixes.
     */
    public static final int MY_PAGER_FRAGMENT_100 = 154;
    public static final int MY_PAGER_FRAGMENT_101 = 155;
    public static final int MY_PAGER_FRAGMENT_102 = 156;
    public static final int MY_PAGER_FRAGMENT_103 = 157;


    public static final int MY_PAGER_FRAGMENT_UPLOAD_START_FRESHUI = 150;
    public static final int MY_PAGER_FRAGMENT_HeaderComplete = 151;
    public static final int MY_PAGER_FRAGMENT_FooterComplete = 152;
    public static final int MY_PAGER_FRAGMENT_UPLOAD_SHOWHEADER = 153;





    /**
     * The main screen codes are 80 and 81.
     */
    public static final int MAIN_0 = 80;
    public static final int MAIN_INIT_MAP_1 = 81;

    /**
     * The bracelet-state codes run from 21 to 24, and the configuration codes are 31 and 32.
     */
    public static final int BRACELET_STATE_1 = 21;
    public static final int BRACELET_STATE_2 = 22;
    public static final int BRACELET_STATE_3 = 23;
    public static final int BRACELET_STATE_4 = 24;
    public static final int CONFIG_BRACELET_0 = 31;
    public static final int CONFIG_BRACELET_1 = 32;

    public static final int CONFIG_NEW_BRACELET_0 =  70;

    public static final int RECODE_1 = 45;

    /**
     * 定位界面
     */
    public static final int LOCATION_0 = 60;
    public static final int LOCATION_1 = 61;

    public static final int PUSH_INFO_0 = 50;


    public static final int WEAR_PLACE_1 = 41;
    public static final int WEAR_PLACE_2 = 42;

    public static final int ABOUT_BRACELET_UI = 10;

    /**
     * 扫描连接
     */
    public static final int SCAN_CONNECT = 100;
    /**
     * 扫描重连
     */
    public static final int SCAN_RECONNECT_NORMAL = 101;
    /**
     * 扫描额外
     */
    public static final int SCAN_EXTRA_1 = 103;
    /**
     * The service handles SCAN_EXTRA_1 and SCAN_EXTRA_3; SCAN_EXTRA_2 and SCAN_DFU have no case
     * there.
     */
    public static final int SCAN_EXTRA_2 = 104;
    public static final int SCAN_EXTRA_3 = 105;
    public static final int SCAN_DFU = 106;
    /**
     * 连接状态
     */
    public static final int CONNECTED = 110;
    /**
     * The service's handler switches on DISCONNECT and CONNECTING from this group.
     */
    public static final int DISCONNECT = 111;
    public static final int CONNECTING = 112;
    public static final int CONNECTING_1 = 113;
    public static final int CONNECTING_2 = 114;
    public static final int CONNECTING_3 = 115;
    /**
     * Breaks the run from 110 to 120 with the value 125.
     */
    public static final int CONNECTING_0 = 125;
    /**
     * The service matches this timeout by enum name in its connect-state listener and never sends
     * it to the handler.
     */
    public static final int CONNECTING_TIMEOUT = 116;
    public static final int CONNECTING_UNPAIR = 117;
    public static final int CONNECTED_SE = 118;
    public static final int CONNECT_ERROR = 119;
    /**
     * Used for both the library's auto power-off state and the result of disconnect(), so both
     * lead to the service stopping.
     */
    public static final int CONNECT_AUTO_POW_OFF = 120;



}
