/*
 * Drives the keep-alive screens under Robolectric and checks what they start: the intent behind
 * the battery row, the routed hint and the FloatActivity built from it, and the HTML the web guide
 * loads. Where the phone's system matters, ShadowBuild sets the manufacturer before the activity
 * is built, so the screen sees that value from its first lifecycle call.
 */
package com.galvenia.moduleuserui.keeplivesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.keeplivesettings.webguide.WebGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

/** The keep-alive settings: the system pages it opens, the hint over them and the web guide. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Resets the shared test world before each test; the routed-screen record that lastScreen
        // reads lives there.
        UserTestWorld.setUp();
    }

    @Test
    public void batteryRowAsksToLeaveTheAppOutOfOptimization() {
        // setup() runs create, start and resume, so the views exist and their click listeners are
        // attached before the click.
        KeepLiveSettingsActivity settings = Robolectric.buildActivity(KeepLiveSettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_battery).performClick();

        // getNextStartedActivity removes and returns the next intent in the started queue, so the
        // battery click must be the first start this activity made.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, next.getAction());
        // The data URI names this app's own package: "package:" followed by getPackageName().
        assertEquals("package:" + settings.getPackageName(), next.getDataString());
    }

    @Test
    public void vendorAutoStartPageGetsTheHintOverIt() {
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Adding the component to the shadow package manager lets an intent for it resolve to an
        // activity; the manufacturer set just above is what selects this page.
        shadowOf(LibraryCommonManager.appContext.getPackageManager()).addActivityIfNotPresent(miui);
        KeepLiveSettingsActivity settings = Robolectric.buildActivity(KeepLiveSettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_run_backgroud).performClick();

        // The click starts the registered vendor component directly, not a generic settings
        // action.
        assertEquals(miui, shadowOf(settings).getNextStartedActivity().getComponent());
        // Advancing the main looper by 200 ms runs anything posted with a delay up to then, so a
        // delayed hint route has been recorded before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // lastScreen returns the extras of the last "/user/keeplive/float" route, or null if none
        // was opened.
        Bundle hint = UserTestWorld.lastScreen("/user/keeplive/float");
        assertEquals(FloatActivity.TYPE_AUTOSTART, hint.getInt(FloatActivity.KEY_TYPE));

        // Builds FloatActivity from the same extras, standing in for the route delivering them.
        FloatActivity floatHint = Robolectric.buildActivity(FloatActivity.class,
                new Intent(settings, FloatActivity.class).putExtras(hint)).setup().get();
        String tips = ((android.widget.TextView) floatHint.findViewById(R.id.tv_tips)).getText().toString();
        // The tip must end with the channel app name inside corner brackets, for example "…「<app
        // name>」"; passing tips as the message shows the whole text on failure.
        assertTrue(tips, tips.endsWith("「" + floatHint.getString(R.string.channel_app_name) + "」"));
        // A tap anywhere on the root view closes the hint.
        floatHint.findViewById(R.id.root).performClick();
        assertTrue(floatHint.isFinishing());
    }

    @Test
    public void webGuideShowsTheStepsOfThisPhonesSystem() {
        ShadowBuild.setManufacturer("vivo");
        WebGuideActivity guide = Robolectric.buildActivity(WebGuideActivity.class).setup().get();
        // Reads the HTML last passed to loadDataWithBaseURL on the guide's WebView.
        String html = shadowOf((WebView) guide.findViewById(R.id.wv_guide)).getLastLoadDataWithBaseURL().data;
        String appName = guide.getString(R.string.channel_app_name);
        // Only the first line of the formatted resource, with the app name filled in, has to
        // appear in the page.
        assertTrue(html, html.contains(guide.getString(R.string.web_guide_vivo, appName).split("\n")[0]));
    }
}
