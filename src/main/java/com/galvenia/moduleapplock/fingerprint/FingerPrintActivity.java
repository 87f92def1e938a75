/*
 * Screen that asks for a fingerprint as soon as it is set up. init wires the text view's click to
 * reopen the prompt and also shows the prompt at once. Each prompt is a new
 * FingerprintDialogFragment with this activity registered as its IAuthenticationListener, so the
 * fragment's result callbacks come back here. setPresenter builds the presenter with this activity
 * as its view.
 */
package com.galvenia.moduleapplock.fingerprint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleapplock.R;

/**
 * @ClassName FingerPrintActivity
 * @Description 指纹解锁Activity
 */
public class FingerPrintActivity extends BaseTopbarActivity<FingerPrintPresentImpl> implements FingerPrintContract.IFingerPrintView,IAuthenticationListener{

    /**
     * Replaced by a new fragment on every showFingerPrintDialog call, so it only refers to the
     * most recent prompt.
     */
    private FingerprintDialogFragment mFingerprintFragment;
    private TextView fingerprintTv ;
    @Override
    public void onAuthenticationError(int curentType) {

    }

    @Override
    public void onAuthenticationSuccee(int curentType) {

    }

    @Override
    public void onSelfCancle(int curentType) {

    }

    @Override
    public void init() {
        fingerprintTv = (TextView) findViewById(R.id.fingerprintTv);
        fingerprintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFingerPrintDialog();
            }
        });
        // Opens the prompt without waiting for a tap; after the dialog is dismissed, tapping
        // fingerprintTv shows a new one.
        showFingerPrintDialog();
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_fingerprint;
    }


    @Override
    public void destroy() {

    }

    @Override
    public void showFingerPrintDialog() {
        mFingerprintFragment = FingerprintDialogFragment.newInstance();
        mFingerprintFragment.setAuthenticationListener(this);
        // Uses the platform fragment manager because the fragment extends
        // android.app.DialogFragment; every new instance reuses the same "fingerprint" tag.
        mFingerprintFragment.show(getFragmentManager(), "fingerprint");
    }

    @Override
    protected void initTopbarData() {
        setTitleText("指纹解锁");
        setBackButtonGone();
    }

    @Override
    protected void setPresenter() {
        presenter = new FingerPrintPresentImpl(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
