/*
 * Shows three switches for the sent, reached and read message states. init first sets each switch
 * from the flag stored in IMAppSpUtil, then attaches a listener that writes every toggle straight
 * back, so there is no separate save step.
 */
package com.galvenia.moduleimui.view.message.messagestatus;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.suke.widget.SwitchButton;

/**
 * Which states the user's own messages show in a chat: sent, reached, read. Each switch is saved
 * as it is toggled.
 */
@Route(path = "/im/message/status")
public class MessageStatusActivity extends BaseTopbarActivity<MessageStatusPresenter> implements IMessageStatusView {

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_message_status);
    }

    @Override
    protected void setPresenter() {
        presenter = new MessageStatusPresenter(this);
    }

    /**
     * The page takes no arguments.
     */
    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_message_status;
    }

    @Override
    public void init() {
        SwitchButton sbSent = findViewById(R.id.sb_sent);
        SwitchButton sbReached = findViewById(R.id.sb_reached);
        SwitchButton sbRead = findViewById(R.id.sb_read);
        // The stored values are applied before the listeners are attached, so loading them does
        // not write them back.
        sbSent.setChecked(IMAppSpUtil.getInstanse().getMessageStatusSent());
        sbReached.setChecked(IMAppSpUtil.getInstanse().getMessageStatusReached());
        sbRead.setChecked(IMAppSpUtil.getInstanse().getMessageStatusRead());
        sbSent.setOnCheckedChangeListener((view, isChecked) -> IMAppSpUtil.getInstanse().setMessageStatusSent(isChecked));
        sbReached.setOnCheckedChangeListener((view, isChecked) -> IMAppSpUtil.getInstanse().setMessageStatusReached(isChecked));
        sbRead.setOnCheckedChangeListener((view, isChecked) -> IMAppSpUtil.getInstanse().setMessageStatusRead(isChecked));
    }

    @Override
    public void destroy() {
    }
}
