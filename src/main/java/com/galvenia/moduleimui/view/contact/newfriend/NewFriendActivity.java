/*
 * Shows incoming friend requests and greetings in a swipe-to-delete list; NewFriendPresenter owns
 * the message list that NewFriendAdapter displays. Opening the screen marks new-friend and user
 * messages read in NewFriendDao and posts the unread-count events. A NewFriendNumEvent received
 * while the screen is open reloads the list and sets isHasNew, so closing the screen clears unread
 * state again. The presenter drives the greeting and reply dialogs through INewFriendView, and the
 * entered text goes back to it.
 */
package com.galvenia.moduleimui.view.contact.newfriend;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.InputDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenu;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuCreator;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuItem;
import com.galvenia.librarycommonui.widget.swipeview.SwipeMenuListView;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.NewFriendNumEvent;
import com.galvenia.moduleimui.event.UpdateNewFriendUnreadEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/im/contacts/newfriend")
public class NewFriendActivity extends BaseTopbarActivity<NewFriendPresenter> implements INewFriendView {

    private NewFriendAdapter adapter;
    private InputDialog inputDialog;
    private SwipeMenuListView listview;
    /**
     * Set when a NewFriendNumEvent arrives. destroy clears unread state a second time only if this
     * is true.
     */
    private boolean isHasNew = false;

    @Override
    protected void setPresenter() {
        presenter = new NewFriendPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.new_friend_message));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_new_friend;
    }

    @Override
    public void handleBundle(Bundle arguments) {
    }

    @Override
    public void init() {

        listview = (SwipeMenuListView) findViewById(R.id.listview);
        // Registered here and unregistered in destroy, so the subscriber method receives events
        // only while the activity is alive.
        EventBusUtil.register(this);
        // The adapter holds the presenter's own list object, so removals made on that list here
        // appear after notifyDataSetChanged without handing a new list over.
        adapter = new NewFriendAdapter(this, presenter.getDatas(), presenter);
        listview.setAdapter(adapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        NewFriendActivity.this);
                openItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.tv_miss_call)));
                openItem.setWidth(240);
                openItem.setTitle(getResources().getString(R.string.delete));
                openItem.setTitleSize(17);
                openItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(openItem);
            }
        };

        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, delete. The row is first removed from the
                // database by user id and domain along with the current time, then from the shared
                // list, and then the list is redrawn.
                switch (index) {
                    case 0:
                        NewFriendMessage bean = presenter.getDatas().get(position);
                        NewFriendDao.getInstance().deleteNewFriend(bean.getUserId(), bean.getIbcdomain
                                (),DateUtil.sk_time_current_time());
                        presenter.getDatas().remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        clearUnread();
    }

    private void clearUnread() {
        NewFriendDao.getInstance().markNewFriendRead();
        NewFriendDao.getInstance().markUserMessageRead();
        UpdateNewFriendUnreadEvent.post(new UpdateNewFriendUnreadEvent());
        NewFriendNumEvent.post(new NewFriendNumEvent());
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
        if (isHasNew) {
            clearUnread();
        }
    }

    /**
     * Posts the redraw to the UI thread so the presenter can call this from a background thread.
     * Nothing happens if init has not yet created the adapter.
     */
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
    public void showSayHelloDialog(final NewFriendMessage newFriendMessage) {
        // Builds a fresh InputDialog each time, with empty content. The right button forwards the
        // typed text and the message being answered to confirmSayHello.
        inputDialog = new InputDialog.Build(this)
                .setTitle(getResources().getString(R.string.say_hello_dialog_title))
                .setContent("")
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClickFromEdit(Dialog dialog, String text) {
                        super.onRightButtonClickFromEdit(dialog, text);
                        presenter.confirmSayHello(newFriendMessage, text);
                    }
                }).build();
        inputDialog.show();
    }

    @Override
    public void showFeedbackDialog(final NewFriendMessage newFriendMessage) {
        // Same flow as the greeting dialog, using the reply title and confirmFeedBack.
        inputDialog = new InputDialog.Build(this)
                .setTitle(getResources().getString(R.string.reply))
                .setContent("")
                .setDialogClickListener(new SimpleDialogClickListener() {
                    @Override
                    public void onRightButtonClickFromEdit(Dialog dialog, String text) {
                        super.onRightButtonClickFromEdit(dialog, text);
                        presenter.confirmFeedBack(newFriendMessage, text);
                    }
                }).build();
        inputDialog.show();
    }

    /**
     * Delivered on the main thread, so the reload request and the flag update both happen on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerNewFriendNumUpdateEvent(NewFriendNumEvent newFriendNumEvent) {
        presenter.loadDate();
        isHasNew = true;
    }
}
