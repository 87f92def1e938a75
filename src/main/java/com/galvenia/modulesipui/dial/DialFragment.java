/*
 * init wires the whole screen: each pad key appends its character to et_digits, and a TextWatcher
 * sends every text change to showSuggestions, which switches between the filtered number list and
 * the call log. The SIP function service feeds the call log through a listener that refills
 * callItems, the list that CallLogAdapter shows and that swipe delete indexes into. The call
 * button opens a dialog that either hands the number to the system dialer or passes it to the
 * presenter. destroy undoes both the EventBus registration and the call-log listener made in init.
 */
package com.galvenia.modulesipui.dial;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ICallLogListener;
import com.galvenia.librarycommonui.fragment.BasePresenterFragment;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenu;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuCreator;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuItem;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuListView;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.libraryeventbus.event.LocalContactsLoadEvent;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesip.event.CallMissedNumEvent;
import com.galvenia.modulesip.sp.SipUserSpUtil;
import com.galvenia.modulesipui.R;
import com.galvenia.modulesipui.dialog.SelectCallTypeDialog;
import com.galvenia.modulesipui.widget.DigitsEditText;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The dial tab: a dial pad over the call log. Typed digits narrow the list to the local contacts
 * and company users whose number contains them; the call button offers a normal (phone) or an
 * encrypted (SIP) call of the typed number. Swiping a log row deletes its calls; its details
 * button opens the number's call history.
 */
@Route(path = "/sip/fragmemt")
public class DialFragment extends BasePresenterFragment<DialPresenter> implements IDialView {

    /**
     * Each button id matches the character at the same index in DIGITS, so both hold 12 entries in
     * the same order. For example, index 10 is the star key and gives '*', and index 11 gives '#';
     * adding a key means changing both together.
     */
    private static final int[] DIGIT_IDS = {R.id.tv_dial_0, R.id.tv_dial_1, R.id.tv_dial_2, R.id.tv_dial_3,
            R.id.tv_dial_4, R.id.tv_dial_5, R.id.tv_dial_6, R.id.tv_dial_7, R.id.tv_dial_8, R.id.tv_dial_9,
            R.id.tv_dial_star, R.id.tv_dial_pound};
    private static final String DIGITS = "0123456789*#";

    private DigitsEditText et_digits;
    private SwipeMenuListView lv_calllog;
    private ListView lv_phone_number;
    private CallLogAdapter callLogAdapter;
    private PhoneNumberAdapter phoneNumberAdapter;
    /**
     * The adapter is built on this very list, so it is refilled in place and never reassigned;
     * swipe positions index into it.
     */
    private final ArrayList<CallItem> callItems = new ArrayList<>();

    @Override
    protected void setPresenter() {
        presenter = new DialPresenter(this);
    }

    @Override
    public void handleArguments() {
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_dial;
    }

    @Override
    public void init() {
        // Paired with unregister in destroy; handleLocalContactsLoad receives its events through
        // this registration.
        EventBusUtil.register(this);
        et_digits = rootView.findViewById(R.id.et_digits);
        lv_calllog = rootView.findViewById(R.id.lv_calllog);
        lv_phone_number = rootView.findViewById(R.id.lv_phone_number);

        for (int i = 0; i < DIGIT_IDS.length; i++) {
            final char digit = DIGITS.charAt(i);
            // digit is a fresh final per iteration, so each listener keeps its own character;
            // appending fires afterTextChanged and so the suggestion filter.
            rootView.findViewById(DIGIT_IDS[i]).setOnClickListener(v -> et_digits.getText().append(digit));
        }
        rootView.findViewById(R.id.iv_dial_delete).setOnClickListener(v -> {
            Editable text = et_digits.getText();
            // The guard keeps an empty field from calling delete(-1, 0), which would throw.
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        });
        rootView.findViewById(R.id.iv_dial_delete).setOnLongClickListener(v -> {
            // Emptying the field makes showSuggestions hide the number list and show the call log
            // again.
            et_digits.setText("");
            return true;
        });
        rootView.findViewById(R.id.iv_dial_call).setOnClickListener(v -> selectCallType());

        // Contacts are loaded before getLocalContacts is read, so the adapter starts with the
        // loaded list.
        presenter.setLocalContacts();
        phoneNumberAdapter = new PhoneNumberAdapter(activity, presenter.getLocalContacts(), presenter);
        lv_phone_number.setAdapter(phoneNumberAdapter);
        lv_phone_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current, filtered data, not the full contact
                // list.
                Friend friend = phoneNumberAdapter.getDatas().get(position);
                et_digits.setText(friend.getToTelephone());
                // Moving the cursor to the end makes further pad digits append after the chosen
                // number.
                et_digits.setSelection(et_digits.getText().length());
            }
        });
        et_digits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change goes through here, including setText from a suggestion row and the
                // clearing after a call.
                showSuggestions(s.toString());
            }
        });

        callLogAdapter = new CallLogAdapter(activity, callItems);
        lv_calllog.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.tv_miss_call)));
                deleteItem.setWidth(240);
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleSize(17);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        });
        lv_calllog.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // callItems itself is left alone here; it only changes when onCallLogChange
                // delivers new data.
                FunctionServiceManager.sipFuctionService.deleteCallLog(callItems.get(position));
            }
        });
        lv_calllog.setAdapter(callLogAdapter);
        // The listener is keyed by the activity, and destroy removes it with that same activity.
        FunctionServiceManager.sipFuctionService.registerCallLogListener((FragmentActivity) activity, new ICallLogListener() {
            @Override
            public void onCallLogChange(ArrayList<CallItem> data) {
                // Clearing and refilling in place keeps the adapter's reference valid before
                // notifying it.
                callItems.clear();
                callItems.addAll(data);
                callLogAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With digits typed the matching numbers replace the call log; without, the log is back.
     */
    private void showSuggestions(String digits) {
        if (TextUtils.isEmpty(digits)) {
            lv_phone_number.setVisibility(View.GONE);
            lv_calllog.setVisibility(View.VISIBLE);
        } else {
            // Android's Filter works asynchronously, so the list is shown at once and its rows
            // update when filtering ends.
            phoneNumberAdapter.getFilter().filter(digits);
            lv_phone_number.setVisibility(View.VISIBLE);
            lv_calllog.setVisibility(View.GONE);
        }
    }

    private void selectCallType() {
        // Blank or whitespace-only input gives an empty string after trim, and then no dialog
        // opens.
        final String number = et_digits.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        new SelectCallTypeDialog(activity, new SelectCallTypeDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 opens the system dialer with the number filled in (ACTION_DIAL does
                // not place the call); any other position goes to the presenter for a SIP call.
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                    startActivity(intent);
                } else {
                    presenter.call(number);
                }
            }
        }).show(rootView);
    }

    /**
     * An encrypted (SIP) call of the number; the typed digits are cleared.
     */
    @Override
    public void call(String number) {
        // RxPermissions is built on the hosting activity so the service can ask for permissions
        // before calling.
        FunctionServiceManager.sipFuctionService.callNumber(new RxPermissions((FragmentActivity) activity), number, null);
        // Clearing goes through the TextWatcher, so the call log is shown again.
        et_digits.setText("");
    }

    /**
     * Showing the tab counts the missed calls as seen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible resets the stored missed count; the event lets other views refresh
        // their badge.
        if (isVisibleToUser) {
            SipUserSpUtil.getInstanse().setCallMissedNumClear();
            CallMissedNumEvent.post(new CallMissedNumEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalContactsLoad(LocalContactsLoadEvent event) {
        // Contacts are reloaded first, then the current digits are filtered again so an open
        // suggestion list includes the new contacts.
        presenter.setLocalContacts();
        showSuggestions(et_digits.getText().toString());
    }

    @Override
    public void destroy() {
        // Mirrors the two registrations made in init.
        EventBusUtil.unregister(this);
        FunctionServiceManager.sipFuctionService.unRegisterCallLogListener((FragmentActivity) activity);
    }
}
