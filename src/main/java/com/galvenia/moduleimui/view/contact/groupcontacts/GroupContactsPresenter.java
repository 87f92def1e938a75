/*
 * Holds the room list shown by the view and reloads it from the local database. A load reads all
 * rooms from FriendDao on a pooled thread, then posts to the Handler to refill the list and ask
 * the view to redraw. The list object is never replaced, so a caller holding getDatas() keeps
 * seeing current data. Construction starts the first load, and refreshData fetches rooms from the
 * server before reloading.
 */
package com.galvenia.moduleimui.view.contact.groupcontacts;

import android.os.Handler;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.utils.ContactsUtils;

import java.util.ArrayList;

public class GroupContactsPresenter extends BasePresenter {
    private ArrayList<Friend> datas = new ArrayList<>();
    private IGroupContactsView iGroupContactsView;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the presenter must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();

    public GroupContactsPresenter(IGroupContactsView iGroupContactsView) {
        this.iGroupContactsView = iGroupContactsView;
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadDataFromDB();
            }
        });
    }

    /**
     * The query runs on the calling thread, while datas changes only inside the posted runnable on
     * the handler's thread.
     */
    public void loadDataFromDB() {
        ArrayList<Friend> result = (ArrayList<Friend>) FriendDao.getInstance().getAllRooms();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is refilled in place rather than reassigned, so references shared with
                // the adapter stay valid.
                datas.clear();
                datas.addAll(result);
                iGroupContactsView.updateAdapter();
            }
        });
    }

    public ArrayList<Friend> getDatas() {
        return datas;
    }

    public void refreshData() {
        ContactsUtils.getAllRoomsFromServer(true, new ContactsUtils.IGetDatasListener() {
            @Override
            public void onSuccess() {
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadDataFromDB();
                        // loadDataFromDB returns once the update is posted, so this event can fire
                        // before the list has been refilled.
                        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                    }
                });
            }

            @Override
            public void onFail(int code) {
                // On failure the view is redrawn with the existing data unchanged.
                iGroupContactsView.updateAdapter();
            }
        });
    }
}
