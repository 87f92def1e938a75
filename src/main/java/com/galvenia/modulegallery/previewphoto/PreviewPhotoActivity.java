/*
 * Full-screen preview of one gallery photo that lets the user toggle its selection and returns
 * that choice to the caller. The path, encryption flag and initial selection come from the launch
 * bundle, and init then picks a view. GIFs and ordinary images load through Glide into a
 * PhotoView, while long images go to a SubsamplingScaleImageView from a file. Encrypted photos are
 * decrypted in memory with the security engine, and encrypted long images are also written to a
 * temp directory that destroy deletes. Back and the return button both send the selection and path
 * back with RESULT_OK.
 */
package com.galvenia.modulegallery.previewphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AppTempDirUtils;
import com.galvenia.librarycommon.utils.CommonUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.GifHelper;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.modulegallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@Route(path = "/gallery/preview/photo")
public class PreviewPhotoActivity extends BaseTopbarActivity<PreviewPhotoPresenter> implements IPreviewPhotoView {

    private static final String TAG = "PreviewPhotoActivity";
    /**
     * Bundle and result-intent keys; KEY_SELECTED and KEY_DATA are used both to receive the launch
     * state and to return it.
     */
    public static final String KEY_SELECTED = "KEY_SELECTED";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_ENCRYPTED = "key_encrypted";
    private boolean isSelect;
    private String path;
    private boolean isEncrypted;
    private ImageView ivPhotoSelect;

    @Override
    public void handleBundle(Bundle bundle) {
        isSelect = bundle.getBoolean(KEY_SELECTED);
        path = bundle.getString(KEY_DATA);
        isEncrypted = bundle.getBoolean(KEY_ENCRYPTED);
        // Without a path there is nothing to show, so the activity closes itself.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
    }

    @Override
    public void init() {
        View returnLayout = findViewById(R.id.ll_topbar_return);
        TextView tvTitle = findViewById(R.id.tv_selected);
        ivPhotoSelect = findViewById(R.id.iv_photo_select);
        PhotoView photoView = findViewById(R.id.iv_photo_view);
        SubsamplingScaleImageView scaleImageView = findViewById(R.id.iv_scale_image);
        ivPhotoSelect.setSelected(isSelect);
        // The return button hands back the icon's current selected state, not the one the activity
        // was opened with.
        returnLayout.setOnClickListener(v -> setDataResult(ivPhotoSelect.isSelected()));
        ivPhotoSelect.setOnClickListener(onSelectedClickListener);
        tvTitle.setOnClickListener(onSelectedClickListener);
        Applog.systemOut(TAG + " path:" + path + " isEncrypted" + isEncrypted);
        Applog.info(TAG + " path:" + path + " isEncrypted" + isEncrypted);
        // GIFs skip the long-image check and go straight to the PhotoView through Glide.
        boolean isGif = GifHelper.isGifFile(path);
        Applog.systemOut(TAG + " isGif:" + isGif);
        Applog.info(TAG + " isGif:" + isGif);
        if (isGif) {
            photoView.setVisibility(View.VISIBLE);
            scaleImageView.setVisibility(View.GONE);
            showImage(path, isEncrypted, photoView);
            return;
        }
        boolean isLongImg = isLongImg();
        Applog.systemOut(TAG + "  isLongImg:" + isLongImg);
        Applog.info(TAG + "  isLongImg:" + isLongImg);
        if (isLongImg) {
            photoView.setVisibility(View.GONE);
            scaleImageView.setVisibility(View.VISIBLE);
            showLongImage(scaleImageView);
        } else {
            photoView.setVisibility(View.VISIBLE);
            scaleImageView.setVisibility(View.GONE);
            showImage(path, isEncrypted, photoView);
        }
    }

    /**
     * For an encrypted photo the whole file is decrypted into memory just to measure it; a
     * plaintext photo is measured from its path.
     */
    private boolean isLongImg() {
        boolean isLongImg = false;
        if (isEncrypted) {
            byte[] decodeData = decodeBytes(path);
            isLongImg = CommonUtils.isLongImg(decodeData);
        } else {
            isLongImg = CommonUtils.isLongImg(path);
        }
        return isLongImg;
    }

    private void showLongImage(SubsamplingScaleImageView scaleImageView) {
        String iPath = "";
        if (isEncrypted) {
            // encrypted long images are decrypted into a temp file for the scale view
            iPath = AppTempDirUtils.getPiiicPath(this) + File.separator + new File(path).getName();
            File file = new File(iPath);
            if (!file.exists()) {
                boolean success = FileIOUtils.writeFileFromBytesByStream(file, decodeBytes(path));
                Applog.systemOut(TAG + "  writeFileFromIS success:" + success);
                Applog.info(TAG + "  writeFileFromIS success:" + success);
            }
        } else {
            iPath = path;
        }
        // Opens at scale 0.1, centred on the top-left corner, with no rotation.
        scaleImageView.setImage(ImageSource.uri(Uri.fromFile(new File(iPath))), new ImageViewState(0.1F, new PointF(0, 0), 0));
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.title_photo_preview));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_preview_photo;
    }

    @Override
    public void destroy() {
        // Removes the decrypted long-image copies written by showLongImage.
        FileUtils.deleteDir(AppTempDirUtils.getPiiicPath(this));
    }

    @Override
    protected void setPresenter() {
        presenter = new PreviewPhotoPresenter(this);
    }

    /**
     * Glide gets the decrypted bytes for an encrypted photo and the file path otherwise;
     * DiskCacheStrategy.NONE keeps Glide from writing the image to its disk cache. If decryption
     * returns null, nothing is loaded into the view.
     */
    private void showImage(String path, boolean isPhotoEncry, ImageView photoView) {
        if (isPhotoEncry) {
            byte[] decodeData = decodeBytes(path);
            if (decodeData != null) {
                Glide.with(this).load(decodeData).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView);
            }
        } else {
            Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView);
        }
    }

    /**
     * Returns the decrypted image bytes of an encrypted file, or null when the file cannot be read
     * in full or the engine throws.
     */
    private byte[] decodeBytes(String path) {
        File file = new File(path);
        byte[] data;
        try {
            data = getByte(file);
            if (data != null) {
                // first call queries the decrypted length, second call decrypts
                int[] dataLen = new int[1];
                EngineUtils.getInstance().sm9P7DataDecrypt(data, data.length, null, dataLen);
                // The buffer is sized from the length the first call wrote into dataLen[0].
                byte[] bImg = new byte[dataLen[0]];
                EngineUtils.getInstance().sm9P7DataDecrypt(data, data.length, bImg, dataLen);
                return bImg;
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }

        return null;
    }

    /**
     * Reads the whole file into one array sized from file.length(), returns null if the stream
     * ends early and closes the stream in the finally block; an empty file yields an empty array.
     */
    private byte[] getByte(File file) throws Exception {
        byte[] data = null;
        if (file != null) {
            InputStream inputSteam = new FileInputStream(file);
            try {
                int len = (int) file.length();
                if (len > Integer.MAX_VALUE) {
                    return null;
                }
                data = new byte[len];
                int offset = 0;
                int rc = 0;
                // read may return fewer bytes than asked for, so the loop repeats until the array
                // is full or read returns -1 at end of stream.
                while (offset < data.length && (rc = inputSteam.read(data, offset, data.length - offset)) >= 0) {
                    offset += rc;
                }
                if (offset < data.length) {
                    return null;
                }
            } finally {
                inputSteam.close();
            }
        }

        return data;
    }

    /**
     * Sends back the given selection with the unchanged path, under the same keys used to open
     * this screen, then finishes.
     */
    private void setDataResult(boolean isSelected) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTED, isSelected);
        intent.putExtra(KEY_DATA, path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setDataResult(ivPhotoSelect.isSelected());
        super.onBackPressed();
    }

    /**
     * Both the icon and the title toggle the icon's selected state, which is the value returned on
     * exit.
     */
    private View.OnClickListener onSelectedClickListener = v -> ivPhotoSelect.setSelected(!ivPhotoSelect.isSelected());
}
