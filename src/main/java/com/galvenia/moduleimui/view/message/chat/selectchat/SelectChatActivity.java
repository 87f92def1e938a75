/*
 * Lets the user pick a friend to receive a chat message that arrives in the launching bundle. A
 * list of recent friends from FriendDao fills the screen. Tapping a friend, or picking a contact
 * on a separately launched selection screen, opens a confirmation dialog chosen by the message
 * type. Confirming returns the chosen Friend to the caller with RESULT_OK and finishes.
 * handleBundle must supply chatMessage before any dialog is shown, because the dialog reads its
 * type.
 */
package com.galvenia.moduleimui.view.message.chat.selectchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.contact.SimpleFriendsAdapter;
import com.galvenia.moduleimui.widget.instantdialog.InstantImageDialog;
import com.galvenia.moduleimui.widget.instantdialog.InstantTextDialog;

import java.util.List;

@Route(path = "/im/chat/select")
public class SelectChatActivity extends BaseTopbarActivity<SelectChatPresenter> implements ISelectChatView {


    /**
     * Extra key under which the caller passes the ChatMessage; the same string is used when
     * replying with the chosen Friend.
     */
    public static  final  String KEY_DATA = "data";

    private ChatMessage chatMessage;


    private TextView tv_create_newmessage;
    private ListView listview;

    private List<Friend> datas;
    private SimpleFriendsAdapter adapter;

    /**
     * Request code for the contact-selection screen, matched in onActivityResult to recognise its
     * reply.
     */
    private static final int REQUEST_CREATE_NEW_CHAT = 188;


    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_select_contact);
    }

    @Override
    protected void setPresenter() {
        presenter = new SelectChatPresenter(this);
    }


    @Override
    public void handleBundle(Bundle extras) {
        chatMessage = extras.getParcelable(KEY_DATA);
    }

    @Override
    public void init() {
        tv_create_newmessage = findViewById(R.id.tv_create_newmessage);
        listview = findViewById(R.id.listview);

        // Must run before the adapter is built, because the adapter is given this datas list and
        // item clicks index into it.
        loadDatas();
        adapter = new SimpleFriendsAdapter(this,datas);

        listview.setAdapter(adapter);


        tv_create_newmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putBoolean("KET_FILE_TRANSFER_ENABLED",true);
                // Starts contact selection for a result with request code 188, so the pick comes
                // back through onActivityResult rather than here.
                ModuleIMUIManager.imViewTransferService.transferToSelectContactsView(REQUEST_CREATE_NEW_CHAT,SelectChatActivity.this,bundle);
            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the same datas list the adapter shows, so the clicked row maps
                // to this Friend.
                Friend friend = datas.get(position);

                showInstantDialog(friend);

            }
        });

    }

    @Override
    public void destroy() {
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_chat;
    }

    /**
     * 加载data
     */
    private void loadDatas(){

        // Passes the ChannelUtil.isFileTransfer flag to FriendDao and replaces datas with the
        // returned list.
        datas = FriendDao.getInstance().getNearlyFriendMsgIsFileTransfer(ChannelUtil.isFileTransfer);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to the new-chat request is handled; a cancelled selection or any
        // other request code leaves the screen open.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CREATE_NEW_CHAT){
            // The selection screen returns its Friend as a Serializable under "result", unlike the
            // "data" key this activity replies with.
            Friend friend = (Friend) data.getSerializableExtra("result");

            showInstantDialog(friend);
        }
    }


    private void showInstantDialog( Friend friend){


        int fileType = chatMessage.getType();

        // Type 1, 8 or 9 gets the text dialog and type 2 or 6 the image dialog; for example, a
        // type 8 message shows the text dialog. Any other type shows nothing and the activity
        // stays open.
        switch(fileType) {
            case 1:
            case 8:
            case 9:

                InstantTextDialog instantTextDialog = new InstantTextDialog.Build(this)
                        .setFriend(friend)
                        .setChatMessage(chatMessage)
                        .setDialogClickListener(new SimpleDialogClickListener() {
                            @Override
                            public void onRightButtonClick(Dialog dialog) {
                                super.onRightButtonClick(dialog);
                                // On confirm, the friend goes back to the caller as the "data"
                                // extra and the activity closes.
                                Intent intent = new Intent();
                                intent.putExtra("data",friend);
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                        }).build();

                instantTextDialog.show();
                break;
            case 2:
            case 6:

                InstantImageDialog imageDialog = new InstantImageDialog.Build(this)
                        .setFriend(friend)
                        .setChatMessage(chatMessage)
                        .setDialogClickListener(new SimpleDialogClickListener(){

                            @Override
                            public void onRightButtonClick(Dialog dialog) {
                                super.onRightButtonClick(dialog);
                                // Same reply as the text dialog, so callers receive one result
                                // shape whatever the message type.
                                Intent intent = new Intent();
                                intent.putExtra("data",friend);
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                        }).build();

                imageDialog.show();

                break;

            default:

        }
    }




}
