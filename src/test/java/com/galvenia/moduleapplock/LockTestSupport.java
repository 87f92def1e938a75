package com.galvenia.moduleapplock;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.moduleapplock.service.IAppLockListener;
import com.galvenia.moduleapplock.widget.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.keyserver.KeyServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared set-up of the app-lock tests: the module initialised on this test's Application, a user
 * logged into the security engine (the gesture files are encrypted with the user's key), a
 * recording IAppLockListener, and gestures drawn on a LockPatternView by touch.
 */
public final class LockTestSupport {

    static final String DOMAIN = "standin.example";
    static final String PWD = "Secret#2024";
    private static int nextPhone = 5000;

    /** Calls made to the app-lock listener, as "name" or "name:flag". */
    public static final List<String> calls = new ArrayList<String>();

    private LockTestSupport() {
    }

    /**
     * Initialises the module as AppManager does, bound to this test's Application (the module keeps
     * its state in statics, which outlive a Robolectric test), with no interceptor and the
     * recording listener.
     */
    public static Application initModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic("isInit", false);
        setStatic("activityCount", 0);
        ModuleAppLockManager.initModele(app);
        ModuleAppLockManager.setAppLockInterceptor(null);
        calls.clear();
        ModuleAppLockManager.setAppLockListener(new RecordingListener());
        return app;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = ModuleAppLockManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the key server stand-in, enrols a new user and logs the engine in as that user. */
    public static String loginNewUser() throws Exception {
        KeyServer server = KeyServer.running() != null ? KeyServer.running() : KeyServer.start(DOMAIN);
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        String phone = "1390077" + (nextPhone++);
        engine.getVerifyCode(phone, PWD);
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        assertTrue(login(phone));
        return phone;
    }

    public static boolean login(String phone) {
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, DOMAIN);
        return EngineUtils.getInstance().loginEngine();
    }

    public static void stopServer() {
        KeyServer.stop();
    }

    /**
     * Draws through the given cells (row * 3 + column) with one finger: down on the first, moves
     * over the others, up on the last.
     */
    public static void draw(LockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, t, action, cells[i]);
        }
        touch(view, t, MotionEvent.ACTION_UP, cells[cells.length - 1]);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(LockPatternView view, long downTime, int action, int cell) {
        float cellW = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellH = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = view.getPaddingLeft() + (cell % 3) * cellW + cellW / 2;
        float y = view.getPaddingTop() + (cell / 3) * cellH + cellH / 2;
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static class RecordingListener implements IAppLockListener {
        @Override
        public void onSetPasswordSuccess(Activity activity) {
            calls.add("setSuccess");
        }

        @Override
        public void onSetPasswordFail(Activity activity) {
            calls.add("setFail");
        }

        @Override
        public void onCheckPasswordSuccess(Activity activity, boolean isMainView) {
            calls.add("checkSuccess:" + isMainView);
        }

        @Override
        public void onCheckPasswordErrorMax(Activity activity) {
            calls.add("errorMax");
        }

        @Override
        public void onCheckErrorPasswordSuccess(Activity activity, boolean isMainView) {
            calls.add("errorLogin:" + isMainView);
        }

        @Override
        public void onForgotPassword(Activity activity) {
            calls.add("forgot");
        }

        @Override
        public void oncheckDestroyPassowrdSuccess(Activity activity) {
            calls.add("destroy");
        }
    }
}
