/*
 * Loads the people a new room can include on a pool thread and hands the sorted result to the view
 * on the main thread. Company users are loaded first into companyUsers. loadData then merges them
 * with local phone contacts, drops anyone listed in existIds, removes duplicate telephone numbers,
 * sorts with BaseComparator, replaces datas and calls ICreateRoomView.updateAdapter. existIds is
 * read only during loading, so setExistIds takes effect only if it is called before
 * loadDataFromDB.
 */
package com.galvenia.moduleimui.view.room.createroom;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CreateRoomPresenter extends BasePresenter {
    private ICreateRoomView iCreateRoomView;
    /**
     * Result list the view reads through getDatas. It is replaced in place on the handler's
     * thread, so its reference stays valid.
     */
    private ArrayList<BaseSortModel<Friend>> datas;
    private List<Friend> companyUsers;
    private ArrayList<String> existIds;

    public CreateRoomPresenter(ICreateRoomView iCreateRoomView) {
        datas = new ArrayList<>();
        companyUsers = new ArrayList<>();
        this.iCreateRoomView = iCreateRoomView;
    }

    private BaseComparator<Friend> mBaseComparator = new BaseComparator<Friend>();
    /**
     * new Handler() takes the Looper of the thread that constructs this presenter, so the post in
     * loadData runs on that thread.
     */
    private Handler handler = new Handler();

    public void setExistIds(ArrayList<String> existIds) {
        this.existIds = existIds;
    }


    public void loadDataFromDB() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Order matters: loadData reads companyUsers, which this call fills.
                loadCompanyUsersData();
                loadData();
            }
        });
    }

    public List<Friend> getCompanyUsers() {
        return companyUsers;
    }

    private void loadCompanyUsersData() {
        List<CompanyUser> companyUsers = CompanyUserDao.getInstance().getAllCompanyUser();
        Set<String> ids = new HashSet<>();
        for (CompanyUser companyUser : companyUsers) {
            // The logged-in user is never offered as a member.
            if (companyUser.getTigase_id().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                continue;
            }
            // An existing Friend record in the login domain is preferred, so its status and names
            // are used instead of the converted company user.
            Friend friend = FriendDao.getInstance().getFriend(companyUser.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (friend == null) {
                if (companyUser.getFriend_status() == 0) {
                    friend = companyUser.toFriend(1);
                } else {
                    friend = companyUser.toFriend(6);
                }
            }
            // HashSet.add returns false for a repeated tigase id, so only the first record for
            // each id is kept.
            if (ids.add(companyUser.getTigase_id())) {
                this.companyUsers.add(friend);
            }
        }
    }

    private void loadData() {
        List<LocalContact> localContacts = LocalContactDao.getInstance().getAllLocalContact();
        List<BaseSortModel<Friend>> sortModels = new ArrayList<>();
        // Goes on if either source has entries; local contacts may be null here while company
        // users are present.
        if ((localContacts != null && localContacts.size() > 0) || !getCompanyUsers().isEmpty()) {
            for (int j = 0; localContacts != null && j < localContacts.size(); j++) {
                LocalContact localContact = localContacts.get(j);
                BaseSortModel<Friend> model = new BaseSortModel<>();
                // Skips the logged-in user's own number.
                if (localContact.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
                    continue;
                }
                Friend friend = null;
                friend = FriendDao.getInstance().getFriendFromPhone(localContact.getTelephone());
                // With no Friend for this number, a placeholder is built from the local contact's
                // fields.
                if (friend == null) {
                    friend = new Friend();
                    friend.setNickName(localContact.getNickName());
                    friend.setLocalId(localContact.getLocalId());
                    friend.setRemarkName(localContact.getRemarkName());
                    friend.setVersion(localContact.getVersion());
                    friend.setToTelephone(localContact.getTelephone());
                    friend.setIssecret(localContact.getIssecret());
                    friend.setUserId("10006");
                    friend.setWholeSpell(localContact.getWholeSpell());
                    friend.setSimplespell(localContact.getSimplespell());
                    friend.setStatus(0);
                }
                // Only friends with status 5, 2 or -1 are listed, and those whose user id is in
                // existIds are skipped.
                if ((friend.getStatus() == 5 || friend.getStatus() == 2 || friend.getStatus() == -1)) {
                    if (isExist(friend)) {
                        continue;
                    }
                    model.setBean(friend);
                    // Sort keys come from the local contact's spellings, not from the Friend
                    // record.
                    setSortCondition(model, localContact.getWholeSpell(), localContact.getSimplespell());
                    sortModels.add(model);
                }
            }
            for (Friend item : getCompanyUsers()) {
                if (isExist(item)) {
                    continue;
                }
                BaseSortModel<Friend> model = new BaseSortModel<>();
                // Spellings are derived from the display name and written onto the Friend objects
                // in companyUsers themselves.
                String wholeSpell = CharacterParser.getInstanse().getSellingWithPolyphone(item.getShowName());
                String simpleSpell = CharacterParser.getInstanse().getSimpleSellingPolyphone(item.getShowName());
                item.setWholeSpell(wholeSpell);
                item.setSimplespell(simpleSpell);
                model.setBean(item);
                setSortCondition(model, item.getWholeSpell(), item.getSimplespell());
                sortModels.add(model);
            }
            // Duplicates are removed before sorting because the TreeSet returns its models in
            // telephone order.
            final List<BaseSortModel<Friend>> uniqueModels = removeDuplicteUsers(sortModels);
            Collections.sort(uniqueModels, mBaseComparator);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    datas.clear();
                    datas.addAll(uniqueModels);
                    iCreateRoomView.updateAdapter();
                }
            });
        } else {
            // With no local contacts and no company users, updateAdapter runs on the pool thread.
            iCreateRoomView.updateAdapter();
        }
    }

    /**
     * TreeSet.addAll keeps the first model it meets for a number and ignores later ones. Local
     * contacts are added first, so they win over company users with the same number.
     */
    public static ArrayList<BaseSortModel<Friend>> removeDuplicteUsers(List<BaseSortModel<Friend>> sortModels) {
        // models with the same telephone number count as duplicates
        Set<BaseSortModel<Friend>> set = new TreeSet<BaseSortModel<Friend>>(new Comparator<BaseSortModel<Friend>>() {
            @Override
            public int compare(BaseSortModel<Friend> o1, BaseSortModel<Friend> o2) {
                return o1.getBean().getToTelephone().compareTo(o2.getBean().getToTelephone());
            }
        });
        set.addAll(sortModels);
        return new ArrayList<>(set);
    }


    /**
     * Sets the sort keys. An empty or null wholespell (TextUtils.isEmpty covers both) makes all
     * three keys "#". Otherwise the first character becomes the letter as it is, without
     * upper-casing, or "#" when PingYinUtil.isNumeric accepts it.
     */
    private final void setSortCondition(BaseSortModel<Friend> model, String wholespell, String simplespell) {
        if (model.getBean() == null) {
            return;
        }

        if (!TextUtils.isEmpty(wholespell)) {
            String firstLetter = Character.toString(wholespell.charAt(0));
            model.setWholeSpell(wholespell);

            if (PingYinUtil.isNumeric(firstLetter)) {
                model.setFirstLetter("#");
            } else {
                model.setFirstLetter(firstLetter);
            }
            model.setSimpleSpell(simplespell);
        } else {
            model.setWholeSpell("#");
            model.setFirstLetter("#");
            model.setSimpleSpell("#");
        }
    }

    public ArrayList<BaseSortModel<Friend>> getDatas() {
        return datas;
    }


    /**
     * Linear scan of existIds that skips null entries. With no list set, nobody is excluded.
     */
    private boolean isExist(Friend friend) {
        if (existIds == null) {
            return false;
        }
        for (int i = 0; i < existIds.size(); i++) {
            if (existIds.get(i) != null && friend.getUserId().equals(existIds.get(i))) {
                return true;
            }
        }
        return false;
    }
}
