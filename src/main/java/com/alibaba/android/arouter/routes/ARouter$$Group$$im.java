/*
 * Registers the im group's 38 routes, 36 Activity screens and two Fragment routes, in the router's
 * path-to-RouteMeta map, each with group "im". Keys have no trailing slash and are matched as
 * exact strings, so nested paths such as "/im/room/info" and "/im/room/info/edit" are independent
 * entries rather than parent and child. Several keys use camel case while the RouteMeta stores the
 * lowercased path, and callers must use the key form. Two destination classes share the simple
 * name SearchActivity and are told apart by package.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.moduleimui.view.contact.ContactsFragment;
import com.galvenia.moduleimui.view.contact.addfriends.AddFriendActivity;
import com.galvenia.moduleimui.view.contact.addlocalcontacts.AddLocalContactActivity;
import com.galvenia.moduleimui.view.contact.baseinfo.BaseInfoActivity;
import com.galvenia.moduleimui.view.contact.company.CompanyListActivity;
import com.galvenia.moduleimui.view.contact.encryptcontacts.EncryptContactsActivity;
import com.galvenia.moduleimui.view.contact.friendinfonew.FriendInfoMoreActivity;
import com.galvenia.moduleimui.view.contact.friendinfonew.FriendInfoNewActivity;
import com.galvenia.moduleimui.view.contact.groupcontacts.GroupContactsActivity;
import com.galvenia.moduleimui.view.contact.invitecontacts.InviteContactsActivity;
import com.galvenia.moduleimui.view.contact.myfriend.FriendContactsActivity;
import com.galvenia.moduleimui.view.contact.newfriend.NewFriendActivity;
import com.galvenia.moduleimui.view.contact.phonecontacts.PhoneContactsActivity;
import com.galvenia.moduleimui.view.contact.qrfriendinfo.QRFriendInfoActivity;
import com.galvenia.moduleimui.view.contact.search.SearchActivity;
import com.galvenia.moduleimui.view.contact.selectcontacts.SelectContactsActivity;
import com.galvenia.moduleimui.view.message.MessageFragment;
import com.galvenia.moduleimui.view.message.autodownload.AutoDownloadActivity;
import com.galvenia.moduleimui.view.message.chat.CalendarActivity;
import com.galvenia.moduleimui.view.message.chat.ChatActivity;
import com.galvenia.moduleimui.view.message.chat.GroupChatReadListActivity;
import com.galvenia.moduleimui.view.message.chat.SimpleChatInfoActivity;
import com.galvenia.moduleimui.view.message.chat.TextPreviewActivity;
import com.galvenia.moduleimui.view.message.chat.chatfile.ChatFileActivity;
import com.galvenia.moduleimui.view.message.chat.grouphelper.GroupHelperActivity;
import com.galvenia.moduleimui.view.message.chat.selectchat.SelectChatActivity;
import com.galvenia.moduleimui.view.message.downloadrecord.DownloadRecordActivity;
import com.galvenia.moduleimui.view.message.messagestatus.MessageStatusActivity;
import com.galvenia.moduleimui.view.message.search.searchdetails.SearchDetailsActivity;
import com.galvenia.moduleimui.view.qrcode.computer.ComputerActivity;
import com.galvenia.moduleimui.view.qrcode.qrcoderesult.QRCodeResultActivity;
import com.galvenia.moduleimui.view.room.createroom.CreateRoomActivity;
import com.galvenia.moduleimui.view.room.editroom.EditRoomActivity;
import com.galvenia.moduleimui.view.room.roominfo.RoomInfoActivity;
import com.galvenia.moduleimui.view.room.roomoperation.RoomOperationActivity;
import com.galvenia.moduleimui.view.room.selectroommembers.SelectRommMembersActivity;
import com.galvenia.moduleimui.view.singleinfo.SingleInfoActivity;

import java.util.Map;

public class ARouter$$Group$$im implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each put pairs a key with a RouteMeta whose path normally repeats that key. Where the two
    // differ only by case, as in the next entry, the key is what lookups must use.
    atlas.put("/im/chat/file", RouteMeta.build(RouteType.ACTIVITY, ChatFileActivity.class, "/im/chat/file", "im", null, -1, Integer.MIN_VALUE));
    // Key "/im/chat/historyCalendar" stores the path "/im/chat/historycalendar". The same
    // lowercasing applies to "simpleInfo", "chatReadList" and "textPreview" below.
    atlas.put("/im/chat/historyCalendar", RouteMeta.build(RouteType.ACTIVITY, CalendarActivity.class, "/im/chat/historycalendar", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/chat/select", RouteMeta.build(RouteType.ACTIVITY, SelectChatActivity.class, "/im/chat/select", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/chat/simpleInfo", RouteMeta.build(RouteType.ACTIVITY, SimpleChatInfoActivity.class, "/im/chat/simpleinfo", "im", null, -1, Integer.MIN_VALUE));
    // The second path segment varies ("chat", "company", "contact", "contacts") without changing
    // the group, because every entry here passes "im" explicitly.
    atlas.put("/im/company/list", RouteMeta.build(RouteType.ACTIVITY, CompanyListActivity.class, "/im/company/list", "im", null, -1, Integer.MIN_VALUE));
    // This key uses the singular "contact", while the neighbouring contact routes use the plural
    // "contacts". A caller building this path must use the singular form.
    atlas.put("/im/contact/local/add", RouteMeta.build(RouteType.ACTIVITY, AddLocalContactActivity.class, "/im/contact/local/add", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/addfriend", RouteMeta.build(RouteType.ACTIVITY, AddFriendActivity.class, "/im/contacts/addfriend", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/baseinfo", RouteMeta.build(RouteType.ACTIVITY, BaseInfoActivity.class, "/im/contacts/baseinfo", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/encrypt", RouteMeta.build(RouteType.ACTIVITY, EncryptContactsActivity.class, "/im/contacts/encrypt", "im", null, -1, Integer.MIN_VALUE));
    // RouteType.FRAGMENT makes the router hand back a ContactsFragment instance instead of
    // starting an Activity, and the caller places it itself. The key is spelled "fragemnt", and
    // any other spelling will not find this entry.
    atlas.put("/im/contacts/fragemnt", RouteMeta.build(RouteType.FRAGMENT, ContactsFragment.class, "/im/contacts/fragemnt", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/friend", RouteMeta.build(RouteType.ACTIVITY, FriendContactsActivity.class, "/im/contacts/friend", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/group", RouteMeta.build(RouteType.ACTIVITY, GroupContactsActivity.class, "/im/contacts/group", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/invited", RouteMeta.build(RouteType.ACTIVITY, InviteContactsActivity.class, "/im/contacts/invited", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/newfriend", RouteMeta.build(RouteType.ACTIVITY, NewFriendActivity.class, "/im/contacts/newfriend", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/phone", RouteMeta.build(RouteType.ACTIVITY, PhoneContactsActivity.class, "/im/contacts/phone", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/contacts/select", RouteMeta.build(RouteType.ACTIVITY, SelectContactsActivity.class, "/im/contacts/select", "im", null, -1, Integer.MIN_VALUE));
    // "/im/friend/info" and "/im/friend/infomore" are distinct keys. The shorter one does not
    // match requests for the longer.
    atlas.put("/im/friend/info", RouteMeta.build(RouteType.ACTIVITY, FriendInfoNewActivity.class, "/im/friend/info", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/friend/infomore", RouteMeta.build(RouteType.ACTIVITY, FriendInfoMoreActivity.class, "/im/friend/infomore", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/message/autodownload", RouteMeta.build(RouteType.ACTIVITY, AutoDownloadActivity.class, "/im/message/autodownload", "im", null, -1, Integer.MIN_VALUE));
    // The chat screen sits under "/im/message/chat", while chat helpers such as the file list and
    // history calendar sit under "/im/chat/". Both prefixes resolve within the same im group.
    atlas.put("/im/message/chat", RouteMeta.build(RouteType.ACTIVITY, ChatActivity.class, "/im/message/chat", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/message/chatReadList", RouteMeta.build(RouteType.ACTIVITY, GroupChatReadListActivity.class, "/im/message/chatreadlist", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/message/downloadrecord", RouteMeta.build(RouteType.ACTIVITY, DownloadRecordActivity.class, "/im/message/downloadrecord", "im", null, -1, Integer.MIN_VALUE));
    // This is the second Fragment route, spelled "frgament". Like the contacts Fragment, it is
    // instantiated and returned rather than launched.
    atlas.put("/im/message/frgament", RouteMeta.build(RouteType.FRAGMENT, MessageFragment.class, "/im/message/frgament", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/message/grouphelper", RouteMeta.build(RouteType.ACTIVITY, GroupHelperActivity.class, "/im/message/grouphelper", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/message/status", RouteMeta.build(RouteType.ACTIVITY, MessageStatusActivity.class, "/im/message/status", "im", null, -1, Integer.MIN_VALUE));
    // Three routes share the "/im/qr/" prefix, each bound to a different Activity.
    // "/im/qr/friend/info" is a separate key from "/im/friend/info" and reaches a different class.
    atlas.put("/im/qr/friend/info", RouteMeta.build(RouteType.ACTIVITY, QRFriendInfoActivity.class, "/im/qr/friend/info", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/qr/pc", RouteMeta.build(RouteType.ACTIVITY, ComputerActivity.class, "/im/qr/pc", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/qr/result", RouteMeta.build(RouteType.ACTIVITY, QRCodeResultActivity.class, "/im/qr/result", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/room/create", RouteMeta.build(RouteType.ACTIVITY, CreateRoomActivity.class, "/im/room/create", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/room/info", RouteMeta.build(RouteType.ACTIVITY, RoomInfoActivity.class, "/im/room/info", "im", null, -1, Integer.MIN_VALUE));
    // Editing sits one segment below "/im/room/info" but is its own exact key bound to
    // EditRoomActivity. Changing or removing the info route leaves this one untouched.
    atlas.put("/im/room/info/edit", RouteMeta.build(RouteType.ACTIVITY, EditRoomActivity.class, "/im/room/info/edit", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/room/members/select", RouteMeta.build(RouteType.ACTIVITY, SelectRommMembersActivity.class, "/im/room/members/select", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/room/operation", RouteMeta.build(RouteType.ACTIVITY, RoomOperationActivity.class, "/im/room/operation", "im", null, -1, Integer.MIN_VALUE));
    // TextPreviewActivity comes from the message chat package but is registered under the
    // "/im/room/" prefix. The path, not the package, decides how callers reach it.
    atlas.put("/im/room/textPreview", RouteMeta.build(RouteType.ACTIVITY, TextPreviewActivity.class, "/im/room/textpreview", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/search/contacts", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/im/search/contacts", "im", null, -1, Integer.MIN_VALUE));
    // The message-search class shares the simple name SearchActivity with the imported
    // contact-search class used just above. It is written fully qualified so this key binds to the
    // other package's class.
    atlas.put("/im/search/message", RouteMeta.build(RouteType.ACTIVITY, com.galvenia.moduleimui.view.message.search.SearchActivity.class, "/im/search/message", "im", null, -1, Integer.MIN_VALUE));
    atlas.put("/im/search/message/details", RouteMeta.build(RouteType.ACTIVITY, SearchDetailsActivity.class, "/im/search/message/details", "im", null, -1, Integer.MIN_VALUE));
    // To add a route, add a put here with a key no other group uses in the shared map, since a
    // duplicate key silently replaces the earlier RouteMeta.
    atlas.put("/im/single/info", RouteMeta.build(RouteType.ACTIVITY, SingleInfoActivity.class, "/im/single/info", "im", null, -1, Integer.MIN_VALUE));
  }
}
