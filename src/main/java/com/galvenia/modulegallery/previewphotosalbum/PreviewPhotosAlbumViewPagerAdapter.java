/*
 * Builds each page of the preview pager from the FileBean at that position and picks a view
 * according to the file. Images that are neither GIF nor video and are judged long are decrypted
 * to a temporary file and shown in a SubsamplingScaleImageView. All other existing files go
 * through Glide into a PhotoView, and paths containing ".SM9" are first decrypted in memory. Both
 * paths can overlay a watermark drawable and pass taps, with the page position and coordinates, to
 * the one PhotoViewClickListener. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page.
 */
package com.galvenia.modulegallery.previewphotosalbum;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AppTempDirUtils;
import com.galvenia.librarycommon.utils.CommonUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileTypeUtil;
import com.galvenia.librarycommon.utils.GifHelper;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarycommonui.widget.LogoTextDrawable;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.modulegallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PreviewPhotosAlbumViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "PreviewPhotosAlbumViewPagerAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference from the constructor, so it is the same list the activity passed in.
     */
    private List<FileBean> paths;

    /**
     * May be null; every tap handler checks it before calling.
     */
    public PhotoViewClickListener listener;
    private boolean addWaterMark;

    public PreviewPhotosAlbumViewPagerAdapter(Context context, boolean addWaterMark, List<FileBean> paths) {
        this.mContext = context;
        this.paths = paths;
        this.addWaterMark = addWaterMark;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null only when no list was given; a position out of range throws from List.get.
     */
    public FileBean getItem(int position) {
        if (paths == null){
            return null;
        } else {
            return paths.get(position);
        }
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching; both return paths below add it to the container themselves,
        // which destroyItem relies on to remove it.
        View itemView = mLayoutInflater.inflate(R.layout.item_preview_photos_album, container, false);
        View iv_video = itemView.findViewById(R.id.iv_video);
        PhotoView iv_photo = itemView.findViewById(R.id.iv_photo_view);
        final SubsamplingScaleImageView scaleImageView = itemView.findViewById(R.id.iv_scale_image);
        FileBean path = getItem(position);
        String filePath = path.getFilePath();
        Applog.print(TAG + " path:" + filePath);
        int mediaType = FileTypeUtil.getFileType(FileTypeUtil.getFileSuffix(filePath));
        // file type 4 is video
        boolean isVideo = mediaType == 4;
        Applog.print(TAG + " fileType:" + mediaType);
        iv_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        File file = new File(filePath);
        // For a missing file the page keeps the inflated layout with only the video badge set, and
        // no image is loaded.
        if (!file.exists()){
            container.addView(itemView);
            return itemView;
        }

        boolean isGif = GifHelper.isGifFile(filePath);
        Applog.print(TAG + " isGif:" + isGif);
        // GIFs and video-type files always take the PhotoView and Glide branch below; only other
        // images get the long-image check.
        if (!isGif && !isVideo) {
            boolean isLongImg = isLongImg(filePath);
            Applog.print(TAG + " isLongImg:" + isLongImg);
            if (isLongImg) {
                // 加载长图
                iv_photo.setVisibility(View.GONE);
                scaleImageView.setVisibility(View.VISIBLE);
                setLongImg(position, filePath, scaleImageView);
            } else {
                // 加载普通图
                iv_photo.setVisibility(View.VISIBLE);
                scaleImageView.setVisibility(View.GONE);
                setImg(position, filePath, iv_photo);
            }
        } else {
            iv_photo.setVisibility(View.VISIBLE);
            scaleImageView.setVisibility(View.GONE);
            setImg(position, filePath, iv_photo);

        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * 判断一些图片的长宽的比例
     *
     * @param filePath 图片的路径
     */
    private boolean isLongImg(String filePath) {
        // The aspect check reads decrypted bytes through SecurityFileUtil, and the stream is
        // closed here once the check is done.
        InputStream inputStream = SecurityFileUtil.getDecrtptFile(filePath);
        boolean isLongImg = CommonUtils.isLongImg(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isLongImg;
    }

    /**
     * 设置长图
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setLongImg(int position, String filePath, SubsamplingScaleImageView scaleImageView) {
        // SubsamplingScaleImageView reads from a Uri, so the image is decrypted to a plain
        // temporary file. That file is keyed by a hash of the full path plus the file name, and an
        // existing copy is reused without rewriting.
        String landScapeFilePath = AppTempDirUtils.getPiiicPath(mContext);
        // Temporary name example: a path whose hashCode is 255 and whose name is x.jpg becomes
        // "<dir>/ff_x.jpg"; a negative hash gives eight hex digits.
        landScapeFilePath = landScapeFilePath + File.separator + Integer.toHexString(filePath.hashCode()) + "_" + new File(filePath).getName();
        if (!new File(landScapeFilePath).exists()){
            // The write result is only logged; setImage below is called whether or not the copy
            // was written.
            boolean success = FileIOUtils.writeFileFromIS(landScapeFilePath, SecurityFileUtil.getDecrtptFile(filePath));
            Applog.print(TAG + " setLongImg  writeFileFromIS success:" + success);
        }

        // The watermark needs both the adapter flag and the global ChannelUtil switch; its text
        // joins the StringUtils results of the nickname and phone with length 4, and setForeground
        // is why these methods require API level M.
        if (addWaterMark && ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String phone = NetworkUserSpUtil.getInstanse().getPhone();
            LogoTextDrawable logoTextDrawable = new LogoTextDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(phone, 4));
            scaleImageView.setForeground(logoTextDrawable);
        }
        // Opens at scale 0.1 centred on source point (0,0) with orientation 0.
        scaleImageView.setImage(ImageSource.uri(Uri.fromFile(new File(landScapeFilePath))), new ImageViewState(0.1f, new PointF(0, 0), 0));

        // 设置点击事件
        GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // viewToSourceCoord needs a loaded image, so a tap before the view is ready is
                // dropped.
                if (scaleImageView.isReady()) {
                    // This path reports tap coordinates in source-image pixels.
                    PointF sCoord = scaleImageView.viewToSourceCoord(e.getX(), e.getY());
                    if (listener != null) {
                        listener.OnPhotoTapListener(position, scaleImageView, sCoord.x, sCoord.y);
                    }
                }
                // Returning false leaves the tap unconsumed.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
        // The listener returns the detector's result, so when the detector reports false the
        // view's own pan and zoom handling still receives the event.
        scaleImageView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    /**
     * 设置图片
     *
     * @param filePath 图片的地址
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setImg(int position, String filePath, PhotoView iv_photo) {
        if (addWaterMark && ChannelUtil.isWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String phone = NetworkUserSpUtil.getInstanse().getPhone();
            LogoTextDrawable logoTextDrawable = new LogoTextDrawable(StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(phone, 4));
            iv_photo.setForeground(logoTextDrawable);
        }
        // Any path containing ".SM9" (case-sensitive) is decrypted in memory; if decryption yields
        // null, nothing is loaded and the error drawable is not shown.
        if (filePath.contains(".SM9")){
            byte[] bytes = decodeBytes(filePath);
            if (bytes != null){
                Glide.with(mContext)
                        .load(bytes)
                        .error(R.drawable.image_download_fail_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .crossFade()
                        .fitCenter()
                        .into(iv_photo);
            }
        } else {
            // Other paths are handed to Glide as plain file paths.
            Glide.with(mContext)
                    .load(filePath)
                    .error(R.drawable.image_download_fail_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .crossFade()
                    .fitCenter()
                    .into(iv_photo);
        }

        // 设置点击事件
        iv_photo.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float v, float v1) {
                if (listener != null) {
                    // PhotoView reports the tap as fractions of the drawable's width and height,
                    // unlike the pixel coordinates from setLongImg.
                    listener.OnPhotoTapListener(position, view, v, v1);
                }
            }
        });
    }

    private byte[] decodeBytes(String filePath){
        byte[] bytes = null;
        File file = new File(filePath);
        try {
            byte[] sm9EncryptData = getByte(file);
            if (sm9EncryptData != null) {
                // Two calls: the first, with no output array, puts the needed length in element 0;
                // the second fills an array of that size, e.g. a reported 1024 gives a 1024-byte
                // buffer.
                int[] sm9DecrytData = new int[1];
                EngineUtils.getInstance().sm9P7DataDecrypt(sm9EncryptData, sm9EncryptData.length, null, sm9DecrytData);
                bytes = new byte[sm9DecrytData[0]];
                EngineUtils.getInstance().sm9P7DataDecrypt(sm9EncryptData, sm9EncryptData.length, bytes, sm9DecrytData);
            }
        } catch (Exception e) {
            // Any failure is logged and whatever bytes holds at that moment is returned, null if
            // the failure came before allocation.
            LogFinalUtils.logForException(e);
        }
        return bytes;
    }

    /**
     * Reads the whole file into one array; returns null for a null file, a file longer than
     * Integer.MAX_VALUE, or a stream that ends early.
     */
    private byte[] getByte(File file) throws Exception {
        InputStream fInputStream;
        byte[] decryptByte = null;

        if (file != null) {
            fInputStream = new FileInputStream(file);

            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                return decryptByte;//文件大于2G,则不处理
            }

            int fileSize = (int) length;
            decryptByte = new byte[fileSize];

            int offset = 0;
            int byteRead = 0;
            // read may return fewer bytes than asked, so offset accumulates until the array is
            // full or end of stream.
            while (offset < decryptByte.length) {
                byteRead = fInputStream.read(decryptByte, offset, decryptByte.length - offset);
                if (byteRead < 0) {
                    break;
                } else {
                    offset += byteRead;
                }
            }

            // A short read means the array would hold trailing zeros, so it is discarded.
            if (offset < decryptByte.length) {
                decryptByte = null;
                //不处理
            }
            fInputStream.close();
        }
        return decryptByte;
    }

    /**
     * 移除View
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added.
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so the pager rebuilds all pages on a data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return view == object;
    }



    /**
     * Callback for taps on either image view, carrying the page position, the tapped view and the
     * tap coordinates.
     */
    public interface PhotoViewClickListener {
        void OnPhotoTapListener(int pos, View v, float x, float y);
    }
}
