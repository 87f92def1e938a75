/*
 * Shows the photos of one folder in a grid and, depending on an integer mode from the launch
 * bundle, opens a single photo for editing, lets the user pick up to 9 items and return them, or
 * marks items for the presenter to encrypt or decrypt. The folder arrives through a static field
 * on PhotoUtils. Its PhotoInfo list is shared by this activity, the presenter and
 * PhotoSelectAdapter, and each item's selected flag is the only record of what is chosen. Grid
 * taps report counts to the presenter, while results from the preview screen call
 * updateCurrentSelected directly, and that method rewrites the bottom bar labels. Selection flags
 * are reset when the activity is destroyed.
 */
package com.galvenia.modulegallery.photoselect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.utils.UnitUtils;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.model.PhotoFolderInfo;
import com.galvenia.modulegallery.model.PhotoInfo;
import com.galvenia.modulegallery.utils.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/gallery/select/")
public class PhotoSelectActivity extends BaseTopbarActivity<PhotoSelectPresenter> implements IPhotoSelectView {

    private static final String TAG = "PhotoSelectActivity";

    /**
     * Mode chosen by the caller: 1 hides every bottom bar, 2 enables multi-select with a confirm
     * button, 4 shows the encrypt button and 5 the decrypt button; init handles no other value, so
     * any other mode keeps the layout's default visibility.
     */
    private int type;//类型 用于控制选择器 作用
    /**
     * When true, the confirm result also carries the selected PhotoInfo objects, and preview uses
     * the album preview instead of the photos preview.
     */
    private boolean isIncludeVideo;

    private List<PhotoFolderInfo> photoFolderList;
    private PhotoFolderInfo photoFolderInfo;
    private LoadingDialog loadingDialog;

    private GridView gridview;

    private PhotoSelectAdapter adapter;
    private View ll_bottom;
    private ImageView iv_choose;
    private TextView tv_selected_count, tv_file_size;
    private View ll_choose, tv_preview;


    private View rl_bottom_bar;
    private TextView tv_encry, tv_decode;


    @Override
    public void handleBundle(Bundle bundle) {
        // Falls back to mode 1 when the caller passes no type.
        type = bundle.getInt("type", 1);
        isIncludeVideo = bundle.getBoolean("include_video");
        // The folder is not carried in the bundle: the caller must set this static field before
        // starting the activity, and destroy() clears it again.
        photoFolderInfo = PhotoUtils.selectedPhototFolderInfo;
    }


    @Override
    public void init() {
        gridview = (GridView) findViewById(R.id.gridview);
        tv_encry = (TextView) findViewById(R.id.tv_encry);
        tv_decode = (TextView) findViewById(R.id.tv_decode);
        rl_bottom_bar = findViewById(R.id.rl_bottom_bar);
        tv_selected_count = (TextView) findViewById(R.id.tv_selected_count);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_choose = findViewById(R.id.ll_choose);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        tv_preview = findViewById(R.id.tv_preview);
        rl_bottom_bar = findViewById(R.id.rl_bottom_bar);
        loadingDialog = new LoadingDialog(this);
        // Without a folder there is nothing to show, so the activity closes before any adapter or
        // listener is attached.
        if (photoFolderInfo == null) {
            finish();
            return;
        }
        //初始化底部框
        if (type == 1) {
            rl_bottom_bar.setVisibility(View.GONE);
            tv_selected_count.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
        } else if (type == 2) {
            rl_bottom_bar.setVisibility(View.GONE);
            tv_selected_count.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            // Puts the confirm label in its disabled, count-free state, since nothing is selected
            // yet.
            updateCurrentSelected(0);
            tv_selected_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the shared list, so picks made in the grid and picks made in the
                    // preview screen are both returned, in list order.
                    ArrayList<String> results = new ArrayList<String>();//返回结果集
                    List<PhotoInfo> realPhotolist = new ArrayList<PhotoInfo>();
                    List<PhotoInfo> list = photoFolderInfo.getPhotoList();
                    for (PhotoInfo photoInfo : list) {
                        if (photoInfo.isSelected()) {
                            results.add(photoInfo.getPhotoPath());
                            realPhotolist.add(photoInfo);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", results);
                    // result1 carries the inverse of the ll_choose toggle's selected state at the
                    // moment of confirming.
                    intent.putExtra("result1", !iv_choose.isSelected());
                    if (isIncludeVideo) {
                        intent.putExtra("result2", (ArrayList<PhotoInfo>) realPhotolist);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else if (type == 5) {
            // Modes 4 and 5 start with a zero-byte total and a 0/9 counter; updateCurrentSelected
            // refills both later.
            tv_file_size.setText(String.format(getString(R.string.file_select_size), "0B"));
            ll_bottom.setVisibility(View.GONE);
            rl_bottom_bar.setVisibility(View.VISIBLE);
            tv_encry.setVisibility(View.GONE);
            tv_decode.setVisibility(View.VISIBLE);
            tv_decode.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.decry), 0, 9));
            tv_selected_count.setVisibility(View.GONE);
            tv_decode.setOnClickListener(onClickListener);
        } else if (type == 4) {
            tv_file_size.setText(String.format(getString(R.string.file_select_size), "0B"));
            ll_bottom.setVisibility(View.GONE);
            rl_bottom_bar.setVisibility(View.VISIBLE);
            tv_encry.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.encry), 0, 9));
            tv_encry.setVisibility(View.VISIBLE);
            tv_decode.setVisibility(View.GONE);
            tv_selected_count.setVisibility(View.GONE);
            tv_encry.setOnClickListener(onClickListener);
        }
        // The presenter and the adapter receive the same list object, so a flag set through either
        // is seen by the other and by this activity; the cast fails if getPhotoList returns a List
        // that is not an ArrayList.
        presenter.setDatas((ArrayList<PhotoInfo>) photoFolderInfo.getPhotoList());
        adapter = new PhotoSelectAdapter(PhotoSelectActivity.this, presenter, (ArrayList<PhotoInfo>) photoFolderInfo.getPhotoList(), type);
        gridview.setAdapter(adapter);


        // Glide requests pause while the grid scrolls and resume once it stops, so thumbnails load
        // only for cells that come to rest.
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {//停止滚动的时候加载图片
                    Glide.with(PhotoSelectActivity.this).resumeRequests();
                } else {
                    Glide.with(PhotoSelectActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // Only flips the icon's selected state; that state is read once, when the confirm button
        // builds its result.
        ll_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_choose.isSelected()) {
                    iv_choose.setSelected(false);
                } else {
                    iv_choose.setSelected(true);
                }
            }
        });

        tv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Applog.systemOut("-------onClick----");
                // Builds a FileBean for each selected item, in list order.
                ArrayList<FileBean> list = new ArrayList<>();
                for (PhotoInfo photoInfo : photoFolderInfo.getPhotoList()) {
                    if (photoInfo.isSelected()) {
                        FileBean fileBean = new FileBean(photoInfo.getPhotoPath());
                        list.add(fileBean);
                    }
                }
                // With nothing selected no preview opens; updateCurrentSelected also disables this
                // button at a count of zero outside modes 4 and 5.
                if (list.size() == 0) {
                    return;
                }
                if (isIncludeVideo) {
                    // The preview starts on the last selected item: with three selected, the start
                    // index is 2.
                    ModuleGalleryManager.galleryViewTransferService.openPhotosAlbumPreviewView(PhotoSelectActivity.this, false, list, list.size() - 1);
                } else {
                    ModuleGalleryManager.galleryViewTransferService.openPhotosPreviewView(PhotoSelectActivity.this, false, list, list.size() - 1);
                }
                return;
            }
        });
    }

    @Override
    protected void initTopbarData() {
        setTitleText(photoFolderInfo.getFolderName());
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_photo_select;
    }


    @Override
    public void destroy() {
        // Dismisses the dialog if it is still up so it does not outlive the window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Clearing the handoff field means a later launch that does not set it again hits the null
        // check in init and closes.
        PhotoUtils.selectedPhototFolderInfo = null;
    }

    @Override
    protected void setPresenter() {
        presenter = new PhotoSelectPresenter(this);
    }


    @Override
    public void updateCurrentSelected(final int count) {
        // Posts to the UI thread, so a count can be reported from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both button labels are rewritten although each mode shows only one, and the size
                // total is recomputed from disk on every call.
                if (type == 5 || type == 4) {
                    tv_encry.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.encry), count, 9));
                    tv_decode.setText(String.format("%1$s(%2$d/%3$d)", getString(R.string.decry), count, 9));
                    tv_file_size.setText(String.format(getString(R.string.file_select_size), UnitUtils.byteFormat(countSelectedFileSize())));
                } else {
                    // Outside modes 4 and 5, a zero count disables confirm and preview; a count of
                    // 3 shows the ok text followed by "(3/9)", 9 being the same fixed cap the
                    // adapter enforces.
                    if (count == 0) {
                        tv_selected_count.setText(getString(R.string.ok));
                        tv_selected_count.setEnabled(false);
                        tv_preview.setEnabled(false);
                    } else {
                        tv_selected_count.setText(getString(R.string.ok) + "(" + count + "/9)");
                        tv_selected_count.setEnabled(true);
                        tv_preview.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Sums File.length over the selected items, where a missing file counts as 0 bytes; two
     * selected files of 1024 and 2048 bytes give 3072, which UnitUtils.byteFormat turns into the
     * label text.
     */
    public long countSelectedFileSize() {
        long selectFileSize = 0;
        for (PhotoInfo selectPhotoInfo : photoFolderInfo.getPhotoList()) {
            if (selectPhotoInfo.isSelected()) {
                File file = new File(selectPhotoInfo.getPhotoPath());
                selectFileSize += file.length();
            }
        }
        return selectFileSize;
    }

    @Override
    public void encryDecryDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // notifyDataSetChanged rebinds the cells and recounts the adapter's selectedCount
                // from the flags; the loading dialog opened by the button click is then hidden.
                adapter.notifyDataSetChanged();
                loadingDialog.hide();
            }
        });
    }

    /**
     * Shared by the encrypt and decrypt buttons and told apart by view id; the loading dialog
     * stays up until encryDecryDone hides it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_encry) {
                loadingDialog.show();
                presenter.encryPhotos();
            } else if (id == R.id.tv_decode) {
                loadingDialog.show();
                presenter.decryPhotos();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the adapter uses to open the clip view; whatever comes back is
        // passed on to this activity's caller as RESULT_OK, and the activity closes.
        if (requestCode == 1000) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            boolean selected = data.getBooleanExtra("KEY_SELECTED", false);
            String path = data.getStringExtra("key_data");
            if (!TextUtils.isEmpty(path)) {
                if (photoFolderInfo.getPhotoList() != null) {
                    // Only the first item whose path matches is updated, after which the loop
                    // stops.
                    for (PhotoInfo photoInfo : photoFolderInfo.getPhotoList()) {
                        if (!TextUtils.isEmpty(path) && path.equals(photoInfo.getPhotoPath())) {
                            if (selected) {
                                // Mirrors the grid's cap: a tenth selection is refused with a
                                // toast and the flag is left unchanged.
                                if (adapter.selectedCount == 9) {
                                    ToastUtils.showShortToast(getResources().getString(R.string.toast_select_pics_more));
                                } else {
                                    // The count moves only when the flag actually changes, so a
                                    // photo that comes back selected again is not counted twice.
                                    if (!photoInfo.isSelected()) {
                                        adapter.selectedCount++;
                                        updateCurrentSelected(adapter.selectedCount);
                                    }
                                    photoInfo.setSelected(true);
                                }
                            } else {
                                if (photoInfo.isSelected()) {
                                    adapter.selectedCount--;
                                    updateCurrentSelected(adapter.selectedCount);
                                }
                                photoInfo.setSelected(false);
                            }

                            break;
                        }
                    }
                    // Rebinds the cells and recounts selectedCount from the flags, which agrees
                    // with the manual adjustment above.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The PhotoInfo objects came in through a static field and can be held elsewhere, so every
        // selected flag is reset as this screen goes away.
        if (photoFolderInfo != null)
            for (PhotoInfo photoInfo : photoFolderInfo.getPhotoList()) {
                photoInfo.setSelected(false);
            }
    }
}
