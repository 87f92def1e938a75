/*
 * Declares the ARouter path strings that the IM UI's screens and fragments are registered under,
 * each placed beside the navigation method that opens it. IMViewTransferService implements these
 * methods by passing the matching constant to ARouterUtils. A path here must therefore equal the
 * one on its target's route annotation, or navigation finds no destination. Several paths have no
 * method in this interface; the implementing class uses them for methods that come from the other
 * interface it implements.
 */
package com.galvenia.moduleimui.service;

import android.app.Activity;
import android.os.Bundle;

public interface IIMViewInternalTransferService {

    /**
     * 通讯录页面
     */
    String CONTACTS_FRAGEMNT_PATH = "/im/contacts/fragemnt";

    /**
     * 消息页面
     */
    String MESSAGE_FRAGMENT_PATH = "/im/message/frgament";

    /**
     * 聊天页面
     */
    String MESSAGE_CHAT_PATH = "/im/message/chat";


    /**
     * 申请添加好友
     */
    String  CONTACTS_ADD_FRIEND_PATH = "/im/contacts/addfriend";
    /**
     * The implementation calls the two-argument ARouterUtils.transfer and passes no bundle, and
     * the same holds for the other methods here that take only an Activity.
     */
    void transferToAddFriendView(Activity activity);


    /**
     * 通讯录好友
     */
    String  CONTACTS_FRIEND_PATH = "/im/contacts/friend";
    void transferToFriendContactsView(Activity activity);


    /**
     * 手机联系人
     */
    String  CONTACTS_PHONE_PATH = "/im/contacts/phone";
    void transferToPhoneContactsView(Activity activity);

    /**
     * Opens the same CONTACTS_PHONE_PATH screen as transferToPhoneContactsView, but the
     * implementation sends key_from_add set to true in a new bundle.
     */
    void transferToPhoneContactsForAddView(Activity activity);

    /**
     * 成员可阅读人列表
     */
    String MESSAGE_CHAT_READ_LIST_PATH = "/im/message/chatReadList";

    /**
     * 加密联系人
     */
    String  CONTACTS_ENCRYPT_PATH = "/im/contacts/encrypt";

    /**
     * 群列表
     */
    String  CONTACTS_GROUP_PATH = "/im/contacts/group";
    /**
     * The implementation stores type under the key "type" and forwards requestCode so the caller
     * can match the screen's result.
     */
    void transferToGroupContactsView(int requestCode, Activity activity, int type);

    /**
     * 邀请入群好友
     */
    String CONTACTS_INVITED_PATH = "/im/contacts/invited";
    void transferToInvitedContactsView(Activity activity);

    /**
     * 新的好友
     */
    String  CONTACTS_NEWFRIEND_PATH = "/im/contacts/newfriend";
    void transferToNewFriendView(Activity activity);


    /**
     * 文本消息详情页面
     */
    String TEXT_PREVIEW_PATH = "/im/room/textPreview";
    /**
     * Methods that take a bundle forward the caller's bundle as it is; its keys are set by the
     * caller and read by the target screen.
     */
    void transferToTextPreviewView(Activity activity, Bundle bundle);


    /**
     * 个人详情页面
     */
    String CONTACTS_BASE_INFO = "/im/contacts/baseinfo";
    void transferToBaseinfoView(Activity activity, Bundle bundle);


    //创建群
    String  ROOM_CREATE_PATH = "/im/room/create";
    /**
     * Also reached from transferToSelectContactsForGroupHelper, which supplies a bundle with type
     * set to 1.
     */
    void transferToCreateRoomView(Activity activity, Bundle bundle);
    //群操作
    String  ROOM_OPERATION_PATH = "/im/room/operation";
    void transferToRoomOperationActivity(Activity activity, Bundle bundle);
    /**
     * 单聊详情
     */
    String SINGLE_INFO_PATH = "/im/single/info";
    void transferToSingleInfoView(Activity activity, Bundle bundle);
    /**
     * 群详情
     */
    String ROOM_INFO_PATH = "/im/room/info";
    void transferToRoomInfoView(Activity activity, Bundle bundle);

    /**
     * 单聊详情
     */
    String CHAT_SIMPLE_INFO_PATH = "/im/chat/simpleInfo";
    void transferToSimpleChatInfoView(Activity activity, Bundle bundle);

    /**
     * 群成员列表
     */
    String ROOM_MEMBERS_INFO_PATH = "/im/room/members/info";
    void transferToRoomMembersInfoView(Activity activity, Bundle bundle);

    /**
     * 群成员选择
     */
    String  ROOM_MEMBERS_SELECT_PATH ="/im/room/members/select";

    /***
     * 群信息编辑
     */
    String ROOM_INFO_EDIT_PATH = "/im/room/info/edit";
    /**
     * Each method that takes a requestCode passes it on to ARouterUtils, so the caller can tell
     * which opened screen a result came from.
     */
    void transferToRommInfoEditView(final int requestCode, Activity activity, Bundle bundle);

    //全站搜索
    String SEARCH_CONTACTS_PATH = "/im/search/contacts";

    void transferToSearchAllView(final int requestCode, Activity activity, Bundle bundle);

    //选择公司
    String  COMPANY_LIST_PATH ="/im/company/list";

    void transferToCompanyListView(final int requestCode, Activity activity, Bundle bundle);
    //选择联系人
    String  CONTATCS_SELECT_PATH ="/im/contacts/select";

    void transferToSelectContactsView(final int requestCode, Activity activity, Bundle bundle);

    /**
     * 搜索消息
     */
    String SEARCH_MESSAGE_PATH = "/im/search/message";
    void transferToSearchMessageView(Activity activity, Bundle bundle);


    /**
     * 搜索消息详情
     */
    String SEARCH_MESSAGE_DETAILS_PATH = "/im/search/message/details";
    void transferToSearchMessageDetailsView(Activity activity, Bundle bundle);

    /**
     * 好友信息页面
     */
    String FRIEND_INFO_PATH = "/im/friend/info";

    /**
     * 扫码好友信息页面
     */
    String QRFRIEND_INFO_PATH = "/im/qr/friend/info";
    void transferToQRFriendinfoView(Activity activity, Bundle bundle);


    /**
     * 聊天文件页面
     */
    String CHAT_FILE_PATH = "/im/chat/file";
    void transferToChatFileView(Activity activity, Bundle bundle);

    /**
     * 聊天日历页面
     */
    String CHAT_HISTORY_CALENDAR_PATH = "/im/chat/historyCalendar";
    /**
     * IMViewTransferService defines REQUEST_CODE_SEARCH_CALENDAR and the
     * REQUEST_DATA_SEARCH_CALENDAR and RESULT_DATA_SEARCH_CALENDAR keys used with this screen.
     */
    void transferToCalendarView(int requestCode,  Activity activity, Bundle bundle);

    /**
     * 选择提及人
     */
    String SELECT_CHAT_PATH = "/im/chat/select";
    void transferToSelectChatView(int requestCode,  Activity activity, Bundle bundle);


    /**
     * 消息状态页面
     */
    String MESSAGE_STATUS_PATH = "/im/message/status";

    /**
     * 添加联系人到通讯录
     */
    String ADD_LOCAL_CONTACT_PATH = "/im/contact/local/add";

    /**
     * 自动下载设置
     */
    String AUTO_DOWNLOAD_PATH = "/im/message/autodownload";
    void transferToAutoDownloadView(Activity activity);

    /**
     * 结果
     */
    String QR_RESULT_PATH = "/im/qr/result";
    void transferToRQResultView(Activity activity);


    /**
     * 扫描二维码 -- PC端
     */
    String QR_PC_PATH = "/im/qr/pc";
    void transferToPCView(Activity activity);

    /**
     * Opened by transferToDownloadRecord, which this interface does not declare; the implementing
     * class gets that method from its other interface.
     */
    String DOWNLOAD_RECORD_PATH = "/im/message/downloadrecord";

    String FRIEND_INFO_MORE_PATH = "/im/friend/infomore";
    void transferToFriendInfoMoreView(Activity activity, Bundle bundle);

    String GROUP_HELPER_PATH = "/im/message/grouphelper";
    /**
     * GROUP_HELPER_PATH is opened with the caller's bundle, whereas the group-helper invite flow
     * goes through ROOM_CREATE_PATH instead.
     */
    void transferToGroupHelperView(Activity activity, Bundle bundle);
}
