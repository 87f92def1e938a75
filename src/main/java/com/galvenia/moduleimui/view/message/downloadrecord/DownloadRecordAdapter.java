/*
 * Binds each File in the list to a recycled row that shows a thumbnail or type icon and the file
 * name. getView reuses a ViewHolder kept in the row tag, and initView rebinds every row on each
 * call. A tap builds an ACTION_SEND intent carrying the file's URI, with a MIME type picked from
 * the FileIconUtil type code of its suffix.
 */
package com.galvenia.moduleimui.view.message.downloadrecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FileIconUtil;

import java.io.File;
import java.util.List;

public class DownloadRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Same list instance the activity filled; getCount and getView read it directly rather than a
     * copy.
     */
    private List<File> datas;

    public DownloadRecordAdapter(Context context, List<File> datas) {
        this.context = context;
        this.datas = datas;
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
        // The position is reused as the id, so ids shift if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // ListView passes back an old row when it can: a row is inflated and its holder stored in
        // the tag only when none is given, otherwise the cached holder skips the findViewById
        // lookups.
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_encry_file, null, false);
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Runs for fresh and recycled rows alike, so initView must reset every view and listener
        // it touches.
        holder.initView(datas.get(i));
        return view;
    }

    private class ViewHolder {
        private View ll_info;
        private ImageView iv_choose;
        private ImageView iv_type;
        private TextView tv_name;
        private ImageView iv_locked;

        public void init(View itemView) {
            ll_info = itemView.findViewById(R.id.ll_info);
            iv_choose = (ImageView) itemView.findViewById(R.id.iv_choose);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_locked = (ImageView) itemView.findViewById(R.id.iv_locked);
        }

        public void initView(File file) {
            // The shared row layout's selection and lock markers are hidden; INVISIBLE still keeps
            // their space in the layout.
            iv_choose.setVisibility(View.INVISIBLE);
            iv_locked.setVisibility(View.INVISIBLE);
            String fileName = file.getAbsolutePath();
            final String file_suffix = FileIconUtil.getFileSuffix(fileName);
            // The type code from the path's suffix decides both the thumbnail below and the MIME
            // type used when the row is tapped.
            final int type = FileIconUtil.getFileType(file_suffix);
            // 3: image, 4: video
            if (type == 3 || type == 4) {
                // Images and videos load the file itself through Glide with a placeholder until it
                // arrives; every other type loads a static icon resource chosen from the path.
                Glide.with(context).load(file.getAbsoluteFile()).fitCenter().placeholder(R.drawable.icon_photo_default).into(iv_type);
            } else {
                Glide.with(context).load(FileIconUtil.getFileIconResId(file.getAbsolutePath())).into(iv_type);
            }
            tv_name.setText(file.getName());
            // A fresh listener is attached on each bind, so a recycled row shares the file it now
            // shows; it captures the final file and type of this bind.
            ll_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentImage = new Intent(Intent.ACTION_SEND);
                    // NEW_TASK is needed because the context may not be an activity; the read and
                    // write grants let the receiving app open the content URI.
                    intentImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentImage.addCategory("android.intent.category.DEFAULT");
                    intentImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(LibraryCommonManager.appContext, LibraryCommonManager.appContext.getPackageName() + ".fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    // The URI goes both into EXTRA_STREAM and, below, into the intent data with a
                    // MIME type.
                    intentImage.putExtra(Intent.EXTRA_STREAM, uri);
                    Applog.systemOut("-----uri--- " + uri);
                    if (type == 3) {
                        intentImage.setDataAndType(uri, "image/*");
                    } else if (type == 4) {
                        intentImage.setDataAndType(uri, "video/*");
                    } else if (type == 6) {
                        intentImage.setDataAndType(uri, "audio/*");
                    } else if (type == 7 || type == 11 || type == 9 || type == 8 || type == 5) {
                        intentImage.setDataAndType(uri, "application/*");
                    } else if (type == 10) {
                        intentImage.setDataAndType(uri, "application/*");
                    } else {
                        intentImage.setDataAndType(uri, "*/*");
                    }
                    context.startActivity(intentImage);
                }
            });
        }
    }
}
