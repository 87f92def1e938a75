/*
 * Builds a full-screen list dialog backed directly by the shared ModuleUserUIManager.areaCodes
 * list, with each row showing an AreaCode's toString(). On a tap, the entry at the same position
 * is read from that list and stored as the global current area before the optional listener is
 * notified. A second setter is not needed, because the choice lives in shared static state that
 * other screens read.
 */
package com.galvenia.moduleuserui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * Lists ModuleUserUIManager.areaCodes. A pick becomes ModuleUserUIManager.currentArea (which the
 * presenters send and the confirm dialogs show), then the listener is told and the dialog closes.
 */
public class SelectPhoneAreaCodeDialog extends Dialog {

    public SelectPhoneAreaCodeDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public static class Build {
        private Activity context;
        private SelectDialogClickListener dialogClickListener;

        public Build(Activity context) {
            this.context = context;
        }

        public Build setDialogClickListener(SelectDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public SelectPhoneAreaCodeDialog build() {
            final SelectPhoneAreaCodeDialog dialog = new SelectPhoneAreaCodeDialog(context, R.style.simpleDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_select_list_moduleuserui, null);
            AutoUtils.auto(view);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCanceledOnTouchOutside(true);
            ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
            // The adapter is built on the shared list itself, so row positions match areaCodes
            // indices. The row text is the same toString() that LoginActivity puts into
            // tv_area_code.
            lv_list.setAdapter(new ArrayAdapter<>(context, R.layout.item_select_list_moduleuserui, ModuleUserUIManager.areaCodes));
            lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Indexing areaCodes by position is valid only because the adapter was built
                    // on that same list.
                    AreaCode areaCode = ModuleUserUIManager.areaCodes.get(position);
                    // The area is stored before the listener runs, so a listener reading
                    // ModuleUserUIManager.currentArea already sees the new pick.
                    ModuleUserUIManager.currentArea = areaCode;
                    if (dialogClickListener != null) {
                        dialogClickListener.onClickItem(position, areaCode);
                    }
                    // Unlike SelectAllDomainDialog, here the dismiss comes after the callback.
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
