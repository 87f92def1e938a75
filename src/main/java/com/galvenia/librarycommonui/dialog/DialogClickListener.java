/*
 * Button callbacks for the dialogs: InputDialog uses the edit variant, and TipsDialog uses the
 * plain right button.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Dialog;

public interface DialogClickListener {
    void onLeftButtonClick(Dialog dialog);

    void onRightButtonClick(Dialog dialog);

    void onRightButtonClickFromEdit(Dialog dialog, String editData);
}
