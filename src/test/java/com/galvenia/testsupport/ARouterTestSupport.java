package com.galvenia.testsupport;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Starts ARouter the way the app does in debug builds (AppManager.initARouter: openDebug, then
 * init), so the route tables are read through {@link ShadowARouterClassUtils}. ARouter keeps its
 * state in statics, which outlive a test in Robolectric's sandbox; {@link #reset()} after each
 * test lets the next one start it again on its own Application.
 */
public final class ARouterTestSupport {

    private ARouterTestSupport() {
    }

    public static void init(Application application) {
        ARouter.openDebug();
        ARouter.init(application);
    }

    public static void reset() {
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }
}
