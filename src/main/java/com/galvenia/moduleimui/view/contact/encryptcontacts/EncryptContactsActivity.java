/*
 * Lists the phone contacts from the presenter's data in an adapter that also holds the presenter,
 * so a row's button can call it directly. Two flags hold the page's state: isNormalMode picks
 * per-row buttons or multi-select with the bottom bar, and isSelectAll toggles the pick of every
 * row. The bottom encrypt and decrypt buttons go through a check for reading and writing contacts
 * before calling the presenter, which reports back through showLoading, the update methods and
 * encryOrDecodeDone, each wrapped in runOnUiThread. Changes made on the search screen arrive as
 * EncryptContactsEvent.
 */
package com.galvenia.moduleimui.view.contact.encryptcontacts;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.EncryptContactsEvent;
import com.galvenia.moduleimui.widget.sortlist.SideBar;
import com.tbruyelle.rxpermissions3.RxPermissions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The phone contacts, A-Z, each with its number stored plainly or encrypted in the device's
 * contacts. A row's button encrypts or decrypts that one; the title button switches to picking
 * several, which the bottom bar then encrypts or decrypts together (or selects all).
 */
@Route(path = "/im/contacts/encrypt")
public class EncryptContactsActivity extends BaseTopbarActivity<EncryptContactsPresenter> implements IEncryptContactsView {

    private ListView listview;
    private SideBar sidebar;
    private View ll_bottom;
    private EncryptContactsAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Starts true, which matches the bottom bar hidden at the end of init and the multi-select
     * title text set in initTopbarData.
     */
    private boolean isNormalMode = true;
    /**
     * Flipped by the select-all button: the first press selects every row, the second clears them.
     */
    private boolean isSelectAll = false;

    @Override
    protected void setPresenter() {
        presenter = new EncryptContactsPresenter(this, this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_encrypt_contacts);
        setRetText(getString(R.string.imui_contact_multi_select));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_encrypt_contacts;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void init() {
        listview = findViewById(R.id.listview);
        sidebar = findViewById(R.id.sidebar);
        ll_bottom = findViewById(R.id.ll_bottom);
        loadingDialog = new LoadingDialog(this);
        // The adapter gets the presenter so that each row's button can ask it to encrypt or
        // decrypt that one contact.
        adapter = new EncryptContactsAdapter(this, presenter.getDatas(), presenter);
        listview.setAdapter(adapter);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives -1 when no contact starts with the touched letter,
                // and the list does not scroll; otherwise a letter whose first contact is at
                // adapter row 4 scrolls the list to row 5.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // the search header is row 0
                    listview.setSelection(position + 1);
                }
            }
        });
        findViewById(R.id.tv_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectAll = !isSelectAll;
                adapter.setSelectedAll(isSelectAll);
            }
        });
        findViewById(R.id.tv_encry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter call is handed to the permission check rather than made directly,
                // so it runs from the check's callback.
                withContactsPermission(new Runnable() {
                    @Override
                    public void run() {
                        presenter.encryContacts();
                    }
                });
            }
        });
        findViewById(R.id.tv_decry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withContactsPermission(new Runnable() {
                    @Override
                    public void run() {
                        presenter.decodeContacts();
                    }
                });
            }
        });
        // The bar belongs to multi-select mode, which the page does not start in.
        ll_bottom.setVisibility(View.GONE);
        // Registered after the adapter exists, since the event handler writes to it.
        EventBusUtil.register(this);
    }

    private void withContactsPermission(Runnable action) {
        // READ_CONTACTS and WRITE_CONTACTS are checked together; the action is handed over as the
        // first callback, and the last callback shows the permission dialog for the permissions it
        // receives.
        PermissionsUtils.checkPermission(new RxPermissions(this), permissions -> action.run(), null,
                permissions -> PermissionsUtils.showDialog(this, permissions),
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * The title button switches between the per-row buttons and picking several.
     */
    @Override
    protected void retTextViewClick() {
        isNormalMode = !isNormalMode;
        // Each switch of mode starts with select-all off, so the next select-all press selects.
        isSelectAll = false;
        adapter.setNormalMode(isNormalMode);
        // The bottom bar with encrypt, decrypt and select all shows only in multi-select, where
        // the title text becomes the cancel label.
        ll_bottom.setVisibility(isNormalMode ? View.GONE : View.VISIBLE);
        setRetText(getString(isNormalMode ? R.string.imui_contact_multi_select : R.string.imui_contact_cancel));
    }

    @Override
    public void updateAdapter() {
        // runOnUiThread posts the work when called off the UI thread and runs it at once on it, so
        // the presenter may call this from either thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateAdapterAndDatas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Differs from updateAdapter only by also hiding the loading dialog that a reload
                // showed.
                loadingDialog.hide();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called from the pool thread after a batch, or on the UI thread after one row.
     */
    @Override
    public void encryOrDecodeDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    /**
     * A contact encrypted or decrypted from the search screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEncryptContacts(EncryptContactsEvent event) {
        // Delivered on the main thread, so the event's friend is handed to the adapter's
        // updateFriends directly, without runOnUiThread.
        adapter.updateFriends(event.getFriend());
    }

    @Override
    public void destroy() {
        // Pairs with the registration in init; the dialog is hidden so it does not outlive the
        // page.
        EventBusUtil.unregister(this);
        loadingDialog.hide();
    }
}
