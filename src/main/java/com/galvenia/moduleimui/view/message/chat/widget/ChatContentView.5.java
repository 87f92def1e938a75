package com.galvenia.moduleimui.view.message.chat.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.galvenia.librarychatui.widget.BubbleImageView;
import com.galvenia.librarychatui.widget.ProgressCircle;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleimui.event.MessageDeleteEndEvent;
import com.galvenia.moduleimui.event.MessageDeleteEvent;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import java.util.List;

public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange, SensorEventListener {

    private static final String TAG = ChatContentView.class.getSimpleName();

    /**
     * Bound to the looper of the thread that builds the view, so posted work runs on that thread.
     */
    private Handler mHandler = new Handler();

    private List<ChatMessage> mChatMessages;

    class ImageViewHolder extends ContentViewHolder {
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        FrameLayout chat_warp_view;
        BubbleImageView chat_image;
        ProgressCircle progressCircle;
    }

    class VideoViewHolder extends ContentViewHolder {
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        FrameLayout chat_warp_view;
        BubbleImageView chat_thumb;
        ImageView unread_img_view;
        ImageView chat_to_fire_thumb;
        ProgressCircle video_progressCircle;
    }


    public class ChatContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Sizes the image or video thumbnail of the item: 170dp boxes for normal images,
         * 75dp x 170dp for long images.
         */
        private void fitStartImg(RecyclerView.ViewHolder holder, int position, int type) {
            Applog.systemOut(TAG + " getView fitStartImg: position" + position);
            Applog.info(TAG + " getView fitStartImg: position" + position);
            int defaultWidth = dp2px(170);
            int defaultHeight = dp2px(170);
            Applog.systemOut(TAG + " baseW:" + defaultWidth + " baseH:" + defaultHeight);
            Applog.info(TAG + " baseW:" + defaultWidth + " baseH:" + defaultHeight);

            int longImgWidth = dp2px(75);
            int longImgHeight = dp2px(170);

            Applog.systemOut(TAG + " longImgW:" + longImgWidth + " longImgH:" + longImgHeight);
            Applog.info(TAG + " longImgW:" + longImgWidth + " longImgH:" + longImgHeight);

            ChatMessage message = mChatMessages.get(position);
            String imageWidth = message.getImageWidth();
            String imageHeight = message.getImageHeight();
            // Both stay 0 if parsing fails on the width; if only the height fails, the width keeps
            // its value and the height stays 0.
            float imageW = 0, imageH = 0;
            try {
                imageW = TextUtils.isEmpty(imageWidth) ? 0 : Float.parseFloat(imageWidth);
                imageH = TextUtils.isEmpty(imageHeight) ? 0 : Float.parseFloat(imageHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }


            Applog.systemOut(TAG + " imageWidth:" + imageW + " imageHeight:" + imageH);
            Applog.info(TAG + " imageWidth:" + imageW + " imageHeight:" + imageH);
            boolean longImg = isLongImg(imageW, imageH);
            Applog.systemOut(TAG + " fitStartImg isLongImg:" + longImg);
            Applog.info(TAG + " fitStartImg isLongImg:" + longImg);
            // A zero or unparsed side keeps the 170dp by 170dp default box.
            if (imageW != 0 && imageH != 0) {
                if (longImg) {//长图
                    // Keeps the orientation of the picture: a wide long image gets a 170dp by 75dp
                    // box, a tall one 75dp by 170dp.
                    if (imageW >= imageH) {
                        defaultWidth = longImgHeight;
                        defaultHeight = longImgWidth;
                    } else {
                        defaultWidth = longImgWidth;
                        defaultHeight = longImgHeight;
                    }

                } else {//原图
                    // Scales by the larger ratio so the image fits the 170dp box with its aspect
                    // ratio kept and one side at full size. At density 3 (510px box), 1000x500
                    // gives scaleX 1.96 and scaleY 0.98, so height becomes 255 and the box is
                    // 510x255. Small images grow the same way: 100x50 also becomes 510x255.
                    float scaleX = imageW / defaultWidth;
                    float scaleY = imageH / defaultHeight;
                    if (scaleX >= scaleY) {
                        defaultHeight = (int) (imageH / scaleX);
                    } else {
                        defaultWidth = (int) (imageW / scaleY);
                    }
                }
            }


            // view types 2 and 8 hold images, 6 and 12 hold videos
            if (type == 8 || type == 2) {
                // View types 2 and 8 must be bound to an ImageViewHolder, or this cast throws. Any
                // other type gets its size computed but nothing applied.
                ImageViewHolder holder1 = (ImageViewHolder) holder;
                ViewGroup.LayoutParams layoutParams = holder1.chat_image.getLayoutParams();
                layoutParams.width = defaultWidth;
                layoutParams.height = defaultHeight;
                holder1.chat_image.setLayoutParams(layoutParams);
                Applog.systemOut(TAG + " getView fitStartImg: position" + position + " holder.chat_image:" + holder1.chat_image.getScaleType());
                Applog.info(TAG + " getView fitStartImg: position" + position + " holder.chat_image:" + holder1.chat_image.getScaleType());
                ImageView.ScaleType scaleType;
                // A long-image box does not match the picture's ratio, so it is cropped. A normal
                // box already follows the ratio, up to int truncation, so stretching barely
                // distorts it.
                if (longImg) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else {
                    scaleType = ImageView.ScaleType.FIT_XY;
                }
                if (holder1.chat_image.getScaleType() != scaleType) {
                    holder1.chat_image.setScaleType(scaleType);
                }
            } else if (type == 12 || type == 6) {
                VideoViewHolder holder1 = (VideoViewHolder) holder;
                ViewGroup.LayoutParams layoutParams = holder1.chat_thumb.getLayoutParams();
                layoutParams.width = defaultWidth;
                layoutParams.height = defaultHeight;
                holder1.chat_thumb.setLayoutParams(layoutParams);
                Applog.systemOut(TAG + " getView fitStartImg: position" + position + " holder.chat_thumb:" + holder1.chat_thumb.getScaleType());
                Applog.info(TAG + " getView fitStartImg: position" + position + " holder.chat_thumb:" + holder1.chat_thumb.getScaleType());
                ImageView.ScaleType scaleType;
                if (longImg) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else {
                    scaleType = ImageView.ScaleType.FIT_XY;
                }
                if (holder1.chat_thumb.getScaleType() != scaleType) {
                    holder1.chat_thumb.setScaleType(scaleType);
                }
            }


        }

        /**
         * The cast truncates toward zero.
         */
        private int dp2px(int i) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getContext()
                    .getResources().getDisplayMetrics());
        }

        /**
         * Only leaf views are reset; nested ViewGroups keep their own scale and alpha.
         */
        private void reset(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup iv = (ViewGroup) view;
                for (int i = 0; i < iv.getChildCount(); i++) {
                    reset(iv.getChildAt(i));
                }
            } else {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
        }

        private void burnExploseView(View parent, final int position, final String packetId, boolean isOutgoing) {
            Applog.print(TAG + " burnExploseView:" + packetId);
            // The delete event goes out before the slide starts, not after it.
            MessageDeleteEvent.post(new MessageDeleteEvent(position, packetId));
            // The row is taken as the grandparent of the view, which must be a LinearLayout or
            // this cast throws.
            final LinearLayout iv = (LinearLayout) parent.getParent().getParent();
            // Outgoing rows slide left and incoming rows slide right by their full width. The
            // width is read now, so a row with no width yet does not move.
            ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "translationX", 0, isOutgoing ? -iv.getWidth() : iv.getWidth());
            animator.setDuration(1200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Deferred to the handler so the reset runs after the animator has finished.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Applog.print(TAG + " burnExploseView onAnimationEnd:" + packetId);
                            // A zero-length animation that leaves translationX at 0, so the reused
                            // row shows again before the end event goes out.
                            ObjectAnimator.ofFloat(iv, "translationX", -iv.getWidth(), 0).setDuration(0).start();
                            MessageDeleteEndEvent.post(new MessageDeleteEndEvent(position, packetId));
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }
}
