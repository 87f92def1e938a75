/*
 * Sends one message to each friend in a list, as separate single chats with each of them.
 * handleBundle reads the friend list, and init expects it to be there: it shows the names and a
 * count, or closes the screen when the list is missing or empty. Text and voice come straight from
 * the bottom input bar. Photos, gallery picks, recorded video, files and cards come back through
 * onActivityResult. Each path loops over the friends, sends through the IM message service and
 * saves each built message under that friend's id. A finished batch ends in sendDone, which
 * refreshes message lists and closes the screen, so one instance sends one batch.
 */
package com.galvenia.moduleimui.view.message.chat.grouphelper;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulefileexplorer.ModuleFileExplorerManager;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.service.IMessageService;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.camera.CameraActivity;
import com.galvenia.moduleimui.view.message.chat.util.CameraUtil;
import com.galvenia.moduleimui.view.message.chat.widget.ChatBottomView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opened by this router path, with the recipients passed in the bundle under KEY_DATAS.
 */
@Route(path = "/im/message/grouphelper")
public class GroupHelperActivity extends BaseTopbarActivity<BasePresenter> {

    /**
     * Bundle key for a serializable ArrayList of Friend that holds the recipients; handleBundle
     * casts it without a check.
     */
    public static final String KEY_DATAS = "datas";

    ChatBottomView chat_bottom_view;

    private TextView tv_1;
    private TextView tv_names;

    /**
     * Recipients of every send. Each send path loops over it in list order, one single-chat
     * message per friend.
     */
    ArrayList<Friend> friends;

    // 拍照
    File photoFile;
    /**
     * Request codes handled by onActivityResult; results from the gallery and file picker arrive
     * under the literal codes 1000 and 1001 instead.
     */
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;
    // 视频选择
    private static final int REQUEST_CODE_SELECT_VIDE0 = 3;

    // 名片
    private static final int REQUEST_CODE_SEND_CARD = 5;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.group_helper_title);
    }

    @Override
    protected void setPresenter() {
        presenter = new BasePresenter();
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // If the bundle has no entry under KEY_DATAS this is null, and init then finishes the
        // screen.
        friends = (ArrayList<Friend>) bundle.getSerializable(KEY_DATAS);
    }

    @Override
    public void init() {

        KeyboardHideUtil.init(this);

        tv_1 = findViewById(R.id.tv_1);
        tv_names = findViewById(R.id.tv_names);
        chat_bottom_view = findViewById(R.id.chat_bottom_view);

        // Checked after the views are bound but before the listener is attached, so a screen with
        // no recipients closes without ever accepting input.
        if (friends==null || friends.isEmpty()) {
            finish();
            return ;
        }

        // Joins the show names with commas and no trailing separator; friends A, B and C give
        // "A,B,C", and a single friend gives just the name.
        StringBuilder stringBuilder = new StringBuilder() ;
        for (int i = 0; i < friends.size(); i++) {
            stringBuilder.append(friends.get(i).getShowName());
            if (i!=friends.size()-1) {
                stringBuilder.append(",");
            }
        }
        tv_names.setText(stringBuilder.toString());

        // The count is passed as a string, so the resource's placeholder takes text; three friends
        // fill it with "3".
        String formatString = String.format(getString(R.string.group_helper_message_count), "" + friends.size()) ;
        tv_1.setText(formatString);

        chat_bottom_view.setChatBottomListener(chatBottomListener);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_helper;
    }


    /**
     * Built when the activity is constructed but attached only in init, after the recipient check.
     * Every send callback here reads the friends field directly.
     */
    private ChatBottomView.ChatBottomListener chatBottomListener = new ChatBottomView.ChatBottomListener() {
        @Override
        public void sendText(String content, List<String> sendedAtFriends) {
            // The send service builds one message per call. The callback converts it to the
            // database bean and stores it in the single chat keyed by this friend's user id.
            for (Friend friend: friends) {
                try {
                    ModuleIMManager.messageService.sendSingleTextMessage(content, false, friend.toMUser(), new IMessageService.MMessageBuilt() {
                        @Override
                        public void onMMessageBuilt(MMessage mMessage) {
                            com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                        }
                    });
                } catch (IllegalArgumentException e) {
                    ToastUtils.showShortToastSafe(R.string.send_text_null);
                }
            }
            sendDone();
        }

        // Listener callbacks with empty bodies do nothing on this screen.
        @Override
        public void clickAtOther(int atOtherType) {

        }

        @Override
        public void clickPhoto() {
            // Asks the gallery for multiple picks with videos included; the chosen paths and the
            // compression flag come back as a result intent.
            Bundle params = new Bundle();
            params.putInt("type", 2);
            params.putBoolean("include_video", true);
            ModuleGalleryManager.galleryViewTransferService.openChoiseMultiFiles(GroupHelperActivity.this, params);
        }

        @Override
        public void clickCloseBurn() {

        }

        @Override
        public void clickCard() {

        }

        @Override
        public void clickAudio() {

        }

        @Override
        public void clickCamera() {

            // Only when the CAMERA permission is granted does this record when the user left for
            // the system app, create the output file and launch capture. A refusal shows the
            // permission dialog instead.
            PermissionsUtils.checkPermission(new RxPermissions(GroupHelperActivity.this), list -> {
                ModuleIMUIManager.gotoSystemAppTime = DateUtil.getRealTime();
                // photoFile is kept in a field because onActivityResult needs the same path after
                // the camera app returns.
                photoFile = CameraUtil.getOutputMediaFile(GroupHelperActivity.this, 1);
                CameraUtil.captureImage(GroupHelperActivity.this, photoFile, REQUEST_CODE_CAPTURE_PHOTO);
                // Resets the input bar once capture is launched, so it is back in its default
                // state when the user returns.
                chat_bottom_view.reset();
            }, null, list -> PermissionsUtils.showDialog(GroupHelperActivity.this, list),
                    new String[]{Manifest.permission.CAMERA});
        }

        @Override
        public void clickOpenBurn() {

        }

        @Override
        public void clickVideoChat() {

        }

        @Override
        public void cilckSipPhone() {

        }

        @Override
        public void clickVideo() {
            // Records with the in-app camera; the result intent carries the recorded file under
            // "file_path".
            Intent intent = new Intent(GroupHelperActivity.this, CameraActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT_VIDE0);
        }

        @Override
        public void clickFile() {
            ModuleFileExplorerManager.fileExplorerTransferService.openMultiSelect(GroupHelperActivity.this);
        }

        @Override
        public void clickLocation() {

        }

        @Override
        public void clickEmoj() {

        }

        @Override
        public void sendGif(String localPath) {

        }

        @Override
        public void stopVoicePlay() {

        }

        @Override
        public void sendVoice(String filePath, int times, boolean isPlainText, String plainText) {
            for (Friend friend: friends) {
                try {
                    // Each friend gets a voice message with the same path and duration, and the
                    // same failure handling as text.
                    ModuleIMManager.messageService.sendSingleVoiceMessage(filePath, times, false, friend.toMUser(),
                            new IMessageService.MMessageBuilt() {
                        @Override
                        public void onMMessageBuilt(MMessage mMessage) {
                            Applog.systemOut("----mSingleMessageBuilded----MMessage---- " + mMessage);
                            com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                        }
                    });
                } catch (IllegalArgumentException e) {
                    ToastUtils.showShortToastSafe(R.string.send_file_null);
                }
            }
            // Each friend's message is built on its own copy of the recording before its send
            // returns, so the recording is deleted once, after the last of them.
            FileUtils.deleteFile(filePath);
            sendDone();
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result returns here before logging, leaving the screen open with
        // nothing sent.
        if (resultCode != RESULT_OK) {
            return;
        }
        Applog.systemOut("------onActivityResult---  " + requestCode);
        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) { // 拍照
            // With no captured file there is nothing to send, and the screen is not closed.
            if (photoFile != null) {
                String filePath = photoFile.getAbsolutePath();
                // Each friend's message is built once its compressed copy is ready, so the photo
                // is deleted in the last of these callbacks.
                int[] built = {0};
                for (Friend friend: friends) {
                    try {
                        // The true argument requests compression, the same value the gallery
                        // branch uses when its flag is missing.
                        ModuleIMManager.messageService.sendSinglePictureMessage(filePath, false, friend.toMUser(), true, new IMessageService.MMessageBuilt() {
                            @Override
                            public void onMMessageBuilt(MMessage mMessage) {
                                Applog.systemOut("----mSingleMessageBuilded----MMessage---- " + mMessage);
                                com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                                ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                                if (++built[0] == friends.size()) {
                                    FileUtils.deleteFile(filePath);
                                }
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        ToastUtils.showShortToastSafe(R.string.send_file_null);
                    }
                }
                // Cleared so that a later result with the same request code cannot resend the old
                // photo.
                photoFile = null;
                sendDone();
            }
        } else if (requestCode == 1000) {
            ArrayList<String> chooseFiles = data.getStringArrayListExtra("result");
            // Defaults to true when the flag is missing, so picks are compressed unless the
            // gallery says otherwise.
            boolean isCompressImage = data.getBooleanExtra("result1", true);
            Applog.systemOut("-------compress----- " + isCompressImage);
            // A missing list ends the branch without closing the screen.
            if (chooseFiles == null) {
                return;
            }
            // Sends every picked path to every friend, so two images and three friends make six
            // sends, grouped image by image.
            for (int i = 0; i < chooseFiles.size(); i++) {
                String comPath = chooseFiles.get(i);
                Applog.systemOut("-----filePath------ " + comPath);
                for (Friend friend: friends) {
                    try {
                        ModuleIMManager.messageService.sendSinglePictureMessage(comPath, false, friend.toMUser(), isCompressImage, new IMessageService.MMessageBuilt() {
                            @Override
                            public void onMMessageBuilt(MMessage mMessage) {
                                com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                                ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        ToastUtils.showShortToastSafe(R.string.send_file_null);
                    }
                }
            }
            sendDone();
        } else if (requestCode == REQUEST_CODE_SELECT_VIDE0) {
            // One recorded file is shared by all recipients; unlike the photo branch, nothing here
            // deletes it afterwards.
            String videoPath = data.getStringExtra("file_path");
            for (Friend friend: friends) {
                try {
                    ModuleIMManager.messageService.sendSingleVideoMessage(videoPath, false, friend.toMUser(), new IMessageService.MMessageBuilt() {
                        @Override
                        public void onMMessageBuilt(MMessage mMessage) {
                            com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                            ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                        }
                    });
                } catch (IllegalArgumentException e) {
                    ToastUtils.showShortToastSafe(R.string.send_file_null);
                }
            }
            sendDone();
        } else if (requestCode == 1001) {
            ArrayList<String> chooseFiles = data.getStringArrayListExtra("result");
            // Each picked file goes to each friend as a file message, in the same nested order as
            // the gallery branch.
            for(String path:chooseFiles){
                Applog.systemOut("------filePath----- " + path);
                for (Friend friend: friends) {
                    try {
                        ModuleIMManager.messageService.sendSingleFile(path, friend.toMUser(), new IMessageService.MMessageBuilt() {
                            @Override
                            public void onMMessageBuilt(MMessage mMessage) {
                                com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                                ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        ToastUtils.showShortToastSafe(R.string.send_file_null);
                    }
                }
            }
            sendDone();
        } else if (requestCode == REQUEST_CODE_SEND_CARD) {
            // The chosen contact arrives as a serializable Friend under "result". Its card is sent
            // to every recipient.
            Friend selectFriend = (Friend) data.getExtras().getSerializable("result");
            for (Friend friend: friends) {
                // This call has no try/catch, so an IllegalArgumentException here is not turned
                // into a toast as in the other branches.
                ModuleIMManager.messageService.sendSingleUserCard(selectFriend.toMUser(),
                        friend.toMUser(),
                        new IMessageService.MMessageBuilt() {
                            @Override
                            public void onMMessageBuilt(MMessage mMessage) {
                                com.galvenia.moduledatabase.databean.ChatMessage chatMessage = BeanConverterUtils.convertTo(mMessage);
                                ChatMessageDao.getInstance().saveNewSingleChatMessage(friend.getUserId(), chatMessage, mMessage.getIbcDomain());
                            }
                        });
            }
            sendDone();
        }
    }

    /**
     * Ends every completed batch. The event is posted first so that message lists refresh with the
     * newly saved messages. Then the soft keyboard is hidden and the activity finishes.
     */
    final void sendDone() {
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        KeyboardHideUtil.closeActivitySoftInput(this);
        finish();
    }

    @Override
    public void destroy() {

    }


}
