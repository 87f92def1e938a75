/*
 * Feeds a RecyclerView with one cell per UserGalleryBean, followed by a set number of trailing
 * footer cells. Bean cells load the user's icon through the user icon service and show the name.
 * Footer cells show a fixed add image with no text. If a click listener has been set, each bound
 * cell reports its position and a user id to it, and the owner tells bean cells from footers by
 * comparing the position with the list size.
 */
package com.galvenia.moduleimui.view.singleinfo;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ChatDetailsUserGalleryAdapter extends RecyclerView.Adapter<ChatDetailsUserGalleryAdapter.ViewHolder> {
    private List<UserGalleryBean> datas;
    private int footerCount;

    private ItemClickListener itemClickListener;

    public ChatDetailsUserGalleryAdapter(List<UserGalleryBean> datas) {
        this.datas = datas;
    }

    public void setData(List<UserGalleryBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public UserGalleryBean getItem(int pos) {
        return datas.get(pos);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells, footers included; with one bean and footerCount 1 the
        // count is 2.
        return datas == null ? 0 : datas.size() + footerCount;
    }

    @Override
    public ChatDetailsUserGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.imui_item_single_gallery_info, parent, false);
        ChatDetailsUserGalleryAdapter.ViewHolder holder = new ChatDetailsUserGalleryAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChatDetailsUserGalleryAdapter.ViewHolder holder, final int position) {
        // Positions past the bean list are footers; setting the name to null keeps a recycled cell
        // from showing an earlier user's text.
        if (position < datas.size()) {
            UserGalleryBean userGalleryBean = getItem(holder.getLayoutPosition());
            String domain = DomainUtil.checkDomain(ModuleIMManager.imUserConfig.loginUser.getDomain());
            // The same name-based drawable is passed for both drawable arguments of the icon load.
            Drawable headPhoto = UserUtil.getUserHeadPhoto(userGalleryBean.userName);
            ModuleUserIconManager.userIconService.loadUserIcon(LibraryCommonManager.appContext, userGalleryBean.userId,
                    domain, false, headPhoto, headPhoto, holder.ivHead);
            holder.tvName.setText(userGalleryBean.userName);
        } else {
            holder.ivHead.setImageResource(R.drawable.bit_info_add);
            holder.tvName.setText(null);
        }
        // Captured at bind time for the lambda; a footer has no bean, so a fixed literal is passed
        // in place of an id.
        final String userId = position < datas.size() ? getItem(position).userId : "userId";
        // Rows bound before setItemClickListener is called get no click handler, so the owner sets
        // it right after creating the adapter.
        if (itemClickListener != null) holder.itemView.setOnClickListener(
                (view) -> itemClickListener.onItemClick(position, userId));
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            // Scales the inflated layout before its child views are looked up.
            AutoUtils.auto(itemView);
            this.ivHead = itemView.findViewById(R.id.iv_head);
            this.tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos, String userId);
    }
}
