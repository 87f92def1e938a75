/*
 * Binds the presenter's list to an A-Z adapter and a side bar that jumps to a letter;
 * updateAdapterAndDatas is the view callback that redraws the list.
 */
package com.galvenia.moduleimui.view.contact.invitecontacts;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.widget.sortlist.SideBar;

/**
 * The people this (VIP) user invited to the app, A-Z, as the server lists them.
 */
@Route(path = "/im/contacts/invited")
public class InviteContactsActivity extends BaseTopbarActivity<InviteContactsPresenter> implements IInviteContactsView {

    private ListView listview;
    private InviteContactsAdapter adapter;

    @Override
    protected void setPresenter() {
        presenter = new InviteContactsPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_invited_contacts);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_invite_contacts;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void init() {
        listview = findViewById(R.id.listview);
        SideBar sidebar = findViewById(R.id.sidebar);
        adapter = new InviteContactsAdapter(this, presenter.getDatas());
        listview.setAdapter(adapter);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // When no contact falls under the touched letter, this gives -1 and the list does
                // not scroll; a first contact at adapter row 7 scrolls the list to row 8.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // the search header is row 0
                    listview.setSelection(position + 1);
                }
            }
        });
    }

    @Override
    public void updateAdapterAndDatas() {
        // The adapter exists only after init, so a call made before that is ignored instead of
        // failing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing to release here: the page holds no event registration or dialog.
     */
    @Override
    public void destroy() {
    }
}
