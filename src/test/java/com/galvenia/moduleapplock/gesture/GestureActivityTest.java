/*
 * Drives GestureActivity in each mode by building it with a KEY_TYPE extra and drawing patterns on
 * its LockPatternView. It then checks toasts, finishing, the stored gestures and the callback
 * names collected in LockTestSupport.calls. setUp saves the static allowErrorLogin flag, calls
 * loginNewUser, clears the pattern and zeroes the error count; tearDown restores the flag. setZ is
 * the shared starting point for the checking tests: it stores Z through the real set flow, then
 * empties calls so later assertions see only their own callbacks.
 */
package com.galvenia.moduleapplock.gesture;

import android.content.Intent;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.moduleapplock.LockTestSupport;
import com.galvenia.moduleapplock.R;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;
import com.galvenia.moduleapplock.widget.LockPatternUtils;
import com.galvenia.moduleapplock.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.galvenia.moduleapplock.LockTestSupport.calls;
import static com.galvenia.moduleapplock.LockTestSupport.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gesture screen: setting a gesture, checking it, turning the lock off. */
@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

    /**
     * Cells use row * 3 + column on the 3x3 grid. Z runs along the top row, down the diagonal
     * through 4 and along the bottom row. L runs down the left column and along the bottom. U adds
     * the right column going up. N goes up the left column, down the diagonal 0-4-8 and up the
     * right column.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};
    private static final int[] L = {0, 3, 6, 7, 8};
    private static final int[] U = {0, 3, 6, 7, 8, 5, 2};
    private static final int[] N = {6, 3, 0, 4, 8, 5, 2};

    /**
     * Value of the static flag taken before a test changes it, restored in tearDown.
     */
    private boolean allowErrorLogin;

    @Before
    public void setUp() throws Exception {
        allowErrorLogin = ChannelUtil.allowErrorLogin;
        LockTestSupport.initModule();
        LockTestSupport.loginNewUser();
        LockPatternUtils.clearLockPattern();
        // The error count is kept in storage across tests, so it is zeroed here; a test's first
        // wrong draw then reports 4 tries left.
        AppLockAppSpUtil.getInstanse().setGestureErrorCount(0);
    }

    @After
    public void tearDown() {
        ChannelUtil.allowErrorLogin = allowErrorLogin;
        LockTestSupport.stopServer();
    }

    private static GestureActivity open(int type) {
        Intent intent = new Intent().putExtra(GestureActivity.KEY_TYPE, type);
        // setup runs create through resume, so the lock view is laid out and ready to draw on.
        return Robolectric.buildActivity(GestureActivity.class, intent).setup().get();
    }

    private static LockPatternView lockview(GestureActivity activity) {
        return (LockPatternView) activity.findViewById(R.id.lockview);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A pattern as stored: its cells' digits (row * 3 + column) in drawing order. */
    private static String digits(int[] cells) {
        // Example: L {0, 3, 6, 7, 8} becomes "03678".
        StringBuilder sb = new StringBuilder();
        for (int c : cells) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** Sets Z as the gesture, error login off: one pattern, drawn twice. */
    private static void setZ() {
        // With error login off, the set flow needs only the main gesture, drawn twice, and no
        // extra gestures.
        ChannelUtil.allowErrorLogin = false;
        GestureActivity set = open(GestureActivity.TYPE_SET);
        draw(lockview(set), Z);
        draw(lockview(set), Z);
        assertTrue(set.isFinishing());
        // The set flow recorded setSuccess; clearing calls keeps it out of the assertions that
        // follow.
        calls.clear();
    }

    @Test
    public void gestureDrawnTwiceIsSavedAndTurnsTheLockOn() {
        ChannelUtil.allowErrorLogin = false;
        GestureActivity activity = open(GestureActivity.TYPE_SET);
        LockPatternView view = lockview(activity);

        // Three cells is below the minimum, so the screen shows the too-short toast and waits for
        // a new first drawing.
        draw(view, 0, 1, 2);
        assertEquals(text(R.string.toast_gesture_password_short),
                ShadowToast.getTextOfLatestToast());
        // Z then L: a confirmation that differs from the first drawing fails, and the screen stays
        // open for another try.
        draw(view, Z);
        draw(view, L);
        assertEquals(text(R.string.toast_set_gesture_password_fail),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A matching pair finishes the screen, enables the lock and stores the digits "0124678".
        draw(view, Z);
        draw(view, Z);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("setSuccess"), calls);
        assertTrue(AppLockAppSpUtil.getInstanse().getApplockGestureenable());
        assertEquals(digits(Z), AppLockAppSpUtil.getInstanse().getApplockGesture());
    }

    @Test
    public void rightGestureOpensWrongOneCountsDown() {
        setZ();
        GestureActivity activity = open(GestureActivity.TYPE_CHECK);

        draw(lockview(activity), L);
        // One wrong draw raises the stored count to 1, and the toast reports 5 - 1 = 4 tries left.
        assertEquals("Wrong gesture, 4 tries left", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppLockAppSpUtil.getInstanse().getGestureErrorCount());
        assertFalse(activity.isFinishing());

        draw(lockview(activity), Z);
        assertTrue(activity.isFinishing());
        // The correct gesture finishes the screen, records checkSuccess with false, and resets the
        // count to 0.
        assertEquals(Arrays.asList("checkSuccess:false"), calls);
        assertEquals(0, AppLockAppSpUtil.getInstanse().getGestureErrorCount());
    }

    @Test
    public void fifthWrongGestureReachesTheLimit() {
        setZ();
        GestureActivity activity = open(GestureActivity.TYPE_MAIN_CHECK);
        // Four wrong draws stay under the limit and produce no callback; the fifth reaches it and
        // records errorMax.
        for (int i = 0; i < 4; i++) {
            draw(lockview(activity), L);
        }
        assertTrue(calls.isEmpty());
        draw(lockview(activity), L);
        assertEquals(Arrays.asList("errorMax"), calls);
    }

    @Test
    public void errorLoginChainsDuressAndDestroyGesturesThatMustDiffer() {
        // With error login on, the set flow chains three gestures, each drawn twice: main, then
        // error, then destroy.
        ChannelUtil.allowErrorLogin = true;
        GestureActivity activity = open(GestureActivity.TYPE_SET);
        LockPatternView view = lockview(activity);
        draw(view, Z);
        draw(view, Z);
        // After the first pair the lock is still off; it is enabled only once the whole chain is
        // done.
        assertFalse(AppLockAppSpUtil.getInstanse().getApplockGestureenable());

        // Reusing Z as the next gesture is refused with the same-gesture toast, and the flow stays
        // at that step.
        draw(view, Z);
        draw(view, Z);
        assertEquals(text(R.string.toast_gesture_same), ShadowToast.getTextOfLatestToast());

        // L and then U, each drawn twice, complete the chain.
        draw(view, L);
        draw(view, L);
        draw(view, U);
        draw(view, U);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("setSuccess"), calls);
        assertTrue(AppLockAppSpUtil.getInstanse().getApplockGestureenable());
        assertEquals(digits(L), AppLockAppSpUtil.getInstanse().getErrorApplockGesture());
        assertEquals(digits(U), AppLockAppSpUtil.getInstanse().getDestroyApplockGesture());

        // Main check: the duress gesture opens the error account, the destroy gesture asks first.
        calls.clear();
        GestureActivity check = open(GestureActivity.TYPE_MAIN_CHECK);
        // The error gesture passes the main check and records errorLogin:true.
        draw(lockview(check), L);
        assertEquals(Arrays.asList("errorLogin:true"), calls);
        check = open(GestureActivity.TYPE_MAIN_CHECK);
        // The destroy gesture first shows a confirmation dialog, and the screen stays open until
        // the dialog's right button is clicked. That click records destroy after the earlier
        // errorLogin:true and finishes the screen.
        draw(lockview(check), U);
        assertFalse(check.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(com.galvenia.librarycommonui.R.id.tv_dialog_right_button).performClick();
        assertEquals(Arrays.asList("errorLogin:true", "destroy"), calls);
        assertTrue(check.isFinishing());
    }

    @Test
    public void closeCheckWithTheGestureTurnsTheLockOff() {
        setZ();
        GestureActivity activity = open(GestureActivity.TYPE_CLOSE_CHECK);
        // The correct gesture in close-check mode turns the lock off and empties the stored
        // gesture.
        draw(lockview(activity), Z);
        assertTrue(activity.isFinishing());
        assertFalse(AppLockAppSpUtil.getInstanse().getApplockGestureenable());
        assertEquals("", AppLockAppSpUtil.getInstanse().getApplockGesture());
    }

    @Test
    public void reusedScreenWithoutExtrasKeepsItsFlow() {
        setZ();
        ActivityController<GestureActivity> controller =
                Robolectric.buildActivity(GestureActivity.class,
                        new Intent().putExtra(GestureActivity.KEY_TYPE, GestureActivity.TYPE_CHECK)).setup();
        // A new intent with no extras must not reset the mode, so drawing Z afterwards still runs
        // the check flow.
        controller.newIntent(new Intent());
        draw(lockview(controller.get()), Z);
        assertEquals(Arrays.asList("checkSuccess:false"), calls);
    }

    @Test
    public void changingTheGestureChecksTheOldOneFirst() {
        setZ();
        GestureActivity activity = open(GestureActivity.TYPE_RESET);
        LockPatternView view = lockview(activity);
        // Reset verifies the old gesture first, and a wrong one raises the error count just as in
        // check mode.
        draw(view, L);
        assertEquals(1, AppLockAppSpUtil.getInstanse().getGestureErrorCount());
        // Z passes the old-gesture check; N drawn twice then becomes the stored gesture.
        draw(view, Z);
        draw(view, N);
        draw(view, N);
        assertTrue(activity.isFinishing());
        assertEquals(digits(N), AppLockAppSpUtil.getInstanse().getApplockGesture());
    }
}
