/*
 * A RecyclerView adapter that shows each BreadModel's current name on a button. A tap reports the
 * row's layout position to up to two listeners. setData swaps the whole list and redraws it.
 */
package com.galvenia.filepicker.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galvenia.filepicker.R;
import com.galvenia.filepicker.model.BreadModel;

import java.util.ArrayList;
import java.util.List;

public class BreadAdapter extends RecyclerView.Adapter<BreadAdapter.ViewHolder> {

    /**
     * Public and replaceable through setData, including with null. getItem, getData and
     * getItemCount each guard against null.
     */
    public List<BreadModel> datas = new ArrayList<>();

    /* 普通 */
    private ItemClickListener itemClickListener;

    public void setData(List<BreadModel> datas) {
        // The caller's list is kept by reference, not copied. Later changes to it only show after
        // another notify call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public BreadModel getItem(int position) {
        if (datas == null) {
            return null;
        }

        // Throws IndexOutOfBoundsException for a position outside the list.
        return datas.get(position);
    }

    public List<BreadModel> getData() {
        // On null, returns a fresh empty list; adding to that list does not reach the adapter.
        return datas == null ? new ArrayList<>() : datas;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @NonNull
    @Override
    public BreadAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bread, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // 视图层
        BreadModel model = getItem(position);
        // getItem returns null only when datas is null, and then the count is 0, so no row is
        // bound.
        holder.btnBread.setText(model.getCurName());

        // 事件层
        if (onItemChildClickListener != null || itemClickListener != null) {
            // The position is read at click time, so it stays right after items move. If no
            // listener was set at binding, one set later reaches only rows bound later.
            holder.btnBread.setOnClickListener(v -> {
                int pos = holder.getLayoutPosition();
                // When both listeners are set, the child listener runs before the item listener,
                // with the same position.
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(pos);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(pos);
                }
            });
        }
    }

    /* 事件 */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private Button btnBread;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            btnBread = itemView.findViewById(R.id.btn_bread);
        }
    }


    public interface ItemClickListener {

        void onItemClick(int position);
    }

    /* 子View事件 */
    private OnItemChildClickListener onItemChildClickListener;

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public interface OnItemChildClickListener {

        void onItemChildClick(int position);
    }

}
