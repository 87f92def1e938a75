/*
 * A RecyclerView adapter that lists plain strings, one per row, in a single TextView. A tap on a
 * row reports its layout position to an optional listener. The list comes from the constructor or
 * from setData.
 */
package com.galvenia.filepicker.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.filepicker.R;

import java.util.ArrayList;
import java.util.List;

public class SelectSdcardAdapter extends RecyclerView.Adapter<SelectSdcardAdapter.ViewHolder> {

    public List<String> datas = new ArrayList<>();

    public SelectSdcardAdapter() {
    }

    /**
     * Stores the list without notifying; nothing is shown yet, so no redraw is needed before the
     * adapter is attached.
     */
    public SelectSdcardAdapter(List<String> datas) {
        this.datas = datas;
    }

    /* 普通 */
    private ItemClickListener itemClickListener;

    public void setData(List<String> datas) {
        this.datas = datas;
        // Replaces the list by reference and redraws every row.
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        if (datas == null) {
            return null;
        }

        // Returns null only when datas is null. An out-of-range position throws.
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @NonNull
    @Override
    public SelectSdcardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_sdcard, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // 视图层
        String model = getItem(position);
        holder.tvItemSelectSdcard.setText(model);

        // 事件层
        if (itemClickListener != null) {
            // The position is read when the row is clicked, not when it is bound. A listener set
            // after binding reaches only rows bound later.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(holder.getLayoutPosition()));
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvItemSelectSdcard;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvItemSelectSdcard = itemView.findViewById(R.id.tv_item_select_sdcard);
        }
    }


    public interface ItemClickListener {

        void onItemClick(int position);
    }

    /* 事件 */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
