/*
 * Lists all files from the "path_all_root" starting point, with sorting. The int "key_type" extra
 * picks a mode: 1 shows the encrypt and decrypt actions, 2 turns the screen into a picker that
 * returns the selected paths, and 3 hides all three controls. The presenter holds the data, and
 * the adapter is built on the list presenter.getDatas() returns. Presenter callbacks hop onto the
 * UI thread to refresh that list and the loading dialog. Back presses go to the presenter until
 * backDone or the top-bar back ends the screen.
 */
package com.galvenia.modulefileexplorer.filecategory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.modulefileexplorer.R;
import com.galvenia.modulefileexplorer.dialog.SelectSortModePopupWindow;
import com.galvenia.modulefileexplorer.utils.FileCategoryHelper;
import com.galvenia.modulefileexplorer.utils.FileInfo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/file/all/")
public class FileAllActivity extends BaseTopbarActivity<FileCategoryPresenter> implements IFileCategoryView {
    private FileCategoryAdapter adapter;
    private ListView listview;
    private View ll_sort;
    private LoadingDialog loadingDialog;
    private TextView tv_encry;
    private TextView tv_decode;
    private TextView tv_selected_count;
    private int type;
    private SelectSortModePopupWindow selectSortModePopupWindow;

    @Override
    public int getContentViewId() {
        return R.layout.activity_file_encry;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // getInt yields 0 when the key is absent, and 0 matches none of the mode branches in init.
        type = bundle.getInt("key_type");
    }

    /**
     * Stays false until backClick runs; onBackPressed checks it to choose between leaving and
     * handing back to the presenter.
     */
    private boolean isDone = false;
    @Override
    public void backDone() {
        // Lets the presenter end the screen through the same path as the top-bar back button.
        backClick();
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.all_files));
    }

    @Override
    public void init() {
        ll_sort = findViewById(R.id.ll_sort);
        listview = findViewById(R.id.listview);
        tv_encry = findViewById(R.id.tv_encry);
        tv_decode = findViewById(R.id.tv_decode);
        tv_selected_count = findViewById(R.id.tv_selected_count);
        // The popup reports 0 for name and 1 for time; any other value is ignored.
        selectSortModePopupWindow = new SelectSortModePopupWindow(this, new SelectSortModePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position){
                    case 0:
                        presenter.sortByName();
                        break;
                    case 1:
                        presenter.sortByTime();
                        break;
                    default:
                        break;
                }
            }
        });
        // init reads type, so handleBundle must have stored it first.
        if(type == 1){
            tv_encry.setVisibility(View.VISIBLE);
            tv_decode.setVisibility(View.VISIBLE);
            tv_selected_count.setVisibility(View.GONE);
        }else if(type == 3){
            tv_encry.setVisibility(View.GONE);
            tv_decode.setVisibility(View.GONE);
            tv_selected_count.setVisibility(View.GONE);
        }else if(type == 2){
            tv_encry.setVisibility(View.GONE);
            tv_decode.setVisibility(View.GONE);
            tv_selected_count.setVisibility(View.VISIBLE);
            // The picker starts with nothing chosen, so it shows the plain ok text and a disabled
            // button.
            updateCurrentSelected(0);
            tv_selected_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the presenter's list in order and keeps the paths of items flagged
                    // selected. For example, if items 0 and 2 are selected, it returns two paths
                    // in that order.
                    ArrayList<String> selectedFiles = new ArrayList<>();
                    List<FileInfo> datas = presenter.getDatas();
                    for (FileInfo info : datas) {
                        if(info.isSelected()){
                            selectedFiles.add(info.getFilepath());
                        }
                    }
                    Intent intent = new Intent();
                    // The calling screen reads the paths back under the key "result".
                    intent.putExtra("result", selectedFiles);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            });
        }
        loadingDialog = new LoadingDialog(this);
        // The helper must reach the presenter before updateDatas asks it to load the root.
        presenter.setFileCategoryHelper(type, new FileCategoryHelper(this));
        listview.setDividerHeight(0);
        adapter = new FileCategoryAdapter(this,presenter.getDatas(), type, presenter);
        listview.setAdapter(adapter);
        // Runs after the adapter is attached, so a refresh through updateAdapter has an adapter to
        // notify.
        presenter.updateDatas("path_all_root");
        tv_decode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.decry();
            }
        });
        tv_encry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.encry();
            }
        });
        ll_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortModePopupWindow.show(findViewById(R.id.main));
            }
        });
        // Glide image loads pause while the list moves and resume once it settles.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    Glide.with(FileAllActivity.this).resumeRequests();
                }else{
                    Glide.with(FileAllActivity.this).pauseRequests();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
            }
        });
    }


    @Override
    public void destroy() {
        // Only a dialog still on screen needs dismissing; the callbacks below merely hide it.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void setPresenter() {
        presenter = new FileCategoryPresenter(this);
    }

    @Override
    public void showLoading() {
        // runOnUiThread lets the presenter call this from any thread; the null check covers a call
        // before init creates the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null){
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void encrySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide keeps the dialog object, so the next showLoading can reuse it.
                loadingDialog.hide();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void decrySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips a refresh that arrives before init has created the adapter; in that case
                // the dialog is not hidden either.
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                    loadingDialog.hide();
                }
            }
        });

    }
    @Override
    protected void backClick() {
        // Set before super.backClick, so any onBackPressed that follows goes straight to the
        // default handling.
        isDone = true;
        super.backClick();
    }

    @Override
    public void onBackPressed() {
        if(isDone){
            super.onBackPressed();
        }else{
            // While isDone is false, back goes to the presenter instead of closing the screen.
            presenter.onBack();
        }
    }

    @Override
    public void updateCurrentSelected(int count) {
        if(count == 0){
            tv_selected_count.setText(getString(R.string.ok));
            tv_selected_count.setEnabled(false);
        }else{
            // Example: a count of 3 shows the ok text followed by "(3/9)". The 9 is fixed text in
            // this label.
            tv_selected_count.setText(getString(R.string.ok)+"("+count+"/9)");
            tv_selected_count.setEnabled(true);
        }
    }
}
