/*
 * Compose screen for a new SMS. The recipient field filters a list of local contacts that the
 * presenter loads, and tapping a row locks that contact in as the recipient. The burn toggle swaps
 * two icons and sets fireMessage, which is passed to the send call as a flag. Sending takes the
 * number from the selected contact or from the typed text. The build callback stores the message,
 * posts a reload event, opens the chat screen for that peer and closes this one. A contacts-load
 * event rebuilds the list, and the event-bus registration made in init is undone in destroy.
 */
package com.galvenia.modulesmsui.view.writesms;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.LocalContactsLoadEvent;
import com.galvenia.libraryeventbus.event.SmsLoadDataFromDBEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.service.ISmsFuctionService;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.R;
import com.galvenia.modulesmsui.utils.BeanConverterUtils;
import com.galvenia.modulesmsui.view.chat.SmsChatActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/sms/write")
public class WriteSmsActivity extends BasePresenterActivity<WriteSmsPresenter> implements IWriteSmsView{
    private EditText et_sms_phone;
    private EditText et_sms_content;
    private ImageView iv_sms_send;
    private ImageView iv_sms_burn,iv_sms_burn_open;
    /**
     * Burn mode as an int: 0 is a normal message and 1 a burn message. It is changed only through
     * setFireMessage and is read at send time as fireMessage == 1.
     */
    private int fireMessage;
    private View v_back;
    private ImageView iv_add_contacts;
    private ListView listview;
    private LocalPhoneAdapter adapter;
    @Override
    public void handleBundle(Bundle extras) {

    }
    @Override
    protected void setPresenter() {
        presenter = new WriteSmsPresenter(this);
    }
    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        KeyboardHideUtil.init(this);
        EventBusUtil.register(this);
        et_sms_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_sms_content = (EditText) findViewById(R.id.et_sms_content);
        iv_sms_send = (ImageView) findViewById(R.id.iv_sms_send);
        iv_sms_burn = (ImageView) findViewById(R.id.iv_sms_burn);
        iv_sms_burn_open = (ImageView) findViewById(R.id.iv_sms_burn_open);
        v_back = findViewById(R.id.v_back);
        iv_add_contacts = findViewById(R.id.iv_add_contacts);
        listview = findViewById(R.id.listview);
        iv_add_contacts.setOnClickListener(onClickListener);
        v_back.setOnClickListener(onClickListener);
        iv_sms_send.setOnClickListener(onClickListener);
        et_sms_phone.setOnClickListener(onClickListener);
        et_sms_content.setOnClickListener(onClickListener);
        iv_sms_burn.setOnClickListener(onClickListener);
        iv_sms_burn_open.setOnClickListener(onClickListener);

        // The presenter must fill its list before the adapter is built, because getLocalContacts
        // hands the adapter the presenter's own list.
        presenter.setLocalContacts();
        adapter = new LocalPhoneAdapter(this,presenter.getLocalContacts());
        listview.setAdapter(adapter);

        et_sms_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Applog.systemOut("------onTextChanged--- "+s);
                // When the text equals the selected contact's display name, as it does right after
                // a row click, the filter is reset to empty instead of filtering by that name.
                if (selected != null && selected.getShowName().equals(s.toString())){
                    Applog.systemOut("-------不刷新----- ");
                    adapter.getFilter().filter("");
                }else {
                    Applog.systemOut("-------刷新----- " + selected);
                    // Any edit that moves the text away from the selected name drops the selection
                    // and empties the field. The setText("") call fires this listener again with
                    // selected now null, so the filter runs with "". Example: with "Ann" selected,
                    // deleting one character gives "An", then selected becomes null, the field is
                    // emptied and the second call filters by "".
                    if (selected != null) {
                        selected = null;
                        et_sms_phone.setText("");
                    } else {
                        adapter.getFilter().filter(s);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selected must be set before setText, since the onTextChanged call that setText
                // triggers compares the new text with selected.getShowName().
                selected = adapter.getDatas().get(position);
                et_sms_phone.setText(selected.getShowName());
                // Moves the cursor to the end of the inserted name.
                et_sms_phone.setSelection(selected.getShowName().length());
            }
        });
    }

    /**
     * The contact chosen from the list. While it is non-null, the field shows its display name and
     * its telephone is used as the send target.
     */
    private LocalContact selected;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R.id values are not constants in a library module, so no switch here
            int id = v.getId();
            // Turning burn on shows the "open" icon, sets the burn hint and sets fireMessage to 1;
            // the next branch reverses all three.
            if (id == R.id.iv_sms_burn) {
                iv_sms_burn_open.setVisibility(View.VISIBLE);
                iv_sms_burn.setVisibility(View.GONE);
                et_sms_content.setHint(getResources().getString(R.string.send_burn_sms));
                setFireMessage(1);
            } else if (id == R.id.iv_sms_burn_open) {
                iv_sms_burn.setVisibility(View.VISIBLE);
                iv_sms_burn_open.setVisibility(View.GONE);
                et_sms_content.setHint("");
                setFireMessage(0);
            } else if (id == R.id.v_back) {
                onBackPressed();
            } else if (id == R.id.iv_add_contacts) {
                // Nothing happens if no transfer service is registered. Clearing the field first
                // also drops any selection through the text watcher.
                if (UIRouterManager.iimViewTransferService != null){
                    et_sms_phone.setText("");
                    UIRouterManager.iimViewTransferService.transferToAddLocalContactView(WriteSmsActivity.this,null);
                }
            } else if (id == R.id.iv_sms_send) {
                String sms_content = et_sms_content.getText().toString().trim();
                // The check runs after trim, so content made only of whitespace counts as empty
                // and nothing is sent.
                if (TextUtils.isEmpty(sms_content)) {
                    ToastUtils.showLongToast(getResources().getString(R.string.sms_isEmpty_tip));
                    return;
                }
                String sms_phone = et_sms_phone.getText().toString().trim();
                final String real_number;
                // The field holds the display name when a contact is selected, so the contact's
                // telephone is used instead of the text.
                if (selected != null){
                    real_number = selected.getTelephone();
                }else {
                    real_number = sms_phone;
                }
                // The int flag becomes a boolean here. All follow-up work runs in
                // onSmsMessageBuilt, not after this call returns.
                ModuleSmsManager.smsFuctionService.sendSms(real_number, sms_content, null, fireMessage == 1, new ISmsFuctionService.SmsMessageBuilt() {
                    @Override
                    public void onSmsMessageBuilt(SmsMessage smsMessage) {
                        ChatMessage chatMessage = BeanConverterUtils.convertTo(smsMessage);
                        chatMessage.setMySend(true);
                        // The reload event is posted only when the save reports success.
                        if (ChatMessageDao.getInstance().saveNewSmsMessage(chatMessage.getFromUserId(), chatMessage)){
                            SmsLoadDataFromDBEvent.post(new SmsLoadDataFromDBEvent());
                        }

                        // The peer is identified by the converted message's fromUserId. If a local
                        // contact has that number, its display name becomes the friend's remark
                        // name before the friend is passed to the chat screen.
                        Friend friend = FriendDao.getInstance().getFriend(chatMessage.getFromUserId());
                        LocalContact localContactsFromPhone = LocalContactDao.getInstance().getLocalContactsFromPhone(chatMessage.getFromUserId());
                        if (localContactsFromPhone != null){
                            friend.setRemarkName(localContactsFromPhone.getShowName());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(SmsChatActivity.KEY_USER, friend);

                        ModuleSmsUIManager.smsViewTransferService.transferToSmsChatActivity(WriteSmsActivity.this,bundle);
                        // Closes this screen after starting the chat, so going back skips the
                        // compose view. The callback may come on a worker thread; closing must
                        // run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard with the recipient field's window token after the default back
        // handling.
        KeyboardHideUtil.hideKeyboard(this,et_sms_phone.getWindowToken());
    }

    @Override
    public void destroy() {
        // Matches the register call in init, so this screen stops receiving contact-load events.
        EventBusUtil.unregister(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_write_sms;
    }

    private void setFireMessage(int fireMessage) {
        this.fireMessage = fireMessage;
    }


    /**
     * Runs on the main thread because it replaces the list's adapter. The presenter reloads first,
     * so the new adapter sees the fresh list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalContactsLoad(LocalContactsLoadEvent event){
        presenter.setLocalContacts();
        adapter = new LocalPhoneAdapter(this,presenter.getLocalContacts());
        listview.setAdapter(adapter);
    }
}
