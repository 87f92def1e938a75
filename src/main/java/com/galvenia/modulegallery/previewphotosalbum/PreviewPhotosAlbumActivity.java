/*
 * Shows a swipeable full-screen preview of the FileBean list passed in the launch bundle, opening
 * at a given index with an "n/total" counter above it. handleBundle must fill paths, currentIndex
 * and addWaterMark before init builds the views, because initView reads all three. Tapping a page
 * opens the video player only when the file is of the video type; taps on other pages do nothing.
 * destroy deletes the temporary directory where the adapter writes decrypted long-image copies.
 */
package com.galvenia.modulegallery.previewphotosalbum;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppTempDirUtils;
import com.galvenia.librarycommon.utils.FileTypeUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.helper.JumpHelper;
import com.galvenia.modulegallery.widget.ViewPagerFixed;

import java.util.ArrayList;

@Route(path = "/gallery/preview/photosAlbum")
public class PreviewPhotosAlbumActivity extends BaseActivity {

    /**
     * Bundle keys read in handleBundle; KEY_DATAS must carry a serializable ArrayList of FileBean.
     */
    public static final String KEY_DATAS = "key_datas";
    public static final String KEY_ADD_WATERMARK = "key_add_watermark";
    public static final String KEY_CURRENTINDEX = "key_currentindex";
    public static final String TAG = "PreviewPhotosAlbumActivity";

    private ViewPagerFixed viewpager;
    private TextView tv_preview_count;
    private int currentIndex;
    private ArrayList<FileBean> paths;
    private PreviewPhotosAlbumViewPagerAdapter adapter;
    private boolean addWaterMark;

    @Override
    public int getContentViewId() {
        return R.layout.activity_preview_photos_album;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // Precondition: a list must be present here, since updateTitle and the adapter's getCount
        // both call size() on it.
        paths = (ArrayList<FileBean>) bundle.getSerializable(KEY_DATAS);
        // getInt yields 0 when the key is absent, so the preview then opens at the first item.
        currentIndex = bundle.getInt(KEY_CURRENTINDEX);
        addWaterMark = bundle.getBoolean(KEY_ADD_WATERMARK);
    }

    @Override
    public void init() {
        initView();
    }

    private void initView() {
        StatusBarUtil.setStatusBar(this);
        View return_tv = findViewById(R.id.ll_topbar_return);
        TextView channel_name_tv = findViewById(R.id.topbar_title_tv);
        tv_preview_count = findViewById(R.id.tv_preview_count);
        viewpager = findViewById(R.id.viewpager);
        channel_name_tv.setText(getString(R.string.title_preview));

        // The counter is filled before the pager gets its adapter, so it is already right on first
        // display, e.g. currentIndex 2 with five items shows "3/5".
        updateTitle(currentIndex);
        adapter = new PreviewPhotosAlbumViewPagerAdapter(this, addWaterMark, paths);
        viewpager.setAdapter(adapter);
        // Selecting the start page must follow setAdapter, because the pager has no items to
        // select before that.
        viewpager.setCurrentItem(currentIndex);
        // Keeps one page built on each side of the current one; each page build may decrypt and
        // decode a file, so the limit bounds that work.
        viewpager.setOffscreenPageLimit(1);
        adapter.setPhotoViewClickListener(photoViewClickListener);
        viewpager.addOnPageChangeListener(onPageChangeListener);

        return_tv.setOnClickListener(view -> finish());
    }

    /**
     * Receives the page position from the adapter and looks up the same FileBean the page was
     * built from.
     */
    private PreviewPhotosAlbumViewPagerAdapter.PhotoViewClickListener photoViewClickListener = (position, view, x, y) -> {
        FileBean channelMessage = adapter.getItem(position);
        // file type 4 is video
        boolean isVideo = FileTypeUtil.getFileType(FileTypeUtil.getFileSuffix(channelMessage.getFilePath())) == 4;
        if (isVideo) {
            try {
                JumpHelper.toVideoPlayActivity(PreviewPhotosAlbumActivity.this, channelMessage);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Applog.print(TAG + " toVideoPlayActivity Exception:" + e.getMessage());
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Reads the pager's current item rather than the position argument, which during a
            // drag is the leftmost visible page, so the counter follows the selected page.
            updateTitle(viewpager.getCurrentItem());
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Display is one-based: position 0 of three items shows "1/3".
     */
    private void updateTitle(int position) {
        tv_preview_count.setText((position + 1) + "/" + paths.size());
    }

    @Override
    public void destroy() {
        // Removing this directory drops every decrypted long-image copy; setLongImg writes them
        // again the next time it finds none.
        FileUtils.deleteDir(AppTempDirUtils.getPiiicPath(this));
    }
}
