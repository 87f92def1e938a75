/*
 * The screen is driven by the action from handleBundle. Editing decodes the given path into
 * ClipImageView. Either camera action first needs the CAMERA permission, then launches the camera
 * into cameraFile, and onActivityResult either returns that file or shows it for cropping. The OK
 * button writes the cropped square as a JPEG to the temp photo folder and returns its path.
 * cameraFile is saved with the instance state, so a recreated activity can still find the photo
 * the camera was writing.
 */
package com.galvenia.modulegallery.clipphoto;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.utils.PhotoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Router target that crops a picture to a square (for the avatar). It reads the picture path as
 * "data" and the action as "action": ACTION_EDIT_PHOTO crops that picture, ACTION_TAKE_PHOTO
 * returns a new camera photo as it is, ACTION_TAKE_PHOTO_EDIT crops a new camera photo. The
 * result is RESULT_OK with the new file's path under "result"; leaving without one cancels.
 */
@Route(path = "/gallery/clip/")
public class ClipPhotoActivity extends BaseActivity {

    /**
     * onActivityResult acts only on this code.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_CAMERA_FILE = "camera_file";
    /**
     * Longer side of the decoded picture; larger pictures are read subsampled.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Used only for ACTION_EDIT_PHOTO; the camera actions take their picture from cameraFile.
     */
    private String path;
    private int action;
    private File cameraFile;
    private ClipImageView clipImageView;

    @Override
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored cameraFile tells init that the camera was already launched, so it is not
            // opened a second time.
            String saved = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (saved != null) {
                cameraFile = new File(saved);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getPath());
        }
    }

    @Override
    public void handleBundle(Bundle bundle) {
        path = bundle.getString("data");
        // Without an action the screen edits the given picture.
        action = bundle.getInt(PhotoUtils.KEY_ACTION, PhotoUtils.ACTION_EDIT_PHOTO);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_clip_photo;
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        TextView title = (TextView) findViewById(R.id.topbar_title_tv);
        title.setText(R.string.title_clip_photo);
        findViewById(R.id.ll_topbar_return).setOnClickListener(v -> finish());
        clipImageView = (ClipImageView) findViewById(R.id.iv_clip);
        findViewById(R.id.tv_clip_ok).setOnClickListener(v -> saveClip());
        if (action == PhotoUtils.ACTION_EDIT_PHOTO) {
            showPhoto(path);
        } else if (cameraFile == null) {
            // Denying the permission finishes with no result, which the caller sees as a cancel.
            verifyPermissions(this, Manifest.permission.CAMERA, this::openCamera, this::finish);
        } else if (cameraFile.exists()) {
            showPhoto(cameraFile.getPath());
        }
    }

    /**
     * The camera writes into the cache photo folder, handed over through the app's file
     * provider.
     */
    private void openCamera() {
        // The time in the name keeps repeated shots from overwriting each other.
        cameraFile = new File(PhotoUtils.getTempFilePath(this), "camera_" + DateUtil.getRealTime() + ".jpg");
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void showPhoto(String photoPath) {
        Bitmap bitmap = decode(photoPath);
        if (bitmap == null) {
            // A picture that cannot be read ends the screen with no result.
            ToastUtils.showShortToast(R.string.toast_clip_load_fail);
            finish();
            return;
        }
        clipImageView.setImageBitmap(bitmap);
    }

    /**
     * Reads the picture, halving its size until the longer side is at most MAX_SIDE. Null when it
     * is missing or not a picture.
     */
    private Bitmap decode(String photoPath) {
        if (photoPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(photoPath, options);
        // The bounds pass decodes only the size. A file that is not a picture leaves the size at
        // zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // For 5000 x 3000, sample goes 1, 2, 4. 5000 / 4 = 1250 fits, so the picture is read at
        // about 1250 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Each call opens a new stream, because the bounds pass has already read the first one.
        return decodeStream(photoPath, options);
    }

    private Bitmap decodeStream(String photoPath, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(photoPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }

    private void saveClip() {
        Bitmap clip = clipImageView.clip();
        // Null only when no picture was shown, so the button then does nothing.
        if (clip == null) {
            return;
        }
        File out = new File(PhotoUtils.getTempFilePath(this), "clip_" + DateUtil.getRealTime() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // Quality 90 of 100.
            clip.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            ToastUtils.showShortToast(R.string.toast_save_fail);
            // After a failed write the screen stays open so the user can try again.
            return;
        }
        returnPath(out.getPath());
    }

    private void returnPath(String resultPath) {
        Intent intent = new Intent();
        intent.putExtra(PhotoUtils.KEY_RESULT, resultPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A cancelled camera, or a file it never wrote, ends the screen with no result.
        if (resultCode != RESULT_OK || cameraFile == null || !cameraFile.exists()) {
            finish();
        } else if (action == PhotoUtils.ACTION_TAKE_PHOTO) {
            // A plain take-photo returns the camera file uncropped.
            returnPath(cameraFile.getPath());
        } else {
            showPhoto(cameraFile.getPath());
        }
    }

    @Override
    public void destroy() {
    }
}
