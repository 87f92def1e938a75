/*
 * Shows one chat-message image full screen behind a cover view, and passes the message to
 * FireMessageUtil once the cover has been tapped and the screen closes. handleBundle fills the
 * path, domain, peer and packet fields. init then picks a viewer: GIFs and ordinary images go to
 * the PhotoView through Glide, and images that CommonUtils.isLongImg accepts are decrypted into
 * the AppTempDirUtils.getPiiicPath directory and shown in the SubsamplingScaleImageView. destroy
 * deletes that directory, and onPause reports only messages with isMySend false whose cover was
 * removed.
 */
package com.galvenia.moduleimui.view.message.chat.fireview;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppTempDirUtils;
import com.galvenia.librarycommon.utils.CommonUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.GifHelper;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.widget.LogoTextDrawable;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.glide.Picture;
import com.galvenia.moduleimui.utils.FireMessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ChatFireImagePreviewActivity extends BasePresenterActivity<FireViewPresenter> implements IFireView {
    private static final String TAG = ChatFireImagePreviewActivity.class.getSimpleName();
    private String message_path;
    private String message_domain;
    private String friendid;
    private String packetid;
    private boolean isGroup;
    private boolean isMySend;
    private View ll_fg, ll_back;
    /**
     * Set when the cover is tapped; onPause calls handleFireMessage only when this is true, so
     * closing without uncovering reports nothing.
     */
    private boolean isScan = false;

    /**
     * Bundle keys for the extras that handleBundle reads.
     */
    public static final String MESSAGE_PATH = "message_path";
    public static final String MESSAGE_DOMAIN = "message_domain";
    public static final String FRIEND_ID = "friend_id";
    public static final String PACKET_ID = "packet_id";
    public static final String MESSAGE_GROUP = "message_group";
    public static final String MESSAGE_MYSEND = "message_mysend";
    public static final String MESSAGE_FIRE = "message_fire";

    @Override
    protected void setPresenter() {
        presenter = new FireViewPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // Missing keys give null strings and false booleans from Bundle.
        message_path = bundle.getString(MESSAGE_PATH);
        message_domain = bundle.getString(MESSAGE_DOMAIN);
        friendid = bundle.getString(FRIEND_ID);
        packetid = bundle.getString(PACKET_ID);
        isGroup = bundle.getBoolean(MESSAGE_GROUP);
        isMySend = bundle.getBoolean(MESSAGE_MYSEND);

    }

    /**
     * API 23 is required because both display paths may call View.setForeground for the watermark.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void init() {
        PhotoView image = findViewById(R.id.iv_photo_view);
        SubsamplingScaleImageView scale_image = findViewById(R.id.iv_scale_image);

        ll_fg = findViewById(com.galvenia.moduleimui.R.id.ll_fg);
        ll_back = findViewById(com.galvenia.moduleimui.R.id.fl_browse_back);
        ll_fg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap both reveals the image and marks it as seen for onPause.
                isScan = true;
                ll_fg.setVisibility(View.GONE);
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFireImagePreviewActivity.this.finish();
            }
        });
        // GIFs skip the long-image test and always go to the PhotoView through Glide.
        boolean isGif = GifHelper.isGifFile(message_path);
        Applog.systemOut(TAG + " isGif:" + isGif);
        Applog.info(TAG + " isGif:" + isGif);
        if (isGif) {//GIF
            image.setVisibility(View.VISIBLE);
            scale_image.setVisibility(View.GONE);
            showImage(message_path, image);
        } else {//非GIF
            // Other images use the scale view only when the decrypted stream is judged long;
            // otherwise they take the same PhotoView path as GIFs.
            boolean islongimg = isLongImg(message_path);
            Applog.systemOut(TAG + "  isLongImg:" + islongimg);
            Applog.info(TAG + "  isLongImg:" + islongimg);
            if (islongimg) {
                image.setVisibility(View.GONE);
                scale_image.setVisibility(View.VISIBLE);
                showLongImage(message_path, scale_image);
            } else {
                image.setVisibility(View.VISIBLE);
                scale_image.setVisibility(View.GONE);
                showImage(message_path, image);
            }
        }
    }


    /**
     * 是否长图
     */
    private boolean isLongImg(String path) {
        // The file is read through SecurityFileUtil.getDecrtptFile rather than opened directly;
        // the stream serves only this size test and is closed afterwards, and a close failure is
        // printed without changing the result.
        InputStream stream = SecurityFileUtil.getDecrtptFile(path);
        boolean longImg = CommonUtils.isLongImg(stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Applog.systemOut(TAG + "  isLongImg:" + longImg);
        Applog.info(TAG + "  isLongImg:" + longImg);
        return longImg;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showImage(String path, ImageView imageView) {
        // Watermark text joins the nickname cut by subForeString with 4 and the phone cut by
        // subLastString with 4, drawn as a foreground over the image.
        if (ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String substring = NetworkUserSpUtil.getInstanse().getPhone();
            imageView.setForeground(new LogoTextDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(substring, 4)));
        }
        // Picture wraps the path so Glide loads through that model; DiskCacheStrategy.NONE keeps
        // the image out of Glide's disk cache.
        Glide.with(this).from(Picture.class)
                .load(new Picture(path, ""))
                .placeholder(R.drawable.icon_photo_default)
                .error(R.drawable.image_download_fail_icon)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(imageView);
    }

    /**
     * 显示长图
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showLongImage(String path, SubsamplingScaleImageView imageView) {
        // The decrypted copy is named after the source file inside the temp directory, so a path
        // ending in abc.jpg becomes <temp>/abc.jpg; an existing copy is reused instead of being
        // decrypted again.
        String tempFilePath = AppTempDirUtils.getPiiicPath(this);
        File file = new File(path);
        String filename = file.getName();
        String savePath = tempFilePath + File.separator + filename;
        File saveFile = new File(savePath);
        if (!saveFile.exists()) {
            InputStream stream = SecurityFileUtil.getDecrtptFile(path);
            boolean b = FileIOUtils.writeFileFromIS(savePath, stream);
            Applog.print(TAG + "  writeFileFromIS success:" + b);
        }
        if (ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String substring = NetworkUserSpUtil.getInstanse().getPhone();
            imageView.setForeground(new LogoTextDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(substring, 4)));
        }
        // The plain copy is loaded by file URI, starting at scale 0.1 centred on point (0,0) with
        // orientation 0.
        imageView.setImage(ImageSource.uri(Uri.fromFile(new File(savePath))), new ImageViewState(0.1f, new PointF(0, 0), 0));
    }

    @Override
    public void destroy() {
        // Deletes the whole temp directory, removing every decrypted copy that showLongImage
        // wrote.
        String piiicPath = AppTempDirUtils.getPiiicPath(this);
        FileUtils.deleteDir(piiicPath);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing limits the report to the activity really closing, not merely going to the
        // background; messages this user sent are never reported.
        if (isFinishing()) {
            if (!isMySend && isScan) {
                FireMessageUtil.handleFireMessage(friendid, packetid, message_domain, isGroup);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getContentViewId() {
        // The layout comes from the moduleimui R, while the image view ids come from the gallery R
        // imported above.
        return com.galvenia.moduleimui.R.layout.activity_chat_fire_image_preview;
    }

}
