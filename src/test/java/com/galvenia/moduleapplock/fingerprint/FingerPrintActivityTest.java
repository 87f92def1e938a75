/*
 * Runs FingerPrintActivity against Robolectric's fingerprint shadow and follows the dialog
 * fragment tagged fingerprint through a rejection, a match, and a cancel. setUp installs the
 * in-memory key store, declares the fingerprint system feature, reports hardware present and
 * enrolls one fingerprint, so the activity sees a device able to authenticate. After each shadow
 * event the tests idle the main looper, so work posted to it runs before the assertions read the
 * views.
 */
package com.galvenia.moduleapplock.fingerprint;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.galvenia.moduleapplock.LockTestSupport;
import com.galvenia.moduleapplock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingerprint unlock: the dialog listens for a finger, shows a rejection, closes on a match. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    /**
     * Shadow of the system FingerprintManager, kept so the tests can send authentication results
     * to whichever dialog is listening.
     */
    private ShadowFingerprintManager fingerprintManager;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.initModule();
        // Has to run before any activity is built, so the AndroidKeyStore and BouncyCastle
        // providers already exist when the activity asks for a key and a cipher.
        FakeAndroidKeyStore.install();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprintManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprintManager.setIsHardwareDetected(true);
        fingerprintManager.setDefaultFingerprints(1);
    }

    @Test
    public void dialogShowsARejectedFingerAndClosesOnAMatch() {
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("fingerprint");
        // setup alone is enough to show the dialog; the test finds it by its tag.
        assertTrue(dialog.isAdded());

        fingerprintManager.authenticationFails();
        ShadowLooper.idleMainLooper();
        TextView error = (TextView) dialog.getView().findViewById(R.id.error_msg);
        // A failed attempt keeps the dialog up and puts the rejection text in error_msg.
        assertEquals("指纹认证失败，请再试一次", error.getText().toString());

        fingerprintManager.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        // A match removes the fragment from the activity.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void cancelClosesTheDialogAndTappingTheTextOpensItAgain() {
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("fingerprint");
        dialog.getView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel removes the fragment entirely, so looking it up by tag gives null.
        assertNull(activity.getFragmentManager().findFragmentByTag("fingerprint"));

        activity.findViewById(R.id.fingerprintTv).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the activity's fingerprint text adds a dialog again under the same tag.
        assertTrue(activity.getFragmentManager().findFragmentByTag("fingerprint").isAdded());
    }
}
