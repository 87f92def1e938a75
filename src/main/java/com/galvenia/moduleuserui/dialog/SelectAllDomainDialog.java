/*
 * Builds a full-screen list dialog of company domains. The Build collects the activity, the domain
 * beans and an optional item listener, and build() turns each bean into its domain string for a
 * plain ArrayAdapter. Rows are made from the list in order, so a row's position is also an index
 * into the bean list the caller passed. A tap on a row first dismisses the dialog and then
 * forwards the original click arguments unchanged.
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

import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.moduleuserui.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists company domains for the user to pick one. The listener gets the position in the given
 * list; the dialog closes after the pick.
 */
public class SelectAllDomainDialog extends Dialog {

    /**
     * Only reached through Build.build(), which always passes R.style.simpleDialogStyle as the
     * theme.
     */
    public SelectAllDomainDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public static class Build {
        private Activity context;
        /**
         * Starts as an empty list, so calling build() without setDatas shows an empty list.
         * Passing null to setDatas makes build() throw a NullPointerException in the name loop.
         */
        private List<UserDomainBean> datas = new ArrayList<>();
        private AdapterView.OnItemClickListener onItemClickListener;

        public Build(Activity context) {
            this.context = context;
        }

        public Build setDatas(List<UserDomainBean> datas) {
            // Keeps the caller's list by reference and reads it only when build() runs, so the
            // list must be set before build().
            this.datas = datas;
            return this;
        }

        public Build setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public SelectAllDomainDialog build() {
            // Each build() call makes a new dialog from the builder's current fields.
            final SelectAllDomainDialog dialog = new SelectAllDomainDialog(context, R.style.simpleDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_select_list_moduleuserui, null);
            // Applies the AutoLayout scaling to the inflated tree before it becomes the dialog's
            // content.
            AutoUtils.auto(view);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCanceledOnTouchOutside(true);
            List<String> names = new ArrayList<>();
            // Each bean becomes one row, in list order. For example, with beans for "a.x" and
            // "b.x", tapping the second row reports position 1, which is the index of the "b.x"
            // bean.
            for (UserDomainBean bean : datas) {
                names.add(bean.getDomain());
            }
            ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
            lv_list.setAdapter(new ArrayAdapter<>(context, R.layout.item_select_list_moduleuserui, names));
            lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The dialog is dismissed before the listener runs, so whatever the listener
                    // opens next appears as this dialog closes. With no listener set, a tap only
                    // closes the dialog.
                    dialog.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(parent, v, position, id);
                    }
                }
            });
            return dialog;
        }
    }
}
