/*
 * Shows the recent SMS conversation list, routed at /sms/fragmemt, and passes taps and
 * swipe-deletes on to the data layer. init builds the adapter on the presenter's own list, so
 * SmsPresenter fills that list and calls updateApdater, which refreshes the list on the main
 * thread. EventBus registration in init and unregistration in destroy bracket two subscribers, and
 * both of them trigger presenter.loadDataFromDB. Tapping a row opens the chat screen for that
 * Friend, tapping write_sms opens the compose screen, and swiping a row reveals a single delete
 * action.
 */
package com.galvenia.modulesmsui.view.smsfragement;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.fragment.BasePresenterFragment;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenu;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuCreator;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuItem;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuListView;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.libraryeventbus.event.SmsLoadDataFromDBEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.R;
import com.galvenia.modulesmsui.view.chat.SmsChatActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/sms/fragmemt")
public class SmsFragment extends BasePresenterFragment<SmsPresenter> implements ISmsView {


    private SwipeMenuListView listview;
    private SmsAdapter smsAdapter;
    /**
     * Bound to the main looper, so whichever thread calls updateApdater, the adapter notify runs
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private View write_sms;

    @Override
    protected void setPresenter() {
        presenter = new SmsPresenter(this);
    }

    @Override
    public void handleArguments() {

    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_sms;
    }

    @Override
    public void init() {
        // Registering here means an already-posted sticky SmsLoadDataFromDBEvent is delivered and
        // starts a load; its later result reaches updateApdater, which checks smsAdapter for null.
        EventBusUtil.register(this);
        listview = rootView.findViewById(R.id.listview);
        write_sms = rootView.findViewById(R.id.write_sms);

        // The adapter shares the presenter's list instance, so presenter updates appear once
        // notifyDataSetChanged runs.
        smsAdapter = new SmsAdapter(activity, presenter.getData());
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // create "delete" item
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.tv_miss_call)));
                // set item width
                deleteItem.setWidth(240);
                // add to menu
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleSize(17);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };

        listview.setMenuCreator(creator);

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Deletion clears the friend's message state and calls updateSmsBurnState with 1
                // and 0 for every SMS chat message of that user up to the current time. It then
                // drops the row locally without reloading from the database. The menu index is
                // ignored because the menu holds only the delete item.
                List<Friend> data = presenter.getData();
                FriendDao.getInstance().resetFriendMessage(data.get(position).getUserId());
                List<ChatMessage> allSmsChatMessage = ChatMessageDao.getInstance().getAllSmsChatMessage(data.get(position).getUserId(),
                        DateUtil.sk_time_current_time());
                for (ChatMessage message : allSmsChatMessage) {
                    ChatMessageDao.getInstance().updateSmsBurnState(data.get(position).getUserId(),
                            message.getPacketId(),
                            1,
                            0);
                }
                // Removing from presenter.getData() changes the same list the adapter reads, so
                // the notify right after it is what hides the row.
                presenter.getData().remove(position);
                smsAdapter.notifyDataSetChanged();
            }
        });


        listview.setAdapter(smsAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's Friend goes into the bundle whole, as a Serializable under
                // SmsChatActivity.KEY_USER.
                Friend item = (Friend) adapterView.getItemAtPosition(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SmsChatActivity.KEY_USER, item);
                ModuleSmsUIManager.smsViewTransferService.transferToSmsChatActivity(getActivity(), bundle);
            }
        });
        listview.setDividerHeight(0);
        //设置监听器

        write_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The compose screen is opened with no bundle of arguments.
                ModuleSmsUIManager.smsViewTransferService.transferToWriteSmsActivity(getActivity(), null);
            }
        });
    }

    @Override
    public void destroy() {
        // Matches the register in init; without it the bus would keep delivering events to a
        // destroyed fragment.
        EventBusUtil.unregister(this);
    }

    @Override
    public void updateApdater() {
        // Before init has created the adapter there is nothing to refresh, so the call is dropped.
        if (smsAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    smsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Because it is sticky, the most recent event of this type is delivered on each registration,
     * so a fragment created after the post still loads its data.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerSmsLoadDataFromDBEvent(SmsLoadDataFromDBEvent event) {
        presenter.loadDataFromDB();
    }

    /**
     * Not sticky, so only updates posted while the fragment is registered cause a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageMsgUiUpdate(MessageMsgUiUpdateEvent event) {
        presenter.loadDataFromDB();
    }
}
