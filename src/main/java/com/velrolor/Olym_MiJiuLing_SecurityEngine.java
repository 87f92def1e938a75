package com.velrolor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Authentication with data: the logged-in identity signs the data and the callback gets the
 * result.
 */
public class Olym_MiJiuLing_SecurityEngine {

    /** status 0 with the Base64 signature, or the engine status with null. */
    public interface MijiuLingAuthCallBack {
        void onAuthResult(int status, String result);
    }

    private static volatile Olym_MiJiuLing_SecurityEngine instance;

    public static Olym_MiJiuLing_SecurityEngine getInstance() {
        if (instance == null) {
            synchronized (Olym_MiJiuLing_SecurityEngine.class) {
                if (instance == null) {
                    instance = new Olym_MiJiuLing_SecurityEngine();
                }
            }
        }
        return instance;
    }

    /** Signs "userId|authInfo|inData" with the logged-in identity. */
    public void doAuthWithData(String userId, String authInfo, String inData, MijiuLingAuthCallBack callback) {
        try {
            byte[] data = (userId + "|" + authInfo + "|" + inData).getBytes(StandardCharsets.UTF_8);
            SecurityEngine engine = SecurityEngine.getInstance();
            int[] len = new int[1];
            engine.SignData(data, data.length, 0, null, len);
            byte[] sig = new byte[len[0]];
            engine.SignData(data, data.length, 0, sig, len);
            if (callback != null) {
                callback.onAuthResult(0, Base64.encodeToString(sig, 0, len[0], Base64.NO_WRAP));
            }
        } catch (SecurityEngineException e) {
            if (callback != null) {
                callback.onAuthResult(e.getStatus(), null);
            }
        }
    }
}
