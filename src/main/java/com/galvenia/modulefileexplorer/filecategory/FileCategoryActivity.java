/*
 * Lists the files of one category, chosen by the int KEY_CATEGORY extra, with sorting. The
 * "key_type" extra picks a mode: 1 shows encrypt and decrypt, 2 makes a picker that returns the
 * selected paths, and 3 hides those controls. The presenter holds the data, and the adapter is
 * built on the list it returns. Presenter callbacks refresh the list and the loading dialog on the
 * UI thread. This class does not override onBackPressed, and its backDone is empty.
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

@Route(path = "/file/category/")
public class FileCategoryActivity extends BaseTopbarActivity<FileCategoryPresenter> implements IFileCategoryView {
    /**
     * Extra key for the category code; handleBundle reads it together with key_type.
     */
    public static final String KEY_CATEGORY = "category";
    private FileCategoryAdapter adapter;
    private int category;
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
        // Missing extras read as 0. Category 0 sets no title, and type 0 matches no mode branch.
        category = bundle.getInt(KEY_CATEGORY);
        type = bundle.getInt("key_type");
    }

    @Override
    protected void initTopbarData() {
        // Codes 2, 3, 4, 5, 8 and 9 each pick a title string; any other code sets no title.
        switch (category){
            case 2:
                setTitleText(getResources().getString(R.string.document));
                break;
            case 3:
                setTitleText(getResources().getString(R.string.music));
                break;
            case 5:
                setTitleText(getResources().getString(R.string.video));
                break;
            case 4:
                setTitleText(getResources().getString(R.string.zip));
                break;
            case 9:
                setTitleText(getResources().getString(R.string.wechat));
                break;
            case 8:
                setTitleText(getResources().getString(R.string.QQ));
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        ll_sort = findViewById(R.id.ll_sort);
        listview = findViewById(R.id.listview);
        tv_encry = findViewById(R.id.tv_encry);
        tv_decode = findViewById(R.id.tv_decode);
        tv_selected_count = findViewById(R.id.tv_selected_count);
        selectSortModePopupWindow = new SelectSortModePopupWindow(this, new SelectSortModePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The popup reports 0 for name and 1 for time; any other value is ignored.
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
        // Created before the mode branches and the presenter setup, so the dialog exists by the
        // time any presenter callback uses it.
        loadingDialog = new LoadingDialog(this);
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
                    // Keeps the paths of selected items in list order. For example, if items 1 and
                    // 4 are selected, it returns two paths, item 1's first.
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
        listview.setDividerHeight(0);
        adapter = new FileCategoryAdapter(this, presenter.getDatas(), type, presenter);
        listview.setAdapter(adapter);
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
        // Type, category and helper reach the presenter only after the adapter is attached, so a
        // refresh through updateAdapter has an adapter to notify. No separate load call is made
        // here.
        presenter.setFileCategoryHelper(type, category, new FileCategoryHelper(this));
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide image loads pause while the list moves and resume once it settles.
                if(scrollState == SCROLL_STATE_IDLE){
                    Glide.with(FileCategoryActivity.this).resumeRequests();
                }else{
                    Glide.with(FileCategoryActivity.this).pauseRequests();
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
    public void updateCurrentSelected(int count) {
        if(count == 0){
            tv_selected_count.setText(getString(R.string.ok));
            tv_selected_count.setEnabled(false);
        }else{
            // Example: a count of 2 shows the ok text followed by "(2/9)". The 9 is fixed text in
            // this label.
            tv_selected_count.setText(getString(R.string.ok)+"("+count+"/9)");
            tv_selected_count.setEnabled(true);
        }
    }

    /**
     * Because this method is empty, a presenter call to backDone leaves this screen open.
     */
    @Override
    public void backDone() {
        // 分类页无需处理
    }
}
