/*
 * Robolectric tests that fill the database through the DAOs, start a contact screen, and check
 * what its views show and what it hands back as a result. setUp assigns the app context, starts
 * the IM UI module, sets avatar settings, opens a database for a new user id and installs that
 * user as the login user. tearDown closes the database. The screens fill their lists only after
 * main-looper tasks run, so every test waits through await until the adapter reaches the expected
 * count. The helpers friend, contact, group, user and storeCompanyAcmeWithSales build the rows the
 * screens read.
 */
package com.galvenia.moduleimui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduledatabase.dao.CompanyGroupDao;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.config.IMUserConfig;
import com.galvenia.moduleimui.sp.IMUserSpUtil;
import com.galvenia.moduleimui.view.contact.addlocalcontacts.AddLocalContactActivity;
import com.galvenia.moduleimui.view.contact.company.CompanyListActivity;
import com.galvenia.moduleimui.view.contact.myfriend.FriendContactsActivity;
import com.galvenia.moduleimui.view.contact.search.SearchActivity;
import com.galvenia.moduleimui.view.room.createroom.CreateRoomActivity;
import com.galvenia.moduleimui.view.room.roomoperation.RoomOperationActivity;
import com.galvenia.moduleimui.view.room.roomoperation.RoomOperationStatus;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleusericon.UserIconConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The contact lists as the user sees them, from what the database holds: the A-Z friend list
 * with its letter index, the contact search, and the company directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    /**
     * Combined with the clock in setUp, so two tests that start in the same millisecond still get
     * different user ids.
     */
    private static int nextUser = 1;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The static app context is assigned before initMoudle runs on the next line.
        LibraryCommonManager.appContext = app;
        ModuleIMUIManager.initMoudle(app);
        // avatars of another domain than the friends': the generated placeholders are shown
        ModuleUserIconManager.setUserIconConfig(new UserIconConfig.Build().setIcon_url("https://127.0.0.1:1/")
                .setDefault_domain("elsewhere.example").build());
        // a database another test left open is closed first, so this test's user gets its own
        ModuleDatabaseManager.closeDatabase();
        // Example: counter 1 and a clock whose last five digits are 12345 give "91012345". The
        // counter is read and then incremented, so the next test uses 2.
        String userId = "9" + (nextUser++) + "0" + (System.currentTimeMillis() % 100000);
        // openDatabase reports failure as false; the assert stops the test there instead of
        // letting later DAO calls fail less clearly.
        assertTrue(ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone("13700000000")
                .setDomain("corp").setUserId(userId).setDbPassword("secret").build()));
        User me = new User();
        me.setUserId(userId);
        me.setDomain("corp");
        me.setNickName("Me");
        me.setTelephone("13700000000");
        // The login user has the same domain, "corp", as every friend the helper stores.
        ModuleIMManager.imUserConfig = new IMUserConfig.Build().setLoginUser(me).build();
    }

    @After
    public void tearDown() {
        // Each test gets a database tied to its own user id, so none of them sees another test's
        // rows.
        ModuleDatabaseManager.closeDatabase();
    }

    /**
     * Stores a friend in domain "corp" with status 2, the status every row of the friend list here
     * carries. The bean is returned so a test can read its shown name later.
     */
    private static Friend friend(String userId, String name, String phone) {
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setDomain("corp");
        friend.setNickName(name);
        friend.setToTelephone(phone);
        friend.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        return friend;
    }

    /** Runs the main looper (where the lists are handed over) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Ten-second deadline. fail throws, which ends the loop and the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs every task queued on the paused main looper. The 5 ms sleep gives background
            // loaders time before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    @Test
    public void friendsAreSortedByPinyinAndTheSideBarJumpsToALetter() {
        // Twelve rows "Amy 10" to "Amy 21". The phones are 11 digits: i = 10 gives "13900000010".
        for (int i = 10; i < 22; i++) {
            friend("a" + i, "Amy " + i, "139000000" + i);
        }
        friend("b1", "bob", "13900000101");
        // Chinese names are placed by their pinyin, so 李四 goes under L and 张三 under Z.
        friend("l1", "李四", "13900000102");
        friend("z1", "张三", "13900000103");
        for (int i = 10; i < 22; i++) {
            friend("z" + i, "Zoe " + i, "139000002" + i);
        }
        friend("n1", "3号", "13900000104");
        // Stored without a phone number; the list must leave this friend out.
        Friend noPhone = friend("x1", "Xavier", null);

        FriendContactsActivity activity = Robolectric.buildActivity(FriendContactsActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listview);
        // 28 = 12 Amy + bob + 李四 + 张三 + 12 Zoe + 3号. Of the 29 rows stored, only Xavier, who has
        // no phone, is missing.
        await(() -> listView.getAdapter().getCount() == 28);

        List<String> names = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        // Reads each row's shown name and section letter from the adapter's BaseSortModel items.
        for (int i = 0; i < 28; i++) {
            @SuppressWarnings("unchecked")
            BaseSortModel<Friend> row = (BaseSortModel<Friend>) listView.getAdapter().getItem(i);
            names.add(row.getBean().getShowName());
            letters.add(row.getFirstLetter());
        }
        // Expected order: Amy at 0 to 11, bob at 12 under B despite the lowercase, 李四 at 13, then
        // 张三 at 14 ahead of "Zoe 10" at 15, since ZHANGSAN sorts before ZOE.
        assertEquals("Amy 10", names.get(0));
        assertEquals("bob", names.get(12));
        assertEquals("李四", names.get(13));
        assertEquals("张三", names.get(14));
        assertEquals("Zoe 10", names.get(15));
        // a name spelled with a digit first goes under "#", after Z
        assertEquals("3号", names.get(27));
        assertEquals("#", letters.get(27));
        assertTrue(!names.contains(noPhone.getShowName()));
        // the letter heads the first row of its section only
        TextView index = listView.getAdapter().getView(13, null, listView).findViewById(R.id.tv_index);
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals("L", index.getText().toString());
        index = listView.getAdapter().getView(16, null, listView).findViewById(R.id.tv_index);
        assertEquals(View.GONE, index.getVisibility());

        // touching "L" on the side bar brings 李四 to the top of the list
        View sideBar = activity.findViewById(R.id.sidebar);
        // A bar with no height yet would put every touch at y = 0, so the test checks that layout
        // has run.
        assertTrue(sideBar.getHeight() > 0);
        // The bar is taken as 27 equal slots, A to Z then #, and L is slot 11 counting A as 0.
        // With a height of 540 this gives y = 540 × 11.5 / 27 = 230, the middle of the L slot.
        float y = sideBar.getHeight() * (11 + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, with x = 5 inside the bar. Both are needed to make a
        // complete tap.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Runs any scroll the bar's listener posted before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 13 is the row of 李四, the first friend under L.
        assertEquals(13, listView.getFirstVisiblePosition());
    }

    @Test
    public void contactSearchMatchesInitialsAndNumbersAndHandsBackThePick() {
        // Each friend has the same number as a phone-book entry, and that shared number is what
        // links a contact to a user.
        friend("z1", "张三", "13900000001");
        friend("l1", "李四", "13900000002");
        ArrayList<LocalContact> contacts = new ArrayList<>();
        contacts.add(contact("张三", "13900000001"));
        contacts.add(contact("李四", "13900000002"));
        // in the phone book only: no user of the app, so no contact to pick
        contacts.add(contact("王五", "13900000003"));
        LocalContactDao.getInstance().addLocalContacts(contacts);

        // KEY_ACTION 109 selects the mode in which a picked contact is returned as the activity's
        // result.
        Intent intent = new Intent().putExtra(SearchActivity.KEY_ACTION, 109);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.listview);
        EditText search = activity.findViewById(R.id.et_search);

        // This prefix matches all three phone-book numbers, but 王五 has no app user, so only two
        // rows are shown.
        search.setText("1390000000");
        await(() -> listView.getAdapter().getCount() == 2);
        // "ZS" are the pinyin initials of 张三, and they match no other entry.
        search.setText("ZS");
        await(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Clicking the row's info area finishes the screen with RESULT_OK and puts the Friend
        // under "key_data".
        row.findViewById(R.id.ll_info).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Friend picked = (Friend) shadowOf(activity).getResultIntent().getSerializableExtra("key_data");
        assertEquals("z1", picked.getUserId());
    }

    @Test
    public void friendAndColleagueSearchFindsColleaguesWhenThePhoneBookIsEmpty() {
        // The phone book stays empty, so any match has to come from the company users. Group g2
        // itself is never stored; the users only name it.
        List<CompanyUser> users = new ArrayList<>();
        users.add(user("t1", "13600000001", "Carol", "g2"));
        users.add(user("t2", "13600000002", "Dave", "g2"));
        CompanyUserDao.getInstance().createOrUpdate(users);

        // KEY_ACTION 101 is the friend-and-colleague search that this test covers.
        Intent intent = new Intent().putExtra(SearchActivity.KEY_ACTION, 101);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.listview);
        EditText search = activity.findViewById(R.id.et_search);

        // The prefix matches both colleagues' numbers, 13600000001 and 13600000002.
        search.setText("1360000000");
        await(() -> listView.getAdapter().getCount() == 2);
        // A name search narrows the result to the single colleague whose name matches.
        search.setText("Dave");
        await(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Dave", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * The phone number also serves as the contact's local id, so each number gives a distinct
     * entry.
     */
    private static LocalContact contact(String name, String phone) {
        LocalContact contact = new LocalContact();
        contact.setNickName(name);
        contact.setRemarkName(name);
        contact.setTelephone(phone);
        contact.setLocalId(phone);
        return contact;
    }

    /** The company Acme, its group Sales, and Carol (t1) and Dave (t2) in Sales. */
    private static void storeCompanyAcmeWithSales() {
        // created_at and the stored last company are both 100, and the company-data flag is set
        // before any group or user is written.
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setOrgan_model(1);
        serviceInfo.setCreated_at(100);
        NetworkUserSpUtil.getInstanse().setServiceInfo(serviceInfo);
        IMUserSpUtil.getInstanse().setLastCompany(100);
        IMUserSpUtil.getInstanse().setCompanyDataLoaded(true);
        List<CompanyGroup> groups = new ArrayList<>();
        // Group parent "0" makes Acme the top level, and Sales hangs under it through parent "g1".
        groups.add(group("g1", "0", "Acme"));
        groups.add(group("g2", "g1", "Sales"));
        CompanyGroupDao.getInstance().createOrUpdate(groups);
        List<CompanyUser> users = new ArrayList<>();
        users.add(user("t1", "13600000001", "Carol", "g2"));
        users.add(user("t2", "13600000002", "Dave", "g2"));
        CompanyUserDao.getInstance().createOrUpdate(users);
    }

    @Test
    public void companyDirectoryIsBrowsedLevelByLevelAndAColleagueIsPicked() {
        storeCompanyAcmeWithSales();

        // Single-pick mode: choosing one colleague finishes the screen with that colleague as the
        // result.
        Intent intent = new Intent().putExtra(CompanyListActivity.KEY_TYPE, CompanyListActivity.TYPE_SELECT_SINGLE_FRIEND);
        CompanyListActivity activity = Robolectric.buildActivity(CompanyListActivity.class, intent).setup().get();
        ExpandableListView listView = activity.findViewById(R.id.listview);
        // The adapter is attached only after the directory loads, so the test waits for it before
        // reading rows.
        await(() -> listView.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        TextView title = adapter.getGroupView(0, true, null, listView).findViewById(R.id.tv_company_title);
        assertEquals("Acme", title.getText().toString());
        // At the top level Acme's only child is its subgroup Sales, because the colleagues sit one
        // level down.
        assertEquals(1, adapter.getChildrenCount(0));

        // into Sales: the path shows both levels, the rows are its colleagues
        adapter.getChildView(0, 0, false, null, listView).performClick();
        await(() -> listView.getExpandableListAdapter().getChildrenCount(0) == 2);
        View titleView = listView.getExpandableListAdapter().getGroupView(0, true, null, listView);
        // The title row now has three child views, one more than at the top level, because the
        // path shows Acme and Sales.
        assertEquals(3, ((android.view.ViewGroup) titleView.findViewById(R.id.ll_title)).getChildCount());
        View carol = listView.getExpandableListAdapter().getChildView(0, 0, false, null, listView);
        assertEquals("Carol", ((TextView) carol.findViewById(R.id.tv_user_name)).getText().toString());

        carol.performClick();
        assertTrue(activity.isFinishing());
        // The result is a Friend built from the CompanyUser: tigase_id becomes the user id, and
        // the user field becomes the phone.
        Friend picked = (Friend) shadowOf(activity).getResultIntent().getSerializableExtra(CompanyListActivity.KEY_DATA);
        assertEquals("t1", picked.getUserId());
        assertEquals("13600000001", picked.getToTelephone());
    }

    @Test
    public void aColleaguePickedAloneStaysPickedWhenTheirWholeGroupIsPicked() {
        storeCompanyAcmeWithSales();

        // Multi-pick mode, started with an empty list of people already picked.
        Intent intent = new Intent().putExtra(CompanyListActivity.KEY_TYPE, CompanyListActivity.TYPE_SELECT_MULTI)
                .putExtra(CompanyListActivity.KEY_DATA, new ArrayList<Friend>());
        CompanyListActivity activity = Robolectric.buildActivity(CompanyListActivity.class, intent).setup().get();
        ExpandableListView listView = activity.findViewById(R.id.listview);
        await(() -> listView.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();

        // into Sales, Carol is picked alone
        adapter.getChildView(0, 0, false, null, listView).performClick();
        // The awaits read the adapter captured before the level changes, so they only pass if the
        // list reuses that adapter instance at every level.
        await(() -> adapter.getChildrenCount(0) == 2);
        adapter.getChildView(0, 0, false, null, listView).findViewById(R.id.iv_choose).performClick();
        // back up to Acme, then the whole of Sales is picked
        adapter.getGroupView(0, true, null, listView).findViewById(R.id.tv_company_title).performClick();
        await(() -> adapter.getChildrenCount(0) == 1);
        // Picking the whole group adds Carol and Dave. Carol was already picked, so a correct
        // result keeps her exactly once.
        adapter.getChildView(0, 0, false, null, listView).findViewById(R.id.iv_choose).performClick();

        activity.findViewById(R.id.tv_ok).performClick();
        @SuppressWarnings("unchecked")
        List<Friend> picked = (List<Friend>) shadowOf(activity).getResultIntent().getSerializableExtra(CompanyListActivity.KEY_DATA);
        List<String> ids = new ArrayList<>();
        for (Friend friend : picked) {
            ids.add(friend.getUserId());
        }
        // Exactly two ids: Carol is neither lost nor counted twice.
        assertEquals(2, ids.size());
        assertTrue(ids.contains("t1") && ids.contains("t2"));
    }

    @Test
    public void theRoomPickerListsColleaguesWhenThePhoneBookIsEmpty() {
        List<CompanyUser> users = new ArrayList<>();
        users.add(user("t1", "13600000001", "Carol", "g2"));
        users.add(user("t2", "13600000002", "Dave", "g2"));
        // No friends and no phone contacts, so any rows come from the company users alone.
        CompanyUserDao.getInstance().createOrUpdate(users);

        CreateRoomActivity activity = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listview);
        // the head (company entry) and the two colleagues
        await(() -> listView.getAdapter().getCount() == 3);
        // Position 0 is the head, so the first colleague, Carol, is at 1.
        TextView name = listView.getAdapter().getView(1, null, listView).findViewById(R.id.tv_name);
        assertEquals("Carol", name.getText().toString());
    }

    @Test
    public void addingRoomMembersListsColleaguesWhenThePhoneBookIsEmpty() {
        List<CompanyUser> users = new ArrayList<>();
        users.add(user("t1", "13600000001", "Carol", "g2"));
        users.add(user("t2", "13600000002", "Dave", "g2"));
        CompanyUserDao.getInstance().createOrUpdate(users);

        // Opened in member-add mode for room id "r1"; no room row is stored for it here.
        Intent intent = new Intent().putExtra(RoomOperationActivity.ROOM_OPERATION_STATUS, RoomOperationStatus.ROOM_MEMBER_ADD)
                .putExtra(RoomOperationActivity.ROOM_ID, "r1");
        RoomOperationActivity activity = Robolectric.buildActivity(RoomOperationActivity.class, intent).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.rc_view);
        // Unlike the ListView screens, this adapter has no head row, so two items mean exactly the
        // two colleagues.
        await(() -> recyclerView.getAdapter().getItemCount() == 2);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recyclerView.getAdapter();
        // The holder is created and bound by hand, so the row can be read without waiting for the
        // RecyclerView to lay out its children.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Carol", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aContactIsAddedToTheAppsOwnContactsOnlyWithANameAndAValidNumber() {
        AddLocalContactActivity activity = Robolectric.buildActivity(AddLocalContactActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        EditText phone = activity.findViewById(R.id.et_phone);
        // The top bar's return text acts as the save button on this screen.
        View save = activity.findViewById(R.id.topbar_return_tv);

        // A valid number with an empty name brings the name toast, so the name is checked before
        // the phone or regardless of it.
        phone.setText("+86 139-0000-0009");
        save.performClick();
        assertEquals(activity.getString(R.string.toast_contact_name_null), ShadowToast.getTextOfLatestToast());
        name.setText("Eve");
        // "12345" is rejected, and the screen stays open so the user can correct it.
        phone.setText("12345");
        save.performClick();
        assertEquals(activity.getString(R.string.toast_contact_phone_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        // The country code, spaces and dashes are stripped: "+86 139-0000-0009" is stored and
        // found as "13900000009".
        phone.setText("+86 139-0000-0009");
        save.performClick();
        assertTrue(activity.isFinishing());
        LocalContact stored = LocalContactDao.getInstance().getLocalContactsFromPhone("13900000009");
        assertEquals("Eve", stored.getNickName());
        // The full spelling of the name is stored in upper case, so "Eve" gives "EVE".
        assertEquals("EVE", stored.getWholeSpell());
    }

    private static CompanyGroup group(String id, String parentId, String name) {
        CompanyGroup group = new CompanyGroup();
        group.setId(id);
        group.setParent_group_id(parentId);
        group.setName(name);
        return group;
    }

    private static CompanyUser user(String tigaseId, String phone, String name, String groupId) {
        CompanyUser user = new CompanyUser();
        user.setTigase_id(tigaseId);
        user.setUser(phone);
        user.setName(name);
        user.setParent_group_id(groupId);
        // Every company user built here has friend_status 1.
        user.setFriend_status(1);
        return user;
    }
}
