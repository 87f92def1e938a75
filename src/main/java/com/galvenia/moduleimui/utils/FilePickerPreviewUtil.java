package com.galvenia.moduleimui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.moduleimui.R;

/**
 * Opens a file picked in the file picker (MainActivity) or downloaded in the web view
 * (WebViewActivity, by reflection). An encrypted chat file opens as a chat file does
 * (FilePreviewUtil); a plain file goes to the TBS file viewer as it is.
 */
public class FilePickerPreviewUtil {

    private static final String TBS_ACTION = "com.galvenia.tbs.schema.tbsactivity";

    public static void openFileView(FileBean fileBean, Activity activity, boolean encryption) {
        if (encryption) {
            FilePreviewUtil.openFilePreviewView(fileBean, activity);
            return;
        }
        Intent intent = new Intent(TBS_ACTION);
        intent.putExtra("FILE_BEAN", fileBean);
        intent.putExtra("ENCRYPTION", false);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToastSafe(R.string.file_no_viewer);
        }
    }

    /**
     * A plain local file.
     */
    public static void openFileView(String filePath, Activity activity) {
        openFileView(new FileBean(filePath), activity, false);
    }
}
