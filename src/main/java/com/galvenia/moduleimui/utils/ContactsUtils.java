/*
 * Builds the contact and friend data that the IM screens use. It reads phone numbers from the
 * system address book, or from the local contact table when the channel flag turns that off,
 * stores them in batches and turns each batch into a semicolon-joined upload string.
 * getAllFriendFromServer sends each batch to the friend service and prunes local friends and
 * contacts that the reply no longer lists. It then writes the returned users as attention users
 * and reports through IGetDatasListener once every batch has succeeded. The static counters shared
 * with uploadSuccess track that completion, and room sync follows a similar fetch, cache and store
 * path for group rooms.
 */
package com.galvenia.moduleimui.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.libraryeventbus.bean.AttentionUser;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.event.LocalContactsLoadEvent;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.friend.IFetchAllFriendsCallback;
import com.galvenia.moduleim.message.RoomChatManager;
import com.galvenia.moduleim.room.IFetchAllRoomsCallback;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduleimui.bean.PhoneContactsBean;
import com.galvenia.moduleimui.sp.IMAppSpUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
    final static String TAG = "ContactsUtils";

    /**
     * Batch size: once this many valid contacts have been collected and more batches are expected,
     * they are saved and emitted as one PhoneContactsBean.
     */
    private static final int MAX_COUNT = 2000;

    /**
     * Runs synchronously on the caller's thread; the consumer, if non-null, is called at most
     * once, after reading and saving finish.
     */
    public static void getPhoneContactsAndSave(final Context context, Consumer<List<PhoneContactsBean>> consumer) {
        executeGetPhoneContactsAndSave(context, consumer);
    }

    /**
     * Whenever the consumer is called it receives at least one bean: early returns pass one bean
     * with empty post data and an empty list, and the normal paths always add a final bean.
     */
    private static void executeGetPhoneContactsAndSave(final Context context, Consumer<List<PhoneContactsBean>> consumer) {
        StringBuilder sb = new StringBuilder();
        ArrayList<LocalContact> localContactList = new ArrayList<>();
        List<PhoneContactsBean> phoneContactsBeanList = new ArrayList<>();
        // When the channel allows it, contacts come from the provider's phone rows, which hold one
        // row per phone number, so a contact with two numbers yields two rows.
        if (ChannelUtil.readSysContacts) {
            ContentResolver cr = context.getContentResolver();
            // 获取手机联系人
            Cursor phones = null;
            try {
                phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
                // A successful query clears the stored contacts-exception flag and the catch below
                // sets it, so the flag reflects the most recent query attempt.
                IMAppSpUtil.getInstanse().setContactsException(false);
            } catch (Exception e) {
                Applog.systemOut(TAG + "-----getPhoneContactsAndSava error msg:" + e.getMessage());
                Applog.info(TAG + "-----getPhoneContactsAndSava error msg:" + e.getMessage());
                LogFinalUtils.logForException(e);
                IMAppSpUtil.getInstanse().setContactsException(true);
                // A failed query still delivers one empty bean so that downstream upload code has
                // a batch to process.
                phoneContactsBeanList.add(new PhoneContactsBean("", localContactList));
                if (consumer != null) {
                    consumer.accept(phoneContactsBeanList);
                }
                return;
            }

            // A null cursor is treated like an empty address book, but the exception flag stays
            // cleared.
            if (phones == null) {
                phoneContactsBeanList.add(new PhoneContactsBean("", localContactList));
                if (consumer != null) {
                    consumer.accept(phoneContactsBeanList);
                }
                return;
            }

            try {
                int contactsSize = phones.getCount();
                // requestCount is the number of batches expected from the raw row count: 4500 rows
                // give 4500/2000+1 = 3, and 0 rows give 1. Skipped rows can make the real number
                // of full batches smaller.
                int requestCount = contactsSize / MAX_COUNT + 1;

                Applog.systemOut(TAG + "-----getPhoneContactsAndSava--开始-- " + contactsSize + " " + requestCount);
                Applog.info(TAG + "-----getPhoneContactsAndSava--开始-- " + contactsSize + " " + requestCount);
                // The inner while loop consumes the whole cursor during the first outer pass and
                // advances i itself each time a full batch is flushed. Later outer passes find the
                // cursor exhausted and only serve to reach i == requestCount - 1, so the final
                // flush below runs exactly once.
                for (int i = 0; i < requestCount; i++) {
                    while (phones.moveToNext()) {
                        // 获取联系人ID
                        String localId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        // 获取联系人的电话号码
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // 获取联系人的名字
                        String contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        // Rows without a number or a display name are skipped before any
                        // normalization.
                        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(contactName)) {
                            continue;
                        }
                        // Normalizes the number by stripping spaces, running it through
                        // PhoneNumberUtil.parse and then stripping dashes, so validation and the
                        // upload string see one format.
                        phoneNumber = PhoneNumberUtil.parse(phoneNumber.replace(" ", "").trim()).replace("-", "").trim();
                        LocalContact localContact = new LocalContact();
                        localContact.setNickName(contactName);
                        localContact.setRemarkName(contactName);
                        String wholeSellingspell = CharacterParser.getInstanse().getSellingWithPolyphone(contactName);
                        localContact.setWholeSpell(wholeSellingspell);
                        String simpleSellingspell = CharacterParser.getInstanse().getSimpleSellingPolyphone(contactName);
                        localContact.setSimplespell(simpleSellingspell);
                        localContact.setLocalId(localId);

                        // 手机通讯录里面联系人，有些手机号已经被加密。先解密，使用电话格式校验，如果不符合，就不显示
                        if (phoneNumber.contains("*")) {
                            // Numbers containing '*' are decrypted and normalized again; only
                            // those that then pass validatePhone are kept and marked issecret 1.
                            phoneNumber = EngineUtils.getInstance().decryptPhoneNumber(phoneNumber).replace(" ", "").trim();
                            phoneNumber = PhoneNumberUtil.parse(phoneNumber).replace("-", "").trim();
                            if (ValidateUtil.validatePhone(phoneNumber)) {
                                localContact.setTelephone(phoneNumber);
                                localContact.setIssecret(1);
                                // 上传解密后的电话号码
                                sb.append(phoneNumber.replace(" ", "").trim() + ";");
                                localContactList.add(localContact);
                            } else {
                                continue;
                            }
                        } else {
                            // Plain numbers get the same validation and are marked issecret 0;
                            // invalid ones are dropped, so both the batch list and the upload
                            // string hold only valid numbers.
                            if (ValidateUtil.validatePhone(phoneNumber)) {
                                localContact.setTelephone(phoneNumber);
                                localContact.setIssecret(0);
                                sb.append(phoneNumber.replace(" ", "").trim() + ";");
                                localContactList.add(localContact);
                            } else {
                                continue;
                            }
                        }
                        // The mid-loop flush is skipped on the last expected batch, so any
                        // remainder accumulates until the final flush after the cursor is drained.
                        // With 4500 valid rows, 2000 are flushed at i=0 (i becomes 1), 2000 at i=1
                        // (i becomes 2), and the last 500 after the loop.
                        if (i != requestCount - 1) {
                            if (localContactList.size() >= MAX_COUNT) {
                                LocalContactDao.getInstance().addLocalContacts(localContactList);
                                phoneContactsBeanList.add(new PhoneContactsBean(sb.toString(), localContactList));
                                Applog.systemOut(TAG + "------getPhoneContactsAndSava--中间-- " + i + " " + localContactList.size());
                                Applog.info(TAG + "------getPhoneContactsAndSava--中间-- " + i + " " + localContactList.size());
                                // Starts a fresh upload string for the next batch; the contact
                                // list is cleared for reuse.
                                sb = new StringBuilder();
                                localContactList.clear();

                                // Advancing i here, inside the while loop, is what counts batches;
                                // the outer loop's own increment only runs after the cursor is
                                // exhausted.
                                i++;
                            }
                        }
                    }

                    // Final flush: saves and emits whatever is left. The bean is added regardless
                    // of size, so its list can be empty when the address book had no valid
                    // numbers.
                    if (i == requestCount - 1) {
                        LocalContactDao.getInstance().addLocalContacts(localContactList);
                        phoneContactsBeanList.add(new PhoneContactsBean(sb.toString(), localContactList));
                        Applog.systemOut(TAG + "------getPhoneContactsAndSava--结束-- " + i + " " + localContactList.size());
                        Applog.info(TAG + "------getPhoneContactsAndSava--结束-- " + i + " " + localContactList.size());
                    }
                }
            } finally {
                //关闭cursor，释放内存
                if (phones != null) {
                    // The cursor is closed even if reading or saving throws; such an exception
                    // propagates and the consumer is not called.
                    phones.close();
                }
            }
        } else {
            //不读取系统通讯录，使用本地数据库中的联系人
            List<LocalContact> dbAllLocalContact = LocalContactDao.getInstance().getAllLocalContact();
            // A null result from the table is treated as no contacts.
            if (dbAllLocalContact != null) {
                localContactList.addAll(dbAllLocalContact);
            }
            // Builds the same semicolon-terminated string as the system path, so two contacts give
            // "n1;n2;". Here the whole table becomes a single bean, with no batching or
            // validation.
            for (LocalContact localContact : localContactList) {
                sb.append(localContact.getTelephone() + ";");
            }
            phoneContactsBeanList.add(new PhoneContactsBean(sb.toString(), localContactList));
        }
        if (consumer != null) {
            consumer.accept(phoneContactsBeanList);
        }
    }

    /**
     * Reports a cursor failure to the listener at most once. The first call with a non-null
     * listener sets first, and later calls return without reporting, since nothing shown resets
     * it.
     */
    private static void retry(IGetDatasListener listener) {
        if (first || listener == null) {
            return;
        }
        first = true;
        listener.onFail(IGetDatasListener.CURSOREXCEPTION);
    }

    /**
     * The context argument is ignored; the update always goes through the application context's
     * resolver.
     */
    public static void ChangeContact(final Context context, String phone, String phoneNum) {
        executeChangeContact(phone, phoneNum);
    }

    /**
     * Completion counters shared by getAllFriendFromServer, which sets them for each sync, and
     * uploadSuccess, which counts finished batches against them.
     */
    static int shouldSuccessCount;
    static int uploadSuccessCount;
    private static boolean first;

    /**
     * Sets DATA1 to phoneNum on the Data row whose _ID equals the phone argument, so phone must be
     * a Data row id, not a number. Any exception is printed and swallowed, so the caller gets no
     * result either way.
     */
    public static void executeChangeContact(String phone, String phoneNum) {
        try {
            ContentValues values = new ContentValues();//创建ContentValues对象

            ContentResolver contentResolver = LibraryCommonManager.appContext.getContentResolver();
            Uri uri = ContactsContract.Data.CONTENT_URI;
            //在data表内，更新该条记录的号码
            values.put(ContactsContract.Data.DATA1, phoneNum);
            contentResolver.update(uri, values, ContactsContract.Data._ID + " = ?", new String[]{phone});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole sync runs off the caller's thread. Contacts are read on a pool thread, each batch
     * is posted to the friend service, and each batch's success handling runs on another pool
     * thread.
     */
    public static void getAllFriendFromServer(IGetDatasListener listener) {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Applog.systemOut(TAG + "---getAllFriendFromServer------");
                Applog.info(TAG + "---getAllFriendFromServer------");
                ContactsUtils.getPhoneContactsAndSave(LibraryCommonManager.appContext, new Consumer<List<PhoneContactsBean>>() {
                    @Override
                    public void accept(List<PhoneContactsBean> phoneContactsBeans) {
                        // Posted after the contacts are read and saved but before any server
                        // request, so contact screens can refresh from the local table.
                        LocalContactsLoadEvent.post(new LocalContactsLoadEvent());
                        int count = phoneContactsBeans.size();
                        // Resets the completion counters for this sync; with three batches, the
                        // listener's onSuccess fires when the third batch finishes, whatever order
                        // the batches arrive in.
                        shouldSuccessCount = count;
                        uploadSuccessCount = 0;
                        for (int i = 0; i < count; i++) {
                            Applog.info(TAG + "---getAllFriendFromServer----size:" + phoneContactsBeans.size());
                            Applog.systemOut(TAG + "---getAllFriendFromServer----size:" + phoneContactsBeans.size());
                            PhoneContactsBean phoneContactsBean = phoneContactsBeans.get(i);
                            String postData = phoneContactsBean.getPostData();
                            ArrayList<LocalContact> localContactList = phoneContactsBean.getLocalContactList();
                            // Each batch's post string is sent in a separate request, and the
                            // callbacks use that batch's contact list.
                            ModuleIMManager.friendService.fetchAllFriends(postData, new IFetchAllFriendsCallback() {

                                @Override
                                public void onSuccess(List<MUser> userList) {
                                    // Database pruning and writes are moved off the callback
                                    // thread.
                                    CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<Friend> friendList = FriendDao.getInstance().getAllContacts();
                                            boolean needPostMsgUiUpdateEvent = false;
                                            // First pass: a local friend survives only if some
                                            // returned user matches both its userId and its
                                            // domain. When userList is null every local friend
                                            // counts as missing, and a missing friend is deleted
                                            // together with its single-chat message table.
                                            if (friendList != null) {
                                                //对比服务端返回的userList和本地好友列表friendList，删除已不存在的好友
                                                for (Friend l : friendList) {
                                                    boolean isExsit = false;
                                                    if (userList != null) {
                                                        for (MUser user : userList) {
                                                            if (l.getUserId().equals(user.getUserId()) && l.getDomain().equals(user.getDomain())) {
                                                                //已存在的好友
                                                                isExsit = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (!isExsit) {
                                                        Applog.systemOut("----!isExsit--1-- " + l);
                                                        Applog.info("----!isExsit--1-- " + l.getUserId() + " " + l.getDomain() + " " + l.getToTelephone());
                                                        FriendDao.getInstance().deleteFriend(l);
                                                        ChatMessageDao.getInstance().deleteSingleMessageTable(l.getUserId(), l.getDomain());
                                                        needPostMsgUiUpdateEvent = true;
                                                    }
                                                }
                                            }

                                            //通讯录中号码不在服务端返回列表中的，删除对应的好友
                                            if (localContactList != null) {
                                                // Second pass: for each contact in this batch whose
                                                // telephone matches no returned user's phone, the
                                                // friend stored under that telephone is deleted;
                                                // unlike the first pass, this keeps its message
                                                // table.
                                                for (LocalContact l : localContactList) {
                                                    boolean isExsit = false;
                                                    if (userList != null) {
                                                        for (MUser user : userList) {
                                                            if (l.getTelephone().equals(user.getPhone())) {
                                                                //已存在的好友
                                                                isExsit = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    Applog.info("----!isExsit--2--");
                                                    if (!isExsit) {
                                                        //根据手机号取出原有的好友
                                                        Friend recordRamveFriend = FriendDao.getInstance().getFriendFromPhone(l.getTelephone());
                                                        if (recordRamveFriend != null) {
                                                            Applog.systemOut("----!isExsit--2-- " + recordRamveFriend);
                                                            Applog.info("----!isExsit--2-- " + recordRamveFriend);
                                                            Applog.systemOut("----!isExsit--2-- " + recordRamveFriend.getUserId() + " " + recordRamveFriend.getDomain() + " " + recordRamveFriend.getToTelephone());
                                                            Applog.info("----!isExsit--2-- " + recordRamveFriend.getUserId() + " " + recordRamveFriend.getDomain() + " " + recordRamveFriend.getToTelephone());
                                                            FriendDao.getInstance().deleteFriend(recordRamveFriend);
                                                            needPostMsgUiUpdateEvent = true;
                                                        }
                                                    }
                                                }
                                            }
                                            Applog.info("----getAllFriendFromServer--1");
                                            // One UI update event covers the deletions from both
                                            // passes.
                                            if (needPostMsgUiUpdateEvent) {
                                                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                                            }

                                            // The returned users are converted, with filledData
                                            // also updating local contacts, and written as both
                                            // SIP and SMS attention users.
                                            List<AttentionUser> fillData = filledData(userList);
                                            FriendDao.getInstance().addAttentionUsersForSip(fillData);
                                            FriendDao.getInstance().addAttentionUsersForSms(fillData);
                                            // Only batches that reach this point count toward
                                            // completion; a failed batch calls onFail instead, so
                                            // the count falls short and onSuccess is not reached
                                            // for that sync.
                                            if (listener != null) {
                                                uploadSuccess(listener);
                                            }
                                        }
                                    });
                                }

                                // Each failed batch reports to the listener on its own, so a sync
                                // with several failing batches calls onFail several times.
                                @Override
                                public void onFail() {
                                    Applog.info("----getAllFriendFromServer--onFail");
                                    Applog.systemOut("----getAllFriendFromServer--onFail");
                                    if (listener != null) {
                                        listener.onFail(IGetDatasListener.CURSOREXCEPTION);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    //判断是否执行listener
    static synchronized void uploadSuccess(IGetDatasListener listener) {
        // synchronized because batches finish on different pool threads. The counter is compared
        // with the batch count set at the start of the sync, and onSuccess fires only on an exact
        // match.
        uploadSuccessCount++;
        Applog.systemOut("------uploadSuccess-----" + uploadSuccessCount + "---shouldSuccessCount---" + shouldSuccessCount);
        Applog.info("------uploadSuccess----- " + uploadSuccessCount + "---shouldSuccessCount---" + shouldSuccessCount);
        if (uploadSuccessCount == shouldSuccessCount) {
            Applog.info("------uploadSuccessCount == shouldSuccessCount");
            listener.onSuccess();
        }
    }

    /**
     * Converts server users into attention users while syncing the local contact table. It skips
     * the logged-in user, copies the user fields, reconciles names with any local contact sharing
     * the phone number, and returns only users whose status is not 6.
     */
    static List<AttentionUser> filledData(List<MUser> userlist) {
        List<AttentionUser> friendlist = new ArrayList<AttentionUser>();
        if (userlist != null) {
            for (int i = 0; i < userlist.size(); i++) {
                MUser user = userlist.get(i);
                // The logged-in account is logged and left out of the result.
                if (ModuleIMManager.imUserConfig.loginUser.getUserId().equalsIgnoreCase(user.getUserId())) {
                    Applog.systemOut(TAG + " filledData:" + user);
                } else {
                    AttentionUser attentionUser = new AttentionUser();
                    // Status comes from the relationship string parsed as an integer, so "6" gives
                    // 6; an empty or null relationship defaults to 3, and a non-numeric one throws
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(user.getRelationship())) {
                        attentionUser.setStatus(Integer.parseInt(user.getRelationship()));
                    } else {
                        attentionUser.setStatus(3);
                    }
                    attentionUser.setBlacklist(user.getBlacklist());
                    attentionUser.setToUserId(user.getUserId());
                    attentionUser.setToTelephone(user.getPhone());
                    attentionUser.setToNickName(user.getNickname());
                    attentionUser.setDomain(user.getDomain());
                    attentionUser.setVersion(user.getVersion());
                    attentionUser.setRemarkName(user.getRemarkname());
                    //根据手机号查询，当前card是否存在通讯录中
                    LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(user.getPhone());
                    //存在通讯录中，需要把本地表的昵称remakerName呈现到列表
                    if (contact != null) {
                        // When the phone number is in the local contacts, the local remark name
                        // and local id replace the server values.
                        String remarkName = contact.getRemarkName();
                        attentionUser.setRemarkName(remarkName);
                        attentionUser.setLocalId(contact.getLocalId());
                        //如果服务器的昵称不是手机号，就用服务器的昵称更新本地昵称，否则使用本地存储的昵称
                        if (!attentionUser.getToNickName().equals(attentionUser.getToTelephone())) {
                            // A server nickname that differs from the phone number is written into
                            // the local contact, and the contact is saved; its spellings are
                            // rebuilt from that nickname only when the remark name is empty.
                            contact.setNickName(attentionUser.getToNickName());
                            //如果没有设置备注名，在使用昵称创建拼音时，使用服务端返回的昵称
                            if (TextUtils.isEmpty(remarkName)) {
                                contact.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(contact.getNickName()));
                                contact.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(contact.getNickName()));
                            }
                            //更新昵称
                            LocalContactDao.getInstance().createOrUpdateContact(contact);
                        } else {
                            //服务端昵称即手机号，使用本地通讯录的昵称
                            attentionUser.setToNickName(contact.getNickName());
                        }
                    } else {
                        //不存在通讯录中，添加到本地联系人
                        LocalContactDao.getInstance().addLocalContact(attentionUser);
                    }

                    if (attentionUser.getStatus() != 6) {
                        //status 不为 6 的都作为好友显示
                        friendlist.add(attentionUser);
                    } else {
                        //如果 status = 6  不要显示在通讯录中删除之
                        Friend tempAttentionUser = FriendDao.getInstance().getFriend(user.getUserId(), user.getDomain());
                        // The stored friend is looked up by user id and domain, and is deleted
                        // only if it is present.
                        if (tempAttentionUser != null) {
                            FriendDao.getInstance().deleteFriend(tempAttentionUser);
                        }
                    }
                }
            }
        }
        return friendlist;
    }

    /**
     * Convenience overload that fetches rooms with isCache set to false.
     */
    public static void getAllRoomsFromServer(IGetDatasListener callback) {
        getAllRoomsFromServer(false, callback);
    }

    /**
     * callback must be non-null, since both success and failure call it without a check. On
     * success the work runs on a pool thread in this order: active times are saved, room details
     * are requested, rooms are stored, then onSuccess is called.
     */
    public static void getAllRoomsFromServer(boolean isCache, IGetDatasListener callback) {
        Applog.systemOut("------getAllRoomsFromServer----");
        Applog.info("------getAllRoomsFromServer----");
        ModuleIMManager.roomService.fetchAllRooms(new IFetchAllRoomsCallback() {
            @Override
            public void onSuccess(List<MucRoom> rooms) {
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        RoomChatManager.getInstanse().saveAllActivetTime(rooms);
                        cacheRooms(rooms, isCache);
                        FriendDao.getInstance().addRooms(rooms);
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFail() {
                callback.onFail(IGetDatasListener.CURSOREXCEPTION);
            }
        });
    }

    //获取群房间信息并缓存
    private static void cacheRooms(List<MucRoom> rooms, boolean isCache) {
        // A null room list is skipped.
        if (rooms != null) {
            for (MucRoom room : rooms) {
                // Requests details for each room id and passes isCache through; the other two
                // flags are fixed to true, and no callback is given.
                RoomInfoServiceImp.getInstance().getRoomInfos(room.getId(), true, true, isCache, null);
            }
        }
    }

    /**
     * Result callback for the sync methods. CURSOREXCEPTION is the only error code defined, and
     * every failure path here uses it, including server fetch failures.
     */
    public interface IGetDatasListener {
        //读取通讯录出错，CursorException
        int CURSOREXCEPTION = 1;

        void onSuccess();

        void onFail(int errorType);
    }
}
