/*
 * ARouter provider contract for recording. initRecord supplies a Context and a
 * RecordFunctionListener, and the other calls start, stop or cancel.
 */
package com.galvenia.librarycommon.router.imp;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.galvenia.librarycommon.functionservice.RecordFunctionListener;

public interface RecordRouterService extends IProvider {

    void startRecord();
    void stopRecord();
    void cancelRecord();
    void initRecord(Context context, RecordFunctionListener listener);
}
