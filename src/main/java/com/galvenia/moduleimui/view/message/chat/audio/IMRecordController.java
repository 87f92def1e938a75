package com.galvenia.moduleimui.view.message.chat.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.util.ChatFileDirUtil;

import java.io.File;

/**
 * Records one voice message at a time as AMR into a new file of the user's music folder
 * (ChatFileDirUtil). onStartRecord begins; onStopRecord ends it and hands the file and its length
 * in seconds to the RecordListener (less than a second is an error, and the file is dropped);
 * onCancelRecord drops it. Recording stops by itself after MAX_SECONDS. While recording, a small
 * window over the activity shows the seconds, unless setPopWindowAvailable(false).
 */
public class IMRecordController {
    private static final String TAG = "IMRecordController";
    /** The longest voice message, in seconds. */
    public static final int MAX_SECONDS = 60;
    /** onRecordError code: the recorder could not start. */
    public static final int ERROR_START = 1;
    /** onRecordError code: shorter than a second. */
    public static final int ERROR_TOO_SHORT = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean popWindowAvailable = true;
    private RecordListener recordListener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private PopupWindow popupWindow;
    private TextView popupText;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int seconds = elapsedSeconds();
            if (seconds >= MAX_SECONDS) {
                onStopRecord();
                return;
            }
            if (popupText != null) {
                popupText.setText(context.getString(R.string.chat_record_seconds, seconds));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public IMRecordController(Context context) {
        this.context = context;
    }

    public void setPopWindowAvailable(boolean popWindowAvailable) {
        this.popWindowAvailable = popWindowAvailable;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /** Starts a recording; one that is running is dropped first. */
    public void onStartRecord() {
        if (recorder != null) {
            onCancelRecord();
        }
        filePath = ChatFileDirUtil.getRandomAudioAmrFilePath();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Applog.info(TAG + " start failed: " + e);
            mediaRecorder.release();
            FileUtils.deleteFile(filePath);
            if (recordListener != null) {
                recordListener.onRecordError(ERROR_START, e.toString());
            }
            return;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        showPopup();
        handler.postDelayed(ticker, 1000);
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
    }

    /** Ends the recording and reports it; nothing happens when none is running. */
    public void onStopRecord() {
        if (recorder == null) {
            return;
        }
        int seconds = elapsedSeconds();
        boolean saved = finish();
        if (!saved || seconds < 1) {
            FileUtils.deleteFile(filePath);
            if (recordListener != null) {
                recordListener.onRecordError(ERROR_TOO_SHORT, "too short");
            }
            return;
        }
        if (recordListener != null) {
            recordListener.onRecordSuccess(filePath, seconds);
        }
    }

    /** Drops the recording; nothing happens when none is running. */
    public void onCancelRecord() {
        if (recorder == null) {
            return;
        }
        finish();
        FileUtils.deleteFile(filePath);
        if (recordListener != null) {
            recordListener.onRecordCancel();
        }
    }

    private int elapsedSeconds() {
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /** Stops the recorder; false when it had nothing usable (MediaRecorder.stop throws then). */
    private boolean finish() {
        handler.removeCallbacks(ticker);
        hidePopup();
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        boolean saved = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            saved = false;
        }
        mediaRecorder.release();
        return saved && new File(filePath).exists();
    }

    private void showPopup() {
        if (!popWindowAvailable || !(context instanceof Activity)) {
            return;
        }
        popupText = new TextView(context);
        popupText.setText(context.getString(R.string.chat_record_seconds, 0));
        popupText.setBackgroundResource(R.color.chat_record_popup_bg);
        popupText.setTextColor(context.getResources().getColor(R.color.chat_record_popup_text));
        popupText.setGravity(Gravity.CENTER);
        int size = context.getResources().getDimensionPixelSize(R.dimen.chat_record_popup_size);
        popupWindow = new PopupWindow(popupText, size, size);
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            popupText = null;
        }
    }
}
