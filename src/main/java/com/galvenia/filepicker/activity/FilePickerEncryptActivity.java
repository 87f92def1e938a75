/*
 * Shows a screen with four entry rows (WeChat, QQ, local file and encrypt cabinet) and turns a tap
 * on one of them into a picker request. Each tap builds a Bundle with a picker status, a title and
 * a list of FileBy categories, then hands it to ModuleFilePickerManager.filePickerTransferService,
 * which opens the picker view. The WeChat and QQ rows give the same path list to five category
 * labels. The local-file and cabinet rows use four MIME-type categories plus one storage entry.
 * Only the cabinet row asks for the encrypted side.
 */
package com.galvenia.filepicker.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.filepicker.ModuleFilePickerManager;
import com.galvenia.filepicker.R;
import com.galvenia.filepicker.bean.FileBy;
import com.galvenia.filepicker.constant.FileByStatus;
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.utils.FileUtils;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers this activity with ARouter under this path, so navigating to that path string opens
 * this screen.
 */
@Route(path = "/filePicker/pickerEncrypt/")
public class FilePickerEncryptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four entry rows, kept as fields; the activity itself is the click listener for all of
     * them and tells them apart by view id in onClick.
     */
    private View rlWeChat;
    private View rlQQ;
    private View rlLocalFile;
    private View rlEncryptCupboard;

    /**
     * Incoming extras are ignored; the screen looks the same however it is opened.
     */
    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_filepicker_encrypt;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so every lookup and listener in initView is set up once per
        // creation of the activity.
        initView();
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {

    }

    public void initView() {

        // 状态栏
        StatusBarUtil.setStatusBar(this);

        // 头部布局
        View ll_topbar_return = findViewById(R.id.ll_topbar_return);
        // Local only: the title is set once below and never changed afterwards.
        TextView topbar_title_tv = findViewById(R.id.topbar_title_tv);

        rlWeChat = findViewById(R.id.rl_we_chat);
        rlQQ = findViewById(R.id.rl_qq);
        rlLocalFile = findViewById(R.id.rl_local_file);
        rlEncryptCupboard = findViewById(R.id.rl_encrypt_cupboard);

        topbar_title_tv.setText(R.string.file_picker_title_file_encrypt);
        // The return arrow just finishes this activity; it has no result to send back.
        ll_topbar_return.setOnClickListener(v -> finish());
        rlWeChat.setOnClickListener(this);
        rlQQ.setOnClickListener(this);
        rlLocalFile.setOnClickListener(this);
        rlEncryptCupboard.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Branches on the tapped row's id. An id that matches none of the four rows falls through
        // and nothing is opened.
        int id = view.getId();
        Bundle bundle;
        if (id == R.id.rl_we_chat) {
            // A single WeChat path list is shared by all five FileBy entries below, so the entries
            // differ only by their category label.
            List<String> filePaths = FileUtils.getWeChatPaths();
            bundle = new Bundle();
            // The keys PICKER_STATUS, TITLE and FILE_BY_LIST must match what the receiving picker
            // reads back out of the bundle. Renaming one here without the reader loses that value.
            bundle.putSerializable("PICKER_STATUS", PickerStatus.PICKER_UNENCRYPTED);
            bundle.putString("TITLE", getString(R.string.file_picker_title_file_we_chat));
            // The five labels are document, picture, video, music and other, each paired with
            // FILE_BY_PATH and the same paths.
            bundle.putSerializable("FILE_BY_LIST", new ArrayList<>(Arrays.asList(
                    new FileBy(FileByStatus.FILE_BY_PATH, "文档", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "图片", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "视频", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "音乐", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "其他", filePaths)
            )));
            // The same hand-off is used by all four branches; only the bundle contents differ.
            ModuleFilePickerManager.filePickerTransferService.transferToFilePickerView(bundle);
        } else if (id == R.id.rl_qq) {
            // Same layout as the WeChat branch, built from the QQ path list instead.
            List<String> filePaths = FileUtils.getQQPaths();
            bundle = new Bundle();
            bundle.putSerializable("PICKER_STATUS", PickerStatus.PICKER_UNENCRYPTED);
            bundle.putString("TITLE", getString(R.string.file_picker_title_file_qq));
            bundle.putSerializable("FILE_BY_LIST", new ArrayList<>(Arrays.asList(
                    new FileBy(FileByStatus.FILE_BY_PATH, "文档", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "图片", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "视频", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "音乐", filePaths),
                    new FileBy(FileByStatus.FILE_BY_PATH, "其他", filePaths)
            )));
            ModuleFilePickerManager.filePickerTransferService.transferToFilePickerView(bundle);
        } else if (id == R.id.rl_local_file) {
            bundle = new Bundle();
            bundle.putSerializable("PICKER_STATUS", PickerStatus.PICKER_UNENCRYPTED);
            bundle.putString("TITLE", getString(R.string.file_picker_sd));
            // Local files are grouped by MIME type into four categories, plus a FILE_BY_STORAGE
            // entry labelled phone that takes no path list.
            bundle.putSerializable("FILE_BY_LIST", new ArrayList<>(Arrays.asList(
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "文档"),
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "图片"),
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "视频"),
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "音乐"),
                    new FileBy(FileByStatus.FILE_BY_STORAGE, "手机"))
            ));
            ModuleFilePickerManager.filePickerTransferService.transferToFilePickerView(bundle);
        } else if (id == R.id.rl_encrypt_cupboard) {
            bundle = new Bundle();
            // The only branch that passes PICKER_ENCRYPTED. The categories are the same as for
            // local files, so the status alone tells the picker which side to show.
            bundle.putSerializable("PICKER_STATUS", PickerStatus.PICKER_ENCRYPTED);
            bundle.putString("TITLE", getString(R.string.file_picker_encrypt_cabinet));
            bundle.putSerializable("FILE_BY_LIST", new ArrayList<>(Arrays.asList(
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "文档"),
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "图片"),
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "视频"),
                    new FileBy(FileByStatus.FILE_BY_MIME_TYPE, "音乐"),
                    new FileBy(FileByStatus.FILE_BY_STORAGE, "手机"))
            ));
            ModuleFilePickerManager.filePickerTransferService.transferToFilePickerView(bundle);
        }
    }
}
