/*
 * Edits one text value: a group name, the user's own nickname in a group, a group notice or a
 * friend's remark. The screen is reached through the router path shown below. handleBundle stores
 * the edit type, the current text and the group from the launch bundle. initTopbarData picks the
 * title from that type, and init sets the length limit, fills the field and wires the save button,
 * so handleBundle has to run before both. Saving validates the text, then either returns at once
 * or calls the group service; each successful path sets RESULT_OK with the new text under KEY_DATA
 * and finishes.
 */
package com.galvenia.moduleimui.view.room.editroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.room.IRoomActionCallback;
import com.galvenia.moduleimui.R;

@Route(path = "/im/room/info/edit")
public class EditRoomActivity extends BaseTopbarActivity<EditRoomPresenter> implements IEditRoomView {

    public static final String TAG = EditRoomActivity.class.getSimpleName();
    /**
     * Bundle keys: KEY_TYPE holds one of the TYPE_ constants, KEY_CONTENT the current text and
     * KEY_DATA the group on launch; KEY_DATA also carries the edited text back in the result
     * intent.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_DATA = "key_data";
    /**
     * Edit types; each one selects the title, the length limit and which save method runs on
     * click.
     */
    public static final int TYPE_ROOM_NAME = 1;
    public static final int TYPE_ROOM_MY_NAME = 2;
    public static final int TYPE_ROOM_NOTICE = 3;

    /**
     * 备注名
     */
    public static final int TYPE_FRIEND_REMARK = 4;

    // 防止重复点击保存的最小间隔（毫秒）
    private static final int TIME_INTERVAL = 1000;

    private TextView v_save;
    private EditText et_content;

    /**
     * Set once in handleBundle; a value matching no TYPE_ constant gives no title and a save click
     * that dispatches to no save method.
     */
    private int type;
    private String content;
    /**
     * Group being edited; only the group save methods read it, so the friend remark type never
     * touches it.
     */
    private MucRoom mucRoom;
    /**
     * Time of the last accepted save click; starting at 0 lets the first click through.
     */
    private long mLastClickTime = 0L;

    @Override
    protected void setPresenter() {
        presenter = new EditRoomPresenter(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_room;
    }

    @Override
    protected void initTopbarData() {
        switch (type) {
            case TYPE_ROOM_NAME:
                setTitleText(R.string.group_name);
                break;
            case TYPE_ROOM_MY_NAME:
                setTitleText(R.string.mine_room_nick_name);
                break;
            case TYPE_ROOM_NOTICE:
                setTitleText(R.string.group_notify);
                break;
            case TYPE_FRIEND_REMARK:
                setTitleText(R.string.change_remarke);
                break;
        }
    }

    @Override
    public void handleBundle(Bundle bundle) {
        type = bundle.getInt(KEY_TYPE);
        content = bundle.getString(KEY_CONTENT);
        mucRoom = (MucRoom) bundle.getSerializable(KEY_DATA);
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        KeyboardHideUtil.init(this);
        v_save = (TextView) findViewById(R.id.v_save);
        et_content = (EditText) findViewById(R.id.et_content);
        // Input limit in characters: 25 for names and remarks, 800 for a group notice.
        int count = 25;
        if (type == TYPE_ROOM_NOTICE) {
            count = 800;
        }
        InputFilter[] filters = {new InputFilter.LengthFilter(count)};
        // Installed before setText, so the starting text is also cut to the limit.
        et_content.setFilters(filters);
        et_content.setText(content);
        // Because setText was filtered, the field holds at most count characters, and
        // content.length() on longer text would point past its end. For example, 30-character
        // content with limit 25 puts the cursor at 25.
        if (content.length() > count) {
            et_content.setSelection(count);
        } else {
            et_content.setSelection(content.length());
        }
        v_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = et_content.getText().toString();
                // Emptiness is checked on the raw text, before any trim.
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showShortToast(R.string.toast_room_name_null);
                    return;
                }
                //特殊字符是否存在的判断
                if (ValidateUtil.isGroupbanEditChar(s)) {
                    ToastUtils.showShortToast(R.string.special_characters);
                    return;
                }
                KeyboardHideUtil.hideKeyboard(EditRoomActivity.this, et_content);
                // If the trimmed text matches the original content, nothing is sent and the screen
                // closes; the save methods below receive the untrimmed text.
                if (s.trim().equals(content)) {
                    finish();
                    return;
                }
                // Drops a click less than TIME_INTERVAL after the last accepted one. With the last
                // at 5000 ms, a click at 5600 ms is dropped and one at 6000 ms goes through. The
                // timestamp is set before the asynchronous call, so a failed save can be retried
                // after a second.
                if ((System.currentTimeMillis() - mLastClickTime) >= TIME_INTERVAL) {
                    mLastClickTime = System.currentTimeMillis();
                    if (type == TYPE_ROOM_NAME) {
                        updateRoomName(s);
                    } else if (type == TYPE_ROOM_NOTICE) {
                        updateRoomNotice(s);
                    } else if (type == TYPE_ROOM_MY_NAME) {
                        updateMyRoomName(s);
                    } else if (type == TYPE_FRIEND_REMARK) {
                        updateFriendRemarkName(s);
                    }
                }
            }
        });
    }

    /**
     * 设置备注
     *
     * @param toString
     */
    private void updateFriendRemarkName(String toString) {
        // Makes no network or database call; the new remark only travels back to the caller in the
        // result intent.
        Intent intent = new Intent();
        intent.putExtra(KEY_DATA, toString);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then the soft keyboard for the edit field is hidden.
        super.onBackPressed();
        KeyboardHideUtil.hideKeyboard(EditRoomActivity.this, et_content);
    }

    /**
     * Sends the new name with the group's id to the room service; on failure it logs the error
     * code, shows a toast and keeps the screen open for another try.
     */
    private void updateRoomName(final String name) {
        ModuleIMManager.roomService.updateRoomName(mucRoom.getId(), name, new IRoomActionCallback() {
            @Override
            public void onActionFail(int errorCode) {
                Applog.print(TAG + "  onActionFail" + errorCode);
                ToastUtils.showShortToastSafe(R.string.toast_save_fail);
            }

            @Override
            public void onActionSuccess(MucRoom room) {
                // Writes the new name into the locally stored Friend row for the group, found by
                // its JID, before the result is returned.
                Friend friend = FriendDao.getInstance().getMucFriendByJId(mucRoom.getJid());
                friend.setNickName(name);
                //更新本地群名字
                FriendDao.getInstance().updateFriend(friend);
                Intent intent = new Intent();
                intent.putExtra(KEY_DATA, name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Same flow as updateRoomName, but on success it writes nothing to the local database; it only
     * logs and returns the notice.
     */
    private void updateRoomNotice(final String notice) {
        ModuleIMManager.roomService.updateRoomNotice(mucRoom.getId(), notice, new IRoomActionCallback() {
            @Override
            public void onActionFail(int errorCode) {
                Applog.print(TAG + "  onActionFail" + errorCode);
                ToastUtils.showShortToastSafe(R.string.toast_save_fail);
            }

            @Override
            public void onActionSuccess(MucRoom room) {
                Applog.print(TAG + "  onActionSuccess" + notice);
                Intent intent = new Intent();
                intent.putExtra(KEY_DATA, notice);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Changes the user's own nickname in the group; on success the group's local Friend row stores
     * it as its room nickname before the result goes back.
     */
    private void updateMyRoomName(final String name) {
        ModuleIMManager.roomService.updateMyRoomNickname(mucRoom.getId(), name, new IRoomActionCallback() {
            @Override
            public void onActionFail(int errorCode) {
                Applog.print(TAG + "  onActionFail" + errorCode);
                ToastUtils.showShortToastSafe(R.string.toast_save_fail);
            }

            @Override
            public void onActionSuccess(MucRoom room) {
                Friend friend = FriendDao.getInstance().getMucFriendByJId(mucRoom.getJid());
                friend.setRoomMyNickName(name);
                FriendDao.getInstance().updateFriend(friend);
                Intent intent = new Intent();
                intent.putExtra(KEY_DATA, name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void destroy() {
    }
}
