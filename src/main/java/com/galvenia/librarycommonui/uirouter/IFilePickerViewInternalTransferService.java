/*
 * Declares file-picker navigations: one overload starts from an Activity with a request code,
 * while the others take no Activity.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;
import android.os.Bundle;

public interface IFilePickerViewInternalTransferService {

    void transferToFilePickerView(Activity from, int requestCode, Bundle bundle);

    void transferToFilePickerEncryptView();

    void transferToFilePickerView(Bundle bundle);
}
