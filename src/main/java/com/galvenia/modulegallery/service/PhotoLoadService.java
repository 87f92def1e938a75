package com.galvenia.modulegallery.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.modulegallery.utils.GalleryUtils;

import java.util.List;

/**
 * Started service that scans photo and video folders on a background pool. It scans again after
 * MediaStore image changes.
 */
public class PhotoLoadService extends Service {
	private static final String TAG = "PhotoLoadService";
	private Handler handler;
	private PhotoObserver photoObserver;
	/**
	 * Start-only service. onStartCommand returns START_NOT_STICKY, so the system does not recreate
	 * it after killing it.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, PhotoLoadService.class);
		context.startService(intent);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Applog.print(TAG + "  onCreate");
		preLoadPhotos();
		// onCreate runs on the main thread, so the observer callbacks and the delayed reload are
		// delivered there.
		handler = new Handler();
		photoObserver = new PhotoObserver(handler);
		// With notifyForDescendants set to true, changes to single item URIs below
		// EXTERNAL_CONTENT_URI also trigger onChange.
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, photoObserver);
	}
	/**
	 * Each call queues a full scan on CachedThreadPoolUtils. Repeated calls are not merged here;
	 * only the observer path is debounced.
	 */
	public void preLoadPhotos() {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Applog.print(TAG + "  preLoadPhotos start time:"+SystemClock.currentThreadTimeMillis());
				GalleryUtils.executeGetAllPhotoVideoFolder(PhotoLoadService.this, true, null);
				Applog.print(TAG + "  preLoadPhotos end time:"+SystemClock.currentThreadTimeMillis());
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(photoObserver != null) {
			getContentResolver().unregisterContentObserver(photoObserver);
		}
	}

	/**
	 * Kept as one instance so removeCallbacks can cancel a reload that is still pending.
	 */
	private final Runnable photoLoadRunnable = new Runnable() {
		@Override
		public void run() {
			Applog.print(TAG + " photoLoadRunnable");
			preLoadPhotos();
		}
	};

	private class PhotoObserver extends ContentObserver {

		public PhotoObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			String topActivity = getTopActivity();
			Applog.print(TAG + "  " + topActivity);
			// No reload while the folder or select screen is on top. The check matches a substring
			// of the top activity's class name.
			if(topActivity != null && topActivity.contains("PhotoFolderActivity")) {
				//相册活动中不处理
			}else if(topActivity != null && topActivity.contains("PhotoSelectActivity")) {
				//图片选择页面中不处理
			}else{
				// Debounce: a burst of change notifications gives one scan 3 seconds after the
				// last one. For example, ten images saved within one second cause a single scan.
				handler.removeCallbacks(photoLoadRunnable);
				handler.postDelayed(photoLoadRunnable, 3*1000);
			}
		}
	}

	/**
	 * Returns the class name of the top activity of the most recent task. Returns null when
	 * getRunningTasks returns null.
	 */
	public String getTopActivity() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		if(runningTaskInfos != null)
			return runningTaskInfos.get(0).topActivity.getClassName();
		else
			return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
