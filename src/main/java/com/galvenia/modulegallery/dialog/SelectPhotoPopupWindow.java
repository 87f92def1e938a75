/*
 * Bottom popup offering three choices: pick from the gallery, take a photo with the camera, or
 * cancel. The constructor inflates the layout and routes every tappable view, including the outer
 * area v_click, through one shared listener, which starts the chosen action and then always
 * dismisses. show() dims the host activity's window to 0.8 alpha before displaying, and the
 * dismiss listener restores alpha 1 and clears the dim flag, so the two must stay paired.
 */
package com.galvenia.modulegallery.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.utils.PhotoUtils;

public class SelectPhotoPopupWindow extends PopupWindow {

    /**
     * Host activity, needed both to launch the gallery or camera and to change its window
     * attributes for dimming.
     */
    private Activity context;
    private TextView tv_gallery;
    private TextView tv_photo;
    private TextView tv_cancel;
    private View v_click;

    public SelectPhotoPopupWindow(final Activity context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_pics_selector, null);
        tv_gallery = (TextView) view.findViewById(R.id.tv_gallery);
        tv_photo = (TextView) view.findViewById(R.id.tv_photo);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        v_click = view.findViewById(R.id.v_click);
        tv_gallery.setOnClickListener(onClickListener);
        tv_photo.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        // v_click is wired to the same listener, so a tap on it matches no branch and only reaches
        // dismiss().
        v_click.setOnClickListener(onClickListener);
        //设置SelectPhotoPopupWindow弹出窗体外部可触摸
        setOutsideTouchable(true);
        //设置SelectPhotoPopupWindow弹出窗体的布局
        this.setContentView(view);
        //设置SelectPhotoPopupWindow弹出窗体的宽高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions match the parent, so the content layout fills the screen rather than
        // just the option rows.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SelectPhotoPopupWindow弹出窗体可获得焦点
        this.setFocusable(true);
        //设置SelectPhotoPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        //关闭时恢复背景透明度
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes exactly what show() set; this runs however the popup closes, whether by a
                // button, an outside touch or the back key.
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
            // Cancel and v_click match neither branch, so they only dismiss.
            int id = v.getId();
            if (id == R.id.tv_gallery) {
                ModuleGalleryManager.galleryViewTransferService.openChoiseUserIcon(context);
            } else if (id == R.id.tv_photo) {
                PhotoUtils.openCameraEdit(context);
            }
            dismiss();
        }
    };

    /**
     * The view only anchors the popup to its window; the popup sits at the bottom with no offset.
     */
    public void show(View view) {
        //设置背景半透明
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(params);
        //从底部弹出
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

}
