/*
 * Modal dialog that runs fingerprint authentication bound to an AndroidKeyStore AES key and
 * reports the outcome to an IAuthenticationListener. onCreate generates the key, initialises an
 * encrypting cipher with it and makes the dialog non-cancelable. Listening starts in onResume and
 * is cancelled in onPause, so the sensor is active only while the dialog is in front. Success, a
 * lockout error and the cancel button each notify the listener with the current auth type and then
 * dismiss. isSelfCancelled lets the error callback tell this fragment's own cancellations apart
 * from real errors.
 */
package com.galvenia.moduleapplock.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduleapplock.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintDialogFragment extends DialogFragment {

    /**
     * KeyStore给每个秘钥都设置一个名字，用于后续存取
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    private static final String TAG = "FingerprintDialogFragment" ;

    /**
     * Captured in onAttach so that onCreate can build the fingerprint manager from it and the
     * lockout path can show a toast.
     */
    private Activity mActivity ;
    private CancellationSignal mCancellationSignal;
    private FingerprintManagerCompat mFingerprintManagerCompat ;
    private KeyStore mKeyStore;
    private Cipher mCipher;
    private TextView errorMsg;
    /**
     * Set to true only by stopListening and reset by startListening. onAuthenticationError ignores
     * errors while it is true, because a cancelled authentication can still report an error
     * afterwards.
     */
    private boolean isSelfCancelled;
    /**
     * Defaults to TYPE_OPEN. setAuthType must be called before a callback fires for any other
     * value to be reported.
     */
    private int curentType = AuthType.TYPE_OPEN ;

    private IAuthenticationListener mAuthenticationListener ;

    public static FingerprintDialogFragment newInstance(){
        return new FingerprintDialogFragment() ;
    }

    public void setAuthenticationListener(IAuthenticationListener listener){
        this.mAuthenticationListener = listener ;
    }

    public void setAuthType(int type){
        this.curentType = type ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFingerprintManagerCompat = FingerprintManagerCompat.from(mActivity);
        // initKey must run first because initCipher reads the key from mKeyStore by name, and
        // initKey is what loads the store and creates that key.
        initKey();
        initCipher();
        // With cancel disabled, only the cancel button, a lockout error or a success closes the
        // dialog.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    /**
     * 初始化密钥
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            // A key is generated under the fixed alias on every onCreate. Any failure is rethrown
            // unchecked and aborts creation of the fragment.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");  // 获取密钥库
            mKeyStore.load(null);                                      // 加载密钥库
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");    // 设定密钥用途为加密、解密
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)                       // 设定分段模块
                    .setUserAuthenticationRequired(true)                               // 使用密钥前要求用户验证
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);     // 设定填补块模块
            // Because user authentication is required, a cipher using this key needs a successful
            // fingerprint authentication before it can process data. That is why the cipher is
            // passed to authenticate as a CryptoObject.
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始化密码器
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            SecretKey key = (SecretKey) mKeyStore.getKey(DEFAULT_KEY_NAME, null);
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // In encrypt mode the provider chooses the CBC IV. The cipher is initialised once here
            // and reused by every authenticate call from startListening.
            mCipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        errorMsg = (TextView) view.findViewById(R.id.error_msg);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before stopListening runs, so onSelfCancle is delivered
                // even though the error caused by the cancellation is then suppressed.
                if(mAuthenticationListener != null){
                    mAuthenticationListener.onSelfCancle(curentType) ;
                }
                // stopListening clears the signal, so any later call, such as the one from
                // onPause, finds it null and does nothing.
                stopListening();
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new authentication each time the dialog comes back to the front, matching the
        // cancellation in onPause.
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    /**
     * 开始认证监听
     */
    private void startListening() {
        // Cleared before the new session starts so that errors from this session are shown again.
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // Flags are 0 and the handler is null. The same cipher object is wrapped for every
        // session.
        mFingerprintManagerCompat.authenticate(new FingerprintManagerCompat.CryptoObject(mCipher), 0, mCancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Applog.print(TAG +" onAuthenticationError:"+errString+"  errorCode:"+errMsgId);
                // Errors are shown only when this fragment did not cancel itself. Only a lockout
                // closes the dialog; any other error just updates errorMsg and leaves the prompt
                // open.
                if (!isSelfCancelled) {
                    errorMsg.setText(errString);
                    // On lockout the listener is notified, the system message is toasted and the
                    // dialog is dismissed.
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        if(mAuthenticationListener != null){
                            mAuthenticationListener.onAuthenticationError(curentType);
                        }
                        Toast.makeText(mActivity, errString, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help messages are only logged and never shown in the dialog.
                Applog.print(TAG +" onAuthenticationHelp:"+helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Only the auth type is reported; the result and its cipher are not read beyond
                // the super call.
                if(mAuthenticationListener != null){
                    mAuthenticationListener.onAuthenticationSuccee(curentType);
                }
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match leaves the session running, and only the message
                // changes so the user can try again.
                errorMsg.setText("指纹认证失败，请再试一次");
            }
        }, null);
    }

    /**
     * 结束认证监听
     */
    private void stopListening() {
        // The null check makes repeated calls harmless, for example a cancel-button tap followed
        // by onPause.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            // Set after cancel so that the error callback arriving later for this cancellation is
            // ignored.
            isSelfCancelled = true;
        }
    }
}
