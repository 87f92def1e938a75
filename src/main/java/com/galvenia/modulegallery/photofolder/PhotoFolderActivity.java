package com.galvenia.modulegallery.photofolder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.event.UpdatePhotoFolderInfoEvent;
import com.galvenia.modulegallery.utils.PhotoUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Router target listing the albums. It reads "type" (default 1) and "include_video"; a tapped
 * album opens the selection screen, whose request-code-1000 result is passed on to the caller.
 */
@Route(path = "/gallery/folder/")
public class PhotoFolderActivity extends BaseTopbarActivity<PhotoFolderPresenter> implements IPhotoFolderView {

    private int type;
    private boolean isIncludeVideo;

    private PhotoFolderAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    public void handleBundle(Bundle bundle) {
        type = bundle.getInt(PhotoUtils.KEY_TYPE, PhotoUtils.TYPE_SLECTE_SINGLE);
        isIncludeVideo = bundle.getBoolean(PhotoUtils.KEY_INCLUDE_VIDEO);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_photo_folder;
    }

    @Override
    protected void setPresenter() {
        presenter = new PhotoFolderPresenter(this);
    }

    @Override
    public void init() {
        loadingDialog = new LoadingDialog(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new PhotoFolderAdapter(this, presenter.getDatas(), type, isIncludeVideo);
        listview.setAdapter(adapter);
        presenter.setShowEncrypted(type == PhotoUtils.TYPE_ENCYR_DECRY);
        EventBusUtil.register(this);
        presenter.updateDatas();
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_photo_folder);
    }

    @Override
    public boolean getIncludeVideo() {
        return isIncludeVideo;
    }

    /**
     * The presenter calls this from its pool thread after refilling the list.
     */
    @Override
    public void updateUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
            }
        });
    }

    /**
     * Photos were encrypted or decrypted on the selection screen; the cached folders already
     * moved them, so the list is read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePhotoFolderInfoEvent(UpdatePhotoFolderInfoEvent event) {
        presenter.updateDatas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection (or the clip behind it) is done: its result goes to whoever opened the
        // albums. A cancelled selection leaves the album list open.
        if (requestCode == PhotoUtils.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
