/*
 * Builds and reads an envelope addressed to recipients by identity. build draws a fresh 16-byte
 * content key and wraps it with SM2 once for each recipient into a header. It then seals the
 * payload with SM4-GCM, using that header as associated data. parse reads the header back without
 * any key, keeping the input array and the offset where the sealed body starts. open later unwraps
 * one recipient's content key and checks and decrypts the body against the same header bytes. size
 * predicts build's output length from the same layout, so the two must change together.
 */
package com.velrolor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's digital envelope, addressed to recipients by identity.
 *
 * <pre>
 * "VRE1" | u8 1 | u16+UTF-8 domain | u16+UTF-8 originator | u8 n
 *   n x ( u16+UTF-8 recipient id | i32 key version | u16+bytes SM2(content key) )
 * | SM4-GCM(content key; nonce | ciphertext | tag), with everything before it as associated data
 * </pre>
 * The recipient list can be read without any key; the content only with the private key of one
 * of the recipients.
 */
final class Envelope {

    /**
     * looksLikeEnvelope tests only these four bytes; parse then also refuses any format byte after
     * them other than 1.
     */
    static final byte[] MAGIC = {'V', 'R', 'E', '1'};
    /**
     * Content key length in bytes, the 16 that SM4 takes; open refuses an unwrapped key of any
     * other length.
     */
    private static final int CONTENT_KEY = 16;

    /** A recipient as addressed: identity, key version and public key (encoded SM2 point). */
    static final class To {
        final String id;
        final int version;
        final byte[] publicKey;

        To(String id, int version, byte[] publicKey) {
            this.id = id;
            this.version = version;
            this.publicKey = publicKey;
        }
    }

    /**
     * A recipient entry as read back from a header: the wrapped key is kept as stored, and only
     * the matching private key turns it back into the content key.
     */
    static final class Recipient {
        final String id;
        final int version;
        final byte[] wrappedKey;

        Recipient(String id, int version, byte[] wrappedKey) {
            this.id = id;
            this.version = version;
            this.wrappedKey = wrappedKey;
        }
    }

    final String domain;
    final String originator;
    final List<Recipient> recipients;
    /**
     * data is the caller's array as handed to parse, not a copy, so it must stay unchanged until
     * open; headerEnd is where the sealed body starts and end is the length parse was given.
     */
    private final byte[] data;
    private final int headerEnd;
    private final int end;

    private Envelope(String domain, String originator, List<Recipient> recipients, byte[] data, int headerEnd, int end) {
        this.domain = domain;
        this.originator = originator;
        this.recipients = recipients;
        this.data = data;
        this.headerEnd = headerEnd;
        this.end = end;
    }

    /**
     * Only the magic is checked here; the format byte and everything after it are left to parse.
     */
    static boolean looksLikeEnvelope(byte[] in, int len) {
        if (in == null || len < MAGIC.length) {
            return false;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (in[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors build's layout byte for byte. With domain "a", originator "bc", one recipient "x"
     * and 10 plaintext bytes: 4+1+2+1+2+2+1 = 13 for the fixed header, 2+1+4+2+113 = 122 for the
     * recipient (16-byte key plus 97 bytes of SM2), and 12+10+16 = 38 sealed, 173 in all.
     */
    static int size(String domain, String originator, List<To> to, int plainLen) {
        int n = MAGIC.length + 1 + 2 + utf8(domain).length + 2 + utf8(originator).length + 1;
        for (To t : to) {
            n += 2 + utf8(t.id).length + 4 + 2 + GmCrypto.sm2EncryptedSize(CONTENT_KEY);
        }
        return n + GmCrypto.sealedSize(plainLen);
    }

    static byte[] build(String domain, String originator, List<To> to, byte[] plain, int off, int len) {
        // One content key per envelope; every recipient receives this same key, each copy wrapped
        // under that recipient's own public key.
        byte[] contentKey = GmCrypto.random(CONTENT_KEY);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(header);
            out.write(MAGIC);
            out.writeByte(1);
            writeString(out, domain);
            writeString(out, originator);
            out.writeByte(to.size());
            for (To t : to) {
                writeString(out, t.id);
                out.writeInt(t.version);
                byte[] wrapped = GmCrypto.sm2Encrypt(t.publicKey, contentKey);
                out.writeShort(wrapped.length);
                out.write(wrapped);
            }
            out.flush();
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not fail, so this exception is only declared;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        byte[] head = header.toByteArray();
        // When off and len cover the whole array it is used as is, which saves a copy.
        byte[] plainPart = off == 0 && len == plain.length ? plain : java.util.Arrays.copyOfRange(plain, off, off + len);
        // The header bytes go in as associated data, so changing the domain, the originator or any
        // recipient entry makes the tag check in open fail.
        byte[] body = GmCrypto.seal(contentKey, plainPart, head);
        byte[] result = new byte[head.length + body.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(body, 0, result, head.length, body.length);
        return result;
    }

    /** null when the bytes are not an envelope. */
    static Envelope parse(byte[] in, int len) {
        // A len beyond the array is refused here; a header cut short further on makes a read throw
        // EOFException, which the catch turns into null.
        if (!looksLikeEnvelope(in, len) || len > in.length) {
            return null;
        }
        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(in, 0, len);
            DataInputStream din = new DataInputStream(bytes);
            din.skipBytes(MAGIC.length);
            if (din.readUnsignedByte() != 1) {
                return null;
            }
            String domain = readString(din);
            String originator = readString(din);
            int n = din.readUnsignedByte();
            List<Recipient> recipients = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String id = readString(din);
                int version = din.readInt();
                byte[] wrapped = new byte[din.readUnsignedShort()];
                din.readFully(wrapped);
                recipients.add(new Recipient(id, version, wrapped));
            }
            // Whatever the stream has not consumed is the sealed body, so its offset is len minus
            // what remains; the body itself is first checked in open.
            int headerEnd = len - bytes.available();
            return new Envelope(domain, originator, recipients, in, headerEnd, len);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the content with the recipient's private key. null when the key does not open it or
     * the envelope was changed.
     */
    byte[] open(Recipient r, byte[] privateKey) {
        // A private key that does not fit gives null from sm2Decrypt; that null, or a key of the
        // wrong length, stops here before any GCM work.
        byte[] contentKey = GmCrypto.sm2Decrypt(privateKey, r.wrappedKey);
        if (contentKey == null || contentKey.length != CONTENT_KEY) {
            return null;
        }
        // The header is copied out so that the exact bytes build used as associated data are
        // passed again.
        byte[] head = java.util.Arrays.copyOfRange(data, 0, headerEnd);
        return GmCrypto.open(contentKey, data, headerEnd, end - headerEnd, head);
    }

    /** "id:version;id:version;" in the order the recipients were addressed. */
    String recipientList() {
        // Two recipients, "a" at version 3 and "b" at version 1, give "a:3;b:1;".
        StringBuilder sb = new StringBuilder();
        for (Recipient r : recipients) {
            sb.append(r.id).append(':').append(r.version).append(';');
        }
        return sb.toString();
    }

    /**
     * A null string is written as empty, so it reads back as "" rather than null.
     */
    private static byte[] utf8(String s) {
        return (s != null ? s : "").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A big-endian u16 byte count, then the UTF-8 bytes; readString reads them back in the same
     * order.
     */
    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = utf8(s);
        out.writeShort(b.length);
        out.write(b);
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
