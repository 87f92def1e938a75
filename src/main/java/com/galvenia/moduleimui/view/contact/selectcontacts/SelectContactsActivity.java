/*
 * Lets the user pick one contact and returns it to the caller as a serialized Friend under
 * KEY_RESULT with RESULT_OK. The presenter fills a sorted list on a worker thread, and the adapter
 * reads that same list object. The adapter puts a header row at list position 0, so each contact
 * sits at its data index plus one. The letter side bar and the scroll position are kept in step
 * through the first letters of the sorted entries. Picks made in the search, company and group
 * screens, which are opened from the header, come back through onActivityResult and are passed on
 * the same way.
 */
package com.galvenia.moduleimui.view.contact.selectcontacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.SideBar;

@Route(path = "/im/contacts/select")
public class SelectContactsActivity extends BaseTopbarActivity<SelectContactsPresenter> implements ISelectContactsView {
    public static final String KEY_RESULT = "result";
    /**
     * These are extras read from the launching bundle. KET_DATA holds a Friend that the presenter
     * leaves out of the list. The flag lets the presenter add the logged-in user's own entry.
     */
    public static final String KET_DATA = "data";
    public static final String KET_FILE_TRANSFER_ENABLED = "KET_FILE_TRANSFER_ENABLED";
    private ListView listview;
    private SelectContactsAdapter adapter;
    private SideBar sidebar;
    private Friend toFriend;
    private boolean fileTransferEnabled;
    /**
     * These request codes are handed to the screens opened from the header row and are matched
     * again in onActivityResult.
     */
    public static final int REQUEST_SEARCH = 201;
    public static final int REQUEST_COMPANY = 202;
    public static final int REQUEST_GROUP = 203;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_select_contact);
    }

    @Override
    protected void setPresenter() {
        presenter = new SelectContactsPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // Both extras are optional. A missing Friend leaves toFriend null, which keeps the group
        // entry visible in the header, and a missing flag reads as false.
        toFriend = (Friend) bundle.getSerializable(KET_DATA);
        fileTransferEnabled = bundle.getBoolean(KET_FILE_TRANSFER_ENABLED);
    }

    @Override
    public void init() {
        listview = findViewById(R.id.listview);
        sidebar = findViewById(R.id.sidebar);

        KeyboardHideUtil.init(this);
        // Starts the background load before the adapter exists. updateAdapter skips the refresh
        // while adapter is null, and the adapter is later built on the presenter's own list, so it
        // sees the entries whenever they arrive.
        presenter.loadDataFromDB(toFriend, fileTransferEnabled);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 1 is SCROLL_STATE_TOUCH_SCROLL. When the user starts dragging the list,
                // the keyboard is hidden and the focused view loses focus.
                if (1 == i) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        KeyboardHideUtil.hideKeyboard(currentFocus.getContext(), currentFocus.getWindowToken());
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (presenter.getDatas().size() > 0) {
                    // i is the first visible list position. Positions 0 (the header) and 1 both
                    // map to data entry 0, and any later position p maps to entry p - 1; for
                    // example, first visible 5 highlights the letter of entry 4.
                    if (i != 0 && i != 1) {
                        String firstLetter = presenter.getDatas().get(i - 1).getFirstLetter();
                        sidebar.setCurrent(firstLetter);
                    } else {
                        String firstLetter = presenter.getDatas().get(0).getFirstLetter();
                        sidebar.setCurrent(firstLetter);
                    }
                }
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Finds the first data index whose upper-cased first letter equals the touched
                // letter. A result of -1 means no contact starts with that letter, so the list
                // stays put.
                int i = adapter.getPositionForSection(s.charAt(0));
                if (i != -1) {
                    // Adds one to step over the header; for example, a first "B" contact at data
                    // index 3 sits at list position 4.
                    listview.setSelection(i + 1);
                }
            }
        });

        // The group entry in the header is shown only when no Friend was passed in.
        adapter = new SelectContactsAdapter(this, presenter.getDatas(), toFriend == null);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header row, which has its own click handlers and carries no
                // contact.
                if (i < 1) {
                    return;
                }
                Friend friend = presenter.getDatas().get(i - 1).getBean();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_RESULT, friend);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_contacts;
    }

    @Override
    public void updateAdapter() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled sub-screen leaves this screen open with nothing returned.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Each sub-screen returns its Friend under a different extra key: search under "key_data",
        // company under KET_DATA and group under KEY_RESULT. All three are re-sent under
        // KEY_RESULT, so the caller reads a single key.
        if (requestCode == REQUEST_SEARCH) {
            Friend friend = (Friend) data.getSerializableExtra("key_data");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_RESULT, friend);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_COMPANY) {
            Friend friend = (Friend) data.getSerializableExtra(KET_DATA);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_RESULT, friend);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_GROUP) {
            Friend friend = (Friend) data.getSerializableExtra(KEY_RESULT);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_RESULT, friend);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
