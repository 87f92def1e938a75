/*
 * Shows a full-screen bottom popup that lets the user pick a normal or encrypted call. The
 * constructor inflates the layout and routes all four clickable views to one shared listener. show
 * dims the host activity's window and the dismiss listener restores it, so both depend on the same
 * Activity field. Choosing an option reports index 0 or 1 to the caller's listener, and every
 * click then closes the popup.
 */
package com.galvenia.modulesipui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.modulesipui.R;

public class SelectCallTypeDialog extends PopupWindow{
    private TextView tv_call_normal, tv_call_encrypt, tv_cancel;
    private View v_click;
    private OnItemClickListener onItemClickListener;
    /**
     * Held so that show and the dismiss listener change the same activity window's attributes.
     */
    private Activity context;

    public SelectCallTypeDialog(Activity context, OnItemClickListener onItemClickListener){
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_call_type_selector, null);
        tv_call_normal = view.findViewById(R.id.tv_call_normal);
        tv_call_encrypt = view.findViewById(R.id.tv_call_encrypt);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        v_click = view.findViewById(R.id.v_click);

        tv_call_normal.setOnClickListener(onClickListener);
        tv_call_encrypt.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        v_click.setOnClickListener(onClickListener);

        setOutsideTouchable(true);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        // Undoes what show did by setting alpha back to 1 and clearing the dim flag, however the
        // popup was closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(lp);
            }
        });
    }

    public void show(View view){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        //当PopupWindow显示时候，背景色
        lp.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Created by a field initializer, which runs before the constructor body, so it is already
     * non-null when the constructor attaches it. The cancel view and v_click match neither branch
     * and only dismiss; the item listener must be non-null before either option is tapped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_call_normal) {
                onItemClickListener.onItemClick(0);
            } else if (id == R.id.tv_call_encrypt) {
                onItemClickListener.onItemClick(1);
            }
            dismiss();
        }
    };

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
