/*
 * Screen that searches one conversation's chat messages for a typed key and lists the matches.
 * handleBundle reads the conversation id, domain, initial key and room flag from the launching
 * bundle. init uses every one of those fields and ends by calling searchKey on the initial key.
 * Each text change runs searchKey again, which refills the datas list shared by reference with
 * SearchDetailsAdapter and then calls setKey so the rows redraw with the key highlighted. Tapping
 * a result, or picking a date in the calendar screen opened with request code 100, routes to the
 * main chat at the chosen message's packet id.
 */
package com.galvenia.moduleimui.view.message.search.searchdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.SearchMessageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ARouter path under which this screen is opened; callers supply the KEY_* extras declared below.
 */
@Route(path = "/im/search/message/details")
public class SearchDetailsActivity extends BasePresenterActivity<SearchDetailsPresenter> implements ISearchDetailsView {

    private static final String TAG = "SearchDetailsActivity";

    /**
     * Bundle key for whether the search comes from a friend; when true, view_search_friend_record
     * is shown while the input is empty.
     */
    public static final String KEY_SEARCH_BY_FRIEND = "KEY_SEARCH_BY_FRIEND";

    /**
     * Bundle key for the serialized Friend, which is passed unchanged to the file and photo/video
     * views.
     */
    public static final String KEY_DATA = "data";

    public static final String KEY_SEARCHKEY = "searchdetail_searchtext";

    public static final String KEY_FRIENDID = "searchdetail_friendid";

    public static final String KEY_DOMAIN = "searchdetail_ibcdomain";

    /**
     * Bundle key for the room flag: 0 searches single-chat messages with the domain, 1 searches
     * room messages and routes without a domain; any other value gives no results and no
     * navigation.
     */
    public static final String KEY_ROOMFLAG = "searchdetail_roomflag";

    /**
     * Defaults to true, the same default handleBundle uses when the extra is absent.
     */
    private boolean searchByFriend = true;


    private Friend friend;

    private ListView listview;

    private ArrayList<ChatMessage> datas = new ArrayList<>();

    private SearchDetailsAdapter adapter;

    /**
     * searchKey must be non-null by the time init runs, because init calls searchKey.length() on
     * it.
     */
    private String searchKey, friendid, ibcdomain;

    private int roomflag;

    private EditText et_content;

    private TextView tv_cancel;

    private ImageView iv_delete;

    private View view_search_friend_record;

    /**
     * Gives the presenter this activity as its ISearchDetailsView.
     */
    @Override
    protected void setPresenter() {
        presenter = new SearchDetailsPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        //消息搜索
        searchByFriend = bundle.getBoolean(KEY_SEARCH_BY_FRIEND, true);
        // init reads every field set here, so this method has to run before init.
        friend = (Friend) bundle.getSerializable(KEY_DATA);
        friendid = bundle.getString(KEY_FRIENDID);
        searchKey = bundle.getString(KEY_SEARCHKEY);
        ibcdomain = bundle.getString(KEY_DOMAIN);
        //域返回为字符串null
        ibcdomain = "null".equals(ibcdomain) ? null : ibcdomain;
        // getInt returns 0 when the extra is missing, so an absent flag behaves like a single
        // chat.
        roomflag = bundle.getInt(KEY_ROOMFLAG);
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        KeyboardHideUtil.init(this);
        et_content = findViewById(R.id.et_content);
        iv_delete = findViewById(R.id.iv_delete);
        tv_cancel = findViewById(R.id.tv_cancel);
        view_search_friend_record = findViewById(R.id.view_search_friend_record);

        //搜索聊天记录view
        View roomFileView = findViewById(R.id.view_room_file);
        View roomPhotoVideoView = findViewById(R.id.view_room_photo_video);
        View roomHistoryView = findViewById(R.id.view_room_history);
        listview = findViewById(R.id.listview);


        // Sets the initial visibility; onTextChanged only toggles the panel when searchByFriend is
        // true, so for other searches it stays hidden.
        view_search_friend_record.setVisibility(searchByFriend ? View.VISIBLE : View.GONE);

        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, or a hardware Enter key-down only closes the keyboard and drops
                // focus; the search itself already ran on each text change. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH                   //在软件盘点搜索
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {  //在硬件eneter点搜索
                    KeyboardHideUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                    et_content.clearFocus();
                    return true;
                }
                return false;
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button and the friend record panel swap visibility: non-empty text
                // shows the clear button and hides the panel, and empty text does the reverse.
                if (s.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                    if (searchByFriend) {
                        view_search_friend_record.setVisibility(View.GONE);
                    }
                } else {
                    iv_delete.setVisibility(View.GONE);
                    if (searchByFriend) {
                        view_search_friend_record.setVisibility(View.VISIBLE);
                    }
                }
                String key = s.toString();

                // Runs on every keystroke, so each character triggers a fresh SearchMessageUtils
                // lookup and a full list refresh.
                searchKey(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged with an empty string, which hides this
                // button, empties the results and restores the panel.
                et_content.setText("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        roomFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DATA, friend);
                // KEY_TAB_TYPES tells the file view which tab to offer, here the one named by the
                // document string; the photo/video handler below passes its own tab name.
                bundle.putStringArray("KEY_TAB_TYPES", new String[]{getString(R.string.document)});
                ModuleIMUIManager.imViewTransferService.transferToChatFileView(SearchDetailsActivity.this, bundle);
            }
        });
        roomPhotoVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DATA, friend);
                bundle.putStringArray("KEY_TAB_TYPES", new String[]{getString(R.string.photo_video)});
                ModuleIMUIManager.imViewTransferService.transferToChatFileView(SearchDetailsActivity.this, bundle);
            }
        });

        roomHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first message of this conversation to pick the calendar's starting
                // date; with no message the time stays 0, the epoch.
                ChatMessage message = ChatMessageDao.getInstance().getFirstChatMessage(friendid, ibcdomain, true);
                int firstMessageTimeSend = 0;
                if (message != null) {
                    firstMessageTimeSend = message.getTimeSend();
                }
                // timeSend is in seconds and the 1000L factor promotes the product to long before
                // multiplying; for example 1,700,000,000 s gives 1,700,000,000,000 ms, which would
                // overflow an int.
                Date date = new Date(firstMessageTimeSend * 1000L);
                Applog.systemOut(TAG + " viewRoomHistory date:" + date.getTime());
                Applog.info(TAG + " viewRoomHistory date:" + date.getTime());
                Bundle bundle = new Bundle();
                bundle.putSerializable("REQUEST_DATA_SEARCH_CALENDAR_DATE", date);
                bundle.putString("REQUEST_DATA_SEARCH_CALENDAR_FRIEND_ID", friendid);
                bundle.putString("REQUEST_DATA_SEARCH_CALENDAR_FRIEND_DOMAIN", ibcdomain);
                // Request code 100 is matched in onActivityResult to act on the date picked there.
                ModuleIMUIManager.imViewTransferService.transferToCalendarView(100, SearchDetailsActivity.this, bundle);
            }
        });


        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger drag closes the keyboard; fling and idle states are ignored.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    //拖动listview收起键盘
                    View view1 = getCurrentFocus();
                    if (view1 != null) {
                        KeyboardHideUtil.hideKeyboard(view1.getContext(), view1.getWindowToken());
                        view1.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //打开软键盘
        final Timer timer = new Timer();
        // Waits 500 ms on the Timer's background thread, then asks the input method to show the
        // keyboard for et_content and cancels the timer so its thread stops after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_content, 0);
                timer.cancel();
            }
        }, 500);

        // The adapter keeps a reference to datas rather than a copy, so searchKey refills this
        // same list instead of replacing it.
        adapter = new SearchDetailsAdapter(this, datas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes datas directly, matching the adapter's getItem.
                ChatMessage message = datas.get(position);
                // Flag 0 opens the single chat with its domain and flag 1 opens the room with a
                // null domain; both skip navigation when the router service is not set.
                if (roomflag == 0) {
                    if (UIRouterManager.appViewTransferService != null) {
                        UIRouterManager.appViewTransferService.transferToMainForChat(SearchDetailsActivity.this, friendid, ibcdomain, message.getPacketId());
                    }
                } else if (roomflag == 1) {
                    if (UIRouterManager.appViewTransferService != null) {
                        UIRouterManager.appViewTransferService.transferToMainForChat(SearchDetailsActivity.this, friendid, null, message.getPacketId());
                    }
                }
            }
        });

        et_content.setText(searchKey);
        // Places the cursor after the prefilled key; this throws if the bundle supplied no key.
        et_content.setSelection(searchKey.length());
        searchKey(searchKey);

    }

    /**
     * The layout must contain every view id looked up in init.
     */
    @Override
    public int getContentViewId() {
        return R.layout.imui_activity_search;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard before the screen is finished so it does not stay open over the
        // previous screen.
        KeyboardHideUtil.hideKeyboard(this, et_content.getWindowToken());
        super.onBackPressed();
    }

    /**
     * Clears datas and fills it only for a non-empty key, so an empty or null key leaves the list
     * empty. setKey is then called in both cases, storing the key for highlighting and redrawing
     * the list.
     */
    private void searchKey(String key) {
        datas.clear();
        if (!TextUtils.isEmpty(key)) {
            if (roomflag == 0) {
                datas.addAll(SearchMessageUtils.getSearchSingleMessages(friendid, ibcdomain, key));
            } else if (roomflag == 1) {
                datas.addAll(SearchMessageUtils.getSearchRoomMessages(friendid, key));
            }
        }
        adapter.setKey(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the calendar request 100 is handled, and data is then read without
        // a null check.
        if (requestCode == 100 && resultCode == RESULT_OK) {//日历界面
            // Converts the picked date from milliseconds to the seconds ChatMessage uses, e.g.
            // 1,700,000,000,500 ms becomes 1,700,000,000 s; a missing extra gives -1, and integer
            // division turns it into 0.
            long millisecond = data.getLongExtra("RESULT_DATA_SEARCH_CALENDAR", -1);
            int second = (int) (millisecond / 1000L);
            Applog.systemOut(TAG + " REQUEST_CODE_SEARCH_CALENDAR second:" + second);
            Applog.systemOut(TAG + " REQUEST_CODE_SEARCH_CALENDAR second:" + second);
            // Uses that second to pick a message in this conversation; when one is found the main
            // chat opens at its packet id, otherwise nothing happens.
            ChatMessage chatMessages = ChatMessageDao.getInstance().getFirstChatMessageForGeTimeSend(friendid, ibcdomain, second, true);
            Applog.systemOut(TAG + " REQUEST_CODE_SEARCH_CALENDAR chatMessages:" + chatMessages);
            Applog.info(TAG + " REQUEST_CODE_SEARCH_CALENDAR chatMessages:" + chatMessages);
            if (chatMessages != null) {
                if (UIRouterManager.appViewTransferService != null) {
                    UIRouterManager.appViewTransferService.transferToMainForChat(this, friendid, ibcdomain, chatMessages.getPacketId());
                }
            }
        }
    }
}
