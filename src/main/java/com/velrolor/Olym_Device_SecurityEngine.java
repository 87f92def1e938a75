/*
 * Exposes device-level engine operations through a lazily created singleton, mostly by forwarding
 * to SecurityEngineForNTLS. Engine failures are turned into SecEngineException carrying the same
 * status. Logging and request signing call SecurityEngine directly. Signing asks the engine twice:
 * first for the signature length, then for the signature itself.
 */
package com.velrolor;

import android.content.Context;
import android.util.Base64;

import com.velrolor.api.SecEngineException;

import java.nio.charset.StandardCharsets;

/**
 * Device part of the OlymSDK facade: engine start-up with NTLS, logging, the device's users and
 * SMS codes, over SecurityEngineForNTLS.
 */
public class Olym_Device_SecurityEngine {

    private static volatile Olym_Device_SecurityEngine instance;

    /**
     * Double-checked locking on the volatile field creates exactly one instance, even when first
     * called from several threads.
     */
    public static Olym_Device_SecurityEngine getInstance() {
        if (instance == null) {
            synchronized (Olym_Device_SecurityEngine.class) {
                if (instance == null) {
                    instance = new Olym_Device_SecurityEngine();
                }
            }
        }
        return instance;
    }

    public void initSecurityEngineWithNtls(Context context) throws SecEngineException {
        SecurityEngineForNTLS.getInstance().initSecurityEngine(context, true);
    }

    /** Verbose engine log into path; a failure only leaves logging off. */
    public void setSecuritySDkLog(String path) {
        try {
            SecurityEngine.SetDebugMode(2, 0, path);
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
    }

    public String[] enumUsers() throws SecEngineException {
        return SecurityEngineForNTLS.getInstance().enumUsers();
    }

    public void deletePrivate(String userId) throws SecEngineException {
        // DeletePrivate reports a status instead of throwing; any non-zero value becomes the
        // exception's status.
        int status = SecurityEngineForNTLS.getInstance().DeletePrivate(userId);
        if (status != 0) {
            throw new SecEngineException(status);
        }
    }

    public void getVerifyCode(String userId, String password) throws SecEngineException {
        SecurityEngineForNTLS.getInstance().getVerifyCode(userId, password);
    }

    /**
     * requestInfo signed by the logged-in identity for the package: Base64 of the engine's
     * signature over "packageName|requestInfo".
     */
    public String encryptRequest(String packageName, String requestInfo) throws SecEngineException {
        try {
            byte[] data = (packageName + "|" + requestInfo).getBytes(StandardCharsets.UTF_8);
            SecurityEngine engine = SecurityEngine.getInstance();
            int[] len = new int[1];
            // The call with a null buffer only fills len[0] with the signature length. The second
            // call writes the signature, and only len[0] bytes of it are encoded, without line
            // breaks.
            engine.SignData(data, data.length, 0, null, len);
            byte[] sig = new byte[len[0]];
            engine.SignData(data, data.length, 0, sig, len);
            return Base64.encodeToString(sig, 0, len[0], Base64.NO_WRAP);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }
}
