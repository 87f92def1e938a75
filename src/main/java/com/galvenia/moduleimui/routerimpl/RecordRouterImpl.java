/*
 * ARouter recording service that builds an IMRecordController with its pop window disabled and
 * bridges the controller's record events to an optional RecordFunctionListener. init calls
 * initRecord with no listener, so a caller that wants callbacks must call initRecord again, which
 * replaces the controller. The inner listener mutes audio focus while recording and releases it on
 * success, error or cancel before forwarding each event. cancelRecord and stopRecord do nothing
 * until a controller exists.
 */
package com.galvenia.moduleimui.routerimpl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.functionservice.RecordFunctionListener;
import com.galvenia.librarycommon.router.imp.RecordRouterService;
import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.moduleimui.view.message.chat.audio.IMRecordController;
import com.galvenia.moduleimui.view.message.chat.audio.RecordListener;

@Route(path = "/service/recordService")
public class RecordRouterImpl implements RecordRouterService {
    private static final String TAG = "RecordRouterImpl";

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        initRecord(context, null);
    }

    @Override
    public void initRecord(Context context, RecordFunctionListener recordFunctionListener) {
        // The callbacks read this field when each event fires, so a null listener only skips the
        // forwarding and leaves the audio-focus handling in place.
        this.recordFunctionListener = recordFunctionListener;

        mRecordController = new IMRecordController(context);
        mRecordController.setPopWindowAvailable(false);
        //初始化录音消息管理器
        mRecordController.setRecordListener(recordListener);
    }

    @Override
    public void startRecord() {

    }

    private IMRecordController mRecordController;

    private RecordFunctionListener recordFunctionListener;

    /**
     * Audio focus is muted on start and unmuted on success, cancel and error.
     */
    private RecordListener recordListener = new RecordListener() {
        @Override
        public void onRecordSuccess(String audioPath, int during) {
            // Uses the context stored by init, not the one passed to initRecord.
            AudioUtil.muteAudioFocus(context, false);
            if (recordFunctionListener != null) {
                recordFunctionListener.onRecordSuccess(audioPath, during);
            }
        }

        @Override
        public void onRecordError(int code, String message) {
            AudioUtil.muteAudioFocus(context, false);
            if (recordFunctionListener != null) {
                recordFunctionListener.onRecordError(code, message);
            }
        }

        @Override
        public void onRecordStart() {
            AudioUtil.muteAudioFocus(context, true);
            if (recordFunctionListener != null) {
                recordFunctionListener.onRecordStart();
            }
        }

        @Override
        public void onRecordCancel() {
            AudioUtil.muteAudioFocus(context, false);
            if (recordFunctionListener != null) {
                recordFunctionListener.onRecordCancel();
            }
        }
    };

    /**
     * 录音监听更换
     *
     * @param recordListener
     */
    public void setRecordListener(RecordListener recordListener) {
        // The new listener takes effect only for controllers built by later initRecord calls, and
        // it replaces the audio-focus handling of the default listener.
        this.recordListener = recordListener;
    }


    @Override
    public void cancelRecord() {
        // Guards calls made before any controller has been created.
        if (mRecordController == null) {
            return;
        }
        mRecordController.onCancelRecord();
    }

    @Override
    public void stopRecord() {
        if (mRecordController == null) {
            return;
        }
        mRecordController.onStopRecord();
    }
}
