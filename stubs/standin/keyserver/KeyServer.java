// Stand-in for the outside key server (the IBC key centre) that com.velrolor.SecurityEngine talks
// to at LibrarySecurityEngineManager.serverConfig.fullUrl, i.e. the channel's defaultIbcUrl, or
// https://{userIP}{userPort} of the user settings when that is not set. The real server cannot be had. This one runs on loopback HTTPS (standin.TlsSupport),
// keeps its state in memory while it runs, and computes every answer from what it holds:
// enrolment with an SMS code (printed, and readable by tests through smsCode), member status,
// device binding, per-identity and per-room SM2 keys, public keys by domain, password change and
// reset. For tests it also writes (cmsFor) and opens (open) envelopes as a user's or room's own
// device would. Requests and answers are JSON; "status" is 0 or the refusal's code:
//   20101 unknown identity, 20102 wrong password, 20103 wrong or expired code, 20105 disabled,
//   20106 overdue, 20107 not activated, 20112 bound to another device, 20120 unknown domain or
//   key version, 20121 bad request signature, 20199 bad request, 900014 not a room member.
package standin.keyserver;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;
import standin.TlsSupport;

/**
 * Every POST body is parsed as JSON and dispatched by URI path to one handler, and each handler's
 * JSON answer goes back with HTTP 200. Anything other than POST, an unknown path, or a parse or
 * runtime failure is answered with status 20199. Identities are trimmed and lower-cased before
 * every map lookup. Accounts, rooms and one-time codes live in maps guarded by the server's lock.
 * A code is keyed by purpose and identity and removed once it is accepted. Activation first needs
 * a code from /v1/sms/code, which registers a pending account; /v1/key/activate then consumes that
 * code, binds the device and creates the key pair only once.
 */
public final class KeyServer {

    private static final long CODE_LIFETIME = 5 * 60_000L;
    private static final long REQUEST_WINDOW = 5 * 60_000L;
    private static final int KEY_VERSION = 1;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ECDomainParameters SM2;

    static {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
    }

    private static KeyServer running;

    private static final class Account {
        final String id;
        boolean pending = true;
        boolean disabled;
        long validUntil;
        byte[] salt;
        byte[] passwordHash;
        String boundDevice;
        String serial;
        byte[] priv;
        byte[] pub;

        Account(String id) {
            this.id = id;
        }
    }

    private static final class Room {
        final Set<String> members = new HashSet<>();
        final byte[] priv;
        final byte[] pub;

        Room(byte[][] keys) {
            priv = keys[0];
            pub = keys[1];
        }
    }

    private static final class Code {
        final String value;
        final long expires;

        Code(String value) {
            this.value = value;
            this.expires = System.currentTimeMillis() + CODE_LIFETIME;
        }
    }

    private final String domain;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();

    private final NanoHTTPD http;

    private KeyServer(String domain, int port) {
        this.domain = domain;
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return KeyServer.this.serve(session);
            }
        };
    }

    // =========================================================================================
    // control (tests, other stand-ins)
    // =========================================================================================

    /** Starts a key server for domain on a free loopback port (stopping one already running). */
    public static synchronized KeyServer start(String domain) throws IOException {
        return start(domain, 0);
    }

    /** Starts a key server for domain on the given loopback port (stopping one already running). */
    public static synchronized KeyServer start(String domain, int port) throws IOException {
        stop();
        KeyServer server = new KeyServer(domain, port);
        TlsSupport.makeSecure(server.http);
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        running = server;
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop();
            running = null;
        }
    }

    /** The key server that is running, or null. */
    public static synchronized KeyServer running() {
        return running;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return http.getListeningPort();
    }

    public String domain() {
        return domain;
    }

    /** The last SMS code sent to id (what the user would read on the phone), or null. */
    public synchronized String smsCode(String id) {
        return lastCodes.get(norm(id));
    }

    public synchronized void setDisabled(String id, boolean disabled) {
        account(norm(id)).disabled = disabled;
    }

    /** End of the account's validity (ms); 0 for none. */
    public synchronized void setValidUntil(String id, long validUntil) {
        account(norm(id)).validUntil = validUntil;
    }

    /** Releases the account's device binding (as unbinding by SMS does). */
    public synchronized void releaseDevice(String id) {
        account(norm(id)).boundDevice = null;
    }

    /** Sets who is in a room; the room and its key are made on first use. */
    public synchronized void setRoomMembers(String roomId, String... members) {
        Room room = room(norm(roomId));
        room.members.clear();
        for (String m : members) {
            room.members.add(norm(m));
        }
    }

    /**
     * Checks a signature made by the engine (EngineUtils.encryptSignData / SignData):
     * "VRG1" | u16+UTF-8 signer | i32 key version | u16+SM3withSM2 signature (r and s).
     */
    public synchronized boolean verify(String id, byte[] data, byte[] signature) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(signature));
            byte[] magic = new byte[4];
            in.readFully(magic);
            String signer = readString(in);
            in.readInt();
            byte[] sig = new byte[in.readUnsignedShort()];
            in.readFully(sig);
            Account a = accounts.get(signer);
            return Arrays.equals(magic, "VRG1".getBytes(StandardCharsets.US_ASCII)) && signer.equals(norm(id))
                    && a != null && a.pub != null && sm2Verify(a.pub, signer, data, sig);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * A CMS string (Base64 envelope, as EngineUtils.decryptCms reads it) of plain for the
     * identity id, for stand-ins that hand the app values encrypted for its user.
     */
    public synchronized String cmsFor(String id, String plain) {
        Account a = accounts.get(norm(id));
        if (a == null || a.pub == null) {
            throw new IllegalStateException("no key for " + id);
        }
        try {
            byte[] contentKey = new byte[16];
            RANDOM.nextBytes(contentKey);
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(head);
            out.write("VRE1".getBytes(StandardCharsets.US_ASCII));
            out.writeByte(1);
            writeString(out, domain);
            writeString(out, "");
            out.writeByte(1);
            writeString(out, a.id);
            out.writeInt(KEY_VERSION);
            byte[] wrapped = sm2Encrypt(a.pub, contentKey);
            out.writeShort(wrapped.length);
            out.write(wrapped);
            out.flush();
            byte[] header = head.toByteArray();
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
            gcm.init(true, new AEADParameters(new KeyParameter(contentKey), 128, nonce, header));
            byte[] p = plain.getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[gcm.getOutputSize(p.length)];
            int n = gcm.processBytes(p, 0, p.length, body, 0);
            gcm.doFinal(body, n);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(header);
            all.write(nonce);
            all.write(body);
            return Base64.getEncoder().encodeToString(all.toByteArray());
        } catch (IOException | InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The content of an envelope of the engine (as its files and CMS strings hold it) addressed to
     * id, a user or a room, opened with the key issued for it: what id's own device reads there.
     */
    public synchronized byte[] open(String id, byte[] envelope) {
        String who = norm(id);
        byte[] priv = rooms.containsKey(who) ? rooms.get(who).priv : accounts.get(who).priv;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(envelope));
            in.skipBytes(5);
            readString(in);
            readString(in);
            byte[] wrapped = null;
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                String to = readString(in);
                in.readInt();
                byte[] key = new byte[in.readUnsignedShort()];
                in.readFully(key);
                wrapped = to.equals(who) ? key : wrapped;
            }
            int headerEnd = envelope.length - in.available();
            SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
            sm2.init(false, new ECPrivateKeyParameters(new BigInteger(1, priv), SM2));
            byte[] contentKey = sm2.processBlock(wrapped, 0, wrapped.length);
            GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
            gcm.init(false, new AEADParameters(new KeyParameter(contentKey), 128,
                    Arrays.copyOfRange(envelope, headerEnd, headerEnd + 12), Arrays.copyOf(envelope, headerEnd)));
            int sealed = envelope.length - headerEnd - 12;
            byte[] plain = new byte[gcm.getOutputSize(sealed)];
            gcm.doFinal(plain, gcm.processBytes(envelope, headerEnd + 12, sealed, plain, 0));
            return plain;
        } catch (IOException | InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    // =========================================================================================
    // HTTP
    // =========================================================================================

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        JSONObject answer;
        try {
            if (session.getMethod() != NanoHTTPD.Method.POST) {
                answer = status(20199);
            } else {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String body = files.get("postData");
                answer = handle(session.getUri(), new JSONObject(body != null ? body : "{}"));
            }
        } catch (IOException | NanoHTTPD.ResponseException | JSONException | RuntimeException e) {
            answer = status(20199);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", answer.toString());
    }

    private synchronized JSONObject handle(String path, JSONObject req) throws JSONException {
        switch (path) {
            case "/v1/member/status":
                return memberStatus(req);
            case "/v1/sms/code":
                return smsCode(req);
            case "/v1/key/activate":
                return issueKey(req, true);
            case "/v1/key/download":
                return issueKey(req, false);
            case "/v1/key/public":
                return publicKey(req);
            case "/v1/key/room":
                return roomKey(req);
            case "/v1/password/change":
                return changePassword(req);
            case "/v1/password/forget":
                return forgetPassword(req);
            case "/v1/password/reset":
                return resetPassword(req);
            case "/v1/device/report":
                return reportDevice(req);
            case "/v1/domain/address":
                return domainAddress(req);
            default:
                return status(20199);
        }
    }

    /** 0 active, 1 unknown, 2 disabled, 3 not activated, 4 overdue, 5 active without a bound device. */
    private JSONObject memberStatus(JSONObject req) throws JSONException {
        Account a = accounts.get(norm(req.optString("id")));
        int s;
        if (a == null) {
            s = 1;
        } else if (a.disabled) {
            s = 2;
        } else if (overdue(a)) {
            s = 4;
        } else if (a.pending) {
            s = 3;
        } else {
            s = a.boundDevice == null ? 5 : 0;
        }
        int expire = a == null || a.validUntil == 0 ? -1
                : (int) Math.max(0, (a.validUntil - System.currentTimeMillis()) / 86_400_000L);
        return status(0).put("memberStatus", s).put("force", 1).put("expire", expire);
    }

    /** Sends an activation code; an unknown identity is registered, pending activation. */
    private JSONObject smsCode(JSONObject req) throws JSONException {
        String id = norm(req.optString("id"));
        if (id.isEmpty()) {
            return status(20199);
        }
        Account a = accounts.get(id);
        if (a == null) {
            a = account(id);
        }
        JSONObject refused = refused(a);
        if (refused != null) {
            return refused;
        }
        if (a.pending) {
            setPassword(a, req.optString("pwd"));
        } else if (!passwordMatches(a, req.optString("pwd"))) {
            return status(20102);
        }
        sendCode("activate", id);
        return status(0);
    }

    /** The identity's key to a device: checks code (activation), password, state and binding. */
    private JSONObject issueKey(JSONObject req, boolean withCode) throws JSONException {
        String id = norm(req.optString("id"));
        Account a = accounts.get(id);
        if (a == null) {
            return status(20101);
        }
        if (withCode && !takeCode("activate", id, req.optString("code"))) {
            return status(20103);
        }
        JSONObject refused = refused(a);
        if (refused != null) {
            return refused;
        }
        if (a.pending) {
            if (!withCode) {
                return status(20107);
            }
            setPassword(a, req.optString("pwd"));
        } else if (!passwordMatches(a, req.optString("pwd"))) {
            return status(20102);
        }
        String device = req.optString("device");
        if (device.isEmpty()) {
            return status(20199);
        }
        if (a.boundDevice != null && !a.boundDevice.equals(device)) {
            return status(20112);
        }
        a.pending = false;
        a.boundDevice = device;
        if (a.priv == null) {
            byte[][] keys = newKeyPair();
            a.priv = keys[0];
            a.pub = keys[1];
        }
        return status(0).put("id", id).put("priv", b64(a.priv)).put("pub", b64(a.pub)).put("ver", KEY_VERSION)
                .put("notAfter", a.validUntil).put("domain", domain);
    }

    private JSONObject publicKey(JSONObject req) throws JSONException {
        String d = req.optString("domain");
        int ver = Integer.parseInt(req.optString("ver", "-1"));
        if ((!d.isEmpty() && !d.equals(domain)) || (ver > 0 && ver != KEY_VERSION)) {
            return status(20120);
        }
        String id = norm(req.optString("id"));
        Account a = accounts.get(id);
        byte[] pub = a != null && !a.pending ? a.pub : null;
        if (pub == null && rooms.containsKey(id)) {
            pub = rooms.get(id).pub;
        }
        if (pub == null) {
            return status(20101);
        }
        return status(0).put("id", id).put("pub", b64(pub)).put("ver", KEY_VERSION).put("domain", domain);
    }

    /** A room's key for a member, who proves itself with a signature of its own key. */
    private JSONObject roomKey(JSONObject req) throws JSONException {
        String room = norm(req.optString("room"));
        String member = norm(req.optString("member"));
        String ts = req.optString("ts");
        Account a = accounts.get(member);
        if (a == null || a.pub == null) {
            return status(20101);
        }
        long time;
        try {
            time = Long.parseLong(ts);
            byte[] proof = ("roomkey|" + room + "|" + member + "|" + ts).getBytes(StandardCharsets.UTF_8);
            if (Math.abs(System.currentTimeMillis() - time) > REQUEST_WINDOW
                    || !sm2Verify(a.pub, member, proof, Base64.getDecoder().decode(req.optString("sig")))) {
                return status(20121);
            }
        } catch (IllegalArgumentException e) {
            return status(20121);
        }
        JSONObject refused = refused(a);
        if (refused != null) {
            return refused;
        }
        Room r = rooms.get(room);
        if (r == null || !r.members.contains(member)) {
            return status(900014);
        }
        return status(0).put("room", room).put("wrapped", b64(sm2Encrypt(a.pub, r.priv))).put("pub", b64(r.pub))
                .put("ver", KEY_VERSION).put("domain", domain);
    }

    private JSONObject changePassword(JSONObject req) throws JSONException {
        Account a = accounts.get(norm(req.optString("id")));
        if (a == null || a.pending) {
            return status(20101);
        }
        JSONObject refused = refused(a);
        if (refused != null) {
            return refused;
        }
        if (!passwordMatches(a, req.optString("old"))) {
            return status(20102);
        }
        setPassword(a, req.optString("new"));
        return status(0);
    }

    private JSONObject forgetPassword(JSONObject req) throws JSONException {
        String id = norm(req.optString("id"));
        Account a = accounts.get(id);
        if (a == null) {
            return status(20101);
        }
        if (a.disabled) {
            return status(20105);
        }
        sendCode("reset", id);
        return status(0).put("via", 1);
    }

    private JSONObject resetPassword(JSONObject req) throws JSONException {
        String id = norm(req.optString("id"));
        Account a = accounts.get(id);
        if (a == null) {
            return status(20101);
        }
        if (!takeCode("reset", id, req.optString("code"))) {
            return status(20103);
        }
        if (a.disabled) {
            return status(20105);
        }
        setPassword(a, req.optString("new"));
        return status(0);
    }

    private JSONObject reportDevice(JSONObject req) throws JSONException {
        Account a = accounts.get(norm(req.optString("id")));
        if (a == null) {
            return status(20101);
        }
        if (a.boundDevice != null && !a.boundDevice.equals(req.optString("device"))) {
            return status(20112);
        }
        a.serial = req.optString("serial");
        return status(0);
    }

    private JSONObject domainAddress(JSONObject req) throws JSONException {
        String id = norm(req.optString("id"));
        int at = id.lastIndexOf('@');
        if (at >= 0 && !id.substring(at + 1).equals(domain)) {
            return status(20120);
        }
        return status(0).put("address", "https://" + host() + ":" + port());
    }

    // =========================================================================================
    // state
    // =========================================================================================

    private Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account(id);
            accounts.put(id, a);
        }
        return a;
    }

    private Room room(String id) {
        Room r = rooms.get(id);
        if (r == null) {
            r = new Room(newKeyPair());
            rooms.put(id, r);
        }
        return r;
    }

    private static boolean overdue(Account a) {
        return a.validUntil > 0 && System.currentTimeMillis() > a.validUntil;
    }

    private static JSONObject refused(Account a) throws JSONException {
        if (a.disabled) {
            return status(20105);
        }
        if (overdue(a)) {
            return status(20106);
        }
        return null;
    }

    private void sendCode(String purpose, String id) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        codes.put(purpose + "|" + id, new Code(code));
        System.out.println("key server stand-in: SMS to " + id + " (" + purpose + "): code " + code);
        lastCodes.put(id, code);
    }

    private boolean takeCode(String purpose, String id, String value) {
        Code c = codes.get(purpose + "|" + id);
        if (c == null || System.currentTimeMillis() > c.expires || !c.value.equals(value)) {
            return false;
        }
        codes.remove(purpose + "|" + id);
        return true;
    }

    private static void setPassword(Account a, String password) {
        a.salt = new byte[16];
        RANDOM.nextBytes(a.salt);
        a.passwordHash = hash(password, a.salt);
    }

    private static boolean passwordMatches(Account a, String password) {
        return a.passwordHash != null && Arrays.equals(a.passwordHash, hash(password, a.salt));
    }

    private static byte[] hash(String password, byte[] salt) {
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SM3Digest());
        gen.init(password.getBytes(StandardCharsets.UTF_8), salt, 2000);
        return ((KeyParameter) gen.generateDerivedParameters(256)).getKey();
    }

    // =========================================================================================
    // SM2
    // =========================================================================================

    /** {private key d (32 bytes), public point (65 bytes)}. */
    private static byte[][] newKeyPair() {
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(SM2, RANDOM));
        AsymmetricCipherKeyPair kp = gen.generateKeyPair();
        byte[] d = ((ECPrivateKeyParameters) kp.getPrivate()).getD().toByteArray();
        byte[] d32 = new byte[32];
        int n = Math.min(32, d.length);
        System.arraycopy(d, d.length - n, d32, 32 - n, n);
        return new byte[][]{d32, ((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false)};
    }

    private static byte[] sm2Encrypt(byte[] pub, byte[] data) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(SM2.getCurve().decodePoint(pub), SM2), RANDOM));
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean sm2Verify(byte[] pub, String id, byte[] data, byte[] sig) {
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(false, new ParametersWithID(new ECPublicKeyParameters(SM2.getCurve().decodePoint(pub), SM2),
                id.getBytes(StandardCharsets.UTF_8)));
        signer.update(data, 0, data.length);
        return signer.verifySignature(sig);
    }

    // =========================================================================================

    private static JSONObject status(int status) {
        try {
            return new JSONObject().put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String norm(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

}
