package com.galvenia.modulefileexplorer.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.ARouterUtils;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.modulefileexplorer.R;
import com.galvenia.modulefileexplorer.filecategory.FileCategoryActivity;
import com.galvenia.modulefileexplorer.service.FileExplorerTransferService;

/**
 * Explorer home: one row per category (documents, music, video, archives, WeChat, QQ) and one for
 * all files. The "key_type" it was opened with goes on to the list screen, and that screen's
 * result goes back to the caller.
 */
@Route(path = "/file/explorer/")
public class FileExplorerActivity extends BaseActivity {

    private static final String PATH_FILE_CATEGORY = "/file/category/";
    private static final String PATH_FILE_ALL = "/file/all/";
    private static final int REQUEST_CODE = 1;

    private int type;

    @Override
    public void handleBundle(Bundle bundle) {
        type = bundle.getInt(FileExplorerTransferService.KEY_TYPE);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_file_explorer;
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        ((TextView) findViewById(R.id.topbar_title_tv)).setText(R.string.title_file_explorer);
        findViewById(R.id.ll_topbar_return).setOnClickListener(v -> finish());
        findViewById(R.id.tv_document).setOnClickListener(v -> openCategory(2));
        findViewById(R.id.tv_music).setOnClickListener(v -> openCategory(3));
        findViewById(R.id.tv_zip).setOnClickListener(v -> openCategory(4));
        findViewById(R.id.tv_video).setOnClickListener(v -> openCategory(5));
        findViewById(R.id.tv_qq).setOnClickListener(v -> openCategory(8));
        findViewById(R.id.tv_wechat).setOnClickListener(v -> openCategory(9));
        findViewById(R.id.tv_all_files).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(FileExplorerTransferService.KEY_TYPE, type);
            ARouterUtils.transfer(REQUEST_CODE, this, PATH_FILE_ALL, bundle, false);
        });
    }

    private void openCategory(int category) {
        Bundle bundle = new Bundle();
        bundle.putInt(FileCategoryActivity.KEY_CATEGORY, category);
        bundle.putInt(FileExplorerTransferService.KEY_TYPE, type);
        ARouterUtils.transfer(REQUEST_CODE, this, PATH_FILE_CATEGORY, bundle, false);
    }

    /**
     * A pick on a list screen ends the explorer with the same result; backing out of a list
     * returns here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void destroy() {
    }
}
