/*
 * Loads the pending new-friend messages from the local store on a pooled background thread and
 * hands them to the view on the handler's thread, keeping them in one list that the view reads
 * through getDatas. The other methods either ask the view to open a reply or greeting dialog, or
 * send a reply, greeting, add or agree request through the friend service. Add and agree results
 * update the passed message's type, record the result in the new-friend store, show a toast and
 * ask the view to redraw.
 */
package com.galvenia.moduleimui.view.contact.newfriend;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.utils.FriendHelper;

import java.util.ArrayList;
import java.util.List;

public class NewFriendPresenter extends BasePresenter {

    private INewFriendView iNewFriendView;
    private List<NewFriendMessage> datas = new ArrayList<>();
    /**
     * It is created without a Looper argument, so it posts to the thread that builds the
     * presenter. That thread must have a Looper, and it is the only thread that changes datas.
     */
    private Handler handler = new Handler();

    public NewFriendPresenter(INewFriendView iNewFriendView) {
        this.iNewFriendView = iNewFriendView;
        // Loading starts in the constructor, so the view must be ready to receive updateAdapter as
        // soon as the background read finishes.
        loadDate();
    }

    public void loadDate() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The store is read on the pool thread, and only the result is passed to the
                // handler.
                List<NewFriendMessage> friends = NewFriendDao.getInstance().getAllNewFriendMsg();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a null or empty result leaves an empty list instead
                        // of stale entries, and the view is still told to redraw.
                        datas.clear();
                        if (friends != null && friends.size() > 0) {
                            datas.addAll(friends);
                        }
                        iNewFriendView.updateAdapter();
                    }
                });
            }
        });
    }

    /**
     * Returns the live list, not a copy; each load refills it in place.
     */
    public List<NewFriendMessage> getDatas() {
        return datas;
    }


    public void feedBack(NewFriendMessage newFriendMessage) {
        iNewFriendView.showFeedbackDialog(newFriendMessage);
    }

    public void sayHello(NewFriendMessage newFriendMessage) {
        iNewFriendView.showSayHelloDialog(newFriendMessage);
    }

    public void confirmFeedBack(NewFriendMessage newFriendMessage, String msg) {
        String message = msg;
        // TextUtils.isEmpty is true for both null and "", so either one sends the default greeting
        // string instead.
        if (TextUtils.isEmpty(message)) {
            message = LibraryCommonManager.appContext.getString(R.string.say_hello_default);
        }
        ModuleIMManager.friendService.replyToFriend(newFriendMessage.toMUser(), message);
    }

    public void confirmSayHello(NewFriendMessage newFriendMessage, String msg) {
        String message = msg;
        if (TextUtils.isEmpty(message)) {
            message = LibraryCommonManager.appContext.getString(R.string.say_hello_default);
        }
        ModuleIMManager.friendService.sayHelloToFriend(newFriendMessage.toMUser(), message);
    }

    public void addFriend(final NewFriendMessage newFriendMessage) {
        ModuleIMManager.friendService.addFriend(newFriendMessage.toMUser(), new IAddFriendCallback() {
            @Override
            public void onAddSuccess(MFriendMessage friend) {
                //发出请求成功
                newFriendMessage.setType(friend.getType());
                // The type is set on the passed object itself, so if that object is an entry of
                // datas, the redraw below shows the new type without a reload. This path passes 1
                // to the store, where agreeAddFriend passes 2.
                NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(friend), 1);
                ToastUtils.showShortToast(R.string.add_attention_succ);
                iNewFriendView.updateAdapter();

                // Only the add path broadcasts a CardUIUpdateEvent; the agree path does not.
                CardUIUpdateEvent.post(new CardUIUpdateEvent());
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage friend) {
                //同意该好友请求成功,即添加好友成功
            }

            @Override
            public void onAddFail() {
                ToastUtils.showShortToast(R.string.add_friend_failed);
            }
        });
    }

    public void agreeAddFriend(final NewFriendMessage newFriendMessage) {
        ModuleIMManager.friendService.agreeAddFriend(newFriendMessage.toMUser(), new IAddFriendCallback() {

            @Override
            public void onAddSuccess(MFriendMessage friend) {
                //发出请求成功
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage friend) {
                //同意该好友请求成功,即添加好友成功
                newFriendMessage.setType(friend.getType());
                // Follows the same steps as an add but passes 2 to the store. Before the toast and
                // redraw, it also runs the friend helper's extra step and fetches the chat message
                // DAO for the new friend's user id and domain.
                NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(friend), 2);
                FriendHelper.addFriendExtraOperation(friend.getUserId(), friend.getIbcDomain());
                ChatMessageDao.getInstance().getDao(friend.getUserId(), friend.getIbcDomain());
                ToastUtils.showShortToast(R.string.add_friend_succ);
                iNewFriendView.updateAdapter();
            }

            @Override
            public void onAddFail() {
                ToastUtils.showShortToast(R.string.add_friend_failed);
            }
        });
    }


}
