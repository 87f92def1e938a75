/*
 * Loads the recent-conversation list for the message screen. A pooled background thread queries
 * the friend DAO, and the result is posted to the handler's thread, where the shared list is
 * replaced and the view is told to refresh. Loading starts as soon as the presenter is built, and
 * getDatas returns the same list that the posted task rewrites.
 */
package com.galvenia.moduleimui.view.message;

import android.os.Handler;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;

import java.util.ArrayList;
import java.util.List;

public class MessagePresenter extends BasePresenter {
    private IMessageView iMessageView;
    private ArrayList<Friend> datas = new ArrayList<>();
    private long lastLoadTime = 0;
    /**
     * Created with no looper argument, so it posts to the thread that built the presenter, and
     * that thread must have a Looper.
     */
    private Handler handler = new Handler();

    public MessagePresenter(IMessageView iMessageView) {
        this.iMessageView = iMessageView;
        // The first load is only queued here; its result reaches the view later through the
        // handler.
        loadData();
    }

    public void loadData() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Give the user database a moment to be set up before querying it
                if (ModuleDatabaseManager.databaseUserConfig == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                loadDataFromDB();
            }
        });
    }

    private void loadDataFromDB() {
        Applog.systemOut("-------loadDataFromDB----");
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<Friend> result = null;
        // The system-message and file-transfer flags both pick the query that includes system
        // entries; otherwise only friend messages are read.
        if (ChannelUtil.isSystemMessage) {
            result = FriendDao.getInstance().getNearlyFriendMsgAndSystem();
        } else if (ChannelUtil.isFileTransfer) {
            result = FriendDao.getInstance().getNearlyFriendMsgAndSystem();
        } else {
            result = FriendDao.getInstance().getNearlyFriendMsg();
        }
        // A null result leaves the previous list and the view unchanged.
        if (result != null) {
            final List<Friend> finalResult = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is rewritten on the handler's thread, the same thread that then
                    // calls updateAdapter, rather than on the pool thread.
                    datas.clear();
                    datas.addAll(finalResult);
                    iMessageView.updateAdapter();
                }
            });
        }
    }

    public ArrayList<Friend> getDatas() {
        return datas;
    }
}
