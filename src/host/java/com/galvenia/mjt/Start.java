package com.galvenia.mjt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.constant.NetworkConstants;
import com.galvenia.mjt.view.others.GuideActivity;
import com.galvenia.moduleim.ProsodyServer;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendStandIn;
import standin.backend.XmppPusher;
import standin.keyserver.KeyServer;

/**
 * The README's start ({@code mvn -B -q test -Pstart}): the program under Robolectric, its host
 * here. First the servers the app needs run on loopback: the backend stand-in (which also answers
 * as the user centre), the key server stand-in and Debian's prosody. Then, as on a phone, the
 * Application comes from the manifest (MjtApplication, created by Robolectric), the manifest's
 * launcher is opened, and each screen that opens from it is printed as a user sees it: the screen,
 * its visible texts, inputs and buttons, and any dialog on it. The guide of a first start waits for
 * the user's swipe past its last page; the start gives that swipe and follows on to the login
 * screen, where the app waits for the user. It drives no job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", // a phone's screen, where the login screen fits
        shadows = {ShadowARouterClassUtils.class, ShadowUMConfigure.class, ShadowPushAgent.class},
        instrumentedPackages = {ShadowARouterClassUtils.INSTRUMENTED_PACKAGE, ShadowUMConfigure.INSTRUMENTED_PACKAGE})
public class Start {

    private static final String PUSH_PASSWORD = "push-xmpp";
    private static BackendStandIn backend;

    @BeforeClass
    public static void servers() throws Exception {
        ProsodyServer.ensureRunning();
        // where the channel sends a fresh install: the backend, the user centre at the code's port,
        // the key server; all for the XMPP server's domain, which the user centre hands out
        int userCentrePort = port(NetworkConstants.USER_CENTRE_PORT);
        backend = BackendStandIn.start(port(ChannelUtil.defaultMjtUrl)).alsoOn(userCentrePort);
        backend.state().addDomain(ProsodyServer.DOMAIN, "1");
        backend.state().setXmppPort(ProsodyServer.PORT);
        KeyServer keyServer = KeyServer.start(ProsodyServer.DOMAIN, port(ChannelUtil.defaultIbcUrl));
        // the backend's pushes go out over XMPP from its service account, as in the messaging tests
        ProsodyServer.createAccount(XmppPusher.SERVICE_ACCOUNT, PUSH_PASSWORD);
        backend.connectPusher(ProsodyServer.HOST, ProsodyServer.PORT, ProsodyServer.DOMAIN, PUSH_PASSWORD,
                ProsodyServer.trustManager());
        System.out.println("backend stand-in:    https://" + backend.host() + ":" + backend.port()
                + " (ChannelUtil.defaultMjtUrl), also the user centre at https://" + ChannelUtil.USER_CENTRE
                + ":" + userCentrePort + " and :" + backend.port());
        System.out.println("key server stand-in: https://" + keyServer.host() + ":" + keyServer.port()
                + " (ChannelUtil.defaultIbcUrl)");
        System.out.println("XMPP server:         " + ProsodyServer.HOST + ":" + ProsodyServer.PORT
                + " (prosody, domain " + ProsodyServer.DOMAIN + ")");
    }

    @AfterClass
    public static void stopServers() {
        if (backend != null) {
            backend.stop();
        }
        KeyServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getPackageName() + ", Application " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher", intent);
        ActivityController<? extends Activity> screen = null;
        while (intent != null) {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            if (screen != null) {
                screen.pause();
            }
            next.setup();
            if (screen != null) {
                screen.stop();
                if (screen.get().isFinishing()) {
                    screen.destroy();
                }
            }
            screen = next;
            idle();
            print(screen.get());
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && screen.get() instanceof GuideActivity) {
                ViewPager pages = screen.get().findViewById(R.id.viewpager_launcher);
                for (int i = 0; intent == null && i <= pages.getAdapter().getCount(); i++) {
                    System.out.println("   (a swipe to the left)");
                    swipeLeft(pages);
                    intent = shadowOf(app).getNextStartedActivity();
                    if (intent == null) {
                        print(screen.get());
                    }
                }
            }
        }
        System.out.println("the start ends here: the app waits for the user on " + screen.get().getClass().getSimpleName());
    }

    /** The port of "host:port" or ":port". */
    private static int port(String address) {
        return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The screen as a user sees it: its texts, inputs and buttons, and the dialogs over it. */
    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (closes at once)" : ""));
        if (activity.isFinishing()) {
            return;
        }
        print(activity.getWindow().getDecorView(), "   ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)) {
                System.out.println("   dialog:");
                print(dialog.getWindow().getDecorView(), "     ");
            }
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof EditText) {
            EditText input = (EditText) view;
            System.out.println(indent + "input: " + (input.length() > 0 ? input.getText() : "(" + input.getHint() + ")"));
        } else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            String kind = view instanceof Button || view.isClickable() ? "button: " : "text: ";
            System.out.println(indent + kind + ((TextView) view).getText());
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            System.out.println(indent + "page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** A finger drawn from right to left across the view. */
    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() * 0.95f, view.getWidth() * 0.6f, view.getWidth() * 0.3f, view.getWidth() * 0.05f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10L * i, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }
}
