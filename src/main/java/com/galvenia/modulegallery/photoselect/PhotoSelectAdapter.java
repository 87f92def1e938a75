/*
 * Binds a folder's PhotoInfo list to grid cells and turns taps into actions that depend on the
 * same mode value as PhotoSelectActivity. A tap on the marker opens the clip view in mode 1,
 * toggles selection freely in mode 3, and in the other modes toggles selection under a cap of 9
 * while reporting the count to the presenter. A tap on the rest of the cell opens the clip view in
 * mode 1, otherwise previews a photo or plays a video. Selection lives in each item's flag, and
 * selectedCount is a cached tally that notifyDataSetChanged rebuilds from those flags.
 */
package com.galvenia.modulegallery.photoselect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.helper.JumpHelper;
import com.galvenia.modulegallery.model.PhotoInfo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class PhotoSelectAdapter extends BaseAdapter{
    public static final String TAG="PhotoSelectAdapter";
    private ArrayList<PhotoInfo> datas;
    private Context context;

    /**
     * Kept in step by the click handlers and rebuilt on every notifyDataSetChanged;
     * PhotoSelectActivity also reads and changes it directly.
     */
    public int selectedCount = 0;
    private PhotoSelectPresenter photoSelectPresenter;
    private int type;

    /**
     * datas is stored by reference, so flag changes here show up in the caller's list; context
     * must be an Activity, because the click handlers cast it to one.
     */
    public PhotoSelectAdapter(Context context, PhotoSelectPresenter photoSelectPresenter, ArrayList<PhotoInfo> datas, int type) {
        this.context = context;
        this.photoSelectPresenter =photoSelectPresenter;
        this.datas = datas;
        this.type = type;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounting after the base notification keeps selectedCount equal to the number of set
        // flags: flags on items 0 and 4 give 2, and a null list gives 0.
        super.notifyDataSetChanged();
        int currentNum=0;
        if (datas != null) {
            for (PhotoInfo photoInfo : datas) {
                if (photoInfo.isSelected()) {
                    currentNum++;
                }
            }
        }
        this.selectedCount = currentNum;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A new cell is inflated and scaled once by AutoUtils, while a recycled cell brings back
        // its ViewHolder through the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_photo_select, viewGroup, false);
            viewHolder.init(view);
            view.setTag(viewHolder);
            AutoUtils.auto(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final PhotoInfo photoInfo = datas.get(i);
        viewHolder.initView(photoInfo);
        //相片的选中，和跳转事件
        viewHolder.iv_photo_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) { //高清图编辑事件
                    ModuleGalleryManager.galleryViewTransferService.transferToClipView(1000, (Activity) context, photoInfo.getPhotoPath(), 0);
                } else if (type == 3) {
                    if (photoInfo.isSelected()) {
                        selectedCount--;
                        photoInfo.setSelected(false);
                        viewHolder.updateSelected(false);
                    } else {
                        selectedCount++;
                        photoInfo.setSelected(true);
                        viewHolder.updateSelected(true);
                    }
                } else {
                    if (photoInfo.isSelected()) {
                        selectedCount--;
                        photoInfo.setSelected(false);
                        viewHolder.updateSelected(false);
                        photoSelectPresenter.setCurrentSelected(selectedCount);
                    } else {
                        // At 9 selected, a further pick is refused with a toast and nothing
                        // changes.
                        if (selectedCount == 9) {
                            ToastUtils.showShortToast(context.getResources().getString(R.string.toast_select_pics_more));
                            return;
                        } else {
                            selectedCount++;
                        }
                        photoInfo.setSelected(true);
                        viewHolder.updateSelected(true);
                        photoSelectPresenter.setCurrentSelected(selectedCount);
                    }
                }
            }
        });
        //预览大图
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {  //高清图编辑事件
                    ModuleGalleryManager.galleryViewTransferService.transferToClipView(1000, (Activity) context, photoInfo.getPhotoPath(), 0);
                } else {
                    // Photos open the preview with request code 100, which
                    // PhotoSelectActivity.onActivityResult handles; any other item type is played
                    // as a video.
                    if (photoInfo.getType() == PhotoInfo.PHOTO) {
                        ModuleGalleryManager.galleryViewTransferService.transferToPreviewPhotoView((Activity) context, photoInfo.getPhotoPath(),
                                photoInfo.isSelected(), photoInfo.isEncry(), 100);
                    } else {
                        try {
                            JumpHelper.toVideoPlayActivity(context, new FileBean(photoInfo.getPhotoPath()));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            Applog.print(TAG+" toVideoPlayActivity Exception:"+e.getMessage());
                        }
                    }
                }
            }
        });
        return view;
    }

    //----------------------------------------------------------------------------------------------
    private class ViewHolder {
        ImageView iv_src, iv_photo_select, iv_video;

        public void init(View view) {
            iv_src = (ImageView) view.findViewById(R.id.iv_src);
            iv_photo_select = (ImageView) view.findViewById(R.id.iv_photo_select);
            iv_video = (ImageView) view.findViewById(R.id.iv_video);
        }

        public void initView(PhotoInfo photoInfo) {

            // Encrypted items get a different placeholder while Glide loads the path.
            if (photoInfo.isEncry()) {
                Glide.with(context).load(photoInfo.getPhotoPath()).placeholder(R.drawable.icon_encrypt_default).into(iv_src);
            } else {
                Glide.with(context).load(photoInfo.getPhotoPath()).placeholder(R.drawable.icon_photo_default).into(iv_src);
            }
            // The video badge shows for every item whose type is not PHOTO.
            iv_video.setVisibility(photoInfo.getType() == PhotoInfo.PHOTO ? View.GONE : View.VISIBLE);
            // In mode 1 a tap opens the editor, so no selection marker is shown.
            if (type == 1) {
                iv_photo_select.setVisibility(View.GONE);
            } else {
                iv_photo_select.setVisibility(View.VISIBLE);
                if (photoInfo.isSelected()) {
                    iv_photo_select.setSelected(true);
                } else {
                    iv_photo_select.setSelected(false);
                }
            }
        }

        public void updateSelected(boolean isSelected) {
            if (isSelected) {
                iv_photo_select.setSelected(true);
            } else {
                iv_photo_select.setSelected(false);
            }
        }

    }
}
