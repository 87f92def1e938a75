/*
 * Key store and envelope engine behind the SDK facades. A process-wide singleton holds the global
 * attribute maps, the session (the logged-in identity's unsealed key), its room keys and a cache
 * of other identities' public keys, all guarded by the engine's monitor. Init must run first
 * because vault() opens the store under that folder on every call. Key-server calls (member
 * status, SMS codes, enrolment, room keys, public keys) go through call/server; enrolment and
 * login set session, which sign, openEnvelope and publicKey then read. Envelope, signature, FPE,
 * SM4, PBE and symmetric sealed-record calls build on GmCrypto and Bouncy Castle and report
 * results through output's size-query buffer rule.
 */
package com.velrolor;

import android.util.Base64;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The security engine: a key store on the device holding, per identity (phone number, mail or
 * room), the private key issued by the key server, sealed with the user's password; and a digital
 * envelope addressed by identity, used by all data, file and CMS calls. The SM9 names are kept,
 * but the identity-based step is done with SM2 keys that the key server issues per identity and
 * hands out by identity: to encrypt for an identity its public key is asked from the key server
 * (or taken from the local store), to decrypt the logged-in identity's private key (or one of its
 * rooms') is used.
 *
 * <p>Buffers follow one rule: an output array of null asks only for the size, which is written to
 * the length array; otherwise the result is written and its length stored there.</p>
 *
 * <p>The NTLS gateway, proxy and P2P calls have no gateway to talk to in this engine and answer
 * with status -2030 (not supported).</p>
 */
public class SecurityEngine {

    // ---- status codes (texts in assets/ErrorMsg.xml) -----------------------------------------
    static final int ERR_NOT_INIT = -2001;
    static final int ERR_NOT_LOGGED_IN = -2003;
    static final int ERR_BUFFER = -2008;
    static final int ERR_PARAM = -2009;
    static final int ERR_NOT_RECIPIENT = -2020;
    static final int ERR_FORMAT = -2021;
    static final int ERR_DECRYPT = -2022;
    static final int ERR_SIGNATURE = -2023;
    static final int ERR_UNSUPPORTED = -2030;
    static final int ERR_FPE = -2040;
    /**
     * Key expiry status, raised by login and CheckPrivatePeriod once the current time is past a
     * key's notAfter; a notAfter of 0 or less means the key never expires.
     */
    static final int ERR_EXPIRED = -93;

    // ---- attributes --------------------------------------------------------------------------
    /** Engine string attribute: the logged-in identity. */
    private static final int ATTR_CURRENT_USER = 7;
    /** Engine integer attributes of the local NTLS proxy: handle, HTTP and SOCKS ports. */
    private static final int ATTR_PROXY_HANDLE = 16;
    /** Global string attribute: trusted CA file of the key server. */
    private static final int ATTR_CA_FILE = 60;
    /** Global integer attribute: 1 checks the key server against ATTR_CA_FILE only. */
    private static final int ATTR_USE_CA = 61;
    /** Global string attribute: the device id sent with key downloads (device binding). */
    private static final int ATTR_DEVICE_ID = 62;
    /** Global string attribute: area code sent with SMS code requests. */
    private static final int ATTR_AREA_CODE = 64;
    /** Global string attribute: exchange server (SetParameterExChangeServer). */
    private static final int ATTR_EXCHANGE_SERVER = 67;

    /**
     * Only these two algorithm ids are accepted by the SM4 calls; any other id gives
     * ERR_UNSUPPORTED, and CBC also needs an iv of at least 16 bytes.
     */
    private static final int SGD_SM4_ECB = 0x00000401;
    private static final int SGD_SM4_CBC = 0x00000402;

    /**
     * Four-byte tags at the start of a detached signature record (sign/verify) and of a symmetric
     * sealed record (symSeal/symBody); a mismatch is reported as ERR_FORMAT.
     */
    private static final byte[] SIGN_MAGIC = {'V', 'R', 'G', '1'};
    private static final byte[] SYM_MAGIC = {'V', 'R', 'S', '1'};

    public static boolean WITHNTLS = false;

    /**
     * Created lazily; every access goes through the synchronized getInstance.
     */
    private static SecurityEngine instance;
    /**
     * Folder given to Init; the key store lives in its app_secengine subfolder, and vault() fails
     * with ERR_NOT_INIT while this is null.
     */
    private static String dataDir;
    /**
     * Global attributes set by the SDK facades, each map locked on itself; an unset integer reads
     * as 0 and an unset string as null through the accessors below.
     */
    private static final Map<Integer, Integer> globalInts = new HashMap<>();
    private static final Map<Integer, String> globalStrings = new HashMap<>();
    /**
     * Set by SetDebugMode; log() writes only when the level is non-zero and a folder is set.
     */
    private static int debugLevel;
    private static String debugFolder;

    public int m_proxyHandle;

    /**
     * Per-engine attributes. A missing entry reads back as 0 or "", and ATTR_CURRENT_USER is
     * answered from session instead of from these maps.
     */
    private final Map<Integer, Integer> engineInts = new HashMap<>();
    private final Map<Integer, String> engineStrings = new HashMap<>();
    /**
     * Key server base URL from SetIBCServer; server() builds a new client from it on every call.
     */
    private String ibcServer;
    /**
     * Unsealed key store entry of the logged-in identity, or null when logged out; endSession
     * clears it together with roomKeys.
     */
    private KeyVault.User session;
    /**
     * Unsealed room keys of the logged-in identity, by normalised room id, filled lazily by
     * roomKey and by DownloadGroupPrivate.
     */
    private final Map<String, KeyVault.Key> roomKeys = new HashMap<>();
    /**
     * Public keys fetched from the key server, keyed by "domain|version|id"; cleared when the
     * server address changes, by ForceExchangeParameters and by exitInstance.
     */
    private final Map<String, Envelope.To> publicKeys = new HashMap<>();

    private SecurityEngine() {
    }

    // =========================================================================================
    // global
    // =========================================================================================

    /** The engine; it exists before Init, but keys can be used only after it. */
    public static synchronized SecurityEngine getInstance() throws SecurityEngineException {
        if (instance == null) {
            instance = new SecurityEngine();
        }
        return instance;
    }

    /** Sets the folder the key store lives under; switching folders ends the session. */
    public static void Init(String dir) throws SecurityEngineException {
        if (dir == null || dir.length() == 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        // The folder is created here so that a missing or unwritable location fails at Init with
        // the store's IO status rather than on the first key use.
        File root = new File(dir, "app_secengine");
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new SecurityEngineException(KeyVault.ERR_IO);
        }
        SecurityEngine engine = getInstance();
        synchronized (engine) {
            // Only a different folder ends the session; calling Init again with the same folder
            // keeps the logged-in identity and its room keys.
            if (!dir.equals(dataDir)) {
                engine.endSession();
                dataDir = dir;
            }
        }
        log("Init " + dir);
    }

    public static void SetGlobalIntegerAttribute(int attribute, int value) throws SecurityEngineException {
        synchronized (globalInts) {
            globalInts.put(attribute, value);
        }
    }

    public static void SetGlobalStringAttribute(int attribute, String value) throws SecurityEngineException {
        synchronized (globalStrings) {
            globalStrings.put(attribute, value);
        }
    }

    /** LogType 0 off, 1 retail, 2 verbose; the log goes to folder/SecurityEngine.log. */
    public static void SetDebugMode(int logType, int main, String folder) throws SecurityEngineException {
        if (logType < 0 || logType > 2) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        debugLevel = logType;
        debugFolder = folder;
    }

    /** Re-reads the key store; returns how many users it holds. */
    public static int RefreshDevices() throws SecurityEngineException {
        // vault() opens the store afresh, so the count reflects the folder's current contents;
        // before Init this throws ERR_NOT_INIT.
        return getInstance().vault().users().size();
    }

    /** Drops the cached public keys so the next use asks the key server again. */
    public static int ForceExchangeParameters(int exChangeMgr) {
        // Failures are returned as their status instead of thrown, and 0 means the cache was
        // emptied; own and room keys are not in this cache, so they stay usable.
        try {
            SecurityEngine engine = getInstance();
            synchronized (engine) {
                engine.publicKeys.clear();
            }
            return 0;
        } catch (SecurityEngineException e) {
            return e.getStatus();
        }
    }

    /** 0 when the key store can be used. */
    public static int initJNIIsKeyPlugged() {
        try {
            // Before Init the catch returns ERR_NOT_INIT; a folder that is gone or read-only gives
            // KeyVault.ERR_IO.
            File root = getInstance().vault().root();
            return root.isDirectory() && root.canWrite() ? 0 : KeyVault.ERR_IO;
        } catch (SecurityEngineException e) {
            return e.getStatus();
        }
    }

    private static String globalString(int attribute) {
        synchronized (globalStrings) {
            return globalStrings.get(attribute);
        }
    }

    private static int globalInt(int attribute) {
        synchronized (globalInts) {
            Integer v = globalInts.get(attribute);
            // An unset attribute reads as 0, so ATTR_USE_CA is off until it is set to 1.
            return v != null ? v : 0;
        }
    }

    private static void log(String line) {
        if (debugLevel == 0 || debugFolder == null) {
            return;
        }
        File dir = new File(debugFolder);
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "SecurityEngine.log"), true)) {
            // Each line is appended with a local-time timestamp in a fixed US-locale format; the
            // file is opened per line, so no handle is kept between calls.
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException ignored) {
            // logging must never fail a call
        }
    }

    // =========================================================================================
    // attributes, server, proxy
    // =========================================================================================

    public synchronized int GetEngineIntegerAttribute(int attribute) throws SecurityEngineException {
        Integer v = engineInts.get(attribute);
        return v != null ? v : 0;
    }

    public synchronized String GetEngineStringAttribute(int attribute) throws SecurityEngineException {
        // The current user is taken from the session, so it always matches the login state and
        // SetEngineStringAttribute cannot override it.
        if (attribute == ATTR_CURRENT_USER) {
            return session != null ? session.key.id : "";
        }
        String v = engineStrings.get(attribute);
        return v != null ? v : "";
    }

    public synchronized void SetEngineIntegerAttribute(int attribute, int value) throws SecurityEngineException {
        engineInts.put(attribute, value);
    }

    public synchronized void SetEngineStringAttribute(int attribute, String value) throws SecurityEngineException {
        engineStrings.put(attribute, value);
    }

    /** The key server, "https://host:port". */
    public synchronized void SetIBCServer(String server) throws SecurityEngineException {
        // Only https addresses are accepted; null or any other scheme gives ERR_PARAM and leaves
        // the previous server in place.
        if (server == null || !server.startsWith("https://")) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        // Cached public keys came from the old server, so they are dropped only when the address
        // really changes; setting the same URL again keeps them.
        if (!server.equals(ibcServer)) {
            publicKeys.clear();
        }
        ibcServer = server;
        log("SetIBCServer " + server);
    }

    /** There is no NTLS proxy in this engine. */
    public synchronized void ProxyInit() throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void exitInstance() throws SecurityEngineException {
        // Clears the login, room keys, cached public keys and the proxy handle attribute, but
        // keeps the data folder and the global attributes, so a later login works without a new
        // Init.
        endSession();
        publicKeys.clear();
        engineInts.remove(ATTR_PROXY_HANDLE);
    }

    public synchronized void SetParameterExChangeServer(String exServer, int exCAEnable) throws SecurityEngineException {
        // The address becomes the global exchange-server attribute.
        SetGlobalStringAttribute(ATTR_EXCHANGE_SERVER, exServer);
    }

    public synchronized void SetExchangeCAPath(String caPath) throws SecurityEngineException {
        // The CA path and CA file setters write the same attribute; caFile() applies it only while
        // ATTR_USE_CA is 1.
        SetGlobalStringAttribute(ATTR_CA_FILE, caPath);
    }

    public synchronized void SetExchangeCAFile(String caFile) throws SecurityEngineException {
        SetGlobalStringAttribute(ATTR_CA_FILE, caFile);
    }

    /** The key server address for an identity's domain, or "" when it is not known. */
    public synchronized String GetIBCAddress(String mailId) {
        return GetIBCAddressEx(mailId, null, 0);
    }

    public synchronized String GetIBCAddressEx(String mailId, String gateWayUrl, int sEnd) {
        // Any engine or JSON failure, including an answer without an address field, comes back as
        // "" rather than as an exception.
        try {
            JSONObject req = new JSONObject();
            req.put("id", norm(mailId));
            return server().call("/v1/domain/address", req).optString("address", "");
        } catch (SecurityEngineException | JSONException e) {
            return "";
        }
    }

    public synchronized void SetKeyPath(String strDirectory) throws SecurityEngineException {
        // Same as Init, so switching to a different folder logs the identity out.
        Init(strDirectory);
    }

    // =========================================================================================
    // NTLS, proxy and P2P: no gateway in this engine
    // =========================================================================================

    public synchronized int ConnectNTLSServerEx(int proxyHandle, String host, int port, String user, int issuerId,
                                                boolean passwordCb, String pin, int optFlag) throws SecurityEngineException {
        // The NTLS, tunnel, proxy and P2P entry points below throw ERR_UNSUPPORTED
        // unconditionally, so callers must treat that status as a normal answer.
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized long ConnectNTLSServer(int proxyHandle, String host, int port, String user, int issuerId,
                                               boolean passwordCb, String pin) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void DisconnectNTLSServer(int proxyHandle, long connection) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized long CreateTunnel(String domain) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void CloseTunnel(long connection) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void DestroyNTLSProxy(int proxyHandle) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void AddNTLSProxyModuleEx2(int proxyHandle, int a, int b, String c, int d, int e, int f,
                                                   int fd, String g) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized long Connect2ServerSRP5Ex(String host, int port, String user, String pin, int a, String curve,
                                                  int curveLen, int alg, boolean flag, int optFlag) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized String GetStringGlobalStringAttributeNew(int attribute, int connection) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized int CheckProbeNatType() throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void FindFriendListEx2(int level, String filter, byte[] out, int[] outLen) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized String LoginSystemWithChap(String challenge) throws SecurityEngineException {
        // Answers a challenge with a detached sign() record of the logged-in identity, Base64
        // without line breaks; a null challenge signs empty data, and without a login
        // ERR_NOT_LOGGED_IN is thrown.
        byte[] data = GmCrypto.utf8(challenge != null ? challenge : "");
        return Base64.encodeToString(sign(data, 0, data.length), Base64.NO_WRAP);
    }

    public int GetNTLSServerPortWithApp(String appName) {
        return 0;
    }

    public int GetNTLSConnectedCount(int proxyHandle) {
        return 0;
    }

    public int GetPolicyFromServer(String host, int port) {
        // The int-returning gateway calls report ERR_UNSUPPORTED as a return value instead of
        // throwing it.
        return ERR_UNSUPPORTED;
    }

    public int reportDeviceId(long connection, String deviceId, int type) {
        return ERR_UNSUPPORTED;
    }

    public int addRoutePolicy(String route, long connection) {
        return ERR_UNSUPPORTED;
    }

    public int delRoutePolicy(String route, long connection) {
        return ERR_UNSUPPORTED;
    }

    public void clearRoute(long connection) {
    }

    public String serverRoute() {
        return "";
    }

    public int ProxyChangeSrpPasswd(long connection, String oldPasswd, String newPasswd) {
        return ERR_UNSUPPORTED;
    }

    // =========================================================================================
    // login, key store
    // =========================================================================================

    /** 1 while an identity is logged in, else 0. */
    public synchronized int IsLogined() {
        return session != null ? 1 : 0;
    }

    public synchronized boolean IsUserLogined(String mailId) {
        return session != null && session.key.id.equals(norm(mailId));
    }

    public synchronized void Logout() throws SecurityEngineException {
        endSession();
    }

    /** Logs out the identity if it is the logged-in one, or drops the room key of that id. */
    public synchronized void LogoutWithUser(String mailId) {
        String id = norm(mailId);
        if (session != null && session.key.id.equals(id)) {
            endSession();
        } else {
            // Removing a room id that is not held does nothing; the room key stays in the vault on
            // disk and roomKey can load it again later.
            roomKeys.remove(id);
        }
    }

    /**
     * Opens the key store of userId with userPin. An empty userId only opens the device and
     * keeps the session as it is.
     */
    public synchronized void LoginLocalDevice(int deviceType, String userId, String userPin) throws SecurityEngineException {
        // vault() runs first so that an engine without Init fails with ERR_NOT_INIT even for the
        // empty-id device check.
        vault();
        if (userId == null || userId.length() == 0) {
            return;
        }
        login(userId, userPin);
    }

    public synchronized void LoginLocalDeviceMulti(int deviceType, String userId, String userPin) throws SecurityEngineException {
        // Unlike LoginLocalDevice there is no empty-id shortcut here; the id always goes to login.
        login(userId, userPin);
    }

    public synchronized void LoginLocalDeviceMultiEx(int deviceType, String userId, String userPin, String loginInfo,
                                                     int reserve1) throws SecurityEngineException {
        login(userId, userPin);
    }

    private void login(String userId, String userPin) throws SecurityEngineException {
        String id = norm(userId);
        // vault().open unseals the stored entry with the pin and throws its own status on failure;
        // the current session is untouched then, because endSession runs only after every check
        // has passed.
        KeyVault.User user = vault().open(id, userPin);
        // A key whose notAfter has passed throws ERR_EXPIRED and leaves the previous login in
        // place; a notAfter of 0 or less never expires.
        if (user.key.notAfter > 0 && System.currentTimeMillis() > user.key.notAfter) {
            throw new SecurityEngineException(ERR_EXPIRED);
        }
        endSession();
        session = user;
        log("login " + id);
    }

    private void endSession() {
        // Room keys belong to the logged-in identity, so they are dropped with it; nothing is
        // deleted on disk.
        session = null;
        roomKeys.clear();
    }

    /** Re-seals the logged-in identity's key store with a new password. */
    public synchronized void ChangePassword(String oldPwd, String newPwd) throws SecurityEngineException {
        KeyVault.User user = requireSession();
        // The old password is checked by unsealing the stored entry again, so a wrong one throws
        // before anything is rewritten.
        KeyVault.User checked = vault().open(user.key.id, oldPwd);
        // store seals the same key under newPwd, given the entry's storeKey, and the entry it
        // returns becomes the session.
        session = vault().store(checked.key, newPwd, checked.storeKey);
    }

    public synchronized void ResetDevicePin(int type, String oldPin, String newPin) throws SecurityEngineException {
        // Behaves exactly like ChangePassword on the logged-in identity.
        ChangePassword(oldPin, newPin);
    }

    /** Removes an identity's keys (and its rooms') from the device; 0, or -2002 if it had none. */
    public synchronized int DeletePrivate(String userName) {
        try {
            String id = norm(userName);
            // Deleting the logged-in identity ends the session first, so no unsealed copy of its
            // key stays in memory after the stored copy is gone.
            if (session != null && session.key.id.equals(id)) {
                endSession();
            }
            return vault().delete(id);
        } catch (SecurityEngineException e) {
            return e.getStatus();
        }
    }

    /** "1;deviceId;count;id1;id2;..." for the identities whose keys are on the device. */
    public synchronized String GetDevicePrivateInfo() throws SecurityEngineException {
        List<String> users = vault().users();
        // With device id d1 and users a and b the result is "1;d1;2;a;b", and with no users it is
        // "1;d1;0"; deviceId() may create and store an id on first use.
        StringBuilder sb = new StringBuilder("1;").append(deviceId()).append(';').append(users.size());
        for (String u : users) {
            sb.append(';').append(u);
        }
        return sb.toString();
    }

    /** "id;version;notAfter;domain" of an identity on the device. */
    public synchronized String GetPrivateInfo(String name) throws SecurityEngineException {
        // info gives the stored metadata or null when the identity has no key; absent fields read
        // as "" or 0 through the opt getters.
        JSONObject info = vault().info(norm(name));
        if (info == null) {
            throw new SecurityEngineException(KeyVault.ERR_NO_KEY);
        }
        return info.optString("id") + ";" + info.optInt("ver") + ";" + info.optLong("notAfter") + ";"
                + info.optString("domain");
    }

    /** Type 0 identity, 1 key version, 2 end of validity (ms), 3 domain. */
    public synchronized String GetInformation(String privateId, String groupId, int infoType) throws SecurityEngineException {
        JSONObject info = vault().info(norm(privateId));
        if (info == null) {
            throw new SecurityEngineException(KeyVault.ERR_NO_KEY);
        }
        switch (infoType) {
            case 0:
                return info.optString("id");
            case 1:
                return String.valueOf(info.optInt("ver"));
            case 2:
                return String.valueOf(info.optLong("notAfter"));
            case 3:
                return info.optString("domain");
            default:
                // Any infoType outside 0 to 3 is rejected with ERR_PARAM.
                throw new SecurityEngineException(ERR_PARAM);
        }
    }

    /** Days left of the key of id ("" for the logged-in one); an expired key throws -93. */
    public synchronized void CheckPrivatePeriod(String pszUserID, int[] status) throws SecurityEngineException {
        long notAfter;
        if (pszUserID == null || pszUserID.length() == 0) {
            notAfter = requireSession().key.notAfter;
        } else {
            JSONObject info = vault().info(norm(pszUserID));
            if (info == null) {
                throw new SecurityEngineException(KeyVault.ERR_NO_KEY);
            }
            notAfter = info.optLong("notAfter");
        }
        // Whole days left, rounded down and floored at 0, with Integer.MAX_VALUE for a key without
        // an end. For example, a notAfter 36 hours ahead gives 1, and one 5 hours past gives 0 and
        // then ERR_EXPIRED.
        int days = notAfter <= 0 ? Integer.MAX_VALUE
                : (int) Math.max(0, (notAfter - System.currentTimeMillis()) / 86_400_000L);
        // status is filled before the expiry check, so a caller that catches -93 still sees 0
        // days.
        if (status != null && status.length > 0) {
            status[0] = days;
        }
        if (notAfter > 0 && System.currentTimeMillis() > notAfter) {
            throw new SecurityEngineException(ERR_EXPIRED);
        }
    }

    /** End of validity of the logged-in identity's key (ms); 0 for none. begin is left 0. */
    public synchronized void GetPrivateValidTime(long[] begin, long[] end) throws SecurityEngineException {
        KeyVault.User user = requireSession();
        if (begin != null && begin.length > 0) {
            begin[0] = 0;
        }
        if (end != null && end.length > 0) {
            end[0] = user.key.notAfter;
        }
    }

    public synchronized void PrivateContentToDevice(String encStr, String plain) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void GetGroupIdPrivates(String groupid, String groupadmin, String adminMasterPassword,
                                                String getuser) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void SetPasswordProtection(String r1, String r2, String r3, String r4) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void ResetPasswordByProtection(String r1, String r2, String r3, String r4) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    // =========================================================================================
    // key server: members, codes, enrolment
    // =========================================================================================

    /** 0 active, 1 unknown, 2 disabled, 3 not activated, 4 overdue, 5 active without a bound device. */
    public synchronized int GetMemberStatus(String memberId) throws SecurityEngineException {
        // An answer without memberStatus reads as 0, which is the active status.
        return memberStatus(memberId).optInt("memberStatus");
    }

    /** As GetMemberStatus, plus whether device binding is enforced and the days left of the account. */
    public synchronized void GetMemberStatusEx2(String memberId, String providerId, String password, int[] status,
                                                int[] force, int[] expire) throws SecurityEngineException {
        JSONObject ans = memberStatus(memberId);
        // put skips null or empty arrays, so callers may pass null for outputs they do not need.
        put(status, ans.optInt("memberStatus"));
        put(force, ans.optInt("force"));
        put(expire, ans.optInt("expire"));
    }

    public synchronized int IsUserExists(String pvdId, String memberId, int loginledID) {
        try {
            // Status 1 (unknown) maps to 0 and any other status maps to 1, so 0 here means the
            // member does not exist; key-server failures return their own status code.
            return memberStatus(memberId).optInt("memberStatus") == 1 ? 0 : 1;
        } catch (SecurityEngineException e) {
            return e.getStatus();
        }
    }

    private JSONObject memberStatus(String memberId) throws SecurityEngineException {
        // Ids are normalised before sending so the server sees the same form the key store uses.
        return call("/v1/member/status", "id", norm(memberId));
    }

    /** Has the key server send an SMS code to the identity; an unknown one is registered pending. */
    public synchronized void GetVerifyCode(String certId, String bindingPass) throws SecurityEngineException {
        // A null password and an unset area code are sent as empty strings, and the purpose is
        // always "activate".
        call("/v1/sms/code", "id", norm(certId), "pwd", nz(bindingPass), "area", nz(globalString(ATTR_AREA_CODE)),
                "purpose", "activate");
    }

    public synchronized void GetVerifyCodeEx2(String pvdId, String memberId, String res) throws SecurityEngineException {
        GetVerifyCode(memberId, res);
    }

    public synchronized void RegisterMailId(String mailId, String password) throws SecurityEngineException {
        GetVerifyCode(mailId, password);
    }

    public synchronized void RegisterMailIdEx(String mailId, String mailPin, String authCode) throws SecurityEngineException {
        // Without an auth code this only requests the SMS code; with one it activates and
        // downloads the key, which also logs the identity in.
        if (authCode == null || authCode.length() == 0) {
            GetVerifyCode(mailId, mailPin);
        } else {
            activate(mailId, mailPin, authCode);
        }
    }

    public synchronized void RegisterMailIdEx2(String pvdId, String memberId, String pwd, String u1) throws SecurityEngineException {
        GetVerifyCode(memberId, pwd);
    }

    public synchronized void InviteRegisterMailId(String mailId) throws SecurityEngineException {
        // Requests a code for the identity with an empty binding password.
        GetVerifyCode(mailId, "");
    }

    public synchronized void ActiveMobileIdAndDownloadKey(String id, String pwd, String code) throws SecurityEngineException {
        // The Active* variants below all end in activate, which enrols with the SMS code against
        // the configured key server.
        activate(id, pwd, code);
    }

    public synchronized void ActiveMobileIdAndDownloadKeyEx2(String id, String pwd, String code, String groupId)
            throws SecurityEngineException {
        activate(id, pwd, code);
    }

    public synchronized void ActiveIdentityAndDownload(String id, String pwd, String code) throws SecurityEngineException {
        activate(id, pwd, code);
    }

    public synchronized void ActiveIdentityAndDownloadEx(String id, String pwd, String code, int keyNum)
            throws SecurityEngineException {
        activate(id, pwd, code);
    }

    public synchronized void ActiveIdentityAndDownloadEx2(String id, String pwd, String code, String groupId)
            throws SecurityEngineException {
        activate(id, pwd, code);
    }

    /** Key download with the password alone (no SMS code). */
    public synchronized void DownloadMailKey(String id, String pwd) throws SecurityEngineException {
        // A null code leaves the code field out of the request, so the server is asked for the key
        // with the password alone.
        enrol(server(), "/v1/key/download", id, pwd, null);
    }

    /** As DownloadMailKey, from the key server at host:port when one is given. */
    public synchronized void DownloadMailKeyEx(String id, String pwd, String host, int port) throws SecurityEngineException {
        KeyServerClient client = host == null || host.length() == 0 ? server()
                : KeyServerClient.create("https://" + host + (port > 0 ? ":" + port : ""), caFile());
        enrol(client, "/v1/key/download", id, pwd, null);
    }

    private void activate(String id, String pwd, String code) throws SecurityEngineException {
        enrol(server(), "/v1/key/activate", id, pwd, code);
    }

    /**
     * Fetches the identity's key from the key server (which checks code, password, account state
     * and device binding), seals it with pwd into the key store and logs the identity in.
     */
    private void enrol(KeyServerClient client, String path, String userId, String pwd, String code)
            throws SecurityEngineException {
        String id = norm(userId);
        try {
            JSONObject req = new JSONObject();
            req.put("id", id);
            req.put("pwd", nz(pwd));
            // The engine's device id goes with every key request: the app-set one if present,
            // otherwise the one stored in the key store.
            req.put("device", deviceId());
            if (code != null) {
                req.put("code", code);
            }
            JSONObject ans = client.call(path, req);
            // priv and pub arrive Base64 encoded. A missing field or text that b64 rejects becomes
            // ERR_BAD_ANSWER in the catch below, before anything local has changed.
            KeyVault.Key key = new KeyVault.Key(id, KeyVault.b64(ans.getString("priv")), KeyVault.b64(ans.getString("pub")),
                    ans.getInt("ver"), ans.optLong("notAfter"), ans.optString("domain"));
            // Only after a complete answer: the old session ends, all stored room keys of this id
            // are removed, and the new key is sealed with pwd and becomes the session.
            endSession();
            vault().deleteRooms(id, null);
            session = vault().store(key, pwd, null);
            log("enrolled " + id);
        } catch (JSONException | IllegalArgumentException e) {
            throw new SecurityEngineException(KeyServerClient.ERR_BAD_ANSWER);
        }
    }

    public synchronized void ModifyServerPassword(String id, String oldPwd, String newPwd) throws SecurityEngineException {
        // Changes the password on the key server only; the local key store stays sealed with its
        // own password until ChangePassword.
        call("/v1/password/change", "id", norm(id), "old", nz(oldPwd), "new", nz(newPwd));
    }

    public synchronized void ModifyServerPasswordEx(String pvdIdSender, String oldPwd, String memberId, String newPwd)
            throws SecurityEngineException {
        ModifyServerPassword(memberId, oldPwd, newPwd);
    }

    public synchronized void ChangeMemberPwdEx2(String pvdId, String memberId, String oldPwd, String newPwd, int sendType,
                                                String u1, String toPwd) throws SecurityEngineException {
        ModifyServerPassword(memberId, oldPwd, newPwd);
    }

    /** Has the key server send a password reset code; protType[0] tells how it was sent (1 = SMS). */
    public synchronized void ForgetPasswordEx2(String pvdIdSender, String memberId, String oldPwd, int[] protType)
            throws SecurityEngineException {
        JSONObject ans = call("/v1/password/forget", "id", norm(memberId), "area", nz(globalString(ATTR_AREA_CODE)));
        // An answer without "via" is reported as 1, which means SMS.
        put(protType, ans.optInt("via", 1));
    }

    public synchronized void ResetMemberPwdByAuthCodeEx2(String pvdId, String memberId, String authCode, int authType,
                                                         String authInfo, String newPwd, int sendType, String r1, String r2)
            throws SecurityEngineException {
        call("/v1/password/reset", "id", norm(memberId), "code", nz(authCode), "new", nz(newPwd));
    }

    public synchronized void StartTwoFactorAuthEx2(String pvdIdSender, String memberId, String res, int sendType,
                                                   int authType, String u1, String toPwd) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized String SetKeyProtectionEx2(String pvdIdSender, String oldPwd, String memberId, int sendType,
                                                   int authType, String u1, String toPwd) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized String GetMemberFactorEx2(String pvdId, String memberId, String pwd) throws SecurityEngineException {
        throw new SecurityEngineException(ERR_UNSUPPORTED);
    }

    public synchronized void ReportDeviceSerialInfo(String activeId, String deviceSerial, String sealId, String sealInfo)
            throws SecurityEngineException {
        // Sends the engine's device id along with the serial and seal data given by the caller.
        call("/v1/device/report", "id", norm(activeId), "device", deviceId(), "serial", nz(deviceSerial),
                "sealId", nz(sealId), "sealInfo", nz(sealInfo));
    }

    // =========================================================================================
    // rooms
    // =========================================================================================

    /**
     * Makes sure the logged-in identity holds the room's key, asking the key server each time so
     * a member who left the room is refused (900014) and loses the key. Without an answer from
     * the server a key already held is used.
     */
    public synchronized void DownloadGroupPrivate(String groupId) throws SecurityEngineException {
        KeyVault.User user = requireSession();
        String room = norm(groupId);
        try {
            // The request carries a signature by the member's own key over
            // "roomkey|room|member|ts"; the millisecond timestamp makes each proof different.
            String ts = String.valueOf(System.currentTimeMillis());
            byte[] proof = GmCrypto.utf8("roomkey|" + room + "|" + user.key.id + "|" + ts);
            JSONObject req = new JSONObject();
            req.put("room", room);
            req.put("member", user.key.id);
            req.put("ts", ts);
            req.put("sig", KeyVault.b64(GmCrypto.sm2Sign(user.key.privateKey, user.key.id, proof, 0, proof.length)));
            JSONObject ans = server().call("/v1/key/room", req);
            // The room private key arrives encrypted to the member's key; a null result from
            // sm2Decrypt is treated as a bad answer.
            byte[] priv = GmCrypto.sm2Decrypt(user.key.privateKey, KeyVault.b64(ans.getString("wrapped")));
            if (priv == null) {
                throw new SecurityEngineException(KeyServerClient.ERR_BAD_ANSWER);
            }
            // Room keys get notAfter 0, so they never expire on their own.
            KeyVault.Key key = new KeyVault.Key(room, priv, KeyVault.b64(ans.getString("pub")), ans.getInt("ver"),
                    0, ans.optString("domain"));
            // Stored under the member in the vault as well as cached, so roomKey can find it again
            // after a new login without asking the server.
            vault().storeRoom(user, key);
            roomKeys.put(room, key);
        } catch (SecurityEngineException e) {
            // With no answer from the server (ERR_REMOTE) and a key already held, the call returns
            // quietly and keeps that key. Status 900014 drops the held key before rethrowing;
            // other failures rethrow and keep any key.
            if (e.getStatus() == KeyServerClient.ERR_REMOTE && roomKey(room) != null) {
                return;
            }
            if (e.getStatus() == 900014) {
                DeleteGroupPrivate(room);
            }
            throw e;
        } catch (JSONException | IllegalArgumentException e) {
            throw new SecurityEngineException(KeyServerClient.ERR_BAD_ANSWER);
        }
    }

    /** Drops the logged-in identity's key of the room, or of all its rooms when groupId is null. */
    public synchronized void DeleteGroupPrivate(String groupId) {
        // Without a login there is no owner to delete rooms for, so nothing happens.
        if (session == null) {
            return;
        }
        String room = groupId != null ? norm(groupId) : null;
        // Deletion failures on disk, such as before Init, are ignored; the in-memory keys are
        // dropped regardless.
        try {
            vault().deleteRooms(session.key.id, room);
        } catch (SecurityEngineException ignored) {
            // not initialized: nothing stored
        }
        if (room == null) {
            roomKeys.clear();
        } else {
            roomKeys.remove(room);
        }
    }

    private KeyVault.Key roomKey(String room) throws SecurityEngineException {
        // Looks in memory first, then in the vault under the logged-in identity, caching a hit.
        // null means no key is held for that id; without a session only the map is consulted, and
        // endSession keeps it empty.
        KeyVault.Key key = roomKeys.get(room);
        if (key == null && session != null) {
            key = vault().loadRoom(session, room);
            if (key != null) {
                roomKeys.put(room, key);
            }
        }
        return key;
    }

    // =========================================================================================
    // envelopes
    // =========================================================================================

    public synchronized void SM9P7DataEncrypt(String id, byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        // The sender is the logged-in id, or "" when logged out; domain "" and version -1 accept
        // any domain and version of a held key.
        encryptTo("", -1, currentId(), id, in, len, out, outLen);
    }

    public synchronized void SM9P7DataEncryptEx(String sender, String recipients, byte[] in, int len, byte[] out, int[] outLen)
            throws SecurityEngineException {
        encryptTo("", -1, sender, recipients, in, len, out, outLen);
    }

    public synchronized void SM9P7DataEncryptEx3(String domain, int version, String sender, String recipients, byte[] in,
                                                 int len, byte[] out, int[] outLen) throws SecurityEngineException {
        encryptTo(domain, version, sender, recipients, in, len, out, outLen);
    }

    /** Opens an envelope with whichever of the logged-in identity's keys it is addressed to. */
    public synchronized void SM9P7DataDecrypt(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        output(openEnvelope(in, len, null), out, outLen);
    }

    public synchronized void EncryptP7Data(String certFile, byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        encryptTo("", -1, currentId(), certFile, in, len, out, outLen);
    }

    public synchronized void DecryptP7Data(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        output(openEnvelope(in, len, null), out, outLen);
    }

    public synchronized void CryptExportData(String certFile, byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        encryptTo("", -1, currentId(), certFile, in, len, out, outLen);
    }

    public synchronized void CryptExportDataEx(String cert1, String cert2, byte[] in, int len, byte[] out, int[] outLen)
            throws SecurityEngineException {
        // Two recipients joined with ';': a null one becomes empty and is skipped by resolve, and
        // the same id given twice is added once.
        encryptTo("", -1, currentId(), nz(cert1) + ";" + nz(cert2), in, len, out, outLen);
    }

    /** Envelope for recipient in the given domain and key version (as the app's SMS and IM use it). */
    public synchronized void CryptExportDataEx3(String domain, int version, String recipient, byte[] in, int len,
                                                byte[] out, int[] outLen) throws SecurityEngineException {
        encryptTo(domain, version, currentId(), recipient, in, len, out, outLen);
    }

    public synchronized void CryptImportData(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        output(openEnvelope(in, len, null), out, outLen);
    }

    /** Opens an envelope as the given identity (the logged-in one or one of its rooms). */
    public synchronized void CryptImportDataEx(String id, byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        output(openEnvelope(in, len, norm(id)), out, outLen);
    }

    /** "id:version;id:version;" of the recipients of an envelope. */
    public synchronized String GetStringRecpList(byte[] in, int len) throws SecurityEngineException {
        // Needs no login and no key, because only the envelope header is parsed.
        checkInput(in, len);
        Envelope env = Envelope.parse(in, len);
        if (env == null) {
            throw new SecurityEngineException(ERR_FORMAT);
        }
        return env.recipientList();
    }

    // ---- files ----

    public synchronized void EncryptP7File(String cert, String fileIn, String fileOut) throws SecurityEngineException {
        encryptFile("", -1, currentId(), cert, fileIn, fileOut);
    }

    public synchronized void EncryptP7FileEx(String signer, String recipients, String fileIn, String fileOut)
            throws SecurityEngineException {
        encryptFile("", -1, signer, recipients, fileIn, fileOut);
    }

    /** The first recipient is signCert, the second cert1. */
    public synchronized void EncryptP7FileEx3(String signCert, int algId, String cert1, String fileIn, String fileOut,
                                              String mac) throws SecurityEngineException {
        // signCert is both the sender and the first recipient of the file.
        encryptFile("", -1, signCert, nz(signCert) + ";" + nz(cert1), fileIn, fileOut);
    }

    public synchronized void DecryptP7File(String fileIn, String fileOut) throws SecurityEngineException {
        byte[] data = readFile(fileIn);
        // The whole file is read into memory, and fileOut is written only after a successful open,
        // so a failed open leaves it untouched.
        writeFile(fileOut, openEnvelope(data, data.length, null));
    }

    public synchronized String GetFileRecpList(String path) throws SecurityEngineException {
        byte[] data = readFile(path);
        return GetStringRecpList(data, data.length);
    }

    private void encryptFile(String domain, int version, String sender, String recipients, String fileIn, String fileOut)
            throws SecurityEngineException {
        // Unlike encryptTo, the whole envelope is built at once; files have no size query.
        byte[] data = readFile(fileIn);
        List<Envelope.To> to = resolve(domain, version, recipients);
        writeFile(fileOut, Envelope.build(nz(domain), norm(sender), to, data, 0, data.length));
    }

    private void encryptTo(String domain, int version, String sender, String recipients, byte[] in, int len,
                           byte[] out, int[] outLen) throws SecurityEngineException {
        checkInput(in, len);
        // outLen is required even for a size query. Recipients are resolved before sizing, so an
        // unknown recipient also fails the size query, which may contact the key server.
        if (outLen == null || outLen.length == 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        List<Envelope.To> to = resolve(domain, version, recipients);
        String from = norm(sender);
        if (out == null) {
            // Envelope.size gives the length build would produce for these recipients and len; out
            // stays untouched.
            outLen[0] = Envelope.size(nz(domain), from, to, len);
            return;
        }
        output(Envelope.build(nz(domain), from, to, in, 0, len), out, outLen);
    }

    private byte[] openEnvelope(byte[] in, int len, String asId) throws SecurityEngineException {
        checkInput(in, len);
        Envelope env = Envelope.parse(in, len);
        if (env == null) {
            throw new SecurityEngineException(ERR_FORMAT);
        }
        // The format is checked before the login, so damaged input reports ERR_FORMAT even when
        // logged out.
        requireSession();
        // Recipients are tried in envelope order, and the first whose key is held (own or room)
        // decides the result; if opening with that key fails the answer is ERR_DECRYPT, and later
        // recipients are not tried.
        for (Envelope.Recipient r : env.recipients) {
            // A non-null asId restricts the search to that one id; null accepts any recipient.
            if (asId != null && !r.id.equals(asId)) {
                continue;
            }
            KeyVault.Key key = r.id.equals(session.key.id) ? session.key : roomKey(r.id);
            if (key == null) {
                continue;
            }
            byte[] plain = env.open(r, key.privateKey);
            if (plain == null) {
                throw new SecurityEngineException(ERR_DECRYPT);
            }
            return plain;
        }
        // No recipient of the envelope matched a key the logged-in identity holds.
        throw new SecurityEngineException(ERR_NOT_RECIPIENT);
    }

    /**
     * The recipients of a ';' list with their public keys: the logged-in identity's and its
     * rooms' from the key store, the others from the key server (kept until the server changes).
     */
    private List<Envelope.To> resolve(String domain, int version, String recipients) throws SecurityEngineException {
        List<Envelope.To> to = new ArrayList<>();
        if (recipients != null) {
            // Ids are normalised, and blank or repeated ones are skipped; for example "A; a;;b"
            // yields a and b.
            for (String part : recipients.split(";")) {
                String id = norm(part);
                if (id.length() == 0 || contains(to, id)) {
                    continue;
                }
                to.add(publicKey(nz(domain), version, id));
            }
        }
        // An empty result, from null, blank or only-separator input, or more than 255 recipients,
        // is a parameter error.
        if (to.isEmpty() || to.size() > 255) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        return to;
    }

    private static boolean contains(List<Envelope.To> to, String id) {
        // Linear search by normalised id, used only to drop repeated recipients.
        for (Envelope.To t : to) {
            if (t.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private Envelope.To publicKey(String domain, int version, String id) throws SecurityEngineException {
        KeyVault.Key own = null;
        if (session != null) {
            // Own and room keys are used when domain and version fit, so encrypting to oneself or
            // to a held room needs no server.
            own = session.key.id.equals(id) ? session.key : roomKey(id);
        }
        // An empty domain or a version of 0 or less matches any held key. For example, a held key
        // of version 3 serves a request for -1 or 3, while a request for 2 goes to the server.
        if (own != null && (domain.length() == 0 || domain.equals(own.domain)) && (version <= 0 || version == own.version)) {
            return new Envelope.To(id, own.version, own.publicKey);
        }
        // The cache key includes the requested domain and version, so one id asked for with
        // version -1 and with version 3 is cached twice.
        String cacheKey = domain + "|" + version + "|" + id;
        Envelope.To cached = publicKeys.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        // The version goes as text, and the recipient stores the version the server answers with,
        // which can differ from a requested -1.
        JSONObject ans = call("/v1/key/public", "domain", domain, "ver", String.valueOf(version), "id", id);
        try {
            Envelope.To t = new Envelope.To(id, ans.getInt("ver"), KeyVault.b64(ans.getString("pub")));
            publicKeys.put(cacheKey, t);
            return t;
        } catch (JSONException | IllegalArgumentException e) {
            throw new SecurityEngineException(KeyServerClient.ERR_BAD_ANSWER);
        }
    }

    // =========================================================================================
    // signatures
    // =========================================================================================

    /** Detached SM3withSM2 signature of the logged-in identity: "VRG1" | id | version | signature (r and s). */
    public synchronized void SignData(byte[] in, int len, int algId, byte[] out, int[] outLen) throws SecurityEngineException {
        checkInput(in, len);
        // Even with a null out, which only asks for the size, the signature is computed and the
        // login is required.
        output(sign(in, 0, len), out, outLen);
    }

    /** Verifies a SignData signature; returns the signer as "id:version" (also into certInfo). */
    public synchronized String VerifySignData(byte[] in, int len, byte[] signed, int signedLen, byte[] certInfo,
                                              int[] certInfoLen) throws SecurityEngineException {
        checkInput(in, len);
        checkInput(signed, signedLen);
        // Only the first signedLen bytes are parsed. The signer's key comes from the store or the
        // key server, by the id and version inside the record.
        String signer = verify(in, 0, len, Arrays.copyOf(signed, signedLen));
        // certInfo is filled only when a length array is given; a too small certInfo throws
        // ERR_BUFFER even though verification succeeded.
        if (certInfoLen != null && certInfoLen.length > 0) {
            output(GmCrypto.utf8(signer), certInfo, certInfoLen);
        }
        return signer;
    }

    /** Signs, then seals data and signature for the logged-in identity itself. */
    public synchronized void CryptSignData(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        EncryptSignData(currentId(), in, len, out, outLen);
    }

    public synchronized void CryptSignDataEx(String certFile, byte[] in, int len, byte[] out, int[] outLen)
            throws SecurityEngineException {
        EncryptSignData(certFile, in, len, out, outLen);
    }

    /** Signs with the logged-in identity, then seals data and signature for recipient. */
    public synchronized void EncryptSignData(String recipient, byte[] in, int len, byte[] out, int[] outLen)
            throws SecurityEngineException {
        checkInput(in, len);
        // Builds length, data and signature into one buffer and seals that; the recipient needs
        // openSigned to take it apart.
        byte[] signedContent = signedContent(in, len);
        encryptTo("", -1, currentId(), recipient, signedContent, signedContent.length, out, outLen);
    }

    /** Opens a sealed signed message; returns the signer, the data goes to out. */
    public synchronized String DecryptVerifyData(byte[] in, int len, byte[] out, int[] outLen) throws SecurityEngineException {
        // The envelope is opened first and the signature checked second; a bad signature throws,
        // and nothing is written to out.
        byte[][] parts = openSigned(openEnvelope(in, len, null));
        output(parts[0], out, outLen);
        return new String(parts[1], StandardCharsets.UTF_8);
    }

    /** Opens and verifies a sealed signed message; the signer goes into recPtxID (NUL-ended). */
    public synchronized void CryptVerifySignData(byte[] in, int len, byte[] recPtxID, int algid, String authData)
            throws SecurityEngineException {
        byte[][] parts = openSigned(openEnvelope(in, len, null));
        if (recPtxID != null) {
            Arrays.fill(recPtxID, (byte) 0);
            System.arraycopy(parts[1], 0, recPtxID, 0, Math.min(parts[1].length, Math.max(0, recPtxID.length - 1)));
        }
    }

    public synchronized String EncryptSignMailStringEx(String memberId, String content, int keySize, String signType) {
        // Failures come back as null rather than as a status; memberId may be a ';' list, and the
        // result is Base64 without line breaks.
        try {
            byte[] data = GmCrypto.utf8(nz(content));
            byte[] signedContent = signedContent(data, data.length);
            List<Envelope.To> to = resolve("", -1, memberId);
            return Base64.encodeToString(Envelope.build("", currentId(), to, signedContent, 0, signedContent.length),
                    Base64.NO_WRAP);
        } catch (SecurityEngineException e) {
            return null;
        }
    }

    /** Opens a mail string of EncryptSignMailStringEx; the signer goes into sign, ar[0] is 0. */
    public synchronized String DecryptSignMailStringEx(String sourceMail, byte[] sign, int[] signSize, int[] ar) {
        try {
            byte[] env = Base64.decode(nz(sourceMail), Base64.NO_WRAP);
            byte[][] parts = openSigned(openEnvelope(env, env.length, null));
            // The signer is copied to sign only when a size array is given, under the same
            // size-query rule as other outputs.
            if (signSize != null && signSize.length > 0) {
                output(parts[1], sign, signSize);
            }
            put(ar, 0);
            return new String(parts[0], StandardCharsets.UTF_8);
        } catch (SecurityEngineException | IllegalArgumentException e) {
            // Bad Base64 puts ERR_FORMAT into ar[0] and engine failures put their own status; both
            // return null.
            put(ar, e instanceof SecurityEngineException ? ((SecurityEngineException) e).getStatus() : ERR_FORMAT);
            return null;
        }
    }

    public synchronized void SignFile(String nameIn, int algId, String nameOut) throws SecurityEngineException {
        byte[] data = readFile(nameIn);
        // nameOut receives only the detached signature record, not the data.
        writeFile(nameOut, sign(data, 0, data.length));
    }

    /** Verifies a SignFile signature file; the signer is returned and written to saveCertFile if given. */
    public synchronized String VerifySignFile(String nameIn, String signedMsg, String saveCertFile) throws SecurityEngineException {
        byte[] data = readFile(nameIn);
        // signedMsg is read whole and must hold a sign() record; a signer that is not held is
        // looked up on the key server.
        String signer = verify(data, 0, data.length, readFile(signedMsg));
        if (saveCertFile != null && saveCertFile.length() > 0) {
            writeFile(saveCertFile, GmCrypto.utf8(signer));
        }
        return signer;
    }

    public synchronized void EncryptSignFile(String certFile, String nameIn, String nameOut) throws SecurityEngineException {
        byte[] data = readFile(nameIn);
        byte[] signedContent = signedContent(data, data.length);
        // certFile is a recipient list in the ';' form resolve accepts.
        writeFile(nameOut, Envelope.build("", currentId(), resolve("", -1, certFile), signedContent, 0, signedContent.length));
    }

    public synchronized String DecryptVerifyFile(String nameIn, String nameOut) throws SecurityEngineException {
        byte[] data = readFile(nameIn);
        byte[][] parts = openSigned(openEnvelope(data, data.length, null));
        writeFile(nameOut, parts[0]);
        return new String(parts[1], StandardCharsets.UTF_8);
    }

    private byte[] sign(byte[] data, int off, int len) throws SecurityEngineException {
        KeyVault.User user = requireSession();
        // The signer id is passed to SM2 as the user id, and verify passes the id read from the
        // record, so a record with an altered id fails verification.
        byte[] sig = GmCrypto.sm2Sign(user.key.privateKey, user.key.id, data, off, len);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Layout: tag, id through Envelope.writeString, int key version, unsigned short
            // signature length, then the signature bytes.
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(SIGN_MAGIC);
            Envelope.writeString(out, user.key.id);
            out.writeInt(user.key.version);
            out.writeShort(sig.length);
            out.write(sig);
            out.flush();
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream, so an IOException here would be unexpected and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private String verify(byte[] data, int off, int len, byte[] signature) throws SecurityEngineException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(signature));
            byte[] magic = new byte[SIGN_MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, SIGN_MAGIC)) {
                throw new SecurityEngineException(ERR_FORMAT);
            }
            String signer = Envelope.readString(in);
            int version = in.readInt();
            // The length is read as an unsigned short, up to 65535. A truncated record ends in an
            // EOFException, which is an IOException and so is mapped to ERR_FORMAT.
            byte[] sig = new byte[in.readUnsignedShort()];
            in.readFully(sig);
            // The key is looked up by id and version with no domain filter; a version that differs
            // from a held key causes a server request.
            Envelope.To key = publicKey("", version, signer);
            if (!GmCrypto.sm2Verify(key.publicKey, signer, data, off, len, sig)) {
                throw new SecurityEngineException(ERR_SIGNATURE);
            }
            return signer + ":" + version;
        } catch (IOException e) {
            throw new SecurityEngineException(ERR_FORMAT);
        }
    }

    /** u32 length | data | signature. */
    private byte[] signedContent(byte[] data, int len) throws SecurityEngineException {
        byte[] sig = sign(data, 0, len);
        byte[] out = new byte[4 + len + sig.length];
        // The length is stored big-endian, so len 300 gives the bytes 00 00 01 2C.
        out[0] = (byte) (len >>> 24);
        out[1] = (byte) (len >>> 16);
        out[2] = (byte) (len >>> 8);
        out[3] = (byte) len;
        System.arraycopy(data, 0, out, 4, len);
        System.arraycopy(sig, 0, out, 4 + len, sig.length);
        return out;
    }

    /** {data, signer "id:version"} of signed content, after verifying it. */
    private byte[][] openSigned(byte[] content) throws SecurityEngineException {
        if (content.length < 4) {
            throw new SecurityEngineException(ERR_FORMAT);
        }
        // A stored value with the top bit set comes out negative and is rejected, as is one longer
        // than the bytes that follow.
        int len = ((content[0] & 0xff) << 24) | ((content[1] & 0xff) << 16) | ((content[2] & 0xff) << 8) | (content[3] & 0xff);
        if (len < 0 || len > content.length - 4) {
            throw new SecurityEngineException(ERR_FORMAT);
        }
        // Everything after the data is treated as the signature record.
        String signer = verify(content, 4, len, Arrays.copyOfRange(content, 4 + len, content.length));
        return new byte[][]{Arrays.copyOfRange(content, 4, 4 + len), GmCrypto.utf8(signer)};
    }

    // =========================================================================================
    // plain algorithms
    // =========================================================================================

    public synchronized void SMRand(byte[] buf, int len) throws SecurityEngineException {
        if (buf == null || len < 0 || len > buf.length) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        // len 0 fills nothing, and bytes past len are left unchanged.
        byte[] r = GmCrypto.random(len);
        System.arraycopy(r, 0, buf, 0, len);
    }

    /** SM3 digest. */
    public synchronized byte[] GenHashData(byte[] in, int len) throws SecurityEngineException {
        checkInput(in, len);
        // 32-byte SM3 digest of in[0..len).
        return GmCrypto.sm3(in, 0, len);
    }

    /** FF1 over SM4 on a digit string (ASCII); mode 1 encrypts, 0 decrypts. */
    public synchronized byte[] CryptFpeEncrypt(byte[] in, int len, byte[] tweak, int tweakLen, byte[] key, int keyLen,
                                               int radix, int mode) throws SecurityEngineException {
        return fpe(false, in, len, tweak, tweakLen, key, keyLen, radix, mode);
    }

    /** FF3-1 over SM4 on a digit string (ASCII); mode 1 encrypts, 0 decrypts. */
    public synchronized byte[] SMCryptFpeEncrypt(byte[] in, int len, byte[] tweak, int tweakLen, byte[] key, int keyLen,
                                                 int radix, int mode) throws SecurityEngineException {
        return fpe(true, in, len, tweak, tweakLen, key, keyLen, radix, mode);
    }

    private static byte[] fpe(boolean ff3, byte[] in, int len, byte[] tweak, int tweakLen, byte[] key, int keyLen,
                              int radix, int mode) throws SecurityEngineException {
        checkInput(in, len);
        // Only the first 16 key bytes are used, and longer keys are cut. Radix must be 2 to 36,
        // the range Character.digit and forDigit handle.
        if (key == null || keyLen < 16 || keyLen > key.length || radix < 2 || radix > 36 || (mode != 0 && mode != 1)
                || (tweak != null && (tweakLen < 0 || tweakLen > tweak.length))) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        byte[] digits = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each ASCII character becomes its digit value; with radix 10, "0429" becomes 0, 4, 2,
            // 9, and any letter is ERR_FPE.
            int d = Character.digit((char) in[i], radix);
            if (d < 0) {
                throw new SecurityEngineException(ERR_FPE);
            }
            digits[i] = (byte) d;
        }
        // A null tweak is treated as an empty one.
        byte[] t = tweak != null ? Arrays.copyOf(tweak, tweakLen) : new byte[0];
        byte[] res;
        try {
            // IllegalArgumentException from GmCrypto is reported as ERR_FPE.
            res = GmCrypto.fpe(ff3, mode == 1, Arrays.copyOf(key, 16), t, radix, digits);
        } catch (IllegalArgumentException e) {
            throw new SecurityEngineException(ERR_FPE);
        }
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // Digits are turned back into characters with forDigit, which is lower-case, so radix
            // 16 output uses a to f even for upper-case input; the length is unchanged.
            out[i] = (byte) Character.forDigit(res[i], radix);
        }
        return out;
    }

    /** SM4 in place (CBC with iv, else ECB), whole blocks; the key is key[0..keyLen[0]). */
    public synchronized void CryptEncrypt(int algId, byte[] data, int dataLen, byte[] key, int[] keyLen, byte[] iv,
                                          int handle) throws SecurityEngineException {
        sm4InPlace(true, algId, data, dataLen, key, keyLen, iv);
    }

    public synchronized void CryptDecrypt(int algId, byte[] data, int dataLen, byte[] key, int[] keyLen, byte[] iv,
                                          int handle) throws SecurityEngineException {
        sm4InPlace(false, algId, data, dataLen, key, keyLen, iv);
    }

    private static void sm4InPlace(boolean encrypt, int algId, byte[] data, int dataLen, byte[] key, int[] keyLen,
                                   byte[] iv) throws SecurityEngineException {
        checkInput(data, dataLen);
        // Data must be whole 16-byte blocks because no padding is added in place: dataLen 32 is
        // accepted and 30 is ERR_PARAM. keyLen[0] only has to be at least 16.
        if (key == null || keyLen == null || keyLen.length == 0 || keyLen[0] < 16 || key.length < 16
                || dataLen % 16 != 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        byte[] res = sm4(encrypt, algId, key, iv, data, dataLen, false);
        // Without padding the result is exactly dataLen bytes, so it overwrites the input in
        // place.
        System.arraycopy(res, 0, data, 0, dataLen);
    }

    /** SM4 (CBC with iv, else ECB); need_fill 1 adds/removes PKCS#7 padding. */
    public synchronized byte[] CryptEncryptEx(int algId, byte[] data, byte[] key, byte[] iv, int needFill)
            throws SecurityEngineException {
        if (data == null || key == null || key.length < 16) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        // Padding is used only when needFill is 1; otherwise the data must already be whole
        // blocks, and any failure surfaces as ERR_DECRYPT from sm4.
        return sm4(true, algId, key, iv, data, data.length, needFill == 1);
    }

    public synchronized byte[] CryptDecryptEx(int algId, byte[] data, byte[] key, byte[] iv, int needFill)
            throws SecurityEngineException {
        if (data == null || key == null || key.length < 16) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        return sm4(false, algId, key, iv, data, data.length, needFill == 1);
    }

    private static byte[] sm4(boolean encrypt, int algId, byte[] key, byte[] iv, byte[] data, int len, boolean pad)
            throws SecurityEngineException {
        if (algId != SGD_SM4_ECB && algId != SGD_SM4_CBC) {
            throw new SecurityEngineException(ERR_UNSUPPORTED);
        }
        if (algId == SGD_SM4_CBC && (iv == null || iv.length < 16)) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        try {
            // ECB gets a null iv. Any cipher or runtime failure, including bad padding on decrypt,
            // becomes ERR_DECRYPT.
            return GmCrypto.sm4(encrypt, key, algId == SGD_SM4_CBC ? iv : null, data, 0, len, pad);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new SecurityEngineException(ERR_DECRYPT);
        }
    }

    /**
     * Password based encryption of key data (whole blocks): SM4 (CBC when iv is given, its length
     * in ivLen[0]) under PBKDF2 of password with the hash of hashType (0 MD5, 1 SM3, 2 SHA1,
     * 3 SHA224, 4 SHA256, 5 SHA384, 6 SHA512).
     */
    public synchronized void CryptPBEncrypt(byte[] in, int inLen, byte[] salt, int saltLen, int iterations, int hashType,
                                            byte[] password, int passwordLen, byte[] iv, int[] ivLen, byte[] out, int outLen)
            throws SecurityEngineException {
        pb(true, in, inLen, salt, saltLen, iterations, hashType, password, passwordLen, iv, ivLen, out, outLen);
    }

    public synchronized void CryptPBDecrypt(byte[] in, int inLen, byte[] salt, int saltLen, int iterations, int hashType,
                                            byte[] password, int passwordLen, byte[] iv, int[] ivLen, byte[] out, int outLen)
            throws SecurityEngineException {
        pb(false, in, inLen, salt, saltLen, iterations, hashType, password, passwordLen, iv, ivLen, out, outLen);
    }

    private static void pb(boolean encrypt, byte[] in, int inLen, byte[] salt, int saltLen, int iterations, int hashType,
                           byte[] password, int passwordLen, byte[] iv, int[] ivLen, byte[] out, int outLen)
            throws SecurityEngineException {
        checkInput(in, inLen);
        checkInput(password, passwordLen);
        checkInput(salt, saltLen);
        // out must hold inLen bytes because no padding is added; iterations below 1 are refused.
        if (iterations < 1 || inLen % 16 != 0 || out == null || outLen < inLen || out.length < inLen) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        Digest digest;
        switch (hashType) {
            case 0: digest = new MD5Digest(); break;
            case 1: digest = new SM3Digest(); break;
            case 2: digest = new SHA1Digest(); break;
            case 3: digest = new SHA224Digest(); break;
            case 4: digest = new SHA256Digest(); break;
            case 5: digest = new SHA384Digest(); break;
            case 6: digest = new SHA512Digest(); break;
            default: throw new SecurityEngineException(ERR_UNSUPPORTED);
        }
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(digest);
        gen.init(Arrays.copyOf(password, passwordLen), Arrays.copyOf(salt, saltLen), iterations);
        // A 128-bit PBKDF2 output is used as the SM4 key.
        byte[] key = ((KeyParameter) gen.generateDerivedParameters(128)).getKey();
        byte[] cbcIv = null;
        // A given iv selects CBC and sets ivLen[0] to 16; a null iv selects ECB and leaves ivLen
        // untouched.
        if (iv != null) {
            if (iv.length < 16) {
                throw new SecurityEngineException(ERR_PARAM);
            }
            cbcIv = iv;
            put(ivLen, 16);
        }
        byte[] res;
        try {
            res = GmCrypto.sm4(encrypt, key, cbcIv, in, 0, inLen, false);
        } catch (InvalidCipherTextException e) {
            throw new SecurityEngineException(ERR_DECRYPT);
        }
        // Exactly inLen bytes are written, and the rest of out keeps its contents.
        System.arraycopy(res, 0, out, 0, res.length);
    }

    // ---- symmetric P7: "VRS1" | u8 kind | SM4-GCM(nonce | ciphertext | tag) | SM3 of all before ----

    /**
     * Type 0: seals in[0..inLen[0]) under key into out (capacity outLen), inLen[0] becomes the
     * result length. Type 1: in and out hold file paths (UTF-8).
     */
    public synchronized void P7CryptEncrypt(int type, byte[] key, int keyLen, byte[] in, int[] inLen, byte[] out, int outLen)
            throws SecurityEngineException {
        if (type == 1) {
            // For type 1, in and out are read as NUL-ended UTF-8 paths, and the lengths are not
            // used.
            P7CryptEncryptFile(1, key, keyLen, pathOf(in), pathOf(out));
            return;
        }
        if (inLen == null || inLen.length == 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        checkInput(in, inLen[0]);
        // Sealing happens before the capacity check. For a null or too small out, inLen[0]
        // receives the needed size along with ERR_BUFFER, unlike output(), which returns quietly
        // for null.
        byte[] sealed = symSeal(symKey(key, keyLen), Arrays.copyOf(in, inLen[0]));
        if (out == null || outLen < sealed.length || out.length < sealed.length) {
            inLen[0] = sealed.length;
            throw new SecurityEngineException(ERR_BUFFER);
        }
        System.arraycopy(sealed, 0, out, 0, sealed.length);
        inLen[0] = sealed.length;
    }

    /** Opens data[0..dataLen) with key[0..keyLen[0]) into out; keyLen[0] becomes the plain length. */
    public synchronized void P7CryptDecrypt(byte[] data, int dataLen, byte[] key, int[] keyLen, byte[] out, int outLen)
            throws SecurityEngineException {
        checkInput(data, dataLen);
        if (keyLen == null || keyLen.length == 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        // keyLen[0] is the key length on the way in and the plain text length on the way out.
        byte[] plain = symOpen(symKey(key, keyLen[0]), Arrays.copyOf(data, dataLen));
        if (out == null || outLen < plain.length || out.length < plain.length) {
            keyLen[0] = plain.length;
            throw new SecurityEngineException(ERR_BUFFER);
        }
        System.arraycopy(plain, 0, out, 0, plain.length);
        keyLen[0] = plain.length;
    }

    public synchronized void P7CryptEncryptFile(int type, byte[] key, int keyLen, String fileIn, String fileOut)
            throws SecurityEngineException {
        writeFile(fileOut, symSeal(symKey(key, keyLen), readFile(fileIn)));
    }

    public synchronized void P7CryptDecryptFile(byte[] key, int keyLen, String fileIn, String fileOut) throws SecurityEngineException {
        writeFile(fileOut, symOpen(symKey(key, keyLen), readFile(fileIn)));
    }

    /** Checks the layout and digest of a symmetric P7 file (no key needed). */
    public synchronized void P7CheckFile(String p7file) throws SecurityEngineException {
        symBody(readFile(p7file));
    }

    private static byte[] symKey(byte[] key, int keyLen) throws SecurityEngineException {
        // keyLen only needs to be at least 16, and only the first 16 bytes are used as the key.
        if (key == null || keyLen < 16 || key.length < 16) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        return Arrays.copyOf(key, 16);
    }

    private static byte[] symSeal(byte[] key, byte[] plain) {
        // Header: the four tag bytes plus kind byte 0. The same five bytes are given to seal here
        // and to open in symOpen, so changing them breaks opening.
        byte[] head = {SYM_MAGIC[0], SYM_MAGIC[1], SYM_MAGIC[2], SYM_MAGIC[3], 0};
        byte[] body = GmCrypto.seal(key, plain, head);
        // Total length: 5-byte header, sealed body, then 32-byte SM3 of everything before it.
        byte[] out = new byte[head.length + body.length + 32];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        byte[] digest = GmCrypto.sm3(out, 0, head.length + body.length);
        System.arraycopy(digest, 0, out, head.length + body.length, 32);
        return out;
    }

    private static byte[] symOpen(byte[] key, byte[] sealed) throws SecurityEngineException {
        // The digest is checked before the key is used, so a damaged file fails with ERR_DECRYPT
        // even with the right key.
        int bodyEnd = symBody(sealed);
        byte[] plain = GmCrypto.open(key, sealed, 5, bodyEnd - 5, Arrays.copyOf(sealed, 5));
        if (plain == null) {
            throw new SecurityEngineException(ERR_DECRYPT);
        }
        return plain;
    }

    private static int symBody(byte[] sealed) throws SecurityEngineException {
        // The minimum is the header, the sealed size of empty plain text and the digest; anything
        // shorter, or a wrong tag, is ERR_FORMAT.
        if (sealed.length < 5 + GmCrypto.sealedSize(0) + 32 || sealed[0] != SYM_MAGIC[0] || sealed[1] != SYM_MAGIC[1]
                || sealed[2] != SYM_MAGIC[2] || sealed[3] != SYM_MAGIC[3]) {
            throw new SecurityEngineException(ERR_FORMAT);
        }
        int bodyEnd = sealed.length - 32;
        // A digest mismatch is ERR_DECRYPT rather than ERR_FORMAT.
        if (!Arrays.equals(GmCrypto.sm3(sealed, 0, bodyEnd), Arrays.copyOfRange(sealed, bodyEnd, sealed.length))) {
            throw new SecurityEngineException(ERR_DECRYPT);
        }
        return bodyEnd;
    }

    // =========================================================================================
    // helpers
    // =========================================================================================

    private KeyVault vault() throws SecurityEngineException {
        if (dataDir == null) {
            throw new SecurityEngineException(ERR_NOT_INIT);
        }
        // A new KeyVault over the current folder is built on every call; none is kept between
        // calls.
        return new KeyVault(new File(dataDir, "app_secengine"));
    }

    private KeyVault.User requireSession() throws SecurityEngineException {
        if (session == null) {
            throw new SecurityEngineException(ERR_NOT_LOGGED_IN);
        }
        return session;
    }

    private String currentId() {
        return session != null ? session.key.id : "";
    }

    private String caFile() {
        // null means no CA restriction; with ATTR_USE_CA at 1, an unset CA file is passed as "".
        return globalInt(ATTR_USE_CA) == 1 ? nz(globalString(ATTR_CA_FILE)) : null;
    }

    private KeyServerClient server() throws SecurityEngineException {
        // Built per call, so a changed server address or CA setting takes effect on the next
        // request.
        return KeyServerClient.create(ibcServer, caFile());
    }

    /** Posts name/value pairs to the key server. */
    private JSONObject call(String path, String... pairs) throws SecurityEngineException {
        try {
            JSONObject req = new JSONObject();
            // Arguments are read as name/value pairs; an odd last name is dropped, so ("id", "a",
            // "x") sends only id.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                req.put(pairs[i], pairs[i + 1]);
            }
            return server().call(path, req);
        } catch (JSONException e) {
            throw new SecurityEngineException(ERR_PARAM);
        }
    }

    /** The device id set by the app, else one made once for this key store. */
    private String deviceId() throws SecurityEngineException {
        String id = globalString(ATTR_DEVICE_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        File file = new File(vault().root(), "device.id");
        if (file.isFile()) {
            return new String(KeyVault.read(file), StandardCharsets.UTF_8);
        }
        // 12 random bytes shown as an unsigned hex number, so leading zero bytes make it shorter.
        // It is stored as device.id and reused from then on.
        String made = new java.math.BigInteger(1, GmCrypto.random(12)).toString(16);
        KeyVault.write(file, GmCrypto.utf8(made));
        return made;
    }

    private static void output(byte[] result, byte[] out, int[] outLen) throws SecurityEngineException {
        if (outLen == null || outLen.length == 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        // The length is set before the buffer check, so ERR_BUFFER still tells the caller the size
        // needed.
        outLen[0] = result.length;
        if (out == null) {
            return;
        }
        if (out.length < result.length) {
            throw new SecurityEngineException(ERR_BUFFER);
        }
        System.arraycopy(result, 0, out, 0, result.length);
    }

    private static void checkInput(byte[] in, int len) throws SecurityEngineException {
        // len may be 0 or shorter than the array; only in[0..len) is used.
        if (in == null || len < 0 || len > in.length) {
            throw new SecurityEngineException(ERR_PARAM);
        }
    }

    private static byte[] readFile(String path) throws SecurityEngineException {
        // A missing path or a directory is ERR_PARAM.
        if (path == null || !new File(path).isFile()) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        return KeyVault.read(new File(path));
    }

    private static void writeFile(String path, byte[] data) throws SecurityEngineException {
        if (path == null || path.length() == 0) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        KeyVault.write(new File(path), data);
    }

    private static String pathOf(byte[] b) throws SecurityEngineException {
        if (b == null) {
            throw new SecurityEngineException(ERR_PARAM);
        }
        int n = 0;
        // Stops at the first NUL or at the array end, so "/a/b\0xx" gives "/a/b".
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    private static void put(int[] a, int v) {
        if (a != null && a.length > 0) {
            a[0] = v;
        }
    }

    static String norm(String id) {
        // null becomes "". Lower-casing with Locale.ROOT keeps ids the same whatever the device
        // locale, so stored and looked-up ids compare equal.
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    private static String nz(String s) {
        return s != null ? s : "";
    }
}
