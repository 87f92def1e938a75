/*
 * Searches local data as the user types and shows the hits in one list, then routes a tapped hit
 * to a chat, a search detail screen or a file preview. The bundle picks the mode. With no type,
 * each text change runs searchKey over the library search, contacts, rooms and file paths. With a
 * type, searchKeyWithType runs a single unlimited query for that category, and the box is
 * prefilled with the passed key. Both methods clear and refill the one datas list the adapter was
 * built with, then pass the key to the adapter. The soft keyboard is shown about 500 ms after init
 * and hidden on the search action, on drag-scrolling and on back.
 */
package com.galvenia.moduleimui.view.message.search;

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
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.bean.SearchBean;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.SearchDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FilePreviewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索界面Activity；
 */
@Route(path = "/im/search/message")
public class SearchActivity extends BasePresenterActivity<SearchPresenter> implements
        ISearchView {
    private static final String TAG = "message.SearchActivity";
    /**
     * Bundle keys read in handleBundle: KEY_TYPE selects the search category and KEY_KEY the
     * starting text.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_KEY = "key_key";
    private EditText et_content;
    private ImageView iv_delete;
    private TextView tv_cancel;
    private ListView listview;
    private SearchAdapter adapter;
    /**
     * Both search methods rebuild this list in place, and item clicks look rows up in it by
     * position.
     */
    private ArrayList<SearchBean> datas = new ArrayList<>();

    /**
     * A value of -1 means general search across all categories; 0, 1, 2 and 4 select one category
     * in searchKeyWithType, and any other value clears the results without querying.
     */
    private int search_type = -1;
    /**
     * Starts non-empty-safe as "" so init can call length() on it; the bundle fallback below keeps
     * that.
     */
    private String search_key = "";

    @Override
    protected void setPresenter() {
        presenter = new SearchPresenter(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.imui_activity_search;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // The defaults match the field initializers, so a bundle without these keys leaves the
        // screen in general search mode.
        search_type = bundle.getInt(KEY_TYPE, -1);
        search_key = bundle.getString(KEY_KEY, "");
    }

    @Override
    public void init() {
        Applog.systemOut(TAG + " search_type:" + search_type + "  search_key:" + search_key);
        StatusBarUtil.setStatusBar(this);
        KeyboardHideUtil.init(this);

        et_content = (EditText) findViewById(R.id.et_content);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        listview = (ListView) findViewById(R.id.listview);
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Search or a hardware Enter key-down just hide the keyboard and consume the
                // event; the search has already run on each text change.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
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
                // The clear button is visible while there is text and gone once the box is empty.
                if (s.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
                // Every change, clearing included, runs a new search; an empty key only empties
                // the list and passes "" to the adapter.
                String key = s.toString();
                //搜索需要2个参数 1.key 2.type
                if (search_type != -1) {
                    searchKeyWithType(key);
                } else {
                    searchKey(key);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides this button and empties the
                // results.
                et_content.setText("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden onBackPressed so the keyboard is hidden before
                // leaving.
                onBackPressed();
            }
        });

        // Starting a finger drag on the list hides the keyboard and drops focus; fling and idle
        // state changes do nothing.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //滑动的时候隐藏键盘
                if (SCROLL_STATE_TOUCH_SCROLL == i) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        KeyboardHideUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                        v.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // One-shot timer: the task runs once after 500 ms to show the soft keyboard for the search
        // box, then cancels the timer so its background thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //显示键盘
                InputMethodManager imm = (InputMethodManager) et_content.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, 0);
                timer.cancel();
            }
        }, 500);
        // The adapter must exist before setText, because setText fires onTextChanged, whose search
        // calls adapter.setKey. With a typed entry the adapter's third flag is false, and it is
        // true in general mode.
        if (search_type != -1) {//从某个二级界面进来
            adapter = new SearchAdapter(this, datas, false);
            listview.setAdapter(adapter);

            et_content.setText(search_key);
            // Puts the cursor after the prefilled key so typing continues from the end.
            et_content.setSelection(search_key.length());
            // setText above has already fired one search through onTextChanged; this call runs
            // searchKeyWithType again with the same key.
            searchKeyWithType(search_key);
        } else {
            //创建对象
            adapter = new SearchAdapter(this, datas, true);
            listview.setAdapter(adapter);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchBean data = datas.get(position);
                // Index numbers 0, 1 and 2 lead to chats or the detail screen, and 4 opens a local
                // file preview; any other value does nothing on tap.
                if (data.getIndexNum() == 0 || data.getIndexNum() == 1 || data.getIndexNum() == 2) {
                    // Count arrives as a string. Contact and room hits built in this class set it
                    // to "0", so they skip the detail screen and open the chat directly. A count
                    // of 2 or more opens the detail screen with the trimmed query, domain, room
                    // flag and user id.
                    int count = Integer.parseInt(data.getCount());
                    if (count > 1) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("KEY_SEARCH_BY_FRIEND", false);
                        bundle.putString("searchdetail_ibcdomain", data.getIbcdomain());
                        bundle.putInt("searchdetail_roomflag", data.getRoomFlag());
                        bundle.putString("searchdetail_searchtext", et_content.getText().toString().trim());
                        bundle.putString("searchdetail_friendid", data.getUserId());
                        ModuleIMUIManager.imViewTransferService.transferToSearchMessageDetailsView(SearchActivity.this, bundle);
                    } else {
                        //顶层
                        if (data.getRoomFlag() == 0) {
                            //单聊
                            if (ModuleIMUIManager.imViewTransferService != null) {
                                // Single chats pass the hit's domain along with its user id and
                                // packet id; group chats below pass null for the domain.
                                ModuleIMUIManager.imViewTransferService.transferToChatView(SearchActivity.this, data.getUserId(), data.getIbcdomain(), data.getPacketId());
                            }
                        } else if (data.getRoomFlag() == 1) {//群聊
                            if (ModuleIMUIManager.imViewTransferService != null) {
                                ModuleIMUIManager.imViewTransferService.transferToChatView(SearchActivity.this, data.getUserId(), null, data.getPacketId());
                            }
                        }
                    }
                } else if (data.getIndexNum() == 4) {//本地文件
                    // A local file hit becomes a FileBean built from its content and file path and
                    // goes to the preview utility.
                    FileBean localfile = new FileBean(data.getContent(),data.getFilepath());
                    FilePreviewUtil.openFilePreviewView(localfile,SearchActivity.this);
                }


            }
        });

    }

    @Override
    public void destroy() {
    }

    @Override
    public void onBackPressed() {
        // Hiding first keeps the soft keyboard from staying up after this screen closes.
        KeyboardHideUtil.hideKeyboard(this, et_content.getWindowToken());
        super.onBackPressed();
    }

    //搜索 =key
    private void searchKey(String key) {
        // Results are rebuilt from scratch in a fixed order: library hits, then contacts and
        // rooms, then file-path hits.
        datas.clear();
        if (!TextUtils.isEmpty(key)) {
            // These are the limited counterparts of the WithoutLimit queries used in typed mode.
            List<SearchBean> list = SearchDao.getInstance().searchOnLibrary(key);
            datas.addAll(list);
            List<Friend> friend_contacts = FriendDao.getInstance().queryAllContacts(key, 0);
            List<Friend> friend_rooms = FriendDao.getInstance().queryAllRooms(key, 1);

            if (friend_contacts != null) {
                // Rooms are appended onto the contacts list the DAO returned, so one loop converts
                // both; when contacts is null, neither contacts nor rooms are added.
                friend_contacts.addAll(friend_rooms);
                for (Friend friend : friend_contacts) {
                    SearchBean sb = new SearchBean();
                    // The index number copies the room flag, so a tap takes the chat branch, and
                    // count "0" opens that chat directly.
                    sb.setIndexNum(friend.getRoomFlag());
                    sb.setRoomFlag(friend.getRoomFlag());
                    sb.setNickName(friend.getNickName());
                    sb.setToTelephone(friend.getToTelephone());
                    sb.setIbcdomain(friend.getDomain());
                    sb.setUserId(friend.getUserId());
                    sb.setCount("0");
                    datas.add(sb);
                }
            }

            //文件
            List<SearchBean> filepath_msgs = SearchDao.getInstance().searchFilepathOnLibrary(key);
            for (SearchBean searchBean : filepath_msgs) {
            }
            datas.addAll(filepath_msgs);
        }
        // Also runs for an empty key, so the adapter gets the key after the list was cleared.
        adapter.setKey(key);
    }

    /**
     * Runs just the one query that matches search_type, using the unlimited DAO variants where
     * they exist; a type the switch does not list leaves the list empty.
     */
    private void searchKeyWithType(String key) {
        Applog.systemOut("------searchKeyWithType--- " + search_type);
        datas.clear();
        if (!TextUtils.isEmpty(key)) {
            switch (search_type) {
                //0好友 1群 2文件
                case 0:
                    // Friend rows are converted the same way as in searchKey, with count "0" so a
                    // tap opens the chat directly.
                    List<Friend> friend_contacts = FriendDao.getInstance().queryAllContactsWithoutLimit(key, 0);
                    if (friend_contacts != null) {
                        for (Friend friend : friend_contacts) {
                            SearchBean sb = new SearchBean();
                            sb.setIndexNum(friend.getRoomFlag());
                            sb.setRoomFlag(friend.getRoomFlag());
                            sb.setNickName(friend.getNickName());
                            sb.setToTelephone(friend.getToTelephone());
                            sb.setIbcdomain(friend.getDomain());
                            sb.setUserId(friend.getUserId());
                            sb.setCount("0");
                            datas.add(sb);
                        }
                    }
                    break;
                case 1:
                    // Rooms use the same queryAllRooms call as general mode, not an unlimited
                    // variant.
                    List<Friend> friend_rooms = FriendDao.getInstance().queryAllRooms(key, 1);
                    if (friend_rooms != null) {
                        for (Friend friend : friend_rooms) {
                            SearchBean sb = new SearchBean();
                            sb.setIndexNum(friend.getRoomFlag());
                            sb.setRoomFlag(friend.getRoomFlag());
                            sb.setNickName(friend.getNickName());
                            sb.setToTelephone(friend.getToTelephone());
                            sb.setIbcdomain(friend.getDomain());
                            sb.setUserId(friend.getUserId());
                            sb.setCount("0");
                            datas.add(sb);
                        }
                    }
                    break;
                case 2://文件
                    List<SearchBean> list = SearchDao.getInstance().searchOnLibraryWithoutLimit(key);
                    datas.addAll(list);
                    break;
                case 4://本地文件
                    List<SearchBean> filepath_msgs = SearchDao.getInstance().searchFilepathOnLibraryWithoutLimit(key);
                    datas.addAll(filepath_msgs);
                    break;
            }
        }
        // Runs after every branch, and for an empty key, so the adapter receives the current key.
        adapter.setKey(key);
    }
}
