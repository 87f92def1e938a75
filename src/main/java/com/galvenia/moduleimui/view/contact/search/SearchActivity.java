package com.galvenia.moduleimui.view.contact.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.EncryptContactsEvent;
import com.galvenia.moduleimui.widget.SearchEditView;

import java.util.ArrayList;

/**
 * Searches contacts, groups or company users as the caller's key_action says:
 * 100 registered users to add (by number), 101 friends and colleagues, 102 phone contacts,
 * 103 groups (opens the chat), 104 invited users, 105 phone contacts to encrypt or decrypt,
 * 106 company users (opens the friend page), 107 company users to pick (several; the picked
 * list, key_data of the bundle plus the new ones, goes back under "data"), 108 a company user to
 * pick, 109 a contact to pick, 110 a group to pick (single picks go back under "key_data").
 * Nothing is listed until something is typed.
 */
@Route(path = "/im/search/contacts")
public class SearchActivity extends BasePresenterActivity<SearchPresenter> implements ISearchView {

    public static final String KEY_ACTION = "key_action";

    private int action;
    private Bundle bundle;
    private SearchEditView searchEditView;
    private ListView listview;
    private BaseAdapter adapter;
    private String searchKey = "";

    @Override
    protected void setPresenter() {
        presenter = new SearchPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_search_contacts;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        this.bundle = bundle;
        action = bundle.getInt(KEY_ACTION);
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        searchEditView = findViewById(R.id.v_search);
        listview = findViewById(R.id.listview);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (action == 103 || action == 110) {
            adapter = new SearchGroupAdapter(this, presenter.getGroups(), action);
        } else if (action == 106 || action == 107 || action == 108) {
            adapter = new SearchCompanyUsersAdapter(this, presenter.getCompanyUsers(), action, presenter);
        } else {
            adapter = new SearchAdapter(this, presenter.getDatas(), action, presenter);
        }
        listview.setAdapter(adapter);
        searchEditView.setOnSearchListener(new SearchEditView.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view, String str) {
                searchKey = str == null ? "" : str.trim();
                filter();
            }
        });
        presenter.setAction(action, bundle);
    }

    private void filter() {
        ((Filterable) adapter).getFilter().filter(searchKey);
    }

    /**
     * The presenter may call this from a worker thread; the list is filtered again on the UI
     * thread with the current text.
     */
    @Override
    public void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    filter();
                }
            }
        });
    }

    /**
     * The number of the contact was encrypted or decrypted: the row is redrawn and the phone
     * contact lists are told.
     */
    @Override
    public void encryOrDecodeDone(Friend friend) {
        adapter.notifyDataSetChanged();
        EncryptContactsEvent.post(new EncryptContactsEvent(friend));
    }

    @Override
    public void select(ArrayList<Friend> friends) {
        Intent intent = new Intent();
        intent.putExtra("data", friends);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void destroy() {
    }
}
