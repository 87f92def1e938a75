/*
 * Full-screen bottom popup with a logout action and two ways to cancel. show() fades the host
 * activity's window to 0.8 alpha and turns on dimming behind it, and the dismiss listener undoes
 * both, so the screen is restored however the popup closes. The logout row calls the listener and
 * then closes the popup; the cancel row and the v_click area only close it.
 */
package com.galvenia.librarycommonui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.librarycommonui.R;

public class LogoutPopupWindow extends PopupWindow {

    private LogoutClickListener logoutListener;

    public interface LogoutClickListener {
        void onLogout();

    }

    private Activity context;

    private TextView tv_logout;
    private TextView tv_cancel;
    private View v_click;

    public LogoutPopupWindow(final Activity context, LogoutClickListener listener) {
        super();
        this.context = context;
        this.logoutListener = listener;
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_logout, null);
        tv_logout = view.findViewById(R.id.tv_logout);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        v_click = view.findViewById(R.id.v_click);
        // onClickListener is a field initializer, which runs before the code in this constructor
        // body, so it is already set when it is attached here.
        tv_logout.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        v_click.setOnClickListener(onClickListener);
        setOutsideTouchable(true);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events, so the back key closes it and runs the dismiss
        // listener.
        setFocusable(true);
        setAnimationStyle(R.style.take_photo_anim);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1f;
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(params);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 取消按钮和外部区域只关闭弹窗
            if (v.getId() == R.id.tv_logout) {
                if (logoutListener != null) {
                    // The listener runs before dismiss, while the activity window is still faded.
                    logoutListener.onLogout();
                }
            }
            dismiss();
        }
    };

    public void show(View view) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(params);
        // Shown at the bottom of the window that the given view belongs to; the view only
        // identifies that window.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
