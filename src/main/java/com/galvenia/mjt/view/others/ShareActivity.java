/*
 * Receives content shared from other apps and forwards it as a chat message. handleIntent refuses
 * shares during an active call, routes the user through SplashActivity when NotificationService
 * has not started, and otherwise turns plain text or a streamed file into a ChatMessage and opens
 * the chat picker for a result. onActivityResult takes the picked Friend and sends either to a
 * single user, or to a room after fetching the room's members. sharedText and filePath carry the
 * pending content from handleIntent to the send step.
 */
package com.galvenia.mjt.view.others;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.ForbidScreenShotActivity;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.mjt.R;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.mjt.utils.FileUriUtils;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.bean.MessageDataAddEvent;
import com.galvenia.modulesip.ModuleSipManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class ShareActivity extends ForbidScreenShotActivity {

	/**
	 * Request code that ties the chat picker's result back to this activity in onActivityResult.
	 */
	private static final int REQUEST_SHARE = 308;
	private static final String TAG = ShareActivity.class.getSimpleName();

	private String sharedText;
	private String filePath;

	/**
	 * Holds the incoming share intent while the app is relaunched through SplashActivity; reset to
	 * null once a share is handled here or the picker is cancelled.
	 */
	public static Intent shareIntent = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.translucentStatusBar(this, true);
		Applog.systemOut("------onCreate-------");

		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Applog.systemOut("------onNewIntent-------");
		// A share that arrives while this activity already exists goes through the same path and
		// replaces the pending text or file.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// While a call session exists the share is refused with a toast and nothing is stored or
		// opened.
		if (null != ModuleSipManager.mainCallSession) {
			ToastUtils.showShortToast(R.string.toast_share_calling);
			return;
		}

		if (NotificationService.isStarted) {
			String type = intent.getType();
			Applog.systemOut("--------type----- " + type);

			// Any MIME type containing "text/plain" takes the text path; every other type is
			// treated as a stream attachment.
			if (type.contains("text/plain")) {
				sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
				filePath = null;
				Applog.systemOut("-------sharedText----- " + sharedText);

				ChatMessage chatMessage = new ChatMessage();
				// text message
				chatMessage.setType(1);
				chatMessage.setContent(sharedText);

				Bundle Bundle = new Bundle();
				Bundle.putParcelable("data", chatMessage);
				// Opens the chat picker for a result, passing the prepared message under the
				// bundle key "data".
				ModuleIMUIManager.imViewTransferService.transferToSelectChatView(REQUEST_SHARE, this, Bundle);

			} else {
				Uri sendUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				Applog.systemOut("--------sendUri----- " + sendUri);
				if (null != sendUri) {
					Applog.systemOut("--------sendUri----- " + sendUri.getPath());
					Applog.systemOut("--------sendUri----- " + sendUri.getAuthority());
				}
				sharedText = null;

				try {
					// Resolves the shared Uri to a filesystem path; an exception here, or from the
					// data-directory check, is logged and the activity closes.
					filePath = FileUriUtils.getPath(this, sendUri);
					Applog.systemOut("------filePath----- " + filePath);

					// Rejects an unresolved path, or one inside this app's own data directory, so
					// files from the app's private storage are not forwarded.
					if (TextUtils.isEmpty(filePath) || isInAppDataDir(filePath)) {
						filePath = null;
						ToastUtils.showShortToast(R.string.toast_share_fail);
						finish();
					} else if (filePath.contains(".SM9")) {
						ToastUtils.showShortToast(R.string.toast_encry_file_can_not_share);
						finish();
					} else {
						ChatMessage chatMessage = new ChatMessage();
						// file message
						chatMessage.setType(9);
						chatMessage.setContent(filePath);
						chatMessage.setFilePath(filePath);
						chatMessage.setoFilePath(filePath);

						Bundle Bundle = new Bundle();
						Bundle.putParcelable("data", chatMessage);
						ModuleIMUIManager.imViewTransferService.transferToSelectChatView(REQUEST_SHARE, this, Bundle);
					}
				} catch (Exception e) {
					LogFinalUtils.logForException(e);
					finish();
				}
			}

			shareIntent = null;
		} else {
			shareIntent = intent;

			// Starts the launcher entry point in a new task; the stored shareIntent stays set for
			// that flow, and this activity closes.
			Intent intentNew = new Intent(this, SplashActivity.class);
			intentNew.addCategory(Intent.CATEGORY_LAUNCHER);
			intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentNew.setAction(Intent.ACTION_MAIN);
			startActivity(intentNew);

			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			// The picker returns the chosen contact or room as a Serializable extra under "data".
			Friend friend = (Friend) data.getSerializableExtra("data");
			Applog.systemOut("------friend----- " + friend);

			// The file branch is checked before the text branch. Each share clears the field of the
			// other kind, so only the latest share is sent.
			if (!TextUtils.isEmpty(filePath)) {
				try {
					// A room flag of 0 means a one-to-one chat; any other value is sent as a room
					// message.
					if (0 == friend.getRoomFlag()) {
						ModuleIMManager.messageService.sendSingleFile(filePath, friend.toMUser(),
								new IMessageService.MMessageBuilt() {
									@Override
									public void onMMessageBuilt(MMessage mMessage) {
										// Once the message is built, it is converted, saved under
										// the friend's user id and the message's domain, then
										// announced to the UI through two events.
										ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
										ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(),
												chatMessage, mMessage.getIbcDomain());
										MessageDataAddEvent.post(new MessageDataAddEvent(chatMessage, friend));

										MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
									}
								});
					} else {
						// The room's member list is fetched first; on a network or response error
						// the file is still sent, but with a null list, so no receipts are saved.
						RoomInfoServiceImp.getInstance().getRoomInfos(friend.getRoomId(), new IBaseNetworkCallback<List<RoomMember>>() {
							@Override
							public void onNetworkError(Exception e) {
								sendRoomFile(friend, null);
							}

							@Override
							public void onResponseError(int responseCode) {
								sendRoomFile(friend, null);
							}

							@Override
							public void onResonseSuccess(List<RoomMember> roomMemberList) {
								sendRoomFile(friend, roomMemberList);
							}
						});
					}
				} catch (IllegalArgumentException e) {
					ToastUtils.showShortToastSafe(R.string.send_file_null);
				}
			} else if (!TextUtils.isEmpty(sharedText)) {
				try {
					if (0 == friend.getRoomFlag()) {
						ModuleIMManager.messageService.sendSingleTextMessage(sharedText, false, friend.toMUser(),
								new IMessageService.MMessageBuilt() {
									@Override
									public void onMMessageBuilt(MMessage mMessage) {
										ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
										ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(),
												chatMessage, mMessage.getIbcDomain());
										MessageDataAddEvent.post(new MessageDataAddEvent(chatMessage, friend));

										MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
									}
								});
					} else {
						final List<String> finalAtUserIds;
						// @all is added only when the feature is on, the text starts with the
						// localized @all string plus a space, and the logged-in user created the
						// room; otherwise atUserIds stays null.
						if (ChannelUtil.enableAtAll) {
							List<String> atUserIds = null;
							if (sharedText.startsWith(getString(R.string.app_at_all) + " ") &&
									friend.getRoomCreateUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
								atUserIds = new ArrayList<>();
								// "@all" mention id
								atUserIds.add("99999");
							}
							finalAtUserIds = atUserIds;
						} else {
							finalAtUserIds = null;
						}

						RoomInfoServiceImp.getInstance().getRoomInfos(friend.getRoomId(), new IBaseNetworkCallback<List<RoomMember>>() {
							@Override
							public void onNetworkError(Exception e) {
								sendRoomTextMessage(friend, finalAtUserIds, null);
							}

							@Override
							public void onResponseError(int responseCode) {
								sendRoomTextMessage(friend, finalAtUserIds, null);
							}

							@Override
							public void onResonseSuccess(List<RoomMember> roomMemberList) {
								sendRoomTextMessage(friend, finalAtUserIds, roomMemberList);
							}
						});
					}
				} catch (IllegalArgumentException e) {
					ToastUtils.showShortToastSafe(R.string.send_text_null);
				}
			}

			// Finishes right after dispatching; the room send runs later from the room-info
			// callback and reads sharedText or filePath then.
			finish();
		} else {
			// Cancelled or unrelated results drop the pending share intent and close the activity.
			shareIntent = null;
			finish();
		}
	}

	/**
	 * Sends the shared text to the room and, once it is built, saves read receipts for the fetched
	 * members, excluding "10005" and the logged-in user. It then saves the message in the room
	 * store and posts the UI events. Receipts are written before the message itself.
	 */
	private void sendRoomTextMessage(Friend friend, List<String> atUserIds, List<RoomMember> roomMemberList) {
		ModuleIMManager.messageService.sendRoomTextMessage(sharedText, false,
				friend.getUserId(), friend.getRoomMyNickName(),
				atUserIds, new IMessageService.MMessageBuilt() {
					@Override
					public void onMMessageBuilt(MMessage mMessage) {
						ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);

						List<RoomMember> saveMembers = RoomInfoServiceImp.excludeMembers(roomMemberList,
								new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
						saveReceipt(saveMembers, chatMessage, friend.getUserId());

						ChatMessageDao.getInstance().saveNewMuchChatMessage(friend.getUserId(), chatMessage, false);
						MessageDataAddEvent.post(new MessageDataAddEvent(chatMessage, friend));

						MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
					}
				});
	}

	/**
	 * File counterpart of sendRoomTextMessage: same member exclusion, receipt saving, room save
	 * and events, but it sends filePath through sendRoomFile.
	 */
	private void sendRoomFile(Friend friend, List<RoomMember> roomMemberList) {
		ModuleIMManager.messageService.sendRoomFile(filePath, friend.getUserId(), friend.getRoomMyNickName(),
				new IMessageService.MMessageBuilt() {
					@Override
					public void onMMessageBuilt(MMessage mMessage) {
						ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);

						List<RoomMember> saveMembers = RoomInfoServiceImp.excludeMembers(roomMemberList,
								new String[]{"10005", ModuleIMManager.imUserConfig.loginUser.getUserId()});
						saveReceipt(saveMembers, chatMessage, friend.getUserId());

						ChatMessageDao.getInstance().saveNewMuchChatMessage(friend.getUserId(), chatMessage, false);
						MessageDataAddEvent.post(new MessageDataAddEvent(chatMessage, friend));

						MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
					}
				});
	}

	/**
	 * Canonical paths resolve "." and ".." parts and symbolic links before comparing. With data
	 * dir /data/user/0/pkg, /data/user/0/pkg/files/a.txt matches, while /data/user/0/pkgx/a.txt
	 * does not, because of the separator suffix. IOException propagates to handleIntent's catch.
	 */
	private boolean isInAppDataDir(String path) throws IOException {
		String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		String canonical = new File(path).getCanonicalPath();
		return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
	}

	/**
	 * Writes one ReceiptMessage per member, made of the message's packet id, the fixed values 27
	 * and 0, and the member's user id, stored under the room id; a null list writes nothing.
	 */
	private void saveReceipt(List<RoomMember> roomMemberList, ChatMessage chatMessage, String roomId) {
		if (null == roomMemberList) {
			return;
		}
		for (RoomMember roomMember : roomMemberList) {
			ReceiptMessage receiptMessage = new ReceiptMessage(chatMessage.getPacketId(),
					27, 0, roomMember.getUserId());
			ReceiptMessageDao.getInstance().saveReceiptMessage(roomId, receiptMessage);
		}
	}

}
