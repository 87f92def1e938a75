// Stand-in for the TBS SDK's QbSdk (com.tencent.smtt.sdk): the X5 core it sets up is a native
// renderer that can't load on this host, so set-up reports at once that the system core is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core is false: the X5 core is not loaded. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
