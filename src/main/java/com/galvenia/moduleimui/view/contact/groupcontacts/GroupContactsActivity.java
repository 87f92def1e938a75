package com.galvenia.moduleimui.view.contact.groupcontacts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baoyz.widget.PullRefreshLayout;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.UpdateGroupContactsEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The groups the user is in. With "type" 101 a group opens its chat; with any other type the
 * tapped group goes back to the caller under "result" (also when it was found by searching).
 * Pulling down fetches the groups from the server again.
 */
@Route(path = "/im/contacts/group")
public class GroupContactsActivity extends BaseTopbarActivity<GroupContactsPresenter> implements IGroupContactsView {

    private static final int REQUEST_CODE_SEARCH = 201;

    private int type;
    private ListView listview;
    private PullRefreshLayout pullRefreshLayout;
    private GroupContactsAdapter adapter;

    @Override
    protected void setPresenter() {
        presenter = new GroupContactsPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_group_contacts);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_contacts;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        type = bundle.getInt("type");
    }

    @Override
    public void init() {
        listview = findViewById(R.id.listview);
        pullRefreshLayout = findViewById(R.id.pullrefreshlayout);
        adapter = new GroupContactsAdapter(this, presenter.getDatas(), type);
        listview.setAdapter(adapter);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshData();
            }
        });
        EventBusUtil.register(this);
    }

    /**
     * May come from the thread the server answered on.
     */
    @Override
    public void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A group was joined, left or renamed while the list is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateGroupContacts(UpdateGroupContactsEvent event) {
        presenter.loadDataFromDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
            Friend friend = (Friend) data.getSerializableExtra("key_data");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", friend);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
    }
}
