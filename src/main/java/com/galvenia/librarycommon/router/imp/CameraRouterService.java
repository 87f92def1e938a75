/*
 * ARouter provider contract whose single call returns a CameraResult.
 */
package com.galvenia.librarycommon.router.imp;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.galvenia.librarycommon.router.bean.CameraResult;

public interface CameraRouterService extends IProvider {
    CameraResult getCamera();
}
