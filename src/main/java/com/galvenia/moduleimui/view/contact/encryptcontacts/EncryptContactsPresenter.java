/*
 * Builds the list of locally stored contacts for a screen where the user encrypts or decrypts
 * their phone numbers, and carries out those changes. On construction it reads every stored
 * contact on a pool thread, pairs each with the friend record that has the same phone number or
 * builds a new friend from the contact, sorts them, and swaps them into the shared list on the
 * handler's thread. Encrypting or decrypting rewrites the contact's number in the device address
 * book through the security engine, sets the secret flag in memory and in the local contact table,
 * and then notifies the view.
 */
package com.galvenia.moduleimui.view.contact.encryptcontacts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.utils.ContactsUtils;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncryptContactsPresenter extends BasePresenter {

    private IEncryptContactsView iEncryptContactsView;
    private Context context;
    /**
     * The view reads this same list object through getDatas. It is replaced wholesale under its
     * own lock, and the bulk operations copy it under that lock before looping.
     */
    private List<BaseSortModel<Friend>> datas = new ArrayList<>();
    private BaseComparator<Friend> mBaseComparator = new BaseComparator<>();
    /**
     * A Handler built without a looper is bound to the thread that constructs the presenter, so
     * the posted list swap runs on that thread.
     */
    private Handler handler = new Handler();

    public EncryptContactsPresenter(Context context, IEncryptContactsView iEncryptContactsView) {
        this.context = context;
        this.iEncryptContactsView = iEncryptContactsView;
        // Loading starts at once, so the view must already accept updateAdapterAndDatas callbacks
        // when the constructor is called.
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

    /**
     * Runs on a pool thread. It skips contacts with an empty local id and the contact whose number
     * equals the logged-in user's number. A friend found by phone number is reused; otherwise one
     * is built from the contact's fields with status 0.
     */
    private void loadData() {
        List<LocalContact> tempContacts = LocalContactDao.getInstance().getAllLocalContact();
        List<BaseSortModel<Friend>> tempDatas = new ArrayList<>();
        if (tempContacts != null && tempContacts.size() > 0) {
            for (int i = 0; i < tempContacts.size(); i++) {
                LocalContact localContact = tempContacts.get(i);
                if (TextUtils.isEmpty(localContact.getLocalId())) {
                    continue;
                }
                BaseSortModel<Friend> model = new BaseSortModel<>();
                if (localContact.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())){
                    continue;
                }
                Friend friend = FriendDao.getInstance().getFriendFromPhone(localContact.getTelephone());
                if (friend == null) {
                    friend = new Friend();
                    friend.setNickName(localContact.getNickName());
                    friend.setLocalId(localContact.getLocalId());
                    friend.setRemarkName(localContact.getRemarkName());
                    friend.setVersion(localContact.getVersion());
                    friend.setToTelephone(localContact.getTelephone());
                    friend.setUserId("10006");
                    friend.setWholeSpell(localContact.getWholeSpell());
                    friend.setSimplespell(localContact.getSimplespell());
                    friend.setStatus(0);
                }

                // The secret flag always comes from the contact row, even when an existing friend
                // record was found.
                friend.setIssecret(localContact.getIssecret());
                model.setBean(friend);
                setSortCondition(model, localContact.getWholeSpell(), localContact.getSimplespell());
                tempDatas.add(model);
            }
            // Sorting happens here on the worker thread, so the visible list only ever changes to
            // an already ordered list.
            Collections.sort(tempDatas, mBaseComparator);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing and refilling under the lock means a bulk snapshot sees either the
                    // whole old list or the whole new one.
                    synchronized (datas) {
                        datas.clear();
                        datas.addAll(tempDatas);
                    }
                    iEncryptContactsView.updateAdapterAndDatas();
                }
            });
        } else {
            // When no contacts are stored, datas keeps its previous contents and the view is
            // notified directly from the worker thread.
            iEncryptContactsView.updateAdapterAndDatas();
        }
    }

    /**
     * Fills the sort keys from the contact's spellings. For example, "zhangsan" gives the first
     * letter "z". A spelling whose first character PingYinUtil.isNumeric accepts gives "#". An
     * empty or null spelling sets all three keys to "#". Nothing is set when the model has no
     * friend.
     */
    private final void setSortCondition(BaseSortModel<Friend> sort, String wholeSpell, String simpleSpell) {
        Friend friend = sort.getBean();
        if (friend == null) {
            return;
        }
        if (!TextUtils.isEmpty(wholeSpell)) {
            String firstLatter = Character.toString(wholeSpell.charAt(0));
            sort.setWholeSpell(wholeSpell);
            if (PingYinUtil.isNumeric(firstLatter)) {
                sort.setFirstLetter("#");
            } else {
                sort.setFirstLetter(firstLatter);
            }
            sort.setSimpleSpell(simpleSpell);
        } else {
            sort.setWholeSpell("#");
            sort.setFirstLetter("#");
            sort.setSimpleSpell("#");
        }
    }

    public List<BaseSortModel<Friend>> getDatas() {
        return datas;
    }

    /**
     * Runs on the caller's thread and does not check the current flag. The stored number is
     * normalised, encrypted, and written to the address-book entry with this local id. The
     * in-memory friend and the contact table are then marked secret.
     */
    public void encryContact(BaseSortModel<Friend> model) {
        Friend friend = model.getBean();
        String localId = friend.getLocalId();
        String localPhone = friend.getToTelephone();
        localPhone = PhoneNumberUtil.parse(localPhone);
        String encryNumber = EngineUtils.getInstance().encryptPhoneNumber(localPhone);
        ContactsUtils.ChangeContact(context, localId, encryNumber);
        friend.setChecked(false);
        // The friend keeps the normalised plain number, not the encrypted one written to the
        // address book.
        friend.setToTelephone(localPhone);
        friend.setIssecret(1);
        LocalContactDao.getInstance().updateLocalContact(localId, 1);
        iEncryptContactsView.encryOrDecodeDone();
    }

    public void encryContacts() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The loading callback and the final done callback are both made from the pool
                // thread.
                iEncryptContactsView.showLoading();
                final List<BaseSortModel<Friend>> snapshot;
                synchronized (datas) {
                    snapshot = new ArrayList<>(datas);
                }
                for (BaseSortModel<Friend> model : snapshot) {
                    Friend friend = model.getBean();
                    // Entries that are already secret are unchecked and skipped, so a check on
                    // them does not carry over to a later run.
                    if (friend.getIssecret() == 1) {
                        friend.setChecked(false);
                        continue;
                    }
                    // Only checked entries are encrypted. Each processed entry is unchecked again
                    // afterwards.
                    if (!friend.isChecked()) {
                        continue;
                    }
                    String localId = friend.getLocalId();
                    String localPhone = friend.getToTelephone();
                    localPhone = PhoneNumberUtil.parse(localPhone);
                    String encryNumber = EngineUtils.getInstance().encryptPhoneNumber(localPhone);
                    ContactsUtils.ChangeContact(context, localId, encryNumber);
                    friend.setChecked(false);
                    friend.setToTelephone(localPhone);
                    friend.setIssecret(1);
                    LocalContactDao.getInstance().updateLocalContact(localId, 1);
                }
                // Called once after the whole loop, even when no entry was checked.
                iEncryptContactsView.encryOrDecodeDone();
            }
        });

    }


    /**
     * Mirrors encryContact: it decrypts the normalised stored number, writes the result to the
     * address-book entry, clears the secret flag in memory and in the table, and notifies the
     * view.
     */
    public void decodeContact(BaseSortModel<Friend> model) {
        Friend friend = model.getBean();
        String localId = friend.getLocalId();
        String localPhone = friend.getToTelephone();
        localPhone = PhoneNumberUtil.parse(localPhone);
        String decodeNumber = EngineUtils.getInstance().decryptPhoneNumber(localPhone);
        ContactsUtils.ChangeContact(context, localId, decodeNumber);
        friend.setToTelephone(localPhone);
        friend.setChecked(false);
        friend.setIssecret(0);
        LocalContactDao.getInstance().updateLocalContact(localId, 0);
        iEncryptContactsView.encryOrDecodeDone();
    }

    public void decodeContacts() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                iEncryptContactsView.showLoading();
                final List<BaseSortModel<Friend>> snapshot;
                synchronized (datas) {
                    snapshot = new ArrayList<>(datas);
                }
                for (BaseSortModel<Friend> model : snapshot) {
                    Friend friend = model.getBean();
                    // Entries that are not secret are unchecked and skipped, matching the way the
                    // encrypt loop skips secret entries.
                    if (friend.getIssecret() == 0) {
                        friend.setChecked(false);
                        continue;
                    }
                    if (!friend.isChecked()) {
                        continue;
                    }
                    String localId = friend.getLocalId();
                    // Unlike the encrypt loop, this loop also skips checked entries that have no
                    // local id, so no address-book write or table update happens for them.
                    if (TextUtils.isEmpty(localId)) {
                        continue;
                    }
                    String localPhone = friend.getToTelephone();
                    localPhone = PhoneNumberUtil.parse(localPhone);
                    String encryNumber = EngineUtils.getInstance().decryptPhoneNumber(localPhone);
                    ContactsUtils.ChangeContact(context, localId, encryNumber);
                    friend.setToTelephone(localPhone);
                    friend.setChecked(false);
                    friend.setIssecret(0);
                    LocalContactDao.getInstance().updateLocalContact(localId, 0);
                }
                // Notifies the view once after every checked secret entry has been handled.
                iEncryptContactsView.encryOrDecodeDone();
            }
        });

    }
}
