package com.galvenia.modulefileexplorer.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.uirouter.IFileExplorerViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;

/**
 * Opens the file explorer through its ARouter path. "key_type" sets what the explorer's lists do:
 * 1 encrypt/decrypt, 2 pick several files, 3 pick one file.
 */
public class FileExplorerTransferService implements IFileExplorerViewTransferService {

    /**
     * The picked files come back to the caller's onActivityResult under this request code, in
     * "result" (an ArrayList of paths for a multi-pick, one path for a single pick).
     */
    private static final int REQUEST_CODE = 1001;
    public static final String KEY_TYPE = "key_type";
    private static final String PATH_FILE_EXPLORER = "/file/explorer/";

    @Override
    public void openMultiSelect(Activity from) {
        ARouterUtils.transfer(REQUEST_CODE, from, PATH_FILE_EXPLORER, typeBundle(2), false);
    }

    @Override
    public void openSingleSelect(Activity from) {
        ARouterUtils.transfer(REQUEST_CODE, from, PATH_FILE_EXPLORER, typeBundle(3), false);
    }

    /**
     * The encrypt tool returns nothing, so no request code is used.
     */
    @Override
    public void openEncryptView(Activity from) {
        ARouterUtils.transfer(from, PATH_FILE_EXPLORER, typeBundle(1), false);
    }

    private Bundle typeBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        return bundle;
    }
}
