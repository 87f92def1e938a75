/*
 * ARouter camera service that keeps the context from init and, on each getCamera call, creates an
 * output file with CameraUtil and starts image capture into it. It returns that file's uri
 * together with request code 1, so the caller can match the capture result when it arrives.
 */
package com.galvenia.moduleimui.routerimpl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.router.bean.CameraResult;
import com.galvenia.librarycommon.router.imp.CameraRouterService;
import com.galvenia.moduleimui.view.message.chat.util.CameraUtil;

import java.io.File;

/**
 * <pre>
 *     desc   : 相机拍摄
 * </pre>
 */
@Route(path = "/service/cameraService")
public class CameraRouterImpl implements CameraRouterService {
    private static final String TAG = "CameraRouterImpl";

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public CameraResult getCamera() {
        File file = CameraUtil.getOutputMediaFile(context, 1);
        // The context stored by init must be an Activity, or this cast throws ClassCastException;
        // init must also run first, or the context is null.
        CameraUtil.captureImage((Activity) context, file ,REQUEST_CODE_CAPTURE_PHOTO);

        return new CameraResult(CameraUtil.getFileUri(file), REQUEST_CODE_CAPTURE_PHOTO);
    }

    private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;
}
