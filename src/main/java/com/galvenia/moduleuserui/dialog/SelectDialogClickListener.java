package com.galvenia.moduleuserui.dialog;

/**
 * Told which area was picked in SelectPhoneAreaCodeDialog.
 */
public interface SelectDialogClickListener {
    void onClickItem(int position, AreaCode areaCode);
}
