/*
 * Builds the sorted phone-contact list for a contacts view and runs the follow and invite actions
 * for one contact. loadDataFromDB hands loadData to a pooled thread. loadData merges each stored
 * local contact with any friend record that has the same phone number, sorts the result, then
 * posts a swap of the shared datas list to the handler's thread before telling the view to
 * refresh. refreshData pulls friends from the server, and its listener reloads from the database
 * on success. addFriend and inviteFriend change the given Friend in place, persist it and ask the
 * view to redraw.
 */
package com.galvenia.moduleimui.view.contact.phonecontacts;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarynetwork.bean.InviteUserBean;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.friend.IInviteFriendRegisterCallback;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.utils.ContactsUtils;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContactsPresenter extends BasePresenter {
    private IPhoneContactsView iPhoneContactsView;
    /**
     * Shared list handed out by getDatas; when contacts exist, loadData replaces its contents only
     * inside a handler post, never directly from the worker thread.
     */
    private List<BaseSortModel<Friend>> datas = new ArrayList<>();
    private BaseComparator<Friend> mBaseComparator = new BaseComparator<>();
    private boolean isFromAdd = false;
    /**
     * Built with no arguments, so it posts to the looper of the thread that constructs the
     * presenter.
     */
    private Handler handler = new Handler();
    public PhoneContactsPresenter(IPhoneContactsView view) {
        iPhoneContactsView = view;
    }
    /**
     * Stores the flag and immediately starts a fresh background load.
     */
    public void setFromAdd(boolean isFromAdd) {
        this.isFromAdd = isFromAdd;
        loadDataFromDB();
    }
    public void loadDataFromDB() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }
    private void loadData() {
        // Locking on datas keeps overlapping loads from running this body at the same time; the
        // posted clear and addAll run later on the handler's thread, after the lock is released.
        synchronized (datas) {
            List<LocalContact> allLocalContact = LocalContactDao.getInstance().getAllLocalContact();
            List<BaseSortModel<Friend>> tempDatas = new ArrayList<>();
            if (allLocalContact != null && allLocalContact.size() > 0) {
                for (int i = 0;i < allLocalContact.size();i++) {
                    LocalContact localContract = allLocalContact.get(i);
                    BaseSortModel<Friend> mSortModel = new BaseSortModel<>();
                    // Leaves out the logged-in user's own number. Each stored contact must have a
                    // non-null telephone, since equals is called on it.
                    if (localContract.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
                        continue;
                    }
                    // A contact whose number matches a stored friend reuses that Friend; otherwise
                    // a new Friend is filled from the contact's fields with status 0.
                    Friend friendFromPhone = FriendDao.getInstance().getFriendFromPhone(localContract.getTelephone());
                    if (friendFromPhone == null) {
                        friendFromPhone = new Friend();
                        friendFromPhone.setNickName(localContract.getNickName());
                        friendFromPhone.setLocalId(localContract.getLocalId());
                        friendFromPhone.setRemarkName(localContract.getRemarkName());
                        friendFromPhone.setVersion(localContract.getVersion());
                        friendFromPhone.setToTelephone(localContract.getTelephone());
                        friendFromPhone.setIssecret(localContract.getIssecret());
                        friendFromPhone.setUserId("10006");
                        friendFromPhone.setWholeSpell(localContract.getWholeSpell());
                        friendFromPhone.setSimplespell(localContract.getSimplespell());
                        friendFromPhone.setStatus(0);
                    }
                    // The secret flag always comes from the local contact, even when an existing
                    // friend record was found.
                    friendFromPhone.setIssecret(localContract.getIssecret());
                    mSortModel.setBean(friendFromPhone);
                    // Sort keys come from the contact's spellings, not from the Friend, so a
                    // matched friend is placed by its local contact entry.
                    setSortCondition(mSortModel,localContract.getWholeSpell(),localContract.getSimplespell());
                    tempDatas.add(mSortModel);
                }
                Collections.sort(tempDatas,mBaseComparator);
                // The list is built and sorted off the main thread; only the swap into datas and
                // the view callback are posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        datas.addAll(tempDatas);
                        iPhoneContactsView.updateAdapterAndDatas();
                    }
                });
            } else {
                // With no stored contacts, datas keeps its old contents and the view is called
                // directly on the worker thread.
                iPhoneContactsView.updateAdapterAndDatas();
            }
        }
    }
    /**
     * Fills the sort keys from the spellings. For example, "zhangsan" gives first letter "z",
     * while a first character that PingYinUtil.isNumeric accepts gives "#". An empty or null whole
     * spelling sets all three keys to "#". A model with no bean is left untouched.
     */
    private final void setSortCondition(BaseSortModel<Friend> model,String wholeSpell,String simpleSpell){
        if (model.getBean() == null){
            return;
        }
        if (!TextUtils.isEmpty(wholeSpell)){
            String firstLetter = Character.toString(wholeSpell.charAt(0));
            model.setWholeSpell(wholeSpell);
            if (PingYinUtil.isNumeric(firstLetter)){
                model.setFirstLetter("#");
            }else {
                model.setFirstLetter(firstLetter);
            }
            model.setSimpleSpell(simpleSpell);
        }else {
            model.setWholeSpell("#");
            model.setFirstLetter("#");
            model.setSimpleSpell("#");
        }
    }
    public void refreshData(){
        // Runs only when the stored init-contacts flag is true; otherwise nothing happens and the
        // view gets no callback.
        if (IMAppSpUtil.getInstanse().getInitContacts()){
            ContactsUtils.getAllFriendFromServer(getAllFriendListener);
        }
    }
    /**
     * On success it reloads from the database and posts a CardUIUpdateEvent so other screens
     * refresh; on failure it only asks the view to show an error.
     */
    private ContactsUtils.IGetDatasListener getAllFriendListener = new ContactsUtils.IGetDatasListener() {
        @Override
        public void onSuccess() {
            loadDataFromDB();
            CardUIUpdateEvent.post(new CardUIUpdateEvent());
        }

        @Override
        public void onFail(int errorCode) {
            iPhoneContactsView.updateDatasError();
        }
    };

    public List<BaseSortModel<Friend>> getDatas() {
        return datas;
    }

    /**
     * On success the in-memory Friend and its database row both get status 1 and a new-friend
     * entry is recorded, so the adapter shows the change without a reload. Failure only shows a
     * toast; onAgreeAddSuccess does nothing here.
     */
    public void addFriend(Friend friend) {
        ModuleIMManager.friendService.addFriend(friend.toMUser(), new IAddFriendCallback() {
            @Override
            public void onAddSuccess(MFriendMessage friendMessage) {
                friend.setStatus(1);
                NewFriendDao.getInstance().ascensionNewFriend(BeanConverterUtils.convertToMe(friendMessage), 1);
                ToastUtils.showShortToast(R.string.add_attention_succ);
                FriendDao.getInstance().updateFriendStatus(friend.getUserId(), 1, friend.getDomain());
                iPhoneContactsView.updateAdapter();
                CardUIUpdateEvent.post(new CardUIUpdateEvent());
            }

            @Override
            public void onAddFail() {
                ToastUtils.showShortToast(R.string.add_friend_failed);
            }

            @Override
            public void onAgreeAddSuccess(MFriendMessage friendMessage) {

            }
        });
    }

    public void inviteFriend(Friend friend) {
        // The invite goes by phone number, and each outcome other than success only shows its own
        // toast.
        ModuleIMManager.friendService.inviteFriendRegister(friend.getToTelephone(), new IInviteFriendRegisterCallback() {
            @Override
            public void onUserRigistered() {
                ToastUtils.showShortToast(R.string.toast_invite_user_registed);
            }

            @Override
            public void onInviteDomainError() {
                ToastUtils.showShortToast(R.string.toast_invite_domain_null);
            }

            @Override
            public void onNoVip() {
                ToastUtils.showShortToast(R.string.toast_invite_not_vip);
            }

            @Override
            public void onNoCount() {
                ToastUtils.showShortToast(R.string.toast_invite_no_count);
            }

            @Override
            public void onSuccess(InviteUserBean bean) {
                ToastUtils.showShortToast(R.string.toast_invite_success);
                // The returned user id and user value replace the contact's fields. Status becomes
                // 3 or 5 depending on ChannelUtil.hascolleague, the domain comes from the stored
                // IBC domain, and the whole Friend is then written back.
                friend.setUserId(bean.getUserId());
                friend.setToTelephone(bean.getUser());
                if (!ChannelUtil.hascolleague){
                    friend.setStatus(3);
                }else {
                    friend.setStatus(5);
                }
                friend.setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
                friend.setDomainVersion("1");
                FriendDao.getInstance().updateFriend(friend);
                iPhoneContactsView.updateAdapter();
            }

            @Override
            public void onFail() {
                ToastUtils.showShortToast(R.string.toast_invite_fail);
            }
        });
    }
}
