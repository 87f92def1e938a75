/*
 * Shows the user's friend list as a ListView grouped by first letter, with pull-to-refresh and an
 * alphabet side bar for jumping to a letter. init runs status-bar setup, view lookup, listener
 * wiring and the first load, in that order. Each load or refresh shows the loading dialog and asks
 * FriendContactsPresenter for data. The presenter's sorted list reaches the screen through
 * updateAdapter, which closes the dialog, ends the refresh spinner and hands the list to
 * FriendContactsAdapter.
 */
package com.galvenia.moduleimui.view.contact.myfriend;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baoyz.widget.PullRefreshLayout;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.contact.FriendContactsPresenter;
import com.galvenia.moduleimui.view.contact.IContactsView;
import com.galvenia.moduleimui.widget.sortlist.SideBar;

@Route(path = "/im/contacts/friend")
public class FriendContactsActivity extends BasePresenterActivity<FriendContactsPresenter> implements IContactsView {

    private FriendContactsAdapter contactsAdapter;
    private PullRefreshLayout pullRefreshLayout;
    private ListView listView;
    private SideBar sideBar;
    private View llTopbarReturn;
    private TextView topbarTitle;
    private LoadingDialog loadingDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_friend_contacts;
    }

    @Override
    protected void setPresenter() {
        presenter = new FriendContactsPresenter(this);
    }

    @Override
    public void handleBundle(Bundle arguments) {
    }

    /**
     * findView must run before initView, because initView dereferences every looked-up view.
     * initView must run before initData so the loading dialog already exists when showDialog is
     * called; otherwise showDialog silently does nothing.
     */
    @Override
    public void init() {
        initStart();
        findView();
        initView();
        initData();
    }

    private void initData() {
        showDialog();
        presenter.loadData();
    }

    private void initStart() {
        StatusBarUtil.setStatusBar(this);
    }

    private void findView() {
        llTopbarReturn = findViewById(R.id.ll_topbar_return);
        topbarTitle = (TextView) findViewById(R.id.topbar_title_tv);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullrefreshlayout);
        listView = (ListView) findViewById(R.id.listview);
        sideBar = (SideBar) findViewById(R.id.sidebar);
    }

    private void initView() {
        topbarTitle.setText(R.string.title_friend_contacts);
        loadingDialog = new LoadingDialog(this);
        contactsAdapter = new FriendContactsAdapter(this);
        listView.setAdapter(contactsAdapter);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showDialog();
                presenter.refreshData();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = contactsAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no row's first letter matches the touched
                // letter, and the list then stays where it is. For example, with first letters A,
                // B, B, touching B selects row 1.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        llTopbarReturn.setOnClickListener(view -> finish());
    }

    /**
     * IContactsView callback for a finished load. It ends both the dialog and the pull-to-refresh
     * spinner, then replaces the adapter's list with the presenter's current data.
     */
    @Override
    public void updateAdapter() {
        hideDialog();
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false);
        }
        contactsAdapter.setDatasNotify(presenter.getDatas());
    }

    public void showDialog() {
        if (null != loadingDialog) {
            loadingDialog.show();
        }
    }

    public void hideDialog() {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void destroy() {
        hideDialog();
    }
}
