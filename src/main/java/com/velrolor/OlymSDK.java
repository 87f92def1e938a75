/*
 * Bundles five engine singletons (device, union-sign, NTLS, cipher and the auth engine) and
 * delegates each public call to one of them. initSDK initialises the device engine with NTLS, then
 * loads union-sign data, replacing blank inputs with defaults. The key methods select a key type
 * through SM9KeyType. The FPE pair shares one scheme: encryption batch-encrypts items under a
 * fresh random key and wraps that key for each recipient. Decryption unwraps a recipient's key and
 * runs the same batch call in mode 1.
 */
package com.velrolor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velrolor.api.FpeBean;
import com.velrolor.api.NtlsBrokenCallBack;
import com.velrolor.api.RecpBean;
import com.velrolor.api.SecEngineException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class OlymSDK {

    public enum SM9KeyType {
        SM9_FULL_KEY(0), SM9_PCS_KEY(1);

        private final int val;

        private SM9KeyType(int val) {
            this.val = val;
        }

        /**
         * SM9_FULL_KEY (0) maps to UNKOWN_KEY, as any unlisted value would; only SM9_PCS_KEY (1)
         * maps to a named key type.
         */
        public Olym_UnionSign_SecurityEngine.UnionKeyType getValue() {
            switch (val) {
                case 0:
                    return Olym_UnionSign_SecurityEngine.UnionKeyType.UNKOWN_KEY;
                case 1:
                    return Olym_UnionSign_SecurityEngine.UnionKeyType.SM9_PCS_KEY;
                default:
                    return Olym_UnionSign_SecurityEngine.UnionKeyType.UNKOWN_KEY;
            }
        }
    }


    private static volatile OlymSDK olymSDK;
    private Olym_Device_SecurityEngine olym_device_securityEngine;
    private Olym_Ntls_SecurityEngine olym_ntls_securityEngine;
    private Olym_Cipher_SecurityEngine olym_cipher_securityEngine;
    private Olym_MiJiuLing_SecurityEngine olym_miJiuLing_securityEngine;
    private Olym_UnionSign_SecurityEngine olym_unionSign_securityEngine;

	private static final String deviceSerial = "87654321";

	
    public static OlymSDK getInstance() {
        if (olymSDK == null) {
            synchronized (OlymSDK.class) {
                if (olymSDK == null) {
                    olymSDK = new OlymSDK();
                }
            }
        }
        return olymSDK;
    }

    /**
     * Each engine is fetched once, so every call on this facade reaches the same engine objects.
     */
    OlymSDK() {
        olym_device_securityEngine = Olym_Device_SecurityEngine.getInstance();
        olym_unionSign_securityEngine = Olym_UnionSign_SecurityEngine.getInstance();
        olym_ntls_securityEngine = Olym_Ntls_SecurityEngine.getInstance();
        olym_cipher_securityEngine = Olym_Cipher_SecurityEngine.getInstance();
        olym_miJiuLing_securityEngine = Olym_MiJiuLing_SecurityEngine.getInstance();
    }

    /**
     * The device engine is initialised before blank values are replaced. A null or empty
     * signServer or unionServer both default to the same host. The deviceSerial parameter shadows
     * the class constant.
     */
    public void initSDK(Context context, String deviceSerial ,String signServer,String unionServer) throws SecEngineException {
        olym_device_securityEngine.initSecurityEngineWithNtls(context);

		if (TextUtils.isEmpty(deviceSerial)) {
			deviceSerial = "87654321";
		}
		if (TextUtils.isEmpty(signServer)) {
			signServer = "sign-server.example";
		}
		if (TextUtils.isEmpty(unionServer)) {
			unionServer = "sign-server.example";
		}
        olym_unionSign_securityEngine.initUnionSignData(deviceSerial, signServer, unionServer, null);
    }

    public void setDebug(String path) {
		olym_device_securityEngine.setSecuritySDkLog(path);
    }

    public void setProxyConfig() {
        try {
            // A failure is only printed, so callers cannot tell whether the option was applied.
            olym_ntls_securityEngine.setProxyOption(6, 1);
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }

    public String[] enumUsers() throws SecEngineException {
        return olym_device_securityEngine.enumUsers();
    }

    public void deletePrvKey(String userId) throws SecEngineException {
    	olym_device_securityEngine.deletePrivate(userId);
    }

    public void loginLocalDevice(SM9KeyType keyType, String userId, String password) throws SecEngineException {
        // The SDK key type is converted with getValue, so SM9_FULL_KEY reaches the engine as
        // UNKOWN_KEY.
        olym_unionSign_securityEngine.loginLocalDevice(keyType.getValue(), userId, password);
    }
 
	public void getVerifyCode(String userId, String userSecurityID) throws SecEngineException {
		olym_device_securityEngine.getVerifyCode(userId, userSecurityID);
	}
    
    public void downloadUnionPrvKey(SM9KeyType keyType, String userId, String password, String verifyCode)
            throws SecEngineException {
        olym_unionSign_securityEngine.downloadUnionPrvKey(keyType.getValue(), userId, password, verifyCode, null);
    }

    public void logoutLocalDevice(String userId) throws SecEngineException {
        olym_unionSign_securityEngine.logoutLocalDevice(userId);
    }

    public byte[] signData(byte[] data, int dataLength) throws SecEngineException {
        return olym_cipher_securityEngine.signData(data, dataLength);
    }

    public void verifySignData(byte[] sign_data, int sign_data_len, byte[] raw_data, int raw_data_len, String userId)
            throws SecEngineException {
        olym_cipher_securityEngine.verifySignData(sign_data, sign_data_len, raw_data, raw_data_len, userId);
    }

    public void connectNTLSServer(Context context, String ip, int port) throws SecEngineException {
        olym_ntls_securityEngine.connectNTLSServerWithUnionSign(context, ip, port);
    }

	public void disConnectNtlsServer() throws SecEngineException {
        olym_ntls_securityEngine.disConnectNtlsServer();
    }

    public void doAuthWithData(String userId, String authInfo, String inData,
            Olym_MiJiuLing_SecurityEngine.MijiuLingAuthCallBack callback) {
        // Goes through getInstance rather than the field cached in the constructor.
        Olym_MiJiuLing_SecurityEngine.getInstance().doAuthWithData(userId, authInfo, inData, callback);
    }

    public void connectNTLSServerWithAuthInfo(Context context, String userName, String password, String ip,
                                       int port, int index, boolean idDynamic, String rand) throws SecEngineException {

        olym_ntls_securityEngine.connectNTLSServerWithAuthInfo(context, userName, password, ip, port, index,idDynamic,rand);
    }

	public void setNtlsBrokenCallBack(NtlsBrokenCallBack ntlsCallback){
		olym_ntls_securityEngine.setNtlsBrokenCallBack(ntlsCallback);
	} 

	 /**
	  * 通过试签名校验当前口令是否可用
	  */
	 public boolean validPassword(){
			try {
				byte[] source_data = {'t'};
				int[] signdata_len = new int[1];

				// The first call passes a null output buffer and only fills signdata_len with the
				// required size; the second call signs into a buffer of exactly that size.
				olym_cipher_securityEngine.signData(source_data, 1, null, signdata_len);
				byte[] signdata = new byte[signdata_len[0]];
				olym_cipher_securityEngine.signData(source_data, source_data.length, signdata,
						signdata_len);

				// Returns true only if both calls succeed; any SecEngineException yields false.
				return true;
			} catch (SecEngineException e) {
				e.printStackTrace();
			}

			return false;
	  }
	 

	 
	 
	public void addAppToNtls(Context context,ArrayList<String> ArrayPackages) {
		olym_ntls_securityEngine.addAppToNtls(context, ArrayPackages);
	} 
	    
    /**
     * 文件途密加密
     * @param fpdata
     * @param rpbeans
     * @return List<FpeBean>
     * @throws SecEngineException
     */
    public List<FpeBean> encryptFpe_SM9(List<FpeBean> fpdata, List<RecpBean> rpbeans) throws SecEngineException{

    	// A 16-byte session key is filled by SMRand and used for every item in the batch.
    	byte[] key = new byte[16];
    	
    	try {
			SecurityEngine.getInstance().SMRand(key, key.length);
			Log.i("OlymSDK", "encryptFpe_SM9");
			// Mode 0 selects encryption.
			fpdata = olym_cipher_securityEngine.cryptFpeBatchEnc(key,key.length,fpdata,0);
			
			for(RecpBean rb:rpbeans){
				byte[] tmp = rb.getUid();
				// Each recipient bean is changed in place: its uid bytes are read as UTF-8 and the
				// session key, exported to that id, is stored as its encKey.
				rb.setEncKey(olym_cipher_securityEngine.cryptExportData(new String(tmp,"UTF-8"),key,key.length));
			}

		} catch (SecurityEngineException e) {
			throw new SecEngineException(e.getStatus());
		} catch (UnsupportedEncodingException e) {
			throw new SecEngineException("recp id encode error");
		}    	
    	    	
    	return fpdata;
    }

	/**
	 * 文件途密解密
	 * 
	 * @param fpdata
	 * @param udbean
	 * @return List<FpeBean>
	 * @throws SecEngineException
	 */
    public List<FpeBean> decryptFpe_SM9(List<FpeBean> fpdata, RecpBean udbean) throws SecEngineException {
		// The bean must carry an encrypted key; a null key fails with NullPointerException before
		// any engine call.
		byte[] key = udbean.getEncKey();
		int keylen = key.length;
		byte[] out_key = null;
		try {
			Log.i("OlymSDK", "decryptFpe_SM9");
			// Unwraps the session key, and keylen is then reset to the length of the unwrapped key
			// rather than the wrapped one.
			out_key = olym_cipher_securityEngine.cryptImportData(key,keylen);
			keylen = out_key.length;
			// Calls the same batch method as encryption, with mode 1 selecting decryption.
			fpdata = olym_cipher_securityEngine.cryptFpeBatchEnc(out_key,keylen,fpdata,1);
		} catch (SecurityEngineException e) {
			throw new SecEngineException(e.getStatus());
		}
		    	
    	return fpdata;
    }
    
    public String encryptRequest(String packagename,String requestInfo) throws SecEngineException{
    	return olym_device_securityEngine.encryptRequest(packagename, requestInfo);
    }
}
