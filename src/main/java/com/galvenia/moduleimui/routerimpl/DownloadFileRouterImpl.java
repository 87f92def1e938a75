/*
 * ARouter download service that wraps a FileBean in a bare MMessage, so that the IM module's
 * DownloadFileRunnable can fetch it on DownloadFileExecutor. An inner adapter relays the
 * runnable's callbacks to a DownloadFileRouterListener. The message carries the download address
 * as its content and the target path as its file path. The target directory is taken from that
 * path or, when none is given, from the app's temporary IM download folder.
 */
package com.galvenia.moduleimui.routerimpl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.imp.DownloadFileRouterListener;
import com.galvenia.librarycommon.router.imp.DownloadFileRouterService;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.downloadfile.DownloadFileExecutor;
import com.galvenia.moduleim.downloadfile.DownloadFileListener;
import com.galvenia.moduleim.downloadfile.DownloadFileRunnable;

import java.io.File;

@Route(path = "/service/downloadFile")
public class DownloadFileRouterImpl implements DownloadFileRouterService {
    private static final String TAG = "DownloadFileRouterImpl";

    @Override
    public void init(Context context) {
    }

    @Override
    public void download(FileBean fileBean, DownloadFileRouterListener downloadFileRouterListener) {
        // The message exists only to carry the address and path into DownloadFileRunnable and is
        // not kept by this class.
        final MMessage mMessage = new MMessage();
        mMessage.setContent(fileBean.getDownloadAddress());
        mMessage.setFilePath(fileBean.getFilePath());

        String downloadPath;
        // A null or empty path falls back to the temporary IM download directory, while a path
        // such as /data/x/report.pdf yields its parent, /data/x.
        if (TextUtils.isEmpty(mMessage.getFilePath())) {
            downloadPath = AppDirUtils.getIMTempDownloadFilePath(LibraryCommonManager.appContext);
        } else {
            downloadPath = new File(mMessage.getFilePath()).getParent();
        }

        DownloadFileExecutor.execute(new DownloadFileRunnable(mMessage, null,downloadPath, false, new MyDownloadFileListenner(downloadFileRouterListener)));

    }


    /**
     * Adapter that drops the MMessage argument from each callback and forwards the rest, doing
     * nothing when no listener was supplied.
     */
    private class MyDownloadFileListenner implements DownloadFileListener {
        private DownloadFileRouterListener listener;

        public MyDownloadFileListenner(DownloadFileRouterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(MMessage chatMessage, String response) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }

        @Override
        public void onStart(MMessage chatMessage) {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onFail(MMessage chatMessage) {
            if (listener != null) {
                listener.onFail();
            }
        }

        @Override
        public void onProgress(MMessage chatMessage, long currentByte, long totalBytes) {
            if (listener != null) {
                listener.onProgress(currentByte, totalBytes);
            }
        }
    }

}
