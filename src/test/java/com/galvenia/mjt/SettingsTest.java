/*
 * Checks that the user's changes on three settings screens, notifications, text size and server
 * config, are written to the preference singletons and read back by a fresh screen. setUp runs the
 * app's start and ARouter, and sets vibration back on and the text size back to level 1, because
 * those singletons keep values from earlier tests. Each persistence check builds a second activity
 * instead of reading the first one's views, so it proves what was stored rather than what was on
 * screen. The touch helper sends raw events to the custom text-size slider, which has no click
 * handling of its own.
 */
package com.galvenia.mjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommon.sp.AppCommonSPUtil;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.mjt.view.settings.notificationsettings.NotificaitonSettingsActivity;
import com.galvenia.mjt.view.settings.serviceconfig.ServiceConfigActivity;
import com.galvenia.mjt.view.settings.textsize.TextSizeActivity;
import com.galvenia.mjt.widget.SetTextSizeView;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings the user changes are kept and take effect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowARouterClassUtils.class, ShadowUMConfigure.class, ShadowPushAgent.class},
        instrumentedPackages = {ShadowARouterClassUtils.INSTRUMENTED_PACKAGE, ShadowUMConfigure.INSTRUMENTED_PACKAGE})
public class SettingsTest {

    @Before
    public void setUp() {
        // what the Application does at start, once per process
        AppManager.init(RuntimeEnvironment.getApplication());
        // ARouter must be ready before screens that route through it are built; tearDown resets it
        // again.
        ARouterTestSupport.init(RuntimeEnvironment.getApplication());
        // the preference singletons outlive a test
        FullAppSpUtil.getInstanse().setVibrateEnable(true);
        AppCommonSPUtil.getInstanse().setTextSizeLevel(1);
    }

    @After
    public void tearDown() {
        ARouterTestSupport.reset();
    }

    @Test
    public void turningVibrationOffIsSavedAndShownNextTime() {
        NotificaitonSettingsActivity settings = Robolectric.buildActivity(NotificaitonSettingsActivity.class).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_vibrate)).isChecked());
        // A click on the row toggles the checkbox and saves the new value straight away; the sound
        // setting must stay on.
        settings.findViewById(R.id.ll_vibrate).performClick();
        assertFalse(FullAppSpUtil.getInstanse().getVibrateEnable());
        assertTrue(FullAppSpUtil.getInstanse().getSoundEnable());

        // A new screen reads the checkbox from storage, so an unchecked box here shows the value
        // was kept.
        NotificaitonSettingsActivity again = Robolectric.buildActivity(NotificaitonSettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_vibrate)).isChecked());
    }

    @Test
    public void aNewTextSizeResizesTheSamplesAndIsAppliedToTheMainScreen() {
        TextSizeActivity textSize = Robolectric.buildActivity(TextSizeActivity.class).setup().get();
        TextView sample = (TextView) textSize.findViewById(R.id.tv_1);
        // At level 1 the sample text is 32 px.
        assertEquals(32f, sample.getTextSize(), 0.01f);

        SetTextSizeView slider = (SetTextSizeView) textSize.findViewById(R.id.sv);
        // Gives the slider a fixed 440 by 56 px box, so the touch position maps to a known stop; x
        // = 440 is its right edge.
        slider.layout(0, 0, 440, 56);
        touch(slider, MotionEvent.ACTION_DOWN, 440);
        touch(slider, MotionEvent.ACTION_UP, 440);
        // The right edge is level 4, which draws the sample at 32 × 1.5 = 48 px before anything is
        // saved.
        assertEquals(32f * 1.5f, sample.getTextSize(), 0.01f);

        // Confirming saves level 4, passes it to the common UI module, and asks MainActivity to
        // rebuild itself with the new size.
        textSize.findViewById(R.id.v_ok).performClick();
        assertEquals(4, AppCommonSPUtil.getInstanse().getTextSizeLevel());
        assertEquals(4, LibraryCommonUIManager.textSizeLevel);
        Intent recreate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), recreate.getComponent().getClassName());
        assertTrue(recreate.getBooleanExtra(MainActivity.KEY_TO_RECREATE, false));
    }

    @Test
    public void serverSettingsAreSavedAndShownWhenReopenedAndNtlsOffSavesNoAddress() {
        ServiceConfigActivity config = Robolectric.buildActivity(ServiceConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.et_ibc)).setText("ibc.standin.example:8441");
        ((EditText) config.findViewById(R.id.et_sso)).setText("sso.standin.example:8442");
        ((EditText) config.findViewById(R.id.et_ntls_server)).setText("ntls.standin.example");
        ((EditText) config.findViewById(R.id.et_ntls_port)).setText("8443");
        // Saving also closes the screen.
        config.findViewById(R.id.tv_save).performClick();
        assertTrue(config.isFinishing());

        ServiceConfigActivity again = Robolectric.buildActivity(ServiceConfigActivity.class).setup().get();
        assertEquals("ibc.standin.example:8441", text(again, R.id.et_ibc));
        assertEquals("sso.standin.example:8442", text(again, R.id.et_sso));
        // NTLS was left off while saving, so the typed NTLS server and port were not stored: the
        // server reads back empty and the port as 0.
        assertEquals("", text(again, R.id.et_ntls_server));
        assertEquals("0", text(again, R.id.et_ntls_port));
        assertFalse(again.findViewById(R.id.iv_check).isSelected());

        // Turns NTLS on, which shows its address fields, so the values typed next are saved on the
        // following click.
        again.findViewById(R.id.iv_check).performClick();
        ((EditText) again.findViewById(R.id.et_ntls_server)).setText("ntls.standin.example");
        ((EditText) again.findViewById(R.id.et_ntls_port)).setText("8443");
        again.findViewById(R.id.tv_save).performClick();

        ServiceConfigActivity third = Robolectric.buildActivity(ServiceConfigActivity.class).setup().get();
        assertEquals("ntls.standin.example", text(third, R.id.et_ntls_server));
        assertEquals("8443", text(third, R.id.et_ntls_port));
        assertTrue(third.findViewById(R.id.iv_check).isSelected());
        // With NTLS stored as on, the reopened screen shows its address group straight away.
        assertEquals(View.VISIBLE, third.findViewById(R.id.ll_group_ntls).getVisibility());
    }

    private static String text(Activity activity, int id) {
        // The view must exist on the screen and be an EditText, or this throws.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y = 28 is half the 56 px height given to the slider, so each touch lands on its vertical
        // middle.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 28, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
