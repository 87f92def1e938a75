/*
 * Singleton facade that sets up union (threshold) keys on top of SecurityEngine. initUnionSignData
 * stores the device serial and server addresses as global attributes and turns the union key
 * switch on. loginLocalDevice, downloadUnionPrvKey and logoutLocalDevice then forward to the
 * shared engine. Each engine failure is rethrown as SecEngineException with the same status code.
 */
package com.velrolor;

import com.velrolor.api.SecEngineException;

/**
 * Union (threshold) key part of the OlymSDK facade. The engine keeps union keys in its ordinary
 * key store; the sign server settings are handed to it as global attributes.
 */
public class Olym_UnionSign_SecurityEngine {

    /**
     * Selects the device type passed on login: SM9_PCS_KEY maps to 0, and any other value,
     * including UNKOWN_KEY, maps to 1.
     */
    public enum UnionKeyType {
        UNKOWN_KEY, SM9_PCS_KEY
    }

    /** Global string attributes of the union sign setup. */
    private static final int ATTR_SIGN_SERVER = 65;
    private static final int ATTR_DEVICE_SERIAL = 66;
    private static final int ATTR_UNION_SERVER = 68;
    /** Global integer attribute 52: the independent-box key switch. */
    private static final int ATTR_UNION_KEY = 52;

    /**
     * Volatile so that the double-checked creation in getInstance hands a fully built object to
     * other threads.
     */
    private static volatile Olym_UnionSign_SecurityEngine instance;

    public static Olym_UnionSign_SecurityEngine getInstance() {
        if (instance == null) {
            synchronized (Olym_UnionSign_SecurityEngine.class) {
                if (instance == null) {
                    instance = new Olym_UnionSign_SecurityEngine();
                }
            }
        }
        return instance;
    }

    public void initUnionSignData(String deviceSerial, String signServer, String unionServer, Object reserved)
            throws SecEngineException {
        try {
            SecurityEngine.SetGlobalStringAttribute(ATTR_DEVICE_SERIAL, deviceSerial);
            SecurityEngine.SetGlobalStringAttribute(ATTR_SIGN_SERVER, signServer);
            SecurityEngine.SetGlobalStringAttribute(ATTR_UNION_SERVER, unionServer);
            // The string attributes are global, so every engine user sees them, and the value 1
            // turns the independent-box key switch on.
            SecurityEngine.SetGlobalIntegerAttribute(ATTR_UNION_KEY, 1);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void loginLocalDevice(UnionKeyType keyType, String userId, String password) throws SecEngineException {
        try {
            SecurityEngine.getInstance().LoginLocalDeviceMultiEx(keyType == UnionKeyType.SM9_PCS_KEY ? 0 : 1,
                    userId, password, "SM9_THRESHOLD", -9);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void downloadUnionPrvKey(UnionKeyType keyType, String userId, String password, String verifyCode,
                                    Object reserved) throws SecEngineException {
        try {
            // Goes through the engine's activation path with the SMS verify code; on success the
            // engine seals the fetched key with password and logs userId in.
            SecurityEngine.getInstance().ActiveIdentityAndDownloadEx(userId, password, verifyCode, 1);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    public void logoutLocalDevice(String userId) throws SecEngineException {
        try {
            // Ends the engine session when userId is the logged-in identity; for any other id this
            // only drops a held room key of that id.
            SecurityEngine.getInstance().LogoutWithUser(userId);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }
}
