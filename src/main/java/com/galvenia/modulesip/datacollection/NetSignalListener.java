/*
 * Tracks signal strength. start subscribes a PhoneStateListener that turns each GSM strength
 * update into dBm and stores it in mobileSignal, and end unsubscribes it. getSigbal returns the
 * Wi-Fi RSSI for network type 1, -400 for type -1, and otherwise the last cached mobile value.
 * Until the first update arrives after start, mobileSignal keeps its default of 0.
 */
package com.galvenia.modulesip.datacollection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.galvenia.librarycommon.utils.NetworkUtil;

/**
 * Des: 网络信号强度获取, 默认调用一次 start() 获取一次全局只有最新信号强度变化才 mobileSignal 才更新值,
 *       当要结束获取信号的时候调用 end() 释放资源
 */
public class NetSignalListener {

    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    /** 当前手机信号强度 单位 dBm */
    private int mobileSignal;

    public NetSignalListener(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void start() {
        // getMobileSignal changes only after this subscription delivers an update; the listener
        // stays registered until end is called.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void end() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 获取 wifi 信号强度
     * @return  wifi DBM 值
     */
    public int getWifiSigbal() {
        // Wi-Fi strength is read fresh on each call, whereas the mobile value is the last one the
        // callback stored.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int strength = wifiInfo.getRssi();
        return strength;
    }

    public int getMobileSignal() {
        return mobileSignal;
    }

    /**
     * 获取信号强度
     * @param context
     * @return wifi 网络时为 wifi 信号强度
     *         (-400)      未知网络类型
     *         (-300)      手机信号强度获取失败
     *         其他        手机信号强度
     */
    public int getSigbal(Context context) {
        int type = NetworkUtil.getNetworkType(context);
        // Type 1 is answered with the Wi-Fi reading and type -1 with -400; every other type, 0
        // included, gets the cached mobile value.
        if (type == 1) {
            return getWifiSigbal();
        } else if (type == -1) {
            return -400;
        } else {
            return getMobileSignal();
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        /**
         * GSM 信号强度 (0-98 有效) 换算成 dBm，无效时记为 -300
         * @param signalStrength
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int strength = signalStrength.getGsmSignalStrength();
            // A reading of 10 gives -113 + 20 = -93 dBm. Readings outside 0 to 98 store -300.
            if (strength >= 0 && strength < 99) {
                mobileSignal = -113 + 2*strength;
            }else  {
                mobileSignal = -300;
            }
        }
    };
}
