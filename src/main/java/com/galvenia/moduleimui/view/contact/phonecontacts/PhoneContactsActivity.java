/*
 * Shows the device's phone contacts through PhoneContactsPresenter, which owns the data list the
 * adapter is built on. The presenter fills or changes that list, then calls one of this view's
 * callbacks. Each callback posts its work to the UI thread, where the list is redrawn, the
 * pull-to-refresh spinner is stopped, or a toast is shown. The side letter bar jumps to a section,
 * a pull calls presenter.refreshData, and contact-change events reload from the database. init
 * reads isFromAdd, so it relies on handleBundle having run first.
 */
package com.galvenia.moduleimui.view.contact.phonecontacts;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baoyz.widget.PullRefreshLayout;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.event.EncryptContactsEvent;
import com.galvenia.moduleimui.widget.sortlist.SideBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The phone contacts, A-Z, each with what can be done: add (a user of the app), waiting for
 * the answer, already added, or invite. key_from_add says it was opened to add friends. Pulling
 * down reads the device contacts and asks the server about them again.
 */
@Route(path = "/im/contacts/phone")
public class PhoneContactsActivity extends BaseTopbarActivity<PhoneContactsPresenter> implements IPhoneContactsView {

    /**
     * Stays false when the extra is absent, and is handed to the presenter as the last step of
     * init.
     */
    private boolean isFromAdd;
    private ListView listview;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * After the presenter changes its list, calling notifyDataSetChanged on this adapter is enough
     * to redraw.
     */
    private PhoneContactsAdapter adapter;

    @Override
    protected void setPresenter() {
        presenter = new PhoneContactsPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_phone_contacts);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_phone_contacts;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        isFromAdd = bundle.getBoolean("key_from_add", false);
    }

    @Override
    public void init() {
        listview = findViewById(R.id.listview);
        pullRefreshLayout = findViewById(R.id.pullrefreshlayout);
        SideBar sidebar = findViewById(R.id.sidebar);
        // Built on the list from presenter.getDatas(). The update callbacks only notify, so they
        // depend on the presenter changing that same list in place.
        adapter = new PhoneContactsAdapter(this, presenter.getDatas(), presenter);
        listview.setAdapter(adapter);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used, and -1 means no contact
                // falls under it, in which case the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // the search header is row 0
                    listview.setSelection(position + 1);
                }
            }
        });
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps turning until the presenter answers through
                // updateAdapterAndDatas, updateDatasError or networkError, since each of these
                // clears it.
                presenter.refreshData();
            }
        });
        // Paired with the unregister in destroy. Both subscribers run on the main thread, so they
        // can touch the presenter's list directly.
        EventBusUtil.register(this);
        presenter.setFromAdd(isFromAdd);
    }

    /**
     * May come from a worker thread.
     */
    @Override
    public void updateAdapterAndDatas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A completed refresh ends the spinner and redraws in one step on the UI thread.
                pullRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike updateAdapterAndDatas, this leaves the refresh spinner as it is, for
                // changes that did not come from a pull.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateDatasError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(false);
                // On failure the view only stops the spinner and toasts; the rows already shown
                // stay.
                ToastUtils.showShortToast(R.string.toast_load_fail);
            }
        });
    }

    @Override
    public void networkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(false);
                // Same as the load failure, but with the network message.
                ToastUtils.showShortToast(R.string.network_error);
            }
        });
    }

    /**
     * Contacts changed elsewhere (a friend added or deleted, a remark, a number encrypted).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCardUIUpdate(CardUIUpdateEvent event) {
        // Reloads from the local database rather than the server, so no spinner is involved.
        presenter.loadDataFromDB();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEncryptContacts(EncryptContactsEvent event) {
        presenter.loadDataFromDB();
    }

    @Override
    public void destroy() {
        // Without this the event bus would keep delivering to the finished activity.
        EventBusUtil.unregister(this);
    }
}
