/*
 * Non-cancelable progress dialog that runs an APK download. Attaching to the window registers it
 * on the event bus and starts DownLoadApkService with the URL; detaching unregisters it and stops
 * that service. The service reports back with DownLoadApkEvent, which handleDownLoadApk dispatches
 * on the main thread to progress, install or error handling. A finished file is handed to the
 * system installer, while either error resets the stored version-check date to 0 before closing.
 * Build wires the views and URL, and its cancel button posts DownApkCancelEvent so the service
 * aborts the request.
 */
package com.galvenia.moduleuserui.versioncheck;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.DownApkCancelEvent;
import com.galvenia.libraryeventbus.event.DownLoadApkEvent;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;
import com.galvenia.moduleuserui.R;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownLoadApkDialog extends Dialog {

    private static String TAG = "DownLoadApkDialog";

    private Context context;
    private ImageView iv_fg;
    /**
     * Full pixel width of the progress bar image, scaled by AutoUtils from the dimen resource; a
     * progress of 1.0 fills it.
     */
    private int max;
    private TextView tv_progress;
    /**
     * Throttles redraws so that only every 20th progress event reaches the views.
     */
    private int count = 0;
    /**
     * Kept so that onDetachedFromWindow stops the same service that onAttachedToWindow started.
     */
    private Intent intent;
    private String url;

    public void setIv_fg(ImageView iv_fg) {
        this.iv_fg = iv_fg;
    }

    public void setTv_progress(TextView tv_progress) {
        this.tv_progress = tv_progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownLoadApkDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        max = AutoUtils.getPercentWidthSizeBigger((int) context.getResources().getDimension(R.dimen.version_download_progress_width));
    }

    public DownLoadApkDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        max = AutoUtils.getPercentWidthSizeBigger((int) context.getResources().getDimension(R.dimen.version_download_progress_width));
    }

    /**
     * progress is a fraction of the whole, since it scales max and is multiplied by 100 for the
     * label. Example: with max 600, calls 1 to 19 change nothing; call 20 at 0.35 sets width 210
     * and text "35%", then count returns to 0. The cast requires iv_fg to sit in an
     * AutoRelativeLayout.
     */
    public void inProgress(float progress) {
        count++;
        if (count != 20) {
            return;
        }
        AutoRelativeLayout.LayoutParams layoutParams = (AutoRelativeLayout.LayoutParams) iv_fg.getLayoutParams();
        layoutParams.width = (int) (max * progress);
        iv_fg.setLayoutParams(layoutParams);
        tv_progress.setText((int) (progress * 100) + "%");
        count = 0;
    }

    public void onResponse(File file) {
        Applog.systemOut(TAG + " onResponse: start file:" + file.getAbsolutePath());
        Applog.info(TAG + " onResponse: start file:" + file.getAbsolutePath());
        ToastUtils.showShortToast(R.string.toast_load_done);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dismiss();
        Applog.systemOut(TAG + " onResponse: end");
        Applog.info(TAG + " onResponse: end");
    }

    public void onError() {
        ToastUtils.showShortToast(R.string.load_fail);
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(0);
        dismiss();
    }
    public void onApkError(){
        ToastUtils.showLongToast(R.string.toast_apk_error);
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(0);
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtil.register(this);
        intent = new Intent(context, DownLoadApkService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    @Override
    public void onDetachedFromWindow() {
        // Runs on every dismissal, including the ones in onResponse, onError and onApkError, so
        // the service never outlives the dialog's window.
        super.onDetachedFromWindow();
        EventBusUtil.unregister(this);
        context.stopService(intent);
    }

    // event types: 0 done, 1 download error, 2 progress, 3 signature mismatch
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownLoadApk(DownLoadApkEvent event) {
        // Any other type value is ignored.
        switch (event.getType()){
            case 0:
                onResponse(event.getFile());
                break;
            case 1:
                onError();
                break;
            case 2:
                inProgress(event.getProgress());
                break;
            case 3:
                onApkError();
                break;
        }
    }

    /**
     * Uses simpleDialogStyle and the activity_download_apk layout; back presses and outside
     * touches are disabled, so the left button is the only way to abort.
     */
    public static class Build {
        private Context context;
        private String url;

        public Build(Context context) {
            this.context = context;
        }

        public Build setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownLoadApkDialog build() {
            DownLoadApkDialog dialog = new DownLoadApkDialog(context, R.style.simpleDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.activity_download_apk, null);
            AutoUtils.auto(view);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView iv_fg = (ImageView) view.findViewById(R.id.iv_fg);
            TextView tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            View tv_bt_left = view.findViewById(R.id.tv_bt_left);
            dialog.setIv_fg(iv_fg);
            dialog.setTv_progress(tv_progress);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setUrl(url);
            // Besides closing the dialog, this posts DownApkCancelEvent, which DownLoadApkService
            // handles by cancelling its tagged HTTP request.
            tv_bt_left.setOnClickListener(view1 -> {
                dialog.dismiss();
                EventBus.getDefault().post(new DownApkCancelEvent());
            });
            return dialog;
        }
    }
}
