/*
 * Implements the picker transfer service by handing each request to ARouterUtils with one of two
 * route paths. Both bundle-carrying overloads open the plain picker route, and the no-argument
 * method opens the encrypt picker route without any bundle. The class keeps no state of its own;
 * it holds only shared constants.
 */
package com.galvenia.filepicker.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.uirouter.IFilePickerViewInternalTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;

/**
 * 跳转到文件选择器view 实现类
 *
 */
public class FilePickerTransferService implements IFilePickerViewInternalTransferService {

    public static final int REQUEST_CODE = 1001;
    public static final String KEY_RESULT = "result";

    /**
     * Bundle key names whose string values equal their constant names.
     */
    public static final String FILE_BY_LIST = "FILE_BY_LIST";
    public static final String TITLE = "TITLE";
    public static final String PICKER_STATUS = "PICKER_STATUS";
    /**
     * Route paths passed to ARouterUtils. Only the encrypt route is opened without a bundle or the
     * trailing true flag.
     */
    public static final String PATH_FILE_PICKER = "/filePicker/picker/";
    public static final String PATH_FILE_PICKER_ENCRYPT = "/filePicker/pickerEncrypt/";

    /**
     * 传递到文件选择器
     *
     */
    @Override
    public void transferToFilePickerView(Bundle bundle) {
        ARouterUtils.transfer(PATH_FILE_PICKER, bundle, true);
    }

    @Override
    public void transferToFilePickerView(Activity activity, int requestCode, Bundle bundle) {
        // Same route, bundle and flag as the overload above, with the caller's activity and
        // request code passed in front.
        ARouterUtils.transfer(requestCode, activity, PATH_FILE_PICKER, bundle, true);
    }

    @Override
    public void transferToFilePickerEncryptView() {
        ARouterUtils.transfer(PATH_FILE_PICKER_ENCRYPT);
    }

}
