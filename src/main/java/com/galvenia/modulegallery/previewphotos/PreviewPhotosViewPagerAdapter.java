/*
 * Builds one ViewPager page per FileBean and picks how each image is shown. A file missing on disk
 * gives a blank page and, if it has a download address, starts a download through the ARouter
 * "/service/downloadFile" service. When the download succeeds, notifyDataSetChanged runs; because
 * getItemPosition returns POSITION_NONE, every page is rebuilt and the file is checked again. A
 * GIF or a normal image goes into a PhotoView loaded by Glide. A long image is written to a temp
 * copy and shown in a SubsamplingScaleImageView. Taps on either view go to the one
 * PhotoViewClickListener, and a watermark foreground is added when both flags allow it.
 */
package com.galvenia.modulegallery.previewphotos;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.imp.DownloadFileRouterListener;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.router.imp.DownloadFileRouterService;
import com.galvenia.librarycommon.utils.AppTempDirUtils;
import com.galvenia.librarycommon.utils.CommonUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.GifHelper;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarycommonui.widget.LogoTextDrawable;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.glide.Picture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewPhotosViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "PreviewPhotosViewPagerAdapter";

    /**
     * The constructor replaces this empty default with the caller's list itself, and positions
     * index it directly.
     */
    private List<FileBean> paths = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null; both tap paths check it before calling.
     */
    public PhotoViewClickListener listener;
    /**
     * The watermark is drawn only when this flag and ChannelUtil.isWaterMark are both true.
     */
    private boolean addWaterMark;//是否添加水印


    public PreviewPhotosViewPagerAdapter(Context mContext, boolean addWaterMark, List<FileBean> paths) {
        this.mContext = mContext;
        this.paths = paths;
        this.addWaterMark = addWaterMark;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }


    /**
     * setForeground on View exists only from API 23, which is why this and both setters need API
     * level M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.item_preview_photos, container, false);
        FileBean nowFileBean =  paths.get(position);
        String nowPath = nowFileBean.getFilePath();
        Applog.print(TAG + " path:" + nowPath);

        // Each time this page is instantiated while its file is missing, a new download call is
        // made if an address exists; without an address the page just stays blank.
        if (!new File(nowPath).exists()) {
            if (!TextUtils.isEmpty(nowFileBean.getDownloadAddress())) {
                DownloadFileRouterService downloadFileRouterService = (DownloadFileRouterService) ARouter.getInstance().build("/service/downloadFile").navigation();
                downloadFileRouterService.download(nowFileBean, new MyDownloadFileRouterListener());

            }
            // The empty layout is still added and returned, so the pager has an object for this
            // position and can destroy it later.
            container.addView(view);
            return view;
        }

        // The GIF check runs first, so a GIF is never tested for length and always goes to the
        // Glide PhotoView.
        boolean isGif = GifHelper.isGifFile(nowPath);
        Applog.print(TAG + " isGif:" + isGif);
        PhotoView iv_photo_view = (PhotoView) view.findViewById(R.id.iv_photo_view);
        SubsamplingScaleImageView iv_scale_image = (SubsamplingScaleImageView) view.findViewById(R.id.iv_scale_image);

        if (isGif) {
            iv_photo_view.setVisibility(View.VISIBLE);
            iv_scale_image.setVisibility(View.GONE);
            setImg(nowPath, iv_photo_view);
        } else {
            boolean isLongImg = isLongImg(nowPath);
            Applog.print(TAG + " isLongImg:" + isLongImg);
            if (isLongImg) {
                iv_photo_view.setVisibility(View.GONE);
                iv_scale_image.setVisibility(View.VISIBLE);
                setLongImg(nowPath, iv_scale_image);
            } else {
                iv_photo_view.setVisibility(View.VISIBLE);
                iv_scale_image.setVisibility(View.GONE);
                setImg(nowPath, iv_photo_view);
            }
        }
        container.addView(view);
        return view;
    }

    /**
     * Reads the image through a stream from SecurityFileUtil.getDecrtptFile and lets
     * CommonUtils.isLongImg decide. A null stream is passed on as is, and only a non-null stream
     * is closed. A close failure is printed and the result is still returned.
     */
    private boolean isLongImg(String url) {
        InputStream is = SecurityFileUtil.getDecrtptFile(url);
        boolean isLongImg = CommonUtils.isLongImg(is);
        if (is != null) {
            try {
                is.close();
                is = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isLongImg;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setLongImg(String nowPath, final SubsamplingScaleImageView iv_scale_image) {
        // The temporary copy is named after a hash of the full source path and the file name,
        // inside the directory that PreviewPhotosActivity.destroy deletes.
        String temppath = AppTempDirUtils.getPiiicPath(mContext) + File.separator + Integer.toHexString(nowPath.hashCode()) + "_" + new File(nowPath).getName();
        // Written once and reused while it exists. A failed write is logged, the partial copy is
        // removed, and the view is left without an image.
        if (!new File(temppath).exists()) {
            boolean b = FileIOUtils.writeFileFromIS(temppath, SecurityFileUtil.getDecrtptFile(nowPath));
            Applog.print(TAG + " setLongImg  writeFileFromIS success:" + b);
            if (!b) {
                new File(temppath).delete();
                return;
            }
        }

        //----------------设置水印----------------
        if (addWaterMark && ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String phone = NetworkUserSpUtil.getInstanse().getPhone();
            LogoTextDrawable drawable = new LogoTextDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(phone, 4));
            iv_scale_image.setForeground(drawable);
        }
        //---------------------------------------

        iv_scale_image.setImage(ImageSource.uri(Uri.fromFile(new File(temppath))), new ImageViewState(0.1f, new PointF(0, 0), 0));

        // 手势处理
        final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // viewToSourceCoord needs a loaded image, so taps before the view is ready are
                // dropped; the listener then gets source-pixel coordinates.
                if (iv_scale_image.isReady()) {
                    PointF sPoint = iv_scale_image.viewToSourceCoord(e.getX(), e.getY());
                    if (listener != null) {
                        listener.OnPhotoTapListener(iv_scale_image, sPoint.x, sPoint.y);
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }
        });

        iv_scale_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setImg(String nowPath, final PhotoView iv_photo_view) {
        if (addWaterMark && ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String phone = NetworkUserSpUtil.getInstanse().getPhone();
            LogoTextDrawable drawable = new LogoTextDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(phone, 4));
            iv_photo_view.setForeground(drawable);
        }
        // The Picture model is built from the path and an empty second argument.
        // DiskCacheStrategy.NONE keeps Glide from writing to its disk cache, and a failed load
        // shows image_download_fail_icon.
        Glide.with(mContext)
                .from(Picture.class)
                .load(new Picture(nowPath, ""))
                .error(R.drawable.image_download_fail_icon)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .fitCenter()
                .into(iv_photo_view);
        // PhotoView reports its own tap coordinates, and they are passed through unchanged.
        iv_photo_view.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (listener != null) {
                    listener.OnPhotoTapListener(view, x, y);
                }
            }
        });
    }

    /**
     * Callback for a tap on any page; the activity uses it only to close the screen.
     */
    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float v, float v1);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its inflated root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not recycled; each one is removed here and inflated again when it is needed.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged destroy and rebuild every live page, which is how a finished
        // download becomes visible.
        return POSITION_NONE;
    }


    /**
     * Only onSuccess changes anything; onStart, onFail and onProgress just log.
     */
    private class MyDownloadFileRouterListener implements DownloadFileRouterListener {
        @Override
        public void onSuccess(String filePath) {
            Applog.print(TAG + " MyDownloadFileRouterListener onSuccess: filePath:" + filePath);
            // The success callback ignores filePath and rebuilds all pages, so each one checks its
            // FileBean path again.
            notifyDataSetChanged();
        }

        @Override
        public void onStart() {
            Applog.print(TAG + " MyDownloadFileRouterListener onStart");
        }

        @Override
        public void onFail() {
            Applog.print(TAG + " MyDownloadFileRouterListener onFail");
        }

        @Override
        public void onProgress(long current, long total) {
            Applog.print(TAG + " MyDownloadFileRouterListener onProgress: current:" + current + " total:" + total);
        }
    }
}
