package com.galvenia.librarysecurityengine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.librarysecurityengine.config.SecurityEngineCommonConfig;
import com.galvenia.librarysecurityengine.config.SecurityEngineServerConfig;
import com.galvenia.librarysecurityengine.config.SecurityEngineUserConfig;
import com.galvenia.librarysecurityengine.sp.FileSpUtils;
import com.velrolor.Olym_UnionSign_SecurityEngine;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.SecurityEngineParent;
import com.velrolor.UKeyManageInterface;
import com.velrolor.api.SecEngineException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The app's entry to the security engine. It configures the engine from
 * LibrarySecurityEngineManager's configs (key server address, trusted CA, log, device id) and
 * turns the engine's buffer calls into strings and files for the modules. CMS strings are Base64
 * of the engine's envelopes.
 */
public class EngineUtils extends SecurityEngineParent {

    /** Engine global attributes this class sets (see SecurityEngine). */
    private static final int ATTR_CA_FILE = 60;
    private static final int ATTR_USE_CA = 61;
    private static final int ATTR_DEVICE_ID = 62;
    private static final int ATTR_AREA_CODE = 64;
    /** Status of a call made before initSecurityEngine. */
    private static final int ERR_NO_ENGINE = -3007;
    /** Digits of a phone number kept in clear in front of the '*' marker. */
    private static final int PHONE_KEPT_DIGITS = 3;

    private static volatile EngineUtils engineUtils;

    public static EngineUtils getInstance() {
        if (engineUtils == null) {
            synchronized (EngineUtils.class) {
                if (engineUtils == null) {
                    engineUtils = new EngineUtils();
                }
            }
        }
        return engineUtils;
    }

    /**
     * Starts the engine (once) and hands it the current configs: log, trusted CA of the key
     * server, device id and the key server address. False when the engine cannot be started.
     */
    public boolean initSecurityEngine() {
        Context context = LibraryCommonManager.appContext;
        try {
            initSecurityEngine(context, false);
            SecurityEngineCommonConfig common = LibrarySecurityEngineManager.commonConfig;
            if (common != null) {
                SecurityEngine.SetDebugMode(common.openLog ? 1 : 0, 0, common.logPath);
            }
            // The key server is trusted through the CA file named by the config, kept in the app's
            // files folder (copied there from the assets when it ships with the app).
            boolean useCA = common == null || common.useCA;
            SecurityEngine.SetGlobalIntegerAttribute(ATTR_USE_CA, useCA ? 1 : 0);
            if (useCA) {
                String caName = common != null ? common.CAName : "rootbase.cer";
                SecurityEngine.SetGlobalStringAttribute(ATTR_CA_FILE, caFile(context, caName).getAbsolutePath());
            }
            String deviceId = common != null && !TextUtils.isEmpty(common.deviceId) ? common.deviceId
                    : DeviceInfoUtil.getDeviceId(context);
            SecurityEngine.SetGlobalStringAttribute(ATTR_DEVICE_ID, deviceId);
            SecurityEngineServerConfig server = LibrarySecurityEngineManager.serverConfig;
            if (server != null && !TextUtils.isEmpty(server.url)) {
                setIBCServer(server.fullUrl);
            }
            return true;
        } catch (SecurityEngineException e) {
            Applog.info("EngineUtils initSecurityEngine status:" + e.getStatus());
            return false;
        }
    }

    private static File caFile(Context context, String caName) {
        File file = new File(context.getFilesDir(), caName);
        if (!file.isFile()) {
            try (InputStream in = context.getAssets().open(caName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                // no such CA in the assets: the engine then refuses the key server
                file.delete();
            }
        }
        return file;
    }

    /**
     * Opens the key store of the configured user with its password. False when it cannot be
     * opened (no user, wrong password, no key on the device).
     */
    public boolean loginEngine() {
        SecurityEngineUserConfig user = LibrarySecurityEngineManager.userConfig;
        if (user == null || TextUtils.isEmpty(user.phone) || mSecurityEngine == null) {
            return false;
        }
        try {
            return loginLocalDevice(user.phone, user.password) == RET_SUCCESS;
        } catch (SecEngineException e) {
            Applog.info("EngineUtils loginEngine status:" + e.getStatus());
            return false;
        }
    }

    /**
     * Login for the sandbox: its union key settings (WzwSpUtil) go to the engine, then the
     * configured user's key store is opened; no SMS code is requested.
     */
    public boolean loginEngineWzw() throws SecEngineException {
        SecurityEngineUserConfig user = LibrarySecurityEngineManager.userConfig;
        if (mSecurityEngine == null) {
            throw new SecEngineException(ERR_NO_ENGINE);
        }
        if (user == null || TextUtils.isEmpty(user.phone)) {
            return false;
        }
        WzwSpUtil wzw = WzwSpUtil.getInstanse();
        if (wzw.getIsUnionKey()) {
            Olym_UnionSign_SecurityEngine.getInstance().initUnionSignData(wzw.getDeviceserial(), wzw.getSignServer(),
                    wzw.getExchangeServer(), null);
            if (!TextUtils.isEmpty(wzw.getExchangeServer())) {
                try {
                    mSecurityEngine.SetParameterExChangeServer(wzw.getExchangeServer(), 1);
                } catch (SecurityEngineException e) {
                    throw new SecEngineException(e.getStatus());
                }
            }
        }
        return UKeyManageInterface.getInstance().loginLocalDevice(user.phone, user.password) == RET_SUCCESS;
    }

    /** Logs out the identity, or drops the key of a room, id. */
    public void logoutDevice(String id) {
        if (mSecurityEngine != null) {
            mSecurityEngine.LogoutWithUser(id);
        }
    }

    /** Removes the identity's keys from the device; 0, else an engine status. */
    public int deletePrivate(String id) {
        return mSecurityEngine != null ? mSecurityEngine.DeletePrivate(id) : ERR_NO_ENGINE;
    }

    /** Removes the logged-in identity's room keys. */
    public void deletePriKey() {
        if (mSecurityEngine != null) {
            mSecurityEngine.DeleteGroupPrivate(null);
        }
    }

    /** Removes the logged-in identity's key of one room. */
    public void deletePriKey(String roomId) {
        if (mSecurityEngine != null) {
            mSecurityEngine.DeleteGroupPrivate(roomId);
        }
    }

    /** Forgets the public keys fetched from the key servers. */
    public void deleteCrossdomain() {
        SecurityEngine.ForceExchangeParameters(0);
    }

    public void changeServerPassword(String phone, String oldPassword, String newPassword) throws SecurityEngineException {
        engine();
        changePassword(oldPassword, newPassword);
    }

    /** Area code sent with the next SMS code requests. */
    public void setAreaCode(String areaCode) throws SecurityEngineException {
        SecurityEngine.SetGlobalStringAttribute(ATTR_AREA_CODE, areaCode);
    }

    public void getMemberStatusEx(String phone, String providerId, int[] status, int[] force, int[] expire)
            throws SecurityEngineException {
        engine().GetMemberStatusEx2(phone, providerId, "", status, force, expire);
    }

    /** 0 active, 1 unknown, 2 disabled, 3 not activated, 4 overdue, 5 active without a bound device. */
    public int getMemberStatus(String phone) throws SecurityEngineException {
        return engine().GetMemberStatus(phone);
    }

    /** Activates a pre-registered identity with the SMS code and stores its key. */
    public void activeIdentityAndDownloadEx1(String phone, String password, String code, int keyNum)
            throws SecurityEngineException {
        SecurityEngine engine = prepareDownload();
        try {
            engine.ActiveIdentityAndDownloadEx(phone, password, code, keyNum);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /** Downloads an active identity's key to this device with the SMS code. */
    public void downloadPrivateKey(String phone, String password, String code) throws SecurityEngineException {
        SecurityEngine engine = prepareDownload();
        try {
            engine.ActiveMobileIdAndDownloadKeyEx2(phone, password, code, "");
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /** As activeMobileIdAndDownloadKey: log out (a failure is ignored), then open the device. */
    private SecurityEngine prepareDownload() throws SecEngineException {
        SecurityEngine engine = engine();
        try {
            engine.Logout();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        try {
            engine.LoginLocalDevice(0, "", "");
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
        return engine;
    }

    /**
     * Makes sure the logged-in identity holds the room's key; 900014 when it is not a member of
     * the room.
     */
    public void ensureGroupKeyExists(String roomId) throws SecEngineException {
        try {
            engine().DownloadGroupPrivate(roomId);
        } catch (SecEngineException e) {
            throw e;
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /** Envelope of plain for the ';'-separated recipients, signer as originator. */
    public String cryptCms(String signerId, String recipients, String plain) throws SecurityEngineException {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int[] len = new int[1];
        SecurityEngine engine = engine();
        engine.SM9P7DataEncryptEx(signerId, recipients, data, data.length, null, len);
        byte[] out = new byte[len[0]];
        engine.SM9P7DataEncryptEx(signerId, recipients, data, data.length, out, len);
        return Base64.encodeToString(out, 0, len[0], Base64.NO_WRAP);
    }

    /** Envelope of plain for the room (or identity) id. */
    public String cryptCMSCrossP7(String id, String plain) throws SecurityEngineException {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int[] len = new int[1];
        SecurityEngine engine = engine();
        engine.SM9P7DataEncrypt(id, data, data.length, null, len);
        byte[] out = new byte[len[0]];
        engine.SM9P7DataEncrypt(id, data, data.length, out, len);
        return Base64.encodeToString(out, 0, len[0], Base64.NO_WRAP);
    }

    /** Envelope for recipients of the given domain and key version. */
    public String cryptCMSCrossP7EX3(String domain, int version, String sender, String recipients, String plain)
            throws SecurityEngineException {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int[] len = new int[1];
        SecurityEngine engine = engine();
        engine.SM9P7DataEncryptEx3(domain, version, sender, recipients, data, data.length, null, len);
        byte[] out = new byte[len[0]];
        engine.SM9P7DataEncryptEx3(domain, version, sender, recipients, data, data.length, out, len);
        return Base64.encodeToString(out, 0, len[0], Base64.NO_WRAP);
    }

    /** Envelope for one recipient of another domain. */
    public String cryptCMSCrossDomain(String domain, int version, String recipient, String plain)
            throws SecurityEngineException {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int[] len = new int[1];
        SecurityEngine engine = engine();
        engine.CryptExportDataEx3(domain, version, recipient, data, data.length, null, len);
        byte[] out = new byte[len[0]];
        engine.CryptExportDataEx3(domain, version, recipient, data, data.length, out, len);
        return Base64.encodeToString(out, 0, len[0], Base64.NO_WRAP);
    }

    /**
     * Opens a CMS string as identity (the logged-in one or one of its rooms). "" when it cannot:
     * no engine yet, no input, not a recipient, not logged in.
     */
    public String decryptCms(String identity, String cms) {
        if (mSecurityEngine == null || TextUtils.isEmpty(cms)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cms, Base64.DEFAULT);
            int[] len = new int[1];
            mSecurityEngine.CryptImportDataEx(identity, in, in.length, null, len);
            byte[] out = new byte[len[0]];
            mSecurityEngine.CryptImportDataEx(identity, in, in.length, out, len);
            return new String(out, 0, len[0], StandardCharsets.UTF_8);
        } catch (SecurityEngineException | IllegalArgumentException e) {
            Applog.info("EngineUtils decryptCms failed:" + e.getMessage());
            return "";
        }
    }

    /** Opens a CMS string with any key of the logged-in identity; "" when it cannot. */
    public String decryptP7Cms(String cms) {
        if (mSecurityEngine == null || TextUtils.isEmpty(cms)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cms, Base64.DEFAULT);
            int[] len = new int[1];
            mSecurityEngine.SM9P7DataDecrypt(in, in.length, null, len);
            byte[] out = new byte[len[0]];
            mSecurityEngine.SM9P7DataDecrypt(in, in.length, out, len);
            return new String(out, 0, len[0], StandardCharsets.UTF_8);
        } catch (SecurityEngineException | IllegalArgumentException e) {
            Applog.info("EngineUtils decryptP7Cms failed:" + e.getMessage());
            return "";
        }
    }

    /**
     * Format-preserving encryption of a phone number for the system contacts: the first digits
     * stay, a '*' marks the number as encrypted and the other digits are encrypted (FF1) into
     * digits, e.g. 13812345678 becomes 138*NNNNNNNN. Anything that is not a digit string of at
     * least 6 digits, or a failure, gives the input back.
     */
    public String encryptPhoneNumber(String number) {
        if (number == null || !number.matches("\\d{6,}") || mSecurityEngine == null) {
            return number;
        }
        int kept = number.length() - PHONE_KEPT_DIGITS >= 6 ? PHONE_KEPT_DIGITS : 0;
        try {
            return number.substring(0, kept) + "*" + phoneFpe(number.substring(0, kept), number.substring(kept), 1);
        } catch (SecurityEngineException e) {
            Applog.info("EngineUtils encryptPhoneNumber status:" + e.getStatus());
            return number;
        }
    }

    /** Inverse of encryptPhoneNumber; a number without the '*' marker is given back as it is. */
    public String decryptPhoneNumber(String number) {
        if (number == null || mSecurityEngine == null) {
            return number;
        }
        int star = number.indexOf('*');
        if (star < 0) {
            return number;
        }
        String kept = number.substring(0, star);
        try {
            return kept + phoneFpe(kept, number.substring(star + 1), 0);
        } catch (SecurityEngineException e) {
            Applog.info("EngineUtils decryptPhoneNumber status:" + e.getStatus());
            return number;
        }
    }

    /**
     * FF1 on digits with the kept digits as tweak, under a key derived from the account's file
     * key (FileSpUtils), so it is the same for the account on this device.
     */
    private String phoneFpe(String kept, String digits, int mode) throws SecurityEngineException {
        byte[] fileKey = FileSpUtils.getInstanse().getKeyFileReandomNumber();
        if (fileKey == null) {
            throw new SecEngineException(-2003);
        }
        byte[] label = "contact-fpe".getBytes(StandardCharsets.US_ASCII);
        byte[] material = Arrays.copyOf(label, label.length + fileKey.length);
        System.arraycopy(fileKey, 0, material, label.length, fileKey.length);
        byte[] key = Arrays.copyOf(engine().GenHashData(material, material.length), 16);
        byte[] in = digits.getBytes(StandardCharsets.US_ASCII);
        byte[] tweak = kept.getBytes(StandardCharsets.US_ASCII);
        byte[] out = engine().CryptFpeEncrypt(in, in.length, tweak, tweak.length, key, key.length, 10, mode);
        return new String(out, StandardCharsets.US_ASCII);
    }

    /**
     * Signature of data by the logged-in identity, in the engine's signature format (which names
     * the signer); null when it cannot sign.
     */
    public byte[] encryptSignData(String signer, String data) {
        if (mSecurityEngine == null || data == null) {
            return null;
        }
        try {
            byte[] in = data.getBytes(StandardCharsets.UTF_8);
            int[] len = new int[1];
            mSecurityEngine.SignData(in, in.length, 0, null, len);
            byte[] out = new byte[len[0]];
            mSecurityEngine.SignData(in, in.length, 0, out, len);
            return Arrays.copyOf(out, len[0]);
        } catch (SecurityEngineException e) {
            Applog.info("EngineUtils encryptSignData status:" + e.getStatus());
            return null;
        }
    }

    /** Envelope file of in for encId (and signId, the sender). */
    public void encrptP7File(String signId, String encId, String in, String out) throws SecurityEngineException {
        engine().EncryptP7FileEx(signId, encId, in, out);
    }

    /**
     * Opens an envelope file with the logged-in identity's keys. When the identity is not a
     * recipient, the message says to choose the PKCS7 decoder and getFileRecpList names them.
     */
    public void decryptP7File(String in, String out) throws SecurityEngineException {
        engine().DecryptP7File(in, out);
    }

    /** "id:version;id:version;" of an envelope file's recipients. */
    public String getFileRecpList(String path) throws SecurityEngineException {
        return engine().GetFileRecpList(path);
    }

    /** Envelope data opened with the logged-in identity's keys; a null out asks for the size. */
    public void sm9P7DataDecrypt(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        engine().SM9P7DataDecrypt(in, len, out, outLen);
    }

    private SecurityEngine engine() throws SecEngineException {
        if (mSecurityEngine == null) {
            throw new SecEngineException(ERR_NO_ENGINE);
        }
        return mSecurityEngine;
    }
}
