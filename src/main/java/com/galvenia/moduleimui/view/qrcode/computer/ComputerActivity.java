/*
 * Shows whether this account is logged in on a PC and lets the user log it out. init draws the
 * state from ModuleIMUIManager.isPCLogin and then registers for ComputerLoginStatusChangeEvent.
 * The logout button only sends the request; the page stays open until an event reports the PC has
 * left, and then it finishes. destroy unregisters from the event bus.
 */
package com.galvenia.moduleimui.view.qrcode.computer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ComputerLoginStatusChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's account is logged in on a PC: this page says so and can log the PC out. It closes
 * once the PC reports it has left.
 */
@Route(path = "/im/qr/pc")
public class ComputerActivity extends BaseActivity {

    private TextView tv_status;
    private TextView tv_logout;

    @Override
    public int getContentViewId() {
        return R.layout.activity_computer;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        tv_status = findViewById(R.id.tv_status);
        tv_logout = findViewById(R.id.tv_logout);
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page does not close here; it waits for the status event confirming the
                // logout.
                ModuleIMManager.specialMessageService.sendPCLogout();
            }
        });
        showStatus(ModuleIMUIManager.isPCLogin);
        EventBusUtil.register(this);
    }

    private void showStatus(boolean isLogin) {
        tv_status.setText(isLogin ? R.string.tips_computer_logined : R.string.tips_computer_not_logined);
        // The logout button is offered only while the PC is logged in.
        tv_logout.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread, where the views can be updated. A login event redraws the
     * page; a logout event closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginStatusChange(ComputerLoginStatusChangeEvent event) {
        if (event.isLogin()) {
            showStatus(true);
        } else {
            finish();
        }
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
    }
}
