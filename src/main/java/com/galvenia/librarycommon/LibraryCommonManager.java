/*
 * Sets up shared library state once per process: it stores the application context, creates a
 * main-thread Handler, initializes logging, and tracks foreground versus background by counting
 * started activities. appContext and mainHandler stay null until initLibrary runs, so it must be
 * called first. isBack is written only by the lifecycle callbacks.
 */
package com.galvenia.librarycommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvenia.librarycommon.logs.Applog;

public class LibraryCommonManager {
	public static Context appContext;

	public static Handler mainHandler = null;

	public static boolean isBack = false;
	/**
	 * Number of activities that have started and not yet stopped; a change from 0 to 1 marks
	 * foreground, and a change from 1 to 0 marks background.
	 */
	private static int activityCount = 0;

	/**
	 * Makes repeat initLibrary calls do nothing once the first call has finished.
	 */
	private static boolean isInit = false;

	public static long timeDiff = 0;

	/**
	 * 初始化公共库
	 *
	 * @param context
	 */
	public static void initLibrary(Context context) {
		if (!isInit) {
			//1、注册生命周期
			appContext = context.getApplicationContext();
			// Receives the application context, so the Application check should pass; if it fails,
			// the exception is thrown before isInit is set and later calls retry.
			registerActivityLift(appContext);

			//2、初始化
			//初始化主线程handler
			mainHandler = new Handler(Looper.getMainLooper());

			//初始化日志相关
			Applog.init(null);

			isInit = true;
		}
	}

	/**
	 * 注册Activity生命周期监听
	 *
	 * @param context (应用上下文)
	 */
	private static void registerActivityLift(Context context) {
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				}

				@Override
				public void onActivityStarted(Activity activity) {
					// Counting start and stop, rather than resume and pause, keeps the count above
					// zero when one activity opens another: B starts before A stops, so isBack
					// does not flip.
					activityCount++;
					if (activityCount == 1) {
						Applog.systemOut("------APP在前台了-----");
						isBack = false;
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {

				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityStopped(Activity activity) {
					activityCount--;
					if (activityCount == 0) {
						Applog.systemOut("------APP在后台了-----");
						isBack = true;
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {

				}
			});
		} else {
			throw new IllegalArgumentException("context must be application");
		}
	}
}
