/*
 * Exercises the app-lock settings screen through its rows: tapping a row must start
 * GestureActivity in the matching mode, and on resume the screen refreshes its checkbox and which
 * rows are shown. ChannelUtil.allowErrorLogin is a static flag that the tests overwrite, so setUp
 * saves it and tearDown puts it back. setUp also clears any stored pattern so the lock starts
 * unset. The click helper ties each row id to the gesture type that row launches.
 */
package com.galvenia.moduleapplock.applock;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.moduleapplock.LockTestSupport;
import com.galvenia.moduleapplock.R;
import com.galvenia.moduleapplock.gesture.GestureActivity;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;
import com.galvenia.moduleapplock.widget.LockPatternUtils;
import com.galvenia.moduleapplock.widget.LockPatternView;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-lock settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class AppLockActivityTest {

    /**
     * Value of the static flag taken before a test changes it, restored in tearDown.
     */
    private boolean allowErrorLogin;

    @Before
    public void setUp() throws Exception {
        allowErrorLogin = ChannelUtil.allowErrorLogin;
        LockTestSupport.initModule();
        ARouterTestSupport.init(RuntimeEnvironment.getApplication());
        // No stored pattern, so the lock-off state the first test asserts is the starting point.
        LockPatternUtils.clearLockPattern();
    }

    @After
    public void tearDown() {
        ARouterTestSupport.reset();
        ChannelUtil.allowErrorLogin = allowErrorLogin;
        LockTestSupport.stopServer();
    }

    /** Clicks the row; the type of the gesture screen it opens. */
    private static int click(AppLockActivity activity, int rowId) {
        // A row that starts nothing leaves next null, and the test then fails on getComponent.
        activity.findViewById(rowId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra(GestureActivity.KEY_TYPE, -1);
    }

    @Test
    public void switchingTheLockOnSetsAGesture() throws Exception {
        LockTestSupport.loginNewUser();
        // With error login off, the set flow asks for one gesture drawn twice, so two draws below
        // are enough to finish it.
        ChannelUtil.allowErrorLogin = false;
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity activity = controller.get();
        CheckBox lock = (CheckBox) activity.findViewById(R.id.cb_gesture_lock);
        // No gesture yet: the box is unchecked and the change-gesture row is hidden.
        assertFalse(lock.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_change_gesture).getVisibility());

        activity.findViewById(R.id.ll_gesture_lock).performClick();
        Intent toGesture = shadowOf(activity).getNextStartedActivity();
        // The settings screen only queued an intent; building GestureActivity from that intent
        // runs the flow the row asked for.
        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, toGesture).setup().get();
        LockPatternView view = (LockPatternView) gesture.findViewById(R.id.lockview);
        // The same five-cell pattern drawn twice confirms it, which finishes the gesture screen.
        LockTestSupport.draw(view, 0, 1, 2, 5, 8);
        LockTestSupport.draw(view, 0, 1, 2, 5, 8);
        assertTrue(gesture.isFinishing());

        // Pausing and resuming makes the settings screen read the lock state again; that is when
        // the checkbox and change row update.
        controller.pause().resume();
        assertTrue(lock.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_change_gesture).getVisibility());
    }

    @Test
    public void withTheLockOnEachRowOpensItsGestureFlow() {
        // Lock enabled straight in storage so no gesture has to be drawn; allowErrorLogin on makes
        // the two extra rows usable.
        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(true);
        ChannelUtil.allowErrorLogin = true;
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity activity = controller.get();

        // With the lock already on, the lock row opens the close-check flow instead of setting a
        // gesture.
        assertEquals(GestureActivity.TYPE_CLOSE_CHECK, click(activity, R.id.ll_gesture_lock));
        assertEquals(GestureActivity.TYPE_RESET, click(activity, R.id.ll_change_gesture));
        assertEquals(GestureActivity.TYPE_RESET_ERROR, click(activity, R.id.ll_change_error_gesture));
        assertEquals(GestureActivity.TYPE_RESET_DESTROY, click(activity, R.id.ll_change_destroy_gesture));

        // The extra rows follow allowErrorLogin, read again on resume; with the flag off, both
        // rows hide.
        ChannelUtil.allowErrorLogin = false;
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_change_error_gesture).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_change_destroy_gesture).getVisibility());
    }
}
