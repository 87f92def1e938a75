package com.galvenia.moduleimui.view.message.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.AppDirUtils;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Taking a photo with the system camera app: a new file to hold it, the capture intent, and the
 * content Uri the camera app writes through.
 */
public class CameraUtil {

    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new, not yet existing file for a photo (type 1) in the app's picture folder, named after
     * the time: IMG_yyyyMMdd_HHmmss_SSS.jpg. Null for another type.
     */
    public static File getOutputMediaFile(Context context, int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(AppDirUtils.getImPictureDir(context), "IMG_" + stamp + ".jpg");
    }

    /**
     * Opens the camera app to take a photo into file; the result comes to the activity's
     * onActivityResult under requestCode.
     */
    public static void captureImage(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file's content Uri through the app's FileProvider (authority package + ".fileprovider").
     */
    public static Uri getFileUri(File file) {
        Context context = LibraryCommonManager.appContext;
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
