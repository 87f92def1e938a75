/*
 * Shows a dialog-style activity with two buttons and reports the choice as a boolean to a listener
 * handed over through a static field. requestDialog stores the listener and starts the activity.
 * Each button calls the listener and finishes. onDestroy clears the static reference when the
 * activity is really closing and no newer request has replaced it.
 */
package com.galvenia.librarycommonui.otheractivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.utils.ActivityHook;

/**
 * @类描述：重新登陆提示Dialog Activity
 */
public class LoginEngineErrDialogActivity extends AppCompatActivity {

    /**
     * Hand-off slot between requestDialog and the new instance; the buttons read it directly, so a
     * later requestDialog call also changes which listener an already open dialog notifies.
     */
    private static RequestListener sRequestListener;
    /**
     * The listener of the request this dialog was opened for.
     */
    private final RequestListener requestListener = sRequestListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityHook.hookOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_engine_err);
        initView();
    }

    private void initView() {
        View btnLeft = findViewById(R.id.tv_dialog_left_button);
        View btnRight = findViewById(R.id.tv_dialog_right_button);
        // Left reports false and right reports true; both finish even when no listener is set.
        btnLeft.setOnClickListener(v -> {
            if (null != sRequestListener) {
                sRequestListener.onCallback(false);
            }
            finish();
        });
        btnRight.setOnClickListener(v -> {
            if (null != sRequestListener) {
                sRequestListener.onCallback(true);
            }
            finish();
        });
    }

    /**
     * The listener is stored before startActivity so that the new instance's field captures it.
     * FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context such as an application
     * context.
     */
    public static void requestDialog(Context context, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, LoginEngineErrDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface RequestListener {
        void onCallback(boolean reLogin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the static reference once the dialog is closed for good (not recreated), unless a
        // newer request has replaced it.
        if (isFinishing() && sRequestListener == requestListener) {
            sRequestListener = null;
        }
    }
}
