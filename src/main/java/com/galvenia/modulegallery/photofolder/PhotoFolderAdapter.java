/*
 * List adapter for photo albums: each row shows a cover image, the album name, the photo count and
 * a divider. Rows are recycled through a ViewHolder kept in the view tag, and initView rebinds
 * every field on each call, including the click handler. A tap stores the album in
 * PhotoUtils.selectedPhototFolderInfo and asks the gallery view transfer service to open the
 * selection screen with request code 1000, passing a type and the include-video flag in a Bundle,
 * so the album itself travels through that static field rather than the Bundle.
 */
package com.galvenia.modulegallery.photofolder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.model.PhotoFolderInfo;
import com.galvenia.modulegallery.utils.PhotoUtils;

import java.util.List;

/**
 * 相册列表的适配器
 */
public class PhotoFolderAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoFolderInfo> datas;
    /**
     * Screen mode passed on to the selection screen; value 3 is split into 4 or 5 depending on
     * whether the tapped album is encrypted.
     */
    private int type;
    private boolean isIncludeVideo;

    /**
     * This constructor leaves isIncludeVideo false.
     */
    public PhotoFolderAdapter(Context context, List<PhotoFolderInfo> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    public PhotoFolderAdapter(Context context, List<PhotoFolderInfo> datas, int type, boolean isIncludeVideo) {
        this.context = context;
        this.datas = datas;
        this.type = type;
        this.isIncludeVideo = isIncludeVideo;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_folder, null, false);
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // isBottom is true only for the last position, for example position 4 of five folders,
        // which switches the row to the second divider.
        viewHolder.initView(datas.get(position), position >= datas.size() - 1);
        return convertView;
    }

    private class ViewHolder {

        View ll_click;
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_count;
        View v_line_1;
        View v_line_2;

        public void init(View convertView) {
            this.ll_click = convertView.findViewById(R.id.ll_click);
            this.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            this.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            this.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            this.v_line_1 = convertView.findViewById(R.id.v_line_1);
            this.v_line_2 = convertView.findViewById(R.id.v_line_2);
        }

        public void initView(PhotoFolderInfo photoFolderInfo, boolean isBottom) {
            // The cover is loaded only when both the cover photo and its path exist; otherwise an
            // empty load shows just the placeholder, icon_encrypt_default for encrypted albums and
            // icon_photo_default for the rest.
            if ((photoFolderInfo.getCoverPhoto() != null) && (photoFolderInfo.getCoverPhoto().getPhotoPath() != null)) {
                Glide.with(context).load(photoFolderInfo.getCoverPhoto().getPhotoPath()).placeholder(R.drawable.icon_photo_default).into(iv_cover);
            } else {
                if (photoFolderInfo.isEncrypt()) {
                    Glide.with(context).load("").placeholder(R.drawable.icon_encrypt_default).into(iv_cover);
                } else {
                    Glide.with(context).load("").placeholder(R.drawable.icon_photo_default).into(iv_cover);
                }
            }
            tv_name.setText(photoFolderInfo.getFolderName());
            // The count is the size of the album's photo list, shown as "(12)" for twelve items.
            tv_count.setText(String.format("(%1$d)", photoFolderInfo.getPhotoList().size()));
            if (isBottom) {
                v_line_1.setVisibility(View.GONE);
                v_line_2.setVisibility(View.VISIBLE);
            } else {
                v_line_1.setVisibility(View.VISIBLE);
                v_line_2.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind and captures this row's album, so a
            // recycled row never opens the album it showed before.
            DoubleClickHelper.click(ll_click, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoUtils.selectedPhototFolderInfo = photoFolderInfo;
                    Bundle bundle = new Bundle();
                    // An encrypted album tapped in type 3 sends type 5 and a plain one sends 4;
                    // any other type is forwarded unchanged.
                    if (type == 3) {
                        if (photoFolderInfo.isEncrypt()) {
                            bundle.putInt("type", 5);
                        } else {
                            bundle.putInt("type", 4);
                        }
                    } else {
                        bundle.putInt("type", type);
                    }
                    bundle.putBoolean("include_video", isIncludeVideo);
                    // The cast requires the adapter's context to be an Activity.
                    ModuleGalleryManager.galleryViewTransferService.transferToSelectView(1000, (Activity) context, bundle);
                }
            });
        }
    }
}
