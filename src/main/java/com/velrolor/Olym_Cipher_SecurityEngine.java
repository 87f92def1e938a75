package com.velrolor;

import com.velrolor.api.FpeBean;
import com.velrolor.api.SecEngineException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Cipher part of the OlymSDK facade: signatures of the logged-in identity, envelopes for one
 * identity and batches of format-preserving encryption, over SecurityEngine.
 */
public class Olym_Cipher_SecurityEngine {

    private static volatile Olym_Cipher_SecurityEngine instance;

    public static Olym_Cipher_SecurityEngine getInstance() {
        if (instance == null) {
            synchronized (Olym_Cipher_SecurityEngine.class) {
                if (instance == null) {
                    instance = new Olym_Cipher_SecurityEngine();
                }
            }
        }
        return instance;
    }

    public byte[] signData(byte[] data, int dataLength) throws SecEngineException {
        int[] len = new int[1];
        signData(data, dataLength, null, len);
        byte[] sig = new byte[len[0]];
        signData(data, dataLength, sig, len);
        return Arrays.copyOf(sig, len[0]);
    }

    /** A null signData only reports the signature length into signDataLen[0]. */
    public void signData(byte[] data, int dataLength, byte[] signData, int[] signDataLen) throws SecEngineException {
        try {
            SecurityEngine.getInstance().SignData(data, dataLength, 0, signData, signDataLen);
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /** Verifies that userId signed rawData. */
    public void verifySignData(byte[] signData, int signDataLen, byte[] rawData, int rawDataLen, String userId)
            throws SecEngineException {
        try {
            String signer = SecurityEngine.getInstance().VerifySignData(rawData, rawDataLen, signData, signDataLen, null, null);
            String id = signer.substring(0, signer.lastIndexOf(':'));
            if (userId != null && !id.equals(SecurityEngine.norm(userId))) {
                throw new SecEngineException(SecurityEngine.ERR_SIGNATURE);
            }
        } catch (SecEngineException e) {
            throw e;
        } catch (SecurityEngineException e) {
            throw new SecEngineException(e.getStatus());
        }
    }

    /**
     * Each item's digits encrypted (mode 0) or decrypted (mode 1) with FF1 under key; the items
     * are changed in place and the same list is returned.
     */
    public List<FpeBean> cryptFpeBatchEnc(byte[] key, int keyLen, List<FpeBean> items, int mode) throws SecurityEngineException {
        SecurityEngine engine = SecurityEngine.getInstance();
        for (FpeBean item : items) {
            byte[] in = item.getValue().getBytes(StandardCharsets.US_ASCII);
            byte[] out = engine.CryptFpeEncrypt(in, in.length, null, 0, key, keyLen, 10, mode == 0 ? 1 : 0);
            item.setValue(new String(out, StandardCharsets.US_ASCII));
        }
        return items;
    }

    /** An envelope of data for the identity uid. */
    public byte[] cryptExportData(String uid, byte[] data, int dataLen) throws SecurityEngineException {
        SecurityEngine engine = SecurityEngine.getInstance();
        int[] len = new int[1];
        engine.CryptExportData(uid, data, dataLen, null, len);
        byte[] out = new byte[len[0]];
        engine.CryptExportData(uid, data, dataLen, out, len);
        return Arrays.copyOf(out, len[0]);
    }

    /** Opens an envelope with the logged-in identity's keys. */
    public byte[] cryptImportData(byte[] data, int dataLen) throws SecurityEngineException {
        SecurityEngine engine = SecurityEngine.getInstance();
        int[] len = new int[1];
        engine.CryptImportData(data, dataLen, null, len);
        byte[] out = new byte[len[0]];
        engine.CryptImportData(data, dataLen, out, len);
        return Arrays.copyOf(out, len[0]);
    }
}
