/*
 * Loads friend records from the local database on a pooled background thread, filters them, and
 * wraps each in a sortable model with spelling-based sort keys. The models are sorted off the main
 * thread, then a Handler swaps them into the shared list and tells the view to refresh.
 * refreshData can first pull friends from the server and reloads from the database on success.
 * updateDatas inserts or replaces a single friend in place. The list from getDatas is the same
 * instance that loads and updates change, so the view sees changes once updateAdapter is called.
 */
package com.galvenia.moduleimui.view.contact;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.utils.ContactsUtils;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FriendContactsPresenter extends BasePresenter {
    /**
     * Notified after every change to datas, whether from a load, a failed refresh or updateDatas.
     */
    private IContactsView iContactsView;
    /**
     * Only cleared and refilled, never reassigned, so references the view got from getDatas stay
     * current; it is also the lock object for loadDataFromDB and updateDatas.
     */
    private List<BaseSortModel<Friend>> datas = new ArrayList<>();
    /**
     * Shared by the load and update paths so both produce the same order.
     */
    private BaseComparator<Friend> mBaseComparator = new BaseComparator<>();

    /**
     * Bound to the Looper of the thread that builds the presenter, and that is where
     * loadDataFromDB swaps the list; construction on a thread without a Looper makes this
     * constructor throw.
     */
    private Handler handler = new Handler();

    public FriendContactsPresenter(IContactsView iContactsView) {
        this.iContactsView = iContactsView;
        // A load starts at once, so the view can receive updateAdapter before any other call is
        // made.
        loadData();
    }

    public void loadData() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Applog.info("-----ContactsPresenter-----loadData--- "+ ModuleDatabaseManager.databaseUserConfig);
                // give the user database a moment to be set up
                if (ModuleDatabaseManager.databaseUserConfig==null){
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

    public void refreshData(){
        // When the stored flag is false nothing happens, not even a view update.
        if(IMAppSpUtil.getInstanse().getInitContacts()) {
            ContactsUtils.getAllFriendFromServer(getAllFriendListener);
        }
    }

    /**
     * Success goes through loadData so server results reach the view through the database; failure
     * only redraws the current list.
     */
    private ContactsUtils.IGetDatasListener getAllFriendListener = new ContactsUtils.IGetDatasListener() {
        @Override
        public void onSuccess() {
            Applog.info("---Contacts---onSuccess------");
            loadData();
        }

        @Override
        public void onFail(int errorCode) {
            Applog.info("---Contacts---onFail------");
            iContactsView.updateAdapter();
        }
    };

    private void loadDataFromDB() {
        Applog.systemOut("---Contacts---loadDataFromDB------");
        Applog.info("---Contacts---loadDataFromDB------");
        synchronized (datas) {
            // The statuses to query are fixed here; status 8 gets further filtering below.
            ArrayList<Integer> stateList = new ArrayList<Integer>() {{
                add(5);
                add(2);
                add(-1);
                add(8);
            }};
            List<Friend> friendList = FriendDao.getInstance().getFriends(stateList);

            // A null or empty result is posted as an empty list rather than leaving old entries.
            if (friendList != null && friendList.size() > 0) {
                Applog.info("---Contacts---loadDataFromDB------00");
                Applog.systemOut("---Contacts---loadDataFromDB------00");
                List<BaseSortModel<Friend>> newDatas = new ArrayList<>();
                for (int i = 0; i < friendList.size(); i++) {
                    // Entries without a telephone are skipped, which also keeps the equals call
                    // below from meeting a null.
                    if(friendList.get(i).getToTelephone()==null){
                        continue;
                    }
                    // In file-transfer mode a status-8 entry is kept only when its telephone is
                    // the logged-in user's; otherwise every status-8 entry is dropped. Example:
                    // statuses [2, 8 with own phone, 8 with another phone] give two models in that
                    // mode and one otherwise.
                    if (ChannelUtil.isFileTransfer) {
                        if (friendList.get(i).getStatus() == 8) {
                            if (friendList.get(i).getToTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
                                // the logged-in user's own entry is still shown
                                BaseSortModel<Friend> model = new BaseSortModel<>();
                                model.setBean(friendList.get(i));
                                setSortCondition(model);
                                newDatas.add(model);
                            } else {
                                continue;
                            }
                        } else {
                            BaseSortModel<Friend> model = new BaseSortModel<>();
                            model.setBean(friendList.get(i));
                            setSortCondition(model);
                            newDatas.add(model);
                        }
                    } else {
                        if (friendList.get(i).getStatus() == 8) {
                            continue;
                        } else {
                            BaseSortModel<Friend> model = new BaseSortModel<>();
                            model.setBean(friendList.get(i));
                            setSortCondition(model);
                            newDatas.add(model);
                        }
                    }
                }
                Applog.info("---Contacts---loadDataFromDB------11");
                // Sorting here keeps the handler thread's work down to the swap.
                Collections.sort(newDatas, mBaseComparator);
                // The swap and notify run on the handler thread, so the view is not told to redraw
                // while the list is half built.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        datas.addAll(newDatas);
                        iContactsView.updateAdapter();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        iContactsView.updateAdapter();
                    }
                });
            }
        }
    }


    /**
     * Fills the sort keys from the show name: whole spelling, first letter, and initials. Example:
     * a spelling "zhangsan" gives first letter "z"; a spelling starting with "9" gives "#".
     */
    private void setSortCondition(BaseSortModel<Friend> model) {
        Friend friend = model.getBean();
        // A model with no bean keeps its keys unset.
        if (friend == null) {
            return;
        }
        String selling = friend.getShowName();
        selling = CharacterParser.getInstanse().getSellingWithPolyphone(selling);
        if (!TextUtils.isEmpty(selling)) {
            String firstLetter = Character.toString(selling.charAt(0));
            model.setWholeSpell(selling);
            if (PingYinUtil.isNumeric(firstLetter)) {
                model.setFirstLetter("#");
            } else {
                model.setFirstLetter(firstLetter);
            }
            String simpleSpell = CharacterParser.getInstanse().getSimpleSellingPolyphone(friend.getShowName());
            model.setSimpleSpell(simpleSpell);
        } else {
            model.setWholeSpell(selling);
            model.setFirstLetter("#");
            String simpleSpell = CharacterParser.getInstanse().getSimpleSellingPolyphone(friend.getShowName());
            model.setSimpleSpell(simpleSpell);
        }
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<BaseSortModel<Friend>> getDatas() {
        return datas;
    }


    /**
     * Matches on both user id and domain, so the same id under another domain counts as a new
     * entry. The view is notified on the caller's thread, unlike loadDataFromDB, which posts.
     */
    public void updateDatas(Friend friend) {
        synchronized (datas) {
            boolean isExist = false;
            Iterator<BaseSortModel<Friend>> iterator = datas.iterator();
            while (iterator.hasNext()) {
                BaseSortModel<Friend> friendBaseSortModel = iterator.next();
                // Stored beans must have a non-null user id and domain for this comparison.
                if (friendBaseSortModel.getBean().getUserId().equals(friend.getUserId()) &&
                        friendBaseSortModel.getBean().getDomain().equals(friend.getDomain())) {
                    isExist = true;
                    friendBaseSortModel.setBean(friend);
                    // Keys are rebuilt because a new show name can move the entry to another
                    // position.
                    setSortCondition(friendBaseSortModel);
                    // The break right after this stops iteration over a list that has just been
                    // re-sorted.
                    Collections.sort(datas, mBaseComparator);
                    iContactsView.updateAdapter();
                    break;
                }
            }
            // Unmatched friends are appended and the whole list is re-sorted, so order holds for
            // new entries too.
            if (!isExist) {
                BaseSortModel<Friend> model = new BaseSortModel<>();
                model.setBean(friend);
                setSortCondition(model);
                datas.add(model);
                Collections.sort(datas, mBaseComparator);
                iContactsView.updateAdapter();
            }
        }
    }

}
