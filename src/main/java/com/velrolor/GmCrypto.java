/*
 * Wraps BouncyCastle's lightweight primitives in static calls that take and return raw byte
 * arrays, over one shared SM2 curve and one shared SecureRandom. The pair seal and open, together
 * with sealedSize and sm2EncryptedSize, agree on fixed layouts, and Envelope relies on these to
 * size its output before building it. open, sm2Decrypt and sm2Verify report a wrong key or changed
 * data as null or false. seal, sm2Encrypt and sm2Sign rethrow library exceptions as
 * IllegalStateException. Each call builds its own cipher, digest or signer object, so RANDOM and
 * SM2 are the only state shared between calls.
 */
package com.velrolor;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.fpe.FPEEngine;
import org.bouncycastle.crypto.fpe.FPEFF1Engine;
import org.bouncycastle.crypto.fpe.FPEFF3_1Engine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.FPEParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The national algorithms the engine is built on, over BouncyCastle's lightweight API: SM2
 * (encryption in C1C3C2 order, signatures bound to the signer's identity), SM3, SM4 (GCM for
 * everything the engine seals, CBC/ECB for the raw symmetric calls), PBKDF2 over HMAC-SM3 and
 * FF1/FF3-1 format-preserving encryption over SM4.
 */
final class GmCrypto {

    /**
     * One generator serves nonces, content keys, SM2 encryption and signing alike.
     */
    static final SecureRandom RANDOM = new SecureRandom();
    static final ECDomainParameters SM2;

    static {
        // The curve parameters are loaded once, when the class loads; privateKey and publicKey
        // bind every key to them.
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
    }

    /**
     * A 12-byte nonce and a 128-bit tag, so a sealed blob is always 28 bytes longer than its
     * plaintext.
     */
    static final int GCM_NONCE = 12;
    static final int GCM_TAG_BITS = 128;

    private GmCrypto() {
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /**
     * Hashes a slice; the varargs form below hashes its parts as one stream, so sm3(a, b) equals
     * the digest of a followed by b.
     */
    static byte[] sm3(byte[] data, int off, int len) {
        SM3Digest d = new SM3Digest();
        d.update(data, off, len);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] p : parts) {
            d.update(p, 0, p.length);
        }
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    /** PBKDF2 with HMAC-SM3. */
    static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int keyLen) {
        // The generator wraps the digest in HMAC and takes the output length in bits, hence keyLen
        // * 8.
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SM3Digest());
        gen.init(password, salt, iterations);
        return ((KeyParameter) gen.generateDerivedParameters(keyLen * 8)).getKey();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- SM4-GCM -------------------------------------------------------------------------

    /** nonce(12) || ciphertext || tag(16), with aad bound in. */
    static byte[] seal(byte[] key, byte[] plain, byte[] aad) {
        // Each call draws a fresh random nonce, and a caller never supplies one, so no nonce is
        // reused under a key by way of this method.
        byte[] nonce = random(GCM_NONCE);
        GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
        gcm.init(true, new AEADParameters(new KeyParameter(key), GCM_TAG_BITS, nonce, aad));
        // On encryption getOutputSize gives the plaintext length plus 16 tag bytes, so a 10-byte
        // plaintext fills 12 + 26 = 38 bytes, matching sealedSize.
        byte[] out = new byte[GCM_NONCE + gcm.getOutputSize(plain.length)];
        System.arraycopy(nonce, 0, out, 0, GCM_NONCE);
        int n = gcm.processBytes(plain, 0, plain.length, out, GCM_NONCE);
        try {
            // doFinal appends the tag after the ciphertext; while encrypting there is no tag to
            // check.
            gcm.doFinal(out, GCM_NONCE + n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Inverse of seal; null when the key is wrong or the data was changed. */
    static byte[] open(byte[] key, byte[] sealed, int off, int len, byte[] aad) {
        // Anything shorter than nonce plus tag, 28 bytes, cannot be a sealed blob.
        if (len < GCM_NONCE + GCM_TAG_BITS / 8) {
            return null;
        }
        GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
        gcm.init(false, new AEADParameters(new KeyParameter(key), GCM_TAG_BITS,
                Arrays.copyOfRange(sealed, off, off + GCM_NONCE), aad));
        // On decryption getOutputSize leaves out the 16 tag bytes; the result is trimmed if fewer
        // bytes come out.
        byte[] out = new byte[gcm.getOutputSize(len - GCM_NONCE)];
        try {
            int n = gcm.processBytes(sealed, off + GCM_NONCE, len - GCM_NONCE, out, 0);
            // doFinal checks the tag over the ciphertext and aad; a mismatch throws, and that is
            // reported as null.
            n += gcm.doFinal(out, n);
            return n == out.length ? out : Arrays.copyOf(out, n);
        } catch (InvalidCipherTextException e) {
            return null;
        }
    }

    static int sealedSize(int plainLen) {
        return GCM_NONCE + plainLen + GCM_TAG_BITS / 8;
    }

    // ---- SM4 CBC / ECB -------------------------------------------------------------------

    /**
     * SM4 in CBC mode when iv is given, ECB otherwise; with PKCS#7 padding when pad is set, else
     * the data must be whole blocks.
     */
    static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] data, int off, int len, boolean pad)
            throws InvalidCipherTextException {
        // With an iv the blocks are chained in CBC; without one each block is enciphered on its
        // own (ECB).
        BlockCipher engine = iv != null ? CBCBlockCipher.newInstance(new SM4Engine()) : new SM4Engine();
        BufferedBlockCipher cipher = pad ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding())
                : new DefaultBufferedBlockCipher(engine);
        // Only the first 16 bytes of key and of iv are read, so each must hold at least that many.
        KeyParameter k = new KeyParameter(key, 0, 16);
        cipher.init(encrypt, iv != null ? new ParametersWithIV(k, iv, 0, 16) : k);
        // getOutputSize is an upper bound; on decryption with padding the pad bytes are stripped
        // and the array is trimmed to n, and a bad pad surfaces to the caller as
        // InvalidCipherTextException.
        byte[] out = new byte[cipher.getOutputSize(len)];
        int n = cipher.processBytes(data, off, len, out, 0);
        n += cipher.doFinal(out, n);
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    // ---- SM2 -----------------------------------------------------------------------------

    static ECPrivateKeyParameters privateKey(byte[] d) {
        // The scalar is read as an unsigned big-endian number, so a leading byte of 0x80 or more
        // is not taken as negative.
        return new ECPrivateKeyParameters(new BigInteger(1, d), SM2);
    }

    static ECPublicKeyParameters publicKey(byte[] encodedPoint) {
        // A point that the curve cannot decode throws here, which sm2Verify turns into false.
        return new ECPublicKeyParameters(SM2.getCurve().decodePoint(encodedPoint), SM2);
    }

    /** SM2 encryption of a short secret; 97 bytes longer than the input. */
    static byte[] sm2Encrypt(byte[] publicKey, byte[] data) {
        // C1C3C2 orders the output as curve point, SM3 digest, then ciphertext; sm2Decrypt must
        // use the same mode.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey(publicKey), RANDOM));
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    static int sm2EncryptedSize(int len) {
        // A 65-byte uncompressed point C1 plus a 32-byte SM3 digest C3, then the data itself: a
        // 16-byte key becomes 113 bytes.
        return 65 + 32 + len;
    }

    /** null when the private key does not fit the ciphertext. */
    static byte[] sm2Decrypt(byte[] privateKey, byte[] data) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKey(privateKey));
        try {
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            return null;
        }
    }

    /** SM3withSM2 signature (r and s, 64 bytes, so its length is known before signing) bound to the signer's identity. */
    static byte[] sm2Sign(byte[] privateKey, String identity, byte[] data, int off, int len) {
        // PlainDSAEncoding writes r and s as fixed 32-byte halves rather than DER, which keeps the
        // signature at 64 bytes.
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        // The identity is mixed into what the signature covers, so sm2Verify must be given the
        // same identity string or the check fails.
        signer.init(true, new ParametersWithID(new ParametersWithRandom(privateKey(privateKey), RANDOM),
                utf8(identity)));
        signer.update(data, off, len);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any runtime failure, such as a public key that does not decode, counts as a failed check
     * rather than an exception.
     */
    static boolean sm2Verify(byte[] publicKey, String identity, byte[] data, int off, int len, byte[] signature) {
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(false, new ParametersWithID(publicKey(publicKey), utf8(identity)));
            signer.update(data, off, len);
            return signer.verifySignature(signature);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---- format-preserving encryption ----------------------------------------------------

    /**
     * FF1 (ff3 false) or FF3-1 (ff3 true) over SM4 on the digit values of in (each 0..radix-1).
     * FF3-1 takes a 7-byte tweak; a tweak of another length is hashed down to 7 bytes.
     */
    static byte[] fpe(boolean ff3, boolean encrypt, byte[] key, byte[] tweak, int radix, byte[] in) {
        // Both engines run over SM4 and use the first 16 bytes of key.
        FPEEngine engine = ff3 ? new FPEFF3_1Engine(new SM4Engine()) : new FPEFF1Engine(new SM4Engine());
        byte[] t = tweak != null ? tweak : new byte[0];
        // A null tweak counts as empty; for FF3-1 any length other than 7, empty included, is
        // replaced by the first 7 bytes of its SM3 digest, while FF1 takes the tweak as given.
        if (ff3 && t.length != 7) {
            t = Arrays.copyOf(sm3(t), 7);
        }
        engine.init(encrypt, new FPEParameters(new KeyParameter(key, 0, 16), radix, t));
        // The output has the input's length, one digit per byte, each below radix as the input's
        // are.
        byte[] out = new byte[in.length];
        engine.processBlock(in, 0, in.length, out, 0);
        return out;
    }
}
