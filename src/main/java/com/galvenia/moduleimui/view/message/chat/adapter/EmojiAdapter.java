/*
 * Shows a grid or list of emoji images from an array of drawable resource ids and reports which
 * one was tapped. Each bound cell stores its position as the image's tag and uses the adapter
 * itself as the click handler, so one onClick serves every cell. It reads the tag back and passes
 * it to an optional listener.
 */
package com.galvenia.moduleimui.view.message.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvenia.moduleimui.R;

public class EmojiAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Drawable resource ids, one per cell; the array length is the item count and the array is
     * held by reference.
     */
    private int[] IDS;
    private Context context;
    private OnItemClickListener itemClickListener;

    public EmojiAdapter(Context context, int[] IDS) {
        this.IDS = IDS;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is not attached to the parent here (false), because RecyclerView attaches it.
        return new EmojiHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        EmojiHolder emojiHolder = (EmojiHolder) viewHolder;
        emojiHolder.iv_emoji.setImageResource(IDS[i]);
        // The position is stored as the tag so the shared onClick can tell which cell was tapped.
        // Rebinding a recycled holder overwrites the old tag.
        emojiHolder.iv_emoji.setTag(i);
        emojiHolder.iv_emoji.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return IDS.length;
    }

    @Override
    public void onClick(View v) {
        if (this.itemClickListener != null) {
            // The cast relies on the Integer tag set in onBindViewHolder. Clicks are ignored while
            // no listener is set.
            this.itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class EmojiHolder extends RecyclerView.ViewHolder {

        ImageView iv_emoji;

        public EmojiHolder(@NonNull View itemView) {
            super(itemView);
            iv_emoji = itemView.findViewById(R.id.iv_emoji);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
