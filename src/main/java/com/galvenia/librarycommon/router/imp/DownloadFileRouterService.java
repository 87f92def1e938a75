/*
 * ARouter provider contract for downloading the file a FileBean describes, reporting progress
 * through a DownloadFileRouterListener.
 */
package com.galvenia.librarycommon.router.imp;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.imp.DownloadFileRouterListener;

public interface DownloadFileRouterService extends IProvider {
    void download(FileBean fileBean, DownloadFileRouterListener listener);
}
