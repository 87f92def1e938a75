/*
 * openFilePreviewView picks a viewer from the lower-cased suffix of the bean's path and starts it,
 * turning a missing viewer into a toast instead of a crash. Only the PDF viewer and the generic
 * viewer get the key file's random number, Base64-encoded by randomNumber, so they can decrypt the
 * file. The web viewer gets the path alone, and the video player gets the bean with its two flags.
 */
package com.galvenia.moduleimui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarysecurityengine.sp.FileSpUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.file.PDFViewActivity;
import com.galvenia.moduleimui.view.message.chat.file.WebScanActivity;
import com.galvenia.moduleimui.view.message.chat.video.VideoPlayActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Opens a chat file (stored encrypted, or still to be downloaded from its address) in the viewer
 * for its kind: PDF in PDFViewActivity, web pages in WebScanActivity, videos in VideoPlayActivity,
 * and everything else in the TBS file viewer (action com.galvenia.tbs.schema.tbsactivity), which
 * is given the key file's random number to decrypt it.
 */
public class FilePreviewUtil {

    private static final String TBS_ACTION = "com.galvenia.tbs.schema.tbsactivity";
    /**
     * Suffixes are checked in order: pdf, then these web kinds, then these video kinds; anything
     * else goes to the generic viewer.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "rmvb", "wmv", "flv");
    private static final List<String> WEB = Arrays.asList("html", "htm", "mht");

    public static void openFilePreviewView(FileBean fileBean, Activity activity) {
        String suffix = FileIconUtil.getFileSuffix(fileBean.getFilePath());
        // A path with no suffix gives null, which becomes "" and so matches no list and reaches
        // the generic viewer. Locale.US keeps lower-casing the same on every device locale, so
        // "MP4" always becomes "mp4".
        suffix = suffix == null ? "" : suffix.toLowerCase(Locale.US);
        Intent intent;
        if ("pdf".equals(suffix)) {
            intent = new Intent(activity, PDFViewActivity.class);
            intent.putExtra("pdf_file_bean", fileBean);
            intent.putExtra("raw_ReandomNumber", randomNumber());
        } else if (WEB.contains(suffix)) {
            intent = new Intent(activity, WebScanActivity.class);
            intent.putExtra(WebScanActivity.WEBSCANFILEPATH, fileBean.getFilePath());
        } else if (VIDEO.contains(suffix)) {
            intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("fileBean", fileBean);
            intent.putExtra(VideoPlayActivity.VIDEOPLAYACTIVITY_ISMYSEND, true);
            intent.putExtra(VideoPlayActivity.ADD_WATERMARK, true);
        } else {
            intent = new Intent(TBS_ACTION);
            // setPackage limits resolution to activities of this app's own package; without it the
            // implicit action could resolve to any installed app declaring it, which would then
            // receive the bean and the random number.
            intent.setPackage(activity.getPackageName());
            intent.putExtra("FILE_BEAN", fileBean);
            intent.putExtra("ENCRYPTION", true);
            intent.putExtra("raw_ReandomNumber", randomNumber());
        }
        // startActivity throws ActivityNotFoundException when nothing resolves the intent, which
        // matters mostly for the implicit TBS_ACTION intent.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToastSafe(R.string.file_no_viewer);
        }
    }

    /**
     * The random bytes are read from FileSpUtils on every call. When none are stored, the result
     * is null and the extra is put as null.
     */
    private static String randomNumber() {
        byte[] random = FileSpUtils.getInstanse().getKeyFileReandomNumber();
        return random == null ? null : Base64.encode(random);
    }
}
