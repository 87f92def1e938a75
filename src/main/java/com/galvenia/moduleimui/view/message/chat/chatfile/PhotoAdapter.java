/*
 * Shows chat media messages as a RecyclerView grid of thumbnails, with a selection mode toggled by
 * setEdit. Each bind picks an image source in turn: a type 2 message's own local file, then a
 * cached thumbnail file, then a download of the thumbnail URL into that cache, then the message's
 * thumbnail value. A finished download records the cached path in the database and on the message,
 * and redraws only if the holder still shows that message. Tapping a video opens a player; tapping
 * anything else opens a photo preview over the image messages gathered at construction.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.glide.Picture;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.uploadfile.ThumburlManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.video.VideoPlayActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    private Context context;
    /**
     * The list shown, read by position; selection flags are stored on its messages rather than in
     * the adapter.
     */
    private List<ChatMessage> datas;
    /**
     * When true each cell shows its selection toggle; changed only through setEdit, which rebinds
     * every cell.
     */
    private boolean isEdit = false;
    /**
     * Must be set through setFriend before any cell reaches the thumbnail path, because that path
     * reads its user id and room flag.
     */
    private Friend friend;
    /**
     * Image messages taken once from the constructor's list, in list order; the preview's start
     * index is looked up here, so later changes to datas are not reflected.
     */
    private ArrayList<ChatMessage> imgMessages;

    public PhotoAdapter(Context context, List<ChatMessage> datas) {
        this.context = context;
        this.datas = datas;
        imgMessages = getImageList(datas);
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo_select, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        AutoUtils.auto(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The selected flag lives on the message itself, so it survives recycling and initView
        // reapplies it when isEdit is true.
        final ChatMessage chatMessage = datas.get(position);
        holder.initView(chatMessage, isEdit);
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // message.
        holder.iv_photo_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatMessage.isSelected()) {
                    chatMessage.setSelected(false);
                    holder.updateSelected(false);
                } else {
                    chatMessage.setSelected(true);
                    holder.updateSelected(true);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    // Collects the image messages (type 2) used for the photo preview
    private ArrayList<ChatMessage> getImageList(List<ChatMessage> datas) {
        ArrayList<ChatMessage> mDatas = new ArrayList<>();
        for (ChatMessage chatMessage : datas) {
            if (chatMessage.getType() == 2) {
                mDatas.add(chatMessage);
            }
        }
        return mDatas;
    }

    /**
     * Builds one FileBean per message from its content and local path, keeping order so indexes
     * match imgMessages.
     */
    private ArrayList<FileBean> getFileBeanList(List<ChatMessage> imgMessages) {
        ArrayList<FileBean> fileBeans = new ArrayList<>();
        for (ChatMessage chatMessage : imgMessages) {
            FileBean fileBean = new FileBean(chatMessage.getContent(), chatMessage.getFilePath());
            fileBeans.add(fileBean);
        }
        return fileBeans;
    }

    /**
     * Rebinding every cell makes each one show or hide its selection toggle for the new mode.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_src;
        ImageView iv_video;
        ImageView iv_photo_select;
        View v_content;

        public ViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        private void init(View itemView) {
            v_content = itemView.findViewById(R.id.v_content);
            iv_src = (ImageView) itemView.findViewById(R.id.iv_src);
            iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
            iv_photo_select = (ImageView) itemView.findViewById(R.id.iv_photo_select);
        }

        /**
         * Every branch below sets the image, toggle visibility and click listener, so a recycled
         * view carries nothing over from its previous message.
         */
        public void initView(ChatMessage chatMessage, boolean isEdit) {

            // Only an image message whose own file still exists is loaded directly; videos and
            // images with a missing file take the thumbnail path.
            if (chatMessage.getType() == 2 && new File(chatMessage.getFilePath()).exists()) {
                Glide.with(context)
                        .from(Picture.class)
                        .load(new Picture(chatMessage.getFilePath(), ""))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.defaultpic)
                        .placeholder(R.drawable.defaultpic)
                        .into(iv_src);

            } else {


                String thumburlFilePath = chatMessage.getThumburlFilePath();

                ThumburlManager thumburlManager = ThumburlManager.getInstanse();
                // The cache location is keyed by the logged-in user, the friend and the source
                // file's name, and serves both as a fallback and as the download target.
                File thumburlCacheFile = thumburlManager.getThumburlCacheFile(context, ModuleIMManager.imUserConfig.loginUser.getUserId(), friend.getUserId(),
                        new File(chatMessage.getFilePath()).getName());// 下载的地址

                // With no recorded thumbnail path, fall back to the cache location, so a thumbnail
                // downloaded earlier is found even if it was never stored on the message.
                if (TextUtils.isEmpty(thumburlFilePath)) {
                    thumburlFilePath = thumburlCacheFile.getAbsolutePath();
                }

                boolean thumburlExists = !TextUtils.isEmpty(thumburlFilePath) && new File(thumburlFilePath).exists();
                Applog.systemOut("PhotoAdapter" + "thumburlExists " + thumburlExists + "getThumburlFilePath  " + chatMessage.getThumburlFilePath() + " getThumburl:" + chatMessage.getThumburl());
                Applog.info("PhotoAdapter" + "thumburlExists " + thumburlExists + "getThumburlFilePath  " + chatMessage.getThumburlFilePath() + " getThumburl:" + chatMessage.getThumburl());
                if (thumburlExists) {
                    // Records the resolved path on the in-memory message so later binds use it
                    // directly.
                    chatMessage.setThumburlFilePath(thumburlFilePath);

                    Glide.with(context)
                            .from(Picture.class)
                            .load(new Picture(thumburlFilePath, ""))
                            .error(R.drawable.image_download_fail_icon)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.defaultpic)
                            .into(iv_src);
                } else if (!thumburlExists && !TextUtils.isEmpty(chatMessage.getThumburl())) {  // 如果没有下载，则使用网络下载。
                    // The callback may run after this holder has been recycled, which the checks
                    // below guard against.
                    thumburlManager.downloadThumburlFile(chatMessage.getThumburl(), thumburlCacheFile.getAbsolutePath(), (msgId, path) -> {

                        if (friend.getRoomFlag() == 1) {
                            //群的
                            ChatMessageDao.getInstance().updateMuchThumburlDownload(friend.getUserId(), chatMessage.get_id(), chatMessage.getThumburl(), thumburlCacheFile.getAbsolutePath());
                        } else {
                            //一对一
                            ChatMessageDao.getInstance()
                                    .updateSingleThumburlDownload(friend.getUserId(), chatMessage.getIbcdomain(), chatMessage.get_id(), chatMessage.getThumburl(), thumburlCacheFile.getAbsolutePath());
                        }
                        // Stop when there is no context, or when the activity is destroyed on API
                        // 17 and above where isDestroyed exists, since Glide rejects a destroyed
                        // activity; the database row is already updated by this point.
                        if (context == null) {
                            return;
                        }
                        if (context instanceof Activity) {
                            if (Build.VERSION.SDK_INT >= 17) {
                                if (((Activity) context).isDestroyed())
                                    return;
                            }
                        }
                        // The message keeps the new path even if the cell is no longer shown, so a
                        // later bind uses it directly.
                        chatMessage.setThumburlFilePath(thumburlCacheFile.getAbsolutePath());
                        // Redraw only if this holder still shows the same message: if scrolling
                        // rebound it to another message, the identity check fails and the
                        // downloaded image is not drawn over the wrong item.
                        int boundPosition = getAdapterPosition();
                        if (boundPosition == RecyclerView.NO_POSITION || boundPosition >= datas.size() || datas.get(boundPosition) != chatMessage) {
                            return;
                        }
                        Glide.with(context)
                                .from(Picture.class)
                                .load(new Picture(thumburlCacheFile.getAbsolutePath(), ""))
                                .error(R.drawable.image_download_fail_icon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(iv_src);
                    });


                } else {
                    // No thumbnail file and no URL: the message's thumbnail value is passed as the
                    // picture's second argument, with the default image on error.
                    Glide.with(context)
                            .from(Picture.class)
                            .load(new Picture("", chatMessage.getThumbnail()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.defaultpic)
                            .placeholder(R.drawable.defaultpic)
                            .into(iv_src);
                }
            }

            // Both branches set visibility so a recycled holder never keeps the toggle from the
            // other mode.
            if (isEdit) {
                iv_photo_select.setSelected(chatMessage.isSelected());
                iv_photo_select.setVisibility(View.VISIBLE);
            } else {
                iv_photo_select.setVisibility(View.GONE);
            }


            // Type 6 is a video message
            if (chatMessage.getType() == 6) {
                iv_video.setVisibility(View.VISIBLE);
                v_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player receives the message content and local path as a FileBean,
                        // with the watermark flag set.
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        FileBean fileBean = new FileBean(chatMessage.getContent(), chatMessage.getFilePath());
                        intent.putExtra("fileBean", fileBean);
                        intent.putExtra("add_waterMark",true);
                        context.startActivity(intent);
                    }
                });
            } else {
                iv_video.setVisibility(View.GONE);
                v_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is taken in imgMessages, not in datas: for datas [video,
                        // imageA, imageB], tapping imageB gives 1; a message absent from
                        // imgMessages gives -1.
                        int position = imgMessages.indexOf(chatMessage);
                        ArrayList<FileBean> mFileBeans = getFileBeanList(imgMessages);
                        // The cast requires the adapter's context to be an Activity.
                        ModuleGalleryManager.galleryViewTransferService.openPhotosPreviewView((Activity) context, true,mFileBeans, position);
                    }
                });
            }
        }

        /**
         * Changes only the toggle's view state; the caller updates the message's selected flag
         * separately.
         */
        public void updateSelected(boolean selected) {
            if (selected) {
                iv_photo_select.setSelected(true);
            } else {
                iv_photo_select.setSelected(false);
            }
        }
    }

}
