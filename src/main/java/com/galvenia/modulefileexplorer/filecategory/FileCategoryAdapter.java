/*
 * Binds FileInfo rows to a list item layout and turns row taps into presenter calls or an activity
 * result. getView inflates a row or reuses one, caching a ViewHolder in the view's tag. initView
 * then resets the icon, name, lock mark and check state from the item, because a reused row keeps
 * whatever the previous item set. The adapter's type decides what a tap on a file does, while a
 * tap on a category 6 item always asks the presenter to load that path.
 */
package com.galvenia.modulefileexplorer.filecategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.modulefileexplorer.R;
import com.galvenia.modulefileexplorer.utils.FileInfo;

import java.util.ArrayList;

public class FileCategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FileInfo> datas;
    /**
     * Click mode. 1 and 2 allow multi-selection, and 3 picks a single file and finishes the
     * activity. With any other value, tapping a non-folder does nothing.
     */
    private int type;
    private FileCategoryPresenter fileCategoryPresenter;

    public FileCategoryAdapter(Context context, ArrayList<FileInfo> datas, int type, FileCategoryPresenter fileCategoryPresenter) {
        this.context = context;
        this.datas = datas;
        this.type = type;
        this.fileCategoryPresenter = fileCategoryPresenter;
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
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored in the tag. Otherwise the stored holder is fetched and rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_encry_file, parent, false);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.initView(datas.get(position));
        return convertView;
    }

    private class ViewHolder {
        private View ll_info;
        private ImageView iv_choose;
        private ImageView iv_type;
        private TextView tv_name;
        private ImageView iv_locked;

        public void init(View view) {
            ll_info = view.findViewById(R.id.ll_info);
            iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_locked = (ImageView) view.findViewById(R.id.iv_locked);
        }

        public void initView(final FileInfo fileInfo) {
            // Both branches are needed because a reused row may still show the previous item's
            // check state.
            if (fileInfo.isSelected()) {
                iv_choose.setSelected(true);
            } else {
                iv_choose.setSelected(false);
            }
            final int categoty = fileInfo.getType();
            // Categories 1 and 5 load the file itself through Glide as a centre-cropped thumbnail
            // with a placeholder. Categories 2, 3, 4, 6 and 7 load a fixed drawable. There is no
            // default branch, so any other value leaves the image the reused row last showed.
            switch (categoty) {
                case 1:
                    Glide.with(context)
                            .load(fileInfo.getFilepath())
                            .centerCrop()
                            .placeholder(R.drawable.icon_photo_default)
                            .into(iv_type);
                    break;
                case 2:
                    Glide.with(context).load(R.drawable.icon_type_file).into(iv_type);
                    break;
                case 3:
                    Glide.with(context).load(R.drawable.icon_type_music).into(iv_type);
                    break;
                case 4:
                    Glide.with(context).load(R.drawable.icon_type_zip).into(iv_type);
                    break;
                case 5:
                    Glide.with(context)
                            .load(fileInfo.getFilepath())
                            .centerCrop()
                            .placeholder(R.drawable.icon_photo_default)
                            .into(iv_type);
                    break;
                case 6:
                    Glide.with(context).load(R.drawable.icon_type_folder).into(iv_type);
                    break;
                case 7:
                    Glide.with(context).load(R.drawable.icon_type_apk).into(iv_type);
                    break;
            }
            // 6 is a folder: it can be opened but not selected
            if (categoty == 6) {
                iv_choose.setVisibility(View.INVISIBLE);
            } else {
                iv_choose.setVisibility(View.VISIBLE);
            }
            tv_name.setText(fileInfo.getFilename());
            if (fileInfo.isEncry()) {
                iv_locked.setVisibility(View.VISIBLE);
            } else {
                iv_locked.setVisibility(View.GONE);
            }
            // This runs after the category check, so in type 3 the check mark is hidden for every
            // row, not only folders.
            if (type == 3) {
                iv_choose.setVisibility(View.GONE);
            }
            // A new listener is set on each bind so that it captures this row's fileInfo and
            // category, not those of the item the row showed before.
            ll_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Folders are checked before the mode, so tapping one navigates in every mode.
                    if (categoty == 6) {
                        fileCategoryPresenter.updateDatas(fileInfo.getFilepath());
                    } else if (type == 1 || type == 2) {
                        if (fileInfo.isSelected()) {
                            iv_choose.setSelected(false);
                            fileInfo.setSelected(false);
                        } else {
                            iv_choose.setSelected(true);
                            fileInfo.setSelected(true);
                        }
                        // The presenter recounts the selected items in its own list after the
                        // flip.
                        fileCategoryPresenter.setCurrentSelected();
                    } else if (type == 3) {
                        // Returns the chosen path under the extra key "result" with RESULT_OK. The
                        // casts require the adapter's context to be an Activity.
                        Intent intent = new Intent();
                        intent.putExtra("result", fileInfo.getFilepath());
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }
}
