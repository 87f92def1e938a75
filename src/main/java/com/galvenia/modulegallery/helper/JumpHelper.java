/*
 * Opens the video player activity by looking its class up by name at runtime and passing the
 * FileBean as an extra under "fileBean"; if the class is absent, ClassNotFoundException reaches
 * the caller before anything starts.
 */
package com.galvenia.modulegallery.helper;

import android.content.Context;
import android.content.Intent;

import com.galvenia.librarycommon.bean.FileBean;

public class JumpHelper {

    private static final String VIDEO_PLAY_ACTIVITY = "com.galvenia.moduleimui.view.message.chat.video.VideoPlayActivity";

    private static final String FILE_BEAN = "fileBean";

    public static void toVideoPlayActivity(Context context, FileBean fileBean) throws ClassNotFoundException {
        Class cls = Class.forName(VIDEO_PLAY_ACTIVITY);
        Intent intent = new Intent(context, cls);
        intent.putExtra(FILE_BEAN, fileBean);
        context.startActivity(intent);
    }
}
