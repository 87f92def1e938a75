/*
 * Sets up the statistics library once per process and holds the shared state the tracking aspects
 * read. initModule builds one instance of each empty method class, stores the context, turns off
 * library debug output, applies periodic sending and crash reporting, and registers activity
 * lifecycle tracking. The aspects later pass the stored context to StatService.trackCustomEvent,
 * so initModule must run before any tracked method.
 */
package com.galvenia.mjt.mta;

import android.app.Application;
import android.content.Context;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.mjt.mta.method.ContactEmptyMethodImpl;
import com.galvenia.mjt.mta.method.MihuaEmptyMethodImpl;
import com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl;
import com.galvenia.mjt.mta.method.MineEmptyMethodImpl;
import com.galvenia.mjt.mta.method.WorkbenchEmptyMethodImpl;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

/**
 * @Description Mta统计
 */

public class ModuleMtaManager {
    private static final String TAG = ModuleMtaManager.class.getSimpleName();
    /**
     * Set only by initModule and read by the aspects each time they report an event.
     */
    public static Context context;
    public static ContactEmptyMethodImpl contactEmptyMethodImpl;
    public static MiliaoEmptyMethodImpl msgMethodImpl;
    public static MihuaEmptyMethodImpl sipEmptyMethodImpl;
    public static WorkbenchEmptyMethodImpl workbenchEmptyMethodImpl;
    public static MineEmptyMethodImpl mineEmptyMethodImpl;

    /**
     * Guards initModule, so later calls change nothing, even when they pass a different context.
     */
    public static boolean isInit;

    public static void initModule(Context context) {
        if (!isInit) {
            msgMethodImpl = new MiliaoEmptyMethodImpl();
            contactEmptyMethodImpl = new ContactEmptyMethodImpl();
            sipEmptyMethodImpl = new MihuaEmptyMethodImpl();
            workbenchEmptyMethodImpl = new WorkbenchEmptyMethodImpl();
            mineEmptyMethodImpl = new MineEmptyMethodImpl();
            ModuleMtaManager.context = context;
            StatConfig.setDebugEnable(false);
            setupOtherConfig(context);
            // The cast requires the context passed in to be the Application object itself; an
            // Activity or other context throws ClassCastException here.
            StatService.registerActivityLifecycleCallbacks((Application) context);
            // Set last, so a call that throws earlier leaves the flag false and the next call runs
            // the whole setup again.
            isInit = true;
        }
    }

    /**
     * * 通用配置项  使用 StatConfig.XXXXX 接口或者常量进行统计配置
     * *
     *
     * @param context context
     */
    private static void setupOtherConfig(Context context) {
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
        StatConfig.setSendPeriodMinutes(1);

        StatCrashReporter.getStatCrashReporter(context).setJavaCrashHandlerStatus(true);
        //true:设置NDK异常上报功能
        StatCrashReporter.getStatCrashReporter(context).setJniNativeCrashStatus(true);
        StatCrashReporter.getStatCrashReporter(context).addCrashCallback(new StatCrashCallback() {
            @Override
            public void onJniNativeCrash(String s) {
                Applog.print(TAG + "  onJniNativeCrash:" + s);
            }

            @Override
            public void onJavaCrash(Thread thread, Throwable throwable) {
                Applog.print(TAG + "   onJavaCrash thread: " + thread + ",Throwable:" + throwable.toString());
            }
        });

    }
}
