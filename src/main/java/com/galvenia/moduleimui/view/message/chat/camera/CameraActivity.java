/*
 * On first creation it makes a time-named mp4 file in the IM video folder and gives its
 * FileProvider Uri to the system video-capture app. The file's path is saved in the instance
 * state, so the result can still find the file after the activity is recreated. When the camera
 * app returns, a non-empty file becomes the result; anything else is deleted and reported as
 * cancelled. With no camera app, it shows a toast and cancels at once.
 */
package com.galvenia.moduleimui.view.message.chat.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.util.CameraUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a video for a chat with the camera app and answers RESULT_OK with the video's path under
 * "file_path"; RESULT_CANCELED when nothing was recorded (the empty file is removed).
 */
public class CameraActivity extends Activity {
    /** The result extra with the recorded video's path. */
    public static final String KEY_FILE_PATH = "file_path";
    private static final int REQUEST_RECORD = 1;
    private static final String STATE_FILE = "video_file";

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture intent is already running, so only the saved path is
        // restored; launching the intent again would open a second camera screen.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_FILE);
            videoFile = path == null ? null : new File(path);
            return;
        }
        File dir = new File(AppDirUtils.getImVideoDir(LibraryCommonManager.appContext));
        dir.mkdirs();
        // The millisecond part of the stamp keeps two videos started in the same second from
        // sharing a name.
        videoFile = new File(dir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtil.getFileUri(videoFile));
        // The grant flags let the camera app write the video through the content Uri, which points
        // into this app's own folder.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_RECORD);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToastSafe(R.string.chat_no_camera);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString(STATE_FILE, videoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        // Success needs all three: RESULT_OK, a known file and a non-empty one. Any other outcome
        // removes the file so no empty video is left behind.
        if (resultCode == RESULT_OK && videoFile != null && videoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_FILE_PATH, videoFile.getAbsolutePath()));
        } else {
            if (videoFile != null) {
                videoFile.delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
