/*
 * Drives plain activities through Robolectric lifecycles and checks whether starting one launches
 * GestureActivity in check mode. setUp turns the gesture lock on, installs an interceptor whose
 * answer follows the skip field, and empties the temporary exemption map. As a result, each test
 * starts with the lock enabled, nothing skipped and no exemptions. start is the shared probe: it
 * returns the gesture type an activity's start requested, or null when nothing was launched. The
 * tests cover returning from the background, the lock switched off, an interceptor that skips or
 * is absent, and exemptions of different ages.
 */
package com.galvenia.moduleapplock;

import android.app.Activity;
import android.content.Intent;

import com.galvenia.librarycommon.helper.AppLockTempExempt;
import com.galvenia.moduleapplock.gesture.GestureActivity;
import com.galvenia.moduleapplock.service.IAppLockInterceptor;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** When coming back to the foreground asks for the gesture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages = ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)
public class ModuleAppLockManagerTest {

    /**
     * Answer given by the interceptor installed in setUp, read at each check, so flipping it
     * mid-test changes the next start without reinstalling anything.
     */
    private boolean skip;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.initModule();
        ARouterTestSupport.init(RuntimeEnvironment.getApplication());
        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(true);
        ModuleAppLockManager.setAppLockInterceptor(new IAppLockInterceptor() {
            @Override
            public boolean shouldNoCheck(Activity activity) {
                return skip;
            }
        });
        // exemptMaps is static shared state that outlives a test, so it is cleared here to keep
        // one test's exemption from silencing another test's check.
        AppLockTempExempt.getInstance().exemptMaps.clear();
    }

    @After
    public void tearDown() {
        // Undoes the ARouterTestSupport.init done in setUp, so each test initialises routing
        // afresh.
        ARouterTestSupport.reset();
    }

    /** Starts the activity; the type of the gesture screen it opened, or null. */
    private static Integer start(ActivityController<Activity> controller) {
        controller.start();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what this start launched.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Any launch that does happen must be the gesture screen; a different target fails here
        // instead of yielding a type.
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        // An intent without KEY_TYPE yields -1, which fails every caller's comparison with
        // TYPE_CHECK.
        return next.getIntExtra(GestureActivity.KEY_TYPE, -1);
    }

    @Test
    public void firstActivityBackInTheForegroundAsksForTheGesture() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // The first start counts as entering the foreground, so it asks for the check.
        assertEquals(Integer.valueOf(GestureActivity.TYPE_CHECK), start(first));
        // Moving on inside the app: the next one starts before the previous one stops.
        assertNull(start(second));
        // Only once both activities are stopped is the app in the background, so starting second
        // again asks for the gesture once more.
        first.stop();
        second.stop();
        assertEquals(Integer.valueOf(GestureActivity.TYPE_CHECK), start(second));
    }

    @Test
    public void noCheckWithTheLockOffOrWhenTheInterceptorSkips() {
        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(false);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        assertNull(start(activity));
        activity.stop();

        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(true);
        // The lock is back on, but the interceptor now answers true, so the check is skipped.
        skip = true;
        assertNull(start(activity));
        activity.stop();

        // With no interceptor at all, the test expects no check either.
        ModuleAppLockManager.setAppLockInterceptor(null);
        assertNull(start(activity));
    }

    @Test
    public void exemptedActivityIsLeftAloneForTenSeconds() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        // The exemption map is keyed by the short class name of the activity.
        String name = activity.get().getComponentName().getShortClassName();

        // An exemption stamped 5000 ms ago is inside the ten-second window, so the start passes
        // without a check.
        AppLockTempExempt.getInstance().exemptMaps.put(name, System.currentTimeMillis() - 5000);
        assertNull(start(activity));
        activity.stop();

        // 12000 ms is past ten seconds, so the exemption no longer applies and the check returns.
        AppLockTempExempt.getInstance().exemptMaps.put(name, System.currentTimeMillis() - 12000);
        assertEquals(Integer.valueOf(GestureActivity.TYPE_CHECK), start(activity));
    }
}
