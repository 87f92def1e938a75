/*
 * Chat input bar that inflates an edit box and a send button into itself. When send is tapped, it
 * trims the typed text, passes it to the registered ChatBottomSmsInterface and then clears the
 * box. The callback must be set through setChatBottomSmsInterface before a non-empty send is
 * tapped, or sendSms has no receiver.
 */
package com.galvenia.modulesmsui.view.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.modulesmsui.R;

public class ChatSmsBottomView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private EditText sms_chat_edit;
    private TextView sms_chat_send;
    private ChatBottomSmsInterface chatBottomSmsInterface;

    public ChatSmsBottomView(Context context) {
        super(context);
        init(context);
    }

    public ChatSmsBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatSmsBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the edit box also reach this listener, but only the send button id does
        // anything.
        if (id != R.id.sms_chat_edit && id == R.id.sms_send_btn) {
            String chat_content_text = sms_chat_edit.getText().toString().trim();
            // Empty or whitespace-only input is ignored and the box keeps what was typed, e.g. "
            // " trims to "" and returns here.
            if (TextUtils.isEmpty(chat_content_text))
                return;

            chatBottomSmsInterface.sendSms(chat_content_text);
            sms_chat_edit.setText("");
        }
    }

    /**
     * Only changes the hint text, not the typed content.
     */
    public void setSms_chat_edit(String hint) {
        if (sms_chat_edit != null) {
            sms_chat_edit.setHint(hint);
        }
    }

    private void init(Context context) {
        mContext = context;
        // Passing this as the root attaches the inflated layout directly to this LinearLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_sms_bottom, this);

        sms_chat_edit = (EditText) view.findViewById(R.id.sms_chat_edit);
        sms_chat_send = (TextView) view.findViewById(R.id.sms_send_btn);
        sms_chat_send.setOnClickListener(this);
        sms_chat_edit.setOnClickListener(this);
    }

    public void setChatBottomSmsInterface(ChatBottomSmsInterface chatBottomSmsInterface) {
        this.chatBottomSmsInterface = chatBottomSmsInterface;
    }

    public interface ChatBottomSmsInterface {
        /**
         * 点击发送按钮
         */
        public void sendSms(String sms_content);
    }
}
