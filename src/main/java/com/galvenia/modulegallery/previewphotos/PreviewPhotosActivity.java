/*
 * Full-screen pager that previews a list of FileBean images and lets the user save the current
 * one. handleBundle reads the list, start index and watermark flag from the launch bundle before
 * init runs. init builds the pages with PreviewPhotosViewPagerAdapter, passing it the same list
 * and flag. A tap on any page closes the screen, and the save button copies the current page's
 * file into the app download folder. On destroy the temporary folder that the adapter fills with
 * long-image copies is deleted.
 */
package com.galvenia.modulegallery.previewphotos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.AppTempDirUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.widget.ViewPagerFixed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 预览图片
 */
@Route(path = "/gallery/preview/photos")
public class PreviewPhotosActivity extends BaseTopbarActivity<PreviewPhotosPresenter> implements IPreviewPhotosView {
    public static final String TAG = "PreviewPhotosActivity";
    /**
     * Bundle key for the Serializable ArrayList of FileBean, in page order.
     */
    public static final String KEY_DATAS = "key_datas";
    /**
     * Bundle key for the 0-based start page; if it is absent, Bundle.getInt gives 0.
     */
    public static final String KEY_CURRENTINDEX = "key_currentindex";
    /**
     * Bundle key for the watermark flag; if it is absent, Bundle.getBoolean gives false.
     */
    public static final String KEY_ADD_WATERMARK = "key_add_watermark";

    private ViewPagerFixed viewpager;
    /**
     * The same list object is handed to the adapter, so page positions and indexes into this list
     * always match.
     */
    private ArrayList<FileBean> paths;
    private int currentIndex;
    private TextView tv_preview_count;
    private ImageView iv_save;
    private boolean addWaterMark;//是否添加水印

    @Override
    protected void setPresenter() {
        // The activity passes itself as the IPreviewPhotosView the presenter keeps.
        presenter = new PreviewPhotosPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // The cast is unchecked, so the bundle must hold an ArrayList of FileBean under KEY_DATAS.
        paths = (ArrayList<FileBean>) bundle.getSerializable(KEY_DATAS);
        currentIndex = bundle.getInt(KEY_CURRENTINDEX);
        addWaterMark = bundle.getBoolean(KEY_ADD_WATERMARK);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.title_photo_preview));
    }

    @Override
    public void init() {
        tv_preview_count = (TextView) findViewById(R.id.tv_preview_count);
        viewpager = (ViewPagerFixed) findViewById(R.id.viewpager);
        iv_save = (ImageView) findViewById(R.id.iv_save);

        PreviewPhotosViewPagerAdapter viewPagerAdapter = new PreviewPhotosViewPagerAdapter(this, addWaterMark, paths);
        // Any tap on a photo, whether it is a PhotoView page or a long-image page, finishes the
        // activity; the tap coordinates are ignored.
        viewPagerAdapter.setPhotoViewClickListener(new PreviewPhotosViewPagerAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float v, float v1) {
                finish();
            }
        });
        viewpager.setAdapter(viewPagerAdapter);
        // The start page is set before the page listener is attached, so the counter for it comes
        // from the updateTitle call at the end of init.
        viewpager.setCurrentItem(currentIndex);
        // Keeps one page on each side of the current one instantiated, so the pages next to it are
        // already loaded when swiped to.
        viewpager.setOffscreenPageLimit(1);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is refreshed on every scroll callback and reads getCurrentItem, so
                // it changes as soon as the pager's current item changes.
                updateTitle();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentItem is 0-based, so it indexes paths directly.
                FileBean nowFileBean = paths.get(viewpager.getCurrentItem());
                String oldPath = nowFileBean.getFilePath();
                // A page whose file is not on disk yet, for example one still downloading, cannot
                // be saved.
                if (!new File(oldPath).exists()) {
                    ToastUtils.showShortToastSafe(R.string.toast_save_fail);
                    return;
                }
                // The name is DateUtil.getRealTime() plus the source extension; for a source named
                // "a.jpg" the file becomes <download dir>/<getRealTime()>.jpg.
                String savePath = AppDirUtils.getAppDownloadFilesPath(iv_save.getContext()) + File.separator + DateUtil.getRealTime() + "." + getExtensionName(new File(oldPath).getName());
                File file = new File(savePath);
                // The download folder may not exist yet, so it is created before anything is
                // written into it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // The stored file is written to savePath through SecurityFileUtil rather than
                // copied byte for byte, and the success toast then shows that path.
                SecurityFileUtil.getDecrtptSystemFile(oldPath, savePath);
                ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_save_success) + ":" + savePath);
            }
        });
        updateTitle();
    }

    @Override
    public void destroy() {
        // Removes the temp folder where PreviewPhotosViewPagerAdapter.setLongImg writes its
        // copies.
        FileUtils.deleteDir(AppTempDirUtils.getPiiicPath(this));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_preview_photos;
    }

    private void updateTitle() {
        // For item index 2 of 5 pages this shows "3/5".
        int nowIndex = viewpager.getCurrentItem() + 1;
        tv_preview_count.setText(nowIndex + "/" + paths.size());
    }

    /**
     * Java文件操作 获取文件扩展名
     */
    public String getExtensionName(String filename) {
        // "photo.jpg" gives "jpg"; "archive." and "noext" have no usable extension and are
        // returned whole; null and "" are returned as they are.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    private boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        try {
            File file = new File(path);
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return false;
        }
        return true;
    }

}
