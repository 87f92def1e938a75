/*
 * Gathers device and network facts for reports and uploads them. The static helpers read the OS
 * version, brand and model, a remapped network type code, the carrier name from the IMSI prefix,
 * and a city name from an HTTP lookup that is delivered by callback. upload signs a report with
 * the SIP user's phone and a ten-digit timestamp, then posts it as JSON to the SIP server URL.
 * upload reads ModuleSipManager.sipUserConfig, so initSipConfig must run first.
 */
package com.galvenia.modulesip.datacollection;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.NetworkUtil;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.modulesip.ModuleSipManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class CollectionUtil {

    public static final int PROVIDER_CM = 1;
    public static final int PROVIDER_CT = 2;
    public static final int PROVIDER_CU = 3;
    public static final int PROVIDER_UNKNOWN = -1;


    /**
     * Receives the city name, or 未知 when the request errors or the response has no braces.
     */
    public interface GetLocatonCallback {
        void onLocation(String location);
    }

    /**
     * Android版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机品牌
     *
     * @return
     */
    public static String getDeviceBrand() {
        //手机品牌
        return Build.BRAND;
    }

    /**
     * 手机型号
     *
     * @return
     */
    public static String getSystemModel() {
        //手机型号
        return Build.MODEL;
    }


    /**
     * 网络类型
     *
     * @return
     */
    public static int getNetType(Context context) {
        // Remaps NetworkUtil codes: 0 gives 0, 1 gives 4, 2 or 3 gives 1, and 4 gives 2. Any other
        // code also gives 0, so 0 covers both the first case and unknown codes.
        int type = NetworkUtil.getNetworkType(context);
        if (type == 0) {
            return 0;
        } else if (type == 1) {
            return 4;
        } else if (type == 2 || type == 3) {
            return 1;
        } else if (type == 4) {
            return 2;
        }
        return 0;
    }


    /**
     * 运营商
     *
     * @return
     */
    public static String getProvider(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            // Any exception here, such as a missing phone-state permission, is caught; imsi then
            // stays empty and the method returns 未知.
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imsi))
            return "未知";
        // Only the listed prefixes map to a carrier name; any other IMSI yields 未知.
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            //中国移动
            return "中国移动";
        } else if (imsi.startsWith("46001")) {
            //中国联通
            return "中国联通";
        } else if (imsi.startsWith("46003")) {
            //中国电信
            return "中国电信";
        }
        return "未知";

    }

    /**
     * 位置
     *
     * @return
     */
    public static void getLocation(final GetLocatonCallback getLocatonCallback) {
        HttpsClient.getInstanse().get("http://pv.sohu.com/cityjson?ie=utf-8", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Applog.systemOut("----getLocation----onError---- " + e);
                getLocatonCallback.onLocation("未知");
            }

            @Override
            public void onResponse(String response, int id) {
                Applog.systemOut("-----getLocation---onResponse---- " + response);
                // Takes the text from the first '{' through the first '}' and parses it as JSON. A
                // missing cname field passes null to the callback.
                int index1 = response.indexOf("{");
                int index2 = response.indexOf("}");
                if (index1 == -1 || index2 == -1) {
                    getLocatonCallback.onLocation("未知");
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response.substring(index1, index2 + 1));
                getLocatonCallback.onLocation(jsonObject.getString("cname"));
            }
        });
    }

    /**
     * 上传数据
     */
    public static void upload(String content, boolean isIncoming, String remote_call_number) {

        Applog.systemOut("-------upload---- " + content);
        // The time is computed once, so the signed string and the ts field carry the same value.
        String time = getTenCurrentTime();


        String phone = ModuleSipManager.sipUserConfig.phone;

        // For phone 8001 and time 1234567890 the signed source is "report_audio80011234567890".
        // EngineUtils signs it with the phone as the first argument, and the result is
        // Base64-encoded.
        String sigSrc = "report_audio" + phone + time;
        String sig = Base64.encode(EngineUtils.getInstance().encryptSignData(phone, sigSrc));

        UploadCollectInfoRequestBean uploadCollectInfoRequestBean = new UploadCollectInfoRequestBean();
        uploadCollectInfoRequestBean.setOp("report_audio");
        uploadCollectInfoRequestBean.setTs(time);
        uploadCollectInfoRequestBean.setId(phone);
        // For an incoming call the remote number is the sender and the user is the receiver; for
        // an outgoing call the two are swapped.
        if (isIncoming) {
            uploadCollectInfoRequestBean.setFrom_mob(remote_call_number);
            uploadCollectInfoRequestBean.setTo_mob(phone);
        } else {
            uploadCollectInfoRequestBean.setFrom_mob(phone);
            uploadCollectInfoRequestBean.setTo_mob(remote_call_number);
        }
        uploadCollectInfoRequestBean.setSig(sig);
        uploadCollectInfoRequestBean.setContent(content);

        // The result is only logged and nothing is retried, so a failed upload is lost.
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, uploadCollectInfoRequestBean, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Applog.systemOut("-----upload---onError-- " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Applog.systemOut("-----upload---onResponse-- " + response);
            }

        });
    }

    public static String getTenCurrentTime() {
        String time = String.valueOf(DateUtil.getRealTime());
        // Parses and reprints the value, which throws NumberFormatException if it is not a valid
        // long.
        time = (Long.toString((Long.valueOf(time))));
        // Keeps the first ten characters, so 1234567890123 becomes 1234567890. A value shorter
        // than ten characters makes substring throw.
        return time.substring(0, 10);
    }


}
