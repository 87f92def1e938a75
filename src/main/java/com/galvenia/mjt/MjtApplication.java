/*
 * Application entry point that sets up crash reporting with hot-fix patching, the sandbox function
 * service, the X5 web core, Smack and block detection, and keeps a list of live activities.
 * Lifecycle callbacks fill and empty that list, and the crash handler reads it. On a crash, the
 * handler schedules a restart through AlarmManager, shows a toast, waits briefly and then finishes
 * every listed activity. Every access to the list is synchronized on the list itself.
 */
package com.galvenia.mjt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.github.moduth.blockcanary.BlockCanary;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.librarysbox.SBoxFunctionServiceImp;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.init.AppBlockCanaryContext;
import com.galvenia.mjt.view.others.SplashActivity;
import com.galvenia.moduleuser.ModuleUserManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.android.AndroidSmackInitializer;

public class MjtApplication extends MultiDexApplication {
    /**
     * Set at the start of onCreate, so it is null until the application has been created.
     */
    public static MjtApplication app;
    /**
     * Added to when an activity is created and removed from when it is destroyed; it is only
     * touched inside synchronized(activities).
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    private static final String TAG = "MjtApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext rather than onCreate, so Tinker patch support is in place
        // before onCreate runs.
        Beta.installTinker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppManager.init(this);
        // Registered before any other component can reach
        // FunctionServiceManager.sBoxFunctionService. InitService calls through it, and Android
        // runs Application.onCreate before any service's onCreate.
        FunctionServiceManager.resgistersBoxFunctionService(new SBoxFunctionServiceImp(this));
        // Registered early so that activities created from here on are tracked for clearActivitys.
        monitorActivity();
        initBugly();
        initTBS(this);
        //初始化smack
        AndroidSmackInitializer.initialize(this);
        //初始化卡顿检测
        initBlockCanary();
        // The "100" matches the channel passed to setAppChannel, and the debug text is a fixed
        // part of the string, not read from BuildConfig.
        Applog.systemOut("------MjtApplication---onCreate--- 100--BuildConfig.DEBUG--false--SDK_INT--" + Build.VERSION.SDK_INT + " [" + DeviceInfoUtil.getDeviceBrand() + " " + DeviceInfoUtil.getModel() + "] " + DeviceInfoUtil.getOsVersion() + " " + DeviceInfoUtil.getVersionName(this));
        Applog.info("------MjtApplication---onCreate--- 100--BuildConfig.DEBUG--false--SDK_INT--" + Build.VERSION.SDK_INT + " [" + DeviceInfoUtil.getDeviceBrand() + " " + DeviceInfoUtil.getModel() + "] " + DeviceInfoUtil.getOsVersion() + " " + DeviceInfoUtil.getVersionName(this));
    }

    private void monitorActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Applog.systemOut("------onActivityCreated---- " + activity);
                Applog.info("------onActivityCreated---- " + activity);
                // Synchronized because clearActivitys iterates the same list, and an add during
                // that loop would throw ConcurrentModificationException.
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Applog.systemOut("------onActivityStarted---- " + activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Applog.systemOut("------onActivityResumed---- " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Applog.systemOut("------onActivityPaused---- " + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Applog.systemOut("------onActivityStopped---- " + activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Applog.systemOut("------onActivityDestroyed---- " + activity);
                Applog.info("------onActivityDestroyed---- " + activity);
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    private void initBugly() {
        // StrictMode is set first: thread checks are all permitted, while VM checks are all
        // detected and only logged.
        setStrictMode();
        // 设置是否开启热更新能力
        Beta.enableHotfix = true;
        // 设置是否自动下载补丁
        Beta.canAutoDownloadPatch = true;
        // 设置是否提示用户重启
        Beta.canNotifyUserRestart = true;
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true;
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
        // Tags crash reports with channel "100".
        userStrategy.setAppChannel("100");
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                String str = "----发生异常---crashType:" + crashType + " errorType:" + errorType + " errorMessage:" + errorMessage + " errorStack:" + errorStack;
                Applog.systemOut(str);
                Applog.info(str);
                // The restart alarm is set first, one second out, so the app relaunches even
                // though its activities are finished just after.
                restartApp();
                // A Toast needs a Looper, so this thread prepares its own and loops to show the
                // message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            Toast toast = Toast.makeText(MjtApplication.this.getApplicationContext(), R.string.toast_app_error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Looper.loop();
                        } catch (Exception e) {

                        }
                    }
                }).start();
                try {
                    // The 800 ms pause gives the toast time to appear before all activities are
                    // finished.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clearActivitys();
                Map<String, String> map = new HashMap<>();
                if (ModuleUserManager.loginUser != null){
                    map.put("phone", ModuleUserManager.loginUser.getTelephone());
                }
                return map;
            }
        });
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true, userStrategy);
    }


    private void initBlockCanary() {
        // Creates the block monitor with the app's own configuration and starts it immediately.
        BlockCanary.install(this, new AppBlockCanaryContext()).start();
    }

    /**
     * Starts X5 core initialization. The callback only logs its results, and onViewInitFinished
     * receives whether the core loaded.
     */
    public static void initTBS(Context context) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Applog.systemOut(TAG + " onViewInitFinished is " + arg0);
                Applog.info(TAG + " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Applog.systemOut(TAG + " onCoreInitFinished");
                Applog.info(TAG + " onCoreInitFinished");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(context, cb);
    }


    private void restartApp(){
        Applog.systemOut("--------restartApp-----");
        try {
            // Builds a launcher intent for SplashActivity. FLAG_ACTIVITY_NEW_TASK is needed
            // because the activity is started from outside any activity.
            Intent intent =new Intent(MjtApplication.this, SplashActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);//设置为启动分类
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);//设置为主Activity
            // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 0 and
            // replaces its extras.
            PendingIntent restartIntent = PendingIntent.getActivity(MjtApplication.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC takes absolute wall-clock time, so the alarm is set 1000 ms after the current
            // time.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, restartIntent);
        } catch (Exception e) {
            // A failure to schedule is only logged, so crash handling carries on without a
            // restart.
            LogFinalUtils.logForException(e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void clearActivitys(){
        synchronized (activities) {
            for(Activity activity : activities){
                // Activities already destroyed are skipped. finish() on the rest later triggers
                // onActivityDestroyed, which removes them from the list.
                if(activity != null && !activity.isDestroyed()){
                    Applog.systemOut("----clearActivitys--- " + activity);
                    activity.finish();
                }
            }
        }

    }

    @TargetApi(9)
    protected void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
