/*
 * Keeps per-user key material in folders under a root directory, each named "u" plus the hex of
 * the user id's UTF-8 bytes. store seals the user's key and a store key under a password-derived
 * key and writes a plain info file beside it. open reverses this and returns the key with the
 * store key, which loadRoom and storeRoom then use to seal room keys without the password. Every
 * sealed blob is bound by associated data to its kind and id, so a file moved under another user
 * or room does not open. Files are written through a temporary file and a rename.
 */
package com.velrolor;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's key store on the device. Each user has a folder with
 * <ul>
 * <li>identity.key: the user's private key, key version, validity and a random store key, sealed
 * with SM4-GCM under PBKDF2-SM3 of the user's password;</li>
 * <li>identity.info: the public part (identity, version, validity, domain), readable without the
 * password so the device's users can be listed;</li>
 * <li>rooms/*.key: the private keys of the user's rooms, sealed under the store key.</li>
 * </ul>
 */
final class KeyVault {

    /**
     * ERR_WRONG_PIN is reported whenever the sealed identity fails to open, and a damaged body
     * causes that too.
     */
    static final int ERR_NO_KEY = -2002;
    static final int ERR_DAMAGED = -45;
    static final int ERR_WRONG_PIN = -2006;
    static final int ERR_IO = -2007;

    /**
     * Header of identity.key: 4 magic bytes, a 16-byte salt and a 4-byte big-endian iteration
     * count, then the sealed body. ITERATIONS is the count store writes, while open accepts
     * whatever count the file holds within its bounds.
     */
    private static final byte[] MAGIC = {'V', 'K', 'S', '1'};
    private static final int ITERATIONS = 10000;
    private static final int SALT = 16;

    /** A private key with what belongs to it. */
    static final class Key {
        final String id;
        final byte[] privateKey;
        final byte[] publicKey;
        final int version;
        final long notAfter;
        final String domain;

        Key(String id, byte[] privateKey, byte[] publicKey, int version, long notAfter, String domain) {
            this.id = id;
            this.privateKey = privateKey;
            this.publicKey = publicKey;
            this.version = version;
            this.notAfter = notAfter;
            this.domain = domain;
        }
    }

    /** An opened user: its key and the key its rooms are sealed under. */
    static final class User {
        final Key key;
        /**
         * Seals this user's room files; it is only obtained by opening identity.key with the
         * password or by store.
         */
        final byte[] storeKey;

        User(Key key, byte[] storeKey) {
            this.key = key;
            this.storeKey = storeKey;
        }
    }

    private final File root;

    KeyVault(File root) {
        this.root = root;
    }

    File root() {
        return root;
    }

    /**
     * Returns the "id" recorded inside each info file, not the folder name. Folders with no
     * parsable info file or no identity.key are skipped, and a missing root gives an empty list.
     */
    List<String> users() {
        List<String> ids = new ArrayList<>();
        File[] dirs = root.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                JSONObject info = readInfo(dir);
                if (info != null && new File(dir, "identity.key").isFile()) {
                    ids.add(info.optString("id"));
                }
            }
        }
        return ids;
    }

    /** The public part of a user's key, or null when the user has no key here. */
    JSONObject info(String id) {
        File dir = userDir(id);
        return new File(dir, "identity.key").isFile() ? readInfo(dir) : null;
    }

    User open(String id, String password) throws SecurityEngineException {
        File file = new File(userDir(id), "identity.key");
        if (!file.isFile()) {
            throw new SecurityEngineException(ERR_NO_KEY);
        }
        byte[] sealed = read(file);
        // The file must hold at least magic, salt and count (4 + 16 + 4 = 24 bytes) before the
        // count is read. Anything shorter, or with other magic, is ERR_DAMAGED.
        if (sealed.length < MAGIC.length + SALT + 4 || !startsWithMagic(sealed)) {
            throw new SecurityEngineException(ERR_DAMAGED);
        }
        byte[] salt = java.util.Arrays.copyOfRange(sealed, MAGIC.length, MAGIC.length + SALT);
        int p = MAGIC.length + SALT;
        // Big-endian 32-bit count; for example, the bytes 00 00 27 10 give 10000, which is the
        // value store writes.
        int iterations = ((sealed[p] & 0xff) << 24) | ((sealed[p + 1] & 0xff) << 16)
                | ((sealed[p + 2] & 0xff) << 8) | (sealed[p + 3] & 0xff);
        // Bounds the count so a corrupt header cannot give zero, a negative value or an extremely
        // slow derivation.
        if (iterations < 1 || iterations > 10_000_000) {
            throw new SecurityEngineException(ERR_DAMAGED);
        }
        // A null password is treated as empty, as in store, so a key stored with null also opens
        // with "".
        byte[] pwKey = GmCrypto.pbkdf2(GmCrypto.utf8(password != null ? password : ""), salt, iterations, 16);
        int off = p + 4;
        // Opens with associated data bound to this id. A wrong password, a tampered body or a file
        // copied from another user's folder all return null.
        byte[] plain = GmCrypto.open(pwKey, sealed, off, sealed.length - off, aad("user", id));
        if (plain == null) {
            throw new SecurityEngineException(ERR_WRONG_PIN);
        }
        try {
            JSONObject o = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            // A Base64 or missing-field error in the decrypted JSON means the content is wrong,
            // not the password.
            return new User(keyFrom(o), b64(o.getString("storeKey")));
        } catch (JSONException | IllegalArgumentException e) {
            throw new SecurityEngineException(ERR_DAMAGED);
        }
    }

    /** Writes (or replaces) a user's key, sealed with password; a null storeKey makes a new one. */
    User store(Key key, String password, byte[] storeKey) throws SecurityEngineException {
        // Passing the existing store key keeps the user's room files readable after a password
        // change; a new store key leaves earlier room files unopenable.
        byte[] sk = storeKey != null ? storeKey : GmCrypto.random(16);
        File dir = userDir(key.id);
        try {
            JSONObject o = keyJson(key);
            o.put("storeKey", b64(sk));
            // A fresh salt on each write means storing the same password twice gives different
            // keys and different files.
            byte[] salt = GmCrypto.random(SALT);
            byte[] pwKey = GmCrypto.pbkdf2(GmCrypto.utf8(password != null ? password : ""), salt, ITERATIONS, 16);
            byte[] sealed = GmCrypto.seal(pwKey, o.toString().getBytes(StandardCharsets.UTF_8), aad("user", key.id));
            // The layout is written in the same order open reads it: magic, salt, count, sealed
            // body.
            byte[] file = new byte[MAGIC.length + SALT + 4 + sealed.length];
            System.arraycopy(MAGIC, 0, file, 0, MAGIC.length);
            System.arraycopy(salt, 0, file, MAGIC.length, SALT);
            int p = MAGIC.length + SALT;
            file[p] = (byte) (ITERATIONS >>> 24);
            file[p + 1] = (byte) (ITERATIONS >>> 16);
            file[p + 2] = (byte) (ITERATIONS >>> 8);
            file[p + 3] = (byte) ITERATIONS;
            System.arraycopy(sealed, 0, file, p + 4, sealed.length);
            JSONObject info = new JSONObject();
            info.put("id", key.id);
            info.put("ver", key.version);
            info.put("notAfter", key.notAfter);
            info.put("domain", key.domain);
            // identity.key is written before identity.info. If the second write fails, the key
            // file exists but users and info skip the folder.
            write(new File(dir, "identity.key"), file);
            write(new File(dir, "identity.info"), info.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new SecurityEngineException(ERR_IO);
        }
        return new User(key, sk);
    }

    /** Removes a user's folder with its rooms; 0, or -2002 when there was none. */
    int delete(String id) {
        File dir = userDir(id);
        // Any existing folder counts, even one without identity.key.
        if (!dir.exists()) {
            return ERR_NO_KEY;
        }
        deleteTree(dir);
        return 0;
    }

    Key loadRoom(User user, String roomId) throws SecurityEngineException {
        File file = roomFile(user, roomId);
        // A missing room file is not an error; null tells the caller there is no key for that
        // room.
        if (!file.isFile()) {
            return null;
        }
        byte[] sealed = read(file);
        // Room files hold only the sealed body with no header; the store key opens them, and the
        // room id is bound as associated data.
        byte[] plain = GmCrypto.open(user.storeKey, sealed, 0, sealed.length, aad("room", roomId));
        if (plain == null) {
            // Reported as ERR_DAMAGED rather than ERR_WRONG_PIN, because the store key comes from
            // an identity that already opened.
            throw new SecurityEngineException(ERR_DAMAGED);
        }
        try {
            return keyFrom(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
        } catch (JSONException | IllegalArgumentException e) {
            throw new SecurityEngineException(ERR_DAMAGED);
        }
    }

    void storeRoom(User user, Key room) throws SecurityEngineException {
        try {
            byte[] plain = keyJson(room).toString().getBytes(StandardCharsets.UTF_8);
            // Replaces any earlier key for the same room id through write's rename.
            write(roomFile(user, room.id), GmCrypto.seal(user.storeKey, plain, aad("room", room.id)));
        } catch (JSONException e) {
            throw new SecurityEngineException(ERR_IO);
        }
    }

    /** Deletes one room key of the user, or all of them when roomId is null. */
    void deleteRooms(String userId, String roomId) {
        File rooms = new File(userDir(userId), "rooms");
        if (roomId == null) {
            // Removes the rooms folder itself along with its files.
            deleteTree(rooms);
        } else {
            // The result of delete is ignored, so a missing file passes silently.
            new File(rooms, hex(roomId) + ".key").delete();
        }
    }

    private File userDir(String id) {
        // Hex of the UTF-8 bytes gives a name made only of hex digits whatever the id holds; for
        // example, "ab" becomes "u6162".
        return new File(root, "u" + hex(id));
    }

    private File roomFile(User user, String roomId) {
        return new File(new File(userDir(user.key.id), "rooms"), hex(roomId) + ".key");
    }

    private static byte[] aad(String kind, String id) {
        // Builds associated data such as "VKS1/room/r1", which ties each sealed blob to one kind
        // and one id.
        return GmCrypto.utf8("VKS1/" + kind + "/" + id);
    }

    private static boolean startsWithMagic(byte[] b) {
        for (int i = 0; i < MAGIC.length; i++) {
            if (b[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject keyJson(Key key) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", key.id);
        o.put("priv", b64(key.privateKey));
        o.put("pub", b64(key.publicKey));
        o.put("ver", key.version);
        o.put("notAfter", key.notAfter);
        o.put("domain", key.domain);
        return o;
    }

    private static Key keyFrom(JSONObject o) throws JSONException {
        // A missing "id", "priv", "pub" or "ver" throws JSONException.
        return new Key(o.getString("id"), b64(o.getString("priv")), b64(o.getString("pub")),
                o.getInt("ver"), o.optLong("notAfter", 0), o.optString("domain", ""));
    }

    private static JSONObject readInfo(File dir) {
        File f = new File(dir, "identity.info");
        if (!f.isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(read(f), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * NO_WRAP keeps the Base64 on one line, with no newline characters.
     */
    static String b64(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    static byte[] b64(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xf turns each byte, negative ones included, into exactly two hex digits;
        // for example, the byte 0xE4 gives "e4".
        for (byte b : GmCrypto.utf8(s)) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static byte[] read(File f) throws SecurityEngineException {
        try (InputStream in = new FileInputStream(f)) {
            // Presizes the buffer to the file length; the loop stops at the end of the stream.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream((int) Math.max(0, f.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new SecurityEngineException(ERR_IO);
        }
    }

    static void write(File f, byte[] data) throws SecurityEngineException {
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new SecurityEngineException(ERR_IO);
        }
        // Data goes to a ".tmp" sibling first, so a failed write leaves the old file untouched.
        File tmp = new File(f.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            throw new SecurityEngineException(ERR_IO);
        }
        // When renameTo cannot replace the target, the target is deleted and the rename retried. A
        // second failure removes the temp file and reports ERR_IO.
        if (!tmp.renameTo(f)) {
            f.delete();
            if (!tmp.renameTo(f)) {
                tmp.delete();
                throw new SecurityEngineException(ERR_IO);
            }
        }
    }

    /**
     * Depth-first: children are removed before their folder, because a non-empty folder cannot be
     * deleted. A plain file or a missing path only gets the final delete.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
