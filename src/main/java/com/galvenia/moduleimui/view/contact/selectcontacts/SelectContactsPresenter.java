/*
 * Builds the sorted contact list for the picker on a pooled worker thread and hands it to the
 * view. Loading reads the local contacts, matches each one to a stored Friend by phone number, and
 * keeps only those with certain status values. It can also include the logged-in user's own entry.
 * The sorted result is swapped into the list the adapter shares by posting to a Handler, and the
 * view is then told to refresh. Each entry gets a whole spelling, a simple spelling and a first
 * letter, which the adapter and side bar use for grouping and jumps.
 */
package com.galvenia.moduleimui.view.contact.selectcontacts;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectContactsPresenter extends BasePresenter {
    /**
     * This is the same list object the adapter displays. It is only changed in place and never
     * reassigned, so the adapter keeps seeing it.
     */
    private List<BaseSortModel<Friend>> datas;
    private ISelectContactsView iSelectContactsView;
    private BaseComparator<Friend> mBaseComparator;
    /**
     * Bound to the looper of the thread that builds the presenter; the swap of datas runs on that
     * thread.
     */
    private Handler handler;

    public SelectContactsPresenter(ISelectContactsView iSelectContactsView) {
        datas = new ArrayList<>();
        mBaseComparator = new BaseComparator<>();
        handler = new Handler();
        this.iSelectContactsView = iSelectContactsView;
    }

    /**
     * Runs the same load without the file-transfer entry.
     */
    public void loadDataFromDB(Friend toFriend) {
        loadDataFromDB(toFriend, false);
    }

    public void loadDataFromDB(final Friend toFriend, final boolean fileTransferEnabled) {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadData(toFriend, fileTransferEnabled);
            }
        });
    }

    private void loadData(Friend toFriend, boolean fileTransferEnabled) {
        final List<BaseSortModel<Friend>> tempDatas = new ArrayList<>();
        //添加文件传输助手
        if (fileTransferEnabled && ChannelUtil.isFileTransfer) {
            // The own entry is looked up by the logged-in user's id, and nothing is added if no
            // Friend row exists for it.
            com.galvenia.moduledatabase.databean.Friend friend = FriendDao.getInstance().getFriend(ModuleIMManager.imUserConfig.loginUser.getUserId());
            if (friend != null) {
                BaseSortModel<com.galvenia.moduledatabase.databean.Friend> model = new BaseSortModel<>();
                model.setBean(friend);
                // Its sort keys are computed from the show name, while the local contacts below
                // use the spellings stored with them.
                setSortCondition(model, CharacterParser.getInstanse().getSellingWithPolyphone(friend.getShowName()), CharacterParser.getInstanse().getSimpleSellingPolyphone(friend.getShowName()));
                tempDatas.add(model);
            }
        }
        List<LocalContact> localContacts = LocalContactDao.getInstance().getAllLocalContact();
        if (localContacts != null && localContacts.size() > 0) {
            for (int i = 0; i < localContacts.size(); i++) {
                LocalContact temp = localContacts.get(i);
                BaseSortModel<Friend> model = new BaseSortModel<>();
                // Skips any local contact that carries the logged-in user's own phone number.
                if (!temp.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
                    Friend friend = FriendDao.getInstance().getFriendFromPhone(temp.getTelephone());
                    // A phone number with no stored Friend gets a new Friend copied from the local
                    // contact's fields, with status 0.
                    if (friend == null) {
                        friend = new Friend();
                        friend.setNickName(temp.getNickName());
                        friend.setLocalId(temp.getLocalId());
                        friend.setRemarkName(temp.getRemarkName());
                        friend.setVersion(temp.getVersion());
                        friend.setToTelephone(temp.getTelephone());
                        friend.setIssecret(temp.getIssecret());
                        friend.setUserId("10006");
                        friend.setWholeSpell(temp.getWholeSpell());
                        friend.setSimplespell(temp.getSimplespell());
                        friend.setStatus(0);
                    }
                    // Leaves out the Friend passed in by the activity, matched by user id.
                    if (toFriend == null || !friend.getUserId().equals(toFriend.getUserId())) {
                        // Only statuses 5, 2 and -1 are kept; any other status drops the contact.
                        if (friend.getStatus() == 5 ||
                                friend.getStatus() == 2 || friend.getStatus() == -1) {
                            model.setBean(friend);
                            setSortCondition(model, temp.getWholeSpell(), temp.getSimplespell());
                            tempDatas.add(model);
                        }
                    }
                }
            }
        }
        // Sorting is done on the local copy on the worker thread, so the shared list only ever
        // receives the finished result.
        Collections.sort(tempDatas, mBaseComparator);
        // The clear and add run together in one posted step on the handler's thread, not on the
        // worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                datas.clear();
                datas.addAll(tempDatas);
                iSelectContactsView.updateAdapter();
            }
        });
        // updateAdapter hands its work to the UI thread itself, so calling it from the worker
        // thread is allowed.
        iSelectContactsView.updateAdapter();
    }

    private final void setSortCondition(BaseSortModel<Friend> model, String sortString, String firstLetter) {
        Friend contact = model.getBean();
        if (contact == null) {
            return;
        }
        // For example, sortString "zhangsan" gives first letter "z". A first character that
        // PingYinUtil.isNumeric accepts gives "#", and an empty or null string sets all three keys
        // to "#".
        if (!TextUtils.isEmpty(sortString)) {
            String firstStr = Character.toString(sortString.charAt(0));
            model.setWholeSpell(sortString);
            if (PingYinUtil.isNumeric(firstStr)) {
                model.setFirstLetter("#");
            } else {
                model.setFirstLetter(firstStr);
            }
            // The third argument is stored as the simple spelling.
            model.setSimpleSpell(firstLetter);
        } else {
            model.setWholeSpell("#");
            model.setFirstLetter("#");
            model.setSimpleSpell("#");
        }
    }

    public List<BaseSortModel<Friend>> getDatas() {
        return datas;
    }
}
