/*
 * Default listener in which every callback only dismisses the dialog; extend it and override only
 * the callbacks that need to do more than close.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Dialog;

public class SimpleDialogClickListener implements DialogClickListener {

    @Override
    public void onLeftButtonClick(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRightButtonClick(Dialog dialog) {
        dialog.dismiss();

    }

    @Override
    public void onRightButtonClickFromEdit(Dialog dialog, String editData) {
        dialog.dismiss();

    }
}
