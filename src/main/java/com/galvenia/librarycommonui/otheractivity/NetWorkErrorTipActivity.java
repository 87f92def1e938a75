/*
 * Simple screen with a top bar whose title is set from a string resource and whose return control
 * closes it. It fills the BaseActivity hooks with a layout id and an init that sets the status bar
 * and the view, and it leaves the bundle and destroy hooks empty.
 */
package com.galvenia.librarycommonui.otheractivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;

/**
 * @类描述：网络连接异常提示 Activity
 */
public class NetWorkErrorTipActivity extends BaseActivity {

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_net_work_error_tip;
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        initView();
    }

    private void initView() {
        View back = findViewById(R.id.ll_topbar_return);
        TextView title = findViewById(R.id.topbar_title_tv);
        title.setText(getString(R.string.title_net_work_error_tip));
        // Back only finishes this screen; nothing is returned to the caller.
        back.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void destroy() {

    }
}
