/*
 * Shows the call history for one phone number passed in the launch bundle under KEY_NAME, with a
 * header name and avatar, a call button and a delete-all button. handleBundle stores the number.
 * init then resolves the display name from stored friends or local contacts and registers a call
 * log listener. That listener filters the whole log down to the number, flattens each call and its
 * extra entries into rows and pushes them to FriendInfoNewAdapter. destroy removes the listener,
 * and the delete dialog is built on first use and removes the filtered call items.
 */
package com.galvenia.modulesipui.dial.calllogdetails;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ICallLogListener;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesipui.R;
import com.galvenia.modulesipui.dial.FriendInfoNewAdapter;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/sip/calllog")
public class CallLogDetailsActivity extends BaseTopbarActivity<CallLogDetailsPresenter> implements ICallLogDetailsView{
    private final String TAG = CallLogDetailsActivity.class.getSimpleName();

    private CircleImageView iv_head;
    private TextView tv_name,tv_delete,tv_call;
    private ListView listview;
    /**
     * Phone number from the bundle. It is also the row label, the key for friend and local contact
     * lookups, the number to call and the filter for call items.
     */
    private String name;
    /**
     * Call items for this number as received, kept for deletion; null until the first call log
     * update.
     */
    private ArrayList<CallItem> callItems;
    /**
     * Flattened rows for the adapter; replaced by a new list on every update.
     */
    private ArrayList<CallItem> datas = new ArrayList<>();
    private FriendInfoNewAdapter adapter;
    public static final String KEY_DATA = "data";
    public static final String KEY_NAME = "name";

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_call){
                // Dials the number the screen was opened with, passing an RxPermissions tied to
                // this activity.
                ModuleSipManager.sipFunctionServiceImp.callNumber(new RxPermissions(CallLogDetailsActivity.this), name, null);
            } else if (id == R.id.tv_delete){
                if (delCallLogDialog == null) {
                    initDelCallLogDialog();
                }
                delCallLogDialog.show();
            } else if (id == R.id.iv_head){
                Friend friend = FriendDao.getInstance().getFriendFromPhone(name);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",friend);
                // Opens friend info only when the router service is set; otherwise the tap does
                // nothing.
                if(UIRouterManager.iimViewTransferService != null){
                    UIRouterManager.iimViewTransferService.transferToFriendInfoView(CallLogDetailsActivity.this,bundle);
                }
            }
        }
    };

    @Override
    public void handleBundle(Bundle bundleExtra) {
        name = bundleExtra.getString(KEY_NAME);


    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.title_call_info));

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_calllog_details;
    }

    private TipsDialog delCallLogDialog = null;
    @Override
    public void init() {
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        listview = findViewById(R.id.listview);
        tv_delete = findViewById(R.id.tv_delete);
        tv_call = findViewById(R.id.tv_call);

        iv_head.setOnClickListener(onClickListener);
        tv_call.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);

        // The adapter gets the current empty datas list; the listener later hands it each new list
        // through setDataList.
        adapter = new FriendInfoNewAdapter(this,name,datas);
        listview.setAdapter(adapter);



        Friend friend = FriendDao.getInstance().getFriendFromPhone(name);
        // Without a stored friend, a matching local contact's show name is used, otherwise the raw
        // number. The avatar is drawn from that name's short form, with no user id.
        if (friend == null){
            //是否为本地用户
            LocalContact localContact = LocalContactDao.getInstance().getLocalContactsFromPhone(name);
            String name_ = name;
            if(localContact != null){
                name_ = localContact.getShowName();
            }
            tv_name.setText(name_);

            Drawable userDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(name_));
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, null, null, false, userDrawable, userDrawable, iv_head);
        } else {
            if (friend.getHidden() != 1){
                tv_name.setText(friend.getShowName());
            } else {
                // A hidden friend shows as unknown only when no local contact has its number and
                // its show name is just that number; otherwise its show name is shown.
                if (LocalContactDao.getInstance().getLocalContactsFromPhone(
                        friend.getToTelephone()) == null
                        && friend.getShowName().equals(friend.getToTelephone())){
                    tv_name.setText(getResources().getString(R.string.unknown_user));
                } else {
                    tv_name.setText(friend.getShowName());
                }
            }
            Drawable userDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, friend.getUserId(), friend.getDomain(), false, userDrawable, userDrawable, iv_head);
        }

        // Registered with this activity as the key, which destroy uses to unregister it.
        FunctionServiceManager.sipFuctionService.registerCallLogListener(this, new ICallLogListener() {
            @Override
            public void onCallLogChange(ArrayList<CallItem> data) {
                callItems = new ArrayList<>();
                for (CallItem callItem : data){
                    // Call items match on exact equality of getName with the number, so name must
                    // be non-null here.
                    if (name.equals(callItem.getName())){
                        callItems.add(callItem);
                    }
                }
                initCallLog(callItems);

                // initCallLog assigned a new list to datas, so the adapter must be handed it
                // again; notifying alone would redraw the old list.
                adapter.setDataList(datas);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Each call becomes a row built with true as its first argument, followed by one row per extra
     * item. A call with two extra items gives three rows, in the order received.
     */
    private void initCallLog(List<CallItem> data){
        datas = new ArrayList<>();

        for (CallItem callLog : data){
            datas.add(new CallItem(true,callLog.getType(),callLog.getData(),callLog.getDuration()));
            if (callLog.getExtraItems() != null){
                for (CallItem.ExtraItem extraItem : callLog.getExtraItems()){
                    datas.add(new CallItem(extraItem.getType(),extraItem.getData(),extraItem.getDuration()));
                }
            }
        }
    }

    @Override
    public void destroy() {
        FunctionServiceManager.sipFuctionService.unRegisterCallLogListener(this);
    }

    @Override
    protected void setPresenter() {
        this.presenter = new CallLogDetailsPresenter(this);
    }


    /**
     * 创建删除通话记录提示框
     */
    private void initDelCallLogDialog() {
        String delDialogText = getResources().getString(com.galvenia.modulesipui.R.string.dialog_content_delete_calls);
        delCallLogDialog = new TipsDialog.Build(CallLogDetailsActivity.this).setContent(delDialogText)
                .setCancelable(false).setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onLeftButtonClick(Dialog dialog) {
                        super.onLeftButtonClick(dialog);
                    }

                    @Override
                    public void onRightButtonClick(Dialog dialog) {
                        super.onRightButtonClick(dialog);
                         // Deletes the unflattened call items for this number, not the adapter
                         // rows, and does nothing when that list is empty.
                         if(callItems.size() > 0){
                             FunctionServiceManager.sipFuctionService.deleteCallLogs(callItems);
                         }
                    }
                }).build();
    }
}
