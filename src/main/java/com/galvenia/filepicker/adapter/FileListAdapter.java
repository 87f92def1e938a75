/*
 * A RecyclerView adapter for EssFile rows with name search. allData holds the full set and datas
 * holds the rows on screen. The filter copies the matching entries of allData into a new list and
 * installs it as datas. convert fills each row's description, name, checkbox and type icon. For a
 * folder whose child count still reads "加载中", it asks loadFileCountListener to do the counting.
 * setAllData alone shows nothing: rows appear once the filter publishes or datas is assigned
 * directly.
 */
package com.galvenia.filepicker.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.filepicker.R;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.utils.FileUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> implements Filterable {

    private static String TAG = "FileListAdapter";

    /**
     * The unfiltered source that the search reads from. It is only replaced through setAllData.
     */
    public List<EssFile> allData = new ArrayList<>();
    /**
     * The rows on screen. The filter replaces this with a new list on each run.
     */
    public List<EssFile> datas = new ArrayList<>();

    /* 普通 */
    private ItemClickListener itemClickListener;

    public void setAllData(List<EssFile> allData) {
        // Does not notify or change datas, so the visible rows stay the same until the filter runs
        // again.
        this.allData = allData;
    }

    public List<EssFile> getData() {
        return datas == null ? new ArrayList<>() : datas;
    }

    public EssFile getItem(int position) {
        // No null guard here, unlike getData and getItemCount.
        return datas.get(position);
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call. Each one reads allData and writes datas on this
        // adapter.
        return new FileListFilter();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // 视图层
        EssFile model = getItem(position);
        convert(holder, model);

        // 事件层
        if (itemCheckboxClickListener != null) {
            // Both checkbox areas send the same checkbox callback, with the position read at click
            // time.
            holder.viewCheckboxClickItem.setOnClickListener(v -> itemCheckboxClickListener.onItemCheckboxClick(holder.getLayoutPosition()));
            holder.viewCheckboxItem.setOnClickListener(v -> itemCheckboxClickListener.onItemCheckboxClick(holder.getLayoutPosition()));
        }

        if (itemClickListener != null) {
            holder.viewItem.setOnClickListener(v -> itemClickListener.onItemClick(holder.getLayoutPosition()));
        }
    }

    protected void convert(ViewHolder holder, EssFile model) {

        // 1.设置文件描述信息
        if (model.isDirectory()) {
            // Only folders show the right arrow. Files use INVISIBLE rather than GONE, so the row
            // keeps the arrow's space.
            holder.ivItemFileSelectRight.setVisibility(View.VISIBLE);

            // 子文件夹数仍为"加载中"说明还未在子线程中统计
            if (model.getChildFolderCount().equals("加载中")) {
                // Passes the adapter position so the listener can update and rebind this row. Each
                // bind while the count still reads "加载中" sends another request.
                if (loadFileCountListener != null) {
                    loadFileCountListener.onLoadFileCount(holder.getAdapterPosition());
                }
            }

            // 设置文件描述信息
            String desc = holder.itemView.getContext().getString(R.string.folder_desc);
            // The folder format gets the file count first and the folder count second.
            holder.tvItemFileListDesc.setText(String.format(desc, model.getChildFileCount(), model.getChildFolderCount()));
        } else {
            holder.ivItemFileSelectRight.setVisibility(View.INVISIBLE);

            // 设置文件描述信息
            String fileDesc = holder.itemView.getContext().getString(R.string.file_desc);
            // For files, the description is the modified time of the path followed by a formatted
            // size.
            holder.tvItemFileListDesc.setText(String.format(fileDesc, FileUtils.getDateTime(model.getAbsolutePath()), FileUtils.getAutoFileOrFilesFormatSize(model.getFile())));
        }

        // 2.文件名
        holder.tvItemFileList.setText(model.getName());

        // 3.选择框
        holder.viewCheckboxItem.setVisibility(model.isDirectory() ? View.INVISIBLE : View.VISIBLE);
        // Folders hide both checkbox views, so only files can be shown as checked.
        holder.checkboxItemFileList.setVisibility(model.isDirectory() ? View.INVISIBLE : View.VISIBLE);
        holder.checkboxItemFileList.setImageResource(model.isChecked() ? R.drawable.bit_select_pressed : R.drawable.icon_select_normal);

        // 4.文件类型
        ImageView imageView = holder.ivItemFileSelectLeft;
        // The extension is lower-cased so that, for example, "Report.PDF" becomes "pdf" and gets
        // the PDF icon.
        String type = FileUtils.getExtension(model.getName()).toLowerCase();
        // Clears any Glide load still pending on this recycled view, so a late thumbnail from an
        // earlier row cannot land here.
        Glide.clear(imageView);
        switch (type) {
            case "pdf":
                imageView.setImageResource(R.mipmap.ic_file_picker_pdf);
                break;

            case "ppt":
            case "pptx":
                imageView.setImageResource(R.mipmap.ic_file_picker_ppt);
                break;

            case "zip":
                imageView.setImageResource(R.mipmap.ic_file_picker_zip);
                break;

            case "xml":
            case "html":
                imageView.setImageResource(R.mipmap.ic_file_picker_html);
                break;

            case "xls":
            case "xlsx":
                imageView.setImageResource(R.mipmap.ic_file_picker_excel);
                break;

            case "wav":
                imageView.setImageResource(R.mipmap.ic_file_picker_audio);
                break;

            case "doc":
            case "docx":
                imageView.setImageResource(R.mipmap.ic_file_picker_doc);
                break;

            case "mp3":
                imageView.setImageResource(R.mipmap.ic_file_picker_audio);
                break;

            case "mp4":
            case "avi":
            case "f4v":
            case "flv":
                // Videos load a thumbnail from the file path and fall back to the movie icon on
                // error.
                Glide.with(imageView.getContext())
                        .load(model.getAbsolutePath())
                        .error(R.mipmap.ic_file_picker_movie)
                        .into(imageView);
                break;

            case "apk":
                imageView.setImageResource(R.mipmap.ic_file_picker_apk);
                break;

            case "gif":
            case "jpg":
            case "jpeg":
            case "png":
                // Images load the file itself through Glide, with the picture icon on error.
                Glide.with(imageView.getContext())
                        .load(model.getAbsolutePath())
                        .error(R.mipmap.ic_file_picker_pic)
                        .into(imageView);
                break;

            case "txt":
                imageView.setImageResource(R.mipmap.ic_file_picker_txt);
                break;

            default:
                // Folders reach this branch only when their name has no listed extension. A folder
                // named "backup.zip" gets the zip icon, because the extension is checked first.
                if (model.isDirectory()) {
                    imageView.setImageResource(R.mipmap.ic_file_picker_folder);
                } else {
                    imageView.setImageResource(R.mipmap.ic_file_picker_unknown);
                }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per holder in the constructor, so binding does not repeat the lookups.
         */
        TextView tvItemFileListDesc, tvItemFileList;
        ImageView ivItemFileSelectLeft, ivItemFileSelectRight, checkboxItemFileList;
        View viewCheckboxClickItem, viewCheckboxItem, viewItem;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            // 适配
            AutoUtils.auto(itemView);

            tvItemFileListDesc = itemView.findViewById(R.id.tv_item_file_list_desc);
            tvItemFileList = itemView.findViewById(R.id.tv_item_file_list);
            ivItemFileSelectLeft = itemView.findViewById(R.id.iv_item_file_select_left);
            ivItemFileSelectRight = itemView.findViewById(R.id.iv_item_file_select_right);
            viewCheckboxClickItem = itemView.findViewById(R.id.view_checkbox_click_item);
            viewCheckboxItem = itemView.findViewById(R.id.view_checkbox_item);
            checkboxItemFileList = itemView.findViewById(R.id.checkbox_item_file_list);
            viewItem = itemView.findViewById(R.id.view_item);
        }
    }


    public interface ItemCheckboxClickListener {

        void onItemCheckboxClick(int position);
    }

    public interface ItemClickListener {

        void onItemClick(int position);
    }

    private ItemCheckboxClickListener itemCheckboxClickListener;

    /* 事件 */
    public void setItemCheckboxClickListener(ItemCheckboxClickListener itemCheckboxClickListener) {
        this.itemCheckboxClickListener = itemCheckboxClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /* 待搜索数据 */
    private class FileListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<EssFile> foundFiles = new ArrayList<>();
            if ((constraint == null) || (constraint.toString().isEmpty())) {
                // An empty or null query restores every entry of allData.
                foundFiles.addAll(allData);
            } else {
                for (EssFile model : allData) {
                    // A case-insensitive substring match on the name: the query "doc" matches
                    // "MyDoc.pdf".
                    if (model.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        foundFiles.add(model);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = foundFiles;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android calls publishResults on the main thread and performFiltering on a worker
            // thread. allData is read off the main thread, while datas is only replaced here.
            datas = (List<EssFile>) results.values;
            notifyDataSetChanged();
        }
    }

    /* 加载文件数量 */
    private onLoadFileCountListener loadFileCountListener;

    /**
     * Implemented by the owner, which is expected to fill in the folder counts for the given
     * position.
     */
    public interface onLoadFileCountListener {

        void onLoadFileCount(int position);
    }

    public void setLoadFileCountListener(onLoadFileCountListener loadFileCountListener) {
        this.loadFileCountListener = loadFileCountListener;
    }
}
