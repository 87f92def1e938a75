/*
 * Shows one picker page: a list of EssFile items passed in through its arguments and loaded into a
 * FileListAdapter only when the page first becomes visible. It registers with EventBus when its
 * view is created and unregisters in onDestroy. Between those two points, events update the
 * selectable count, the search text and the list of successfully processed files. Checkbox taps
 * keep a local selection matched by absolute path and mirror each change as a FileFragEvent, while
 * row taps post a FilePickerItemEvent.
 */
package com.galvenia.filepicker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.galvenia.filepicker.R;
import com.galvenia.filepicker.adapter.FileListAdapter;
import com.galvenia.filepicker.base.BaseLazyFragment;
import com.galvenia.filepicker.event.FileCanSelectMaxCountEvent;
import com.galvenia.filepicker.event.FileFragEvent;
import com.galvenia.filepicker.event.FilePickerItemEvent;
import com.galvenia.filepicker.event.FilePickerSearchEvent;
import com.galvenia.filepicker.event.FileSuccessFileEvent;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.model.SM9P7File;
import com.galvenia.filepicker.view.LoadingView;
import com.galvenia.librarycommon.logs.Applog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileByDataFragment extends BaseLazyFragment {
    /**
     * Prefix for the log lines written in onFileSuccessFileEvent.
     */
    private static String TAG = "FileByDataFragment";
    /**
     * Argument keys written by newInstance and read back under the same names in onCreate.
     */
    private static final String PICKER_CURRENT_ITEM = "PICKER_CURRENT_ITEM";
    private static final String PICKER_FILES = "PICKER_FILES";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_SortType = "mSortType";

    private LoadingView mLoadingView;
    private ViewSwitcher mViewSwitcher;
    private RecyclerView rcvFileByPath;
    private List<? extends EssFile> files;
    private FileListAdapter mAdapter;
    private int mMaxCount, currentItem;

    private String searchText;
    private int mSortType;

    public FileByDataFragment() {
    }

    /**
     * The list is cast to Serializable, so it must be a serializable List such as ArrayList, or
     * the cast throws ClassCastException. currentItem is the page index that search events are
     * matched against.
     */
    public static FileByDataFragment newInstance(int currentItem, int maxCount, List<? extends EssFile> files, int sortType) {
        FileByDataFragment fragment = new FileByDataFragment();
        Bundle args = new Bundle();
        args.putInt(PICKER_CURRENT_ITEM, currentItem);
        args.putInt(ARG_MaxCount, maxCount);
        args.putSerializable(PICKER_FILES, (Serializable) files);
        args.putInt(ARG_SortType, sortType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so mMaxCount is 0 and every attempt to
        // check a box is refused.
        if (getArguments() != null) {
            currentItem = getArguments().getInt(PICKER_CURRENT_ITEM);
            mMaxCount = getArguments().getInt(ARG_MaxCount);
            files = (List<? extends EssFile>) getArguments().getSerializable(PICKER_FILES);
            mSortType = getArguments().getInt(ARG_SortType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_file_by_path, container, false);
        // Registration runs on each view creation. The isRegistered guard in init avoids
        // EventBus's exception for registering the same subscriber twice when the view is
        // recreated.
        init();
        initView(view);
        return view;
    }

    private void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView(View view) {
        mViewSwitcher = view.findViewById(R.id.mViewSwitcher);
        mLoadingView = view.findViewById(R.id.mLoadingView);
        rcvFileByPath = view.findViewById(R.id.rcv_file_by_path);
        rcvFileByPath.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new FileListAdapter();
        rcvFileByPath.setAdapter(mAdapter);
        mAdapter.setItemCheckboxClickListener(onItemCheckboxClickListener);
        mAdapter.setItemClickListener(onItemClickListener);
    }


    /**
     * Items this page has checked; entries are compared by absolute path, not by object identity.
     */
    private List<EssFile> mSelectedFileList = new ArrayList<>();

    /**
     * Toggles one row. Unchecking removes the path from the selection and posts
     * FileFragEvent(false). Checking is refused with a Snackbar while mMaxCount is 0 or below.
     * This listener never decrements mMaxCount; it changes only through
     * onFileCanSelectMaxCountEvent.
     */
    private FileListAdapter.ItemCheckboxClickListener onItemCheckboxClickListener = position -> {
        final EssFile essFile = mAdapter.getData().get(position);
        if (mAdapter.getData().get(position).isChecked()) {
            final int index = findFileIndex(essFile);
            // If the path is not in the selection, no event is posted, but the row's flag is still
            // flipped below.
            if (index != -1) {
                mSelectedFileList.remove(index);
                EventBus.getDefault().post(new FileFragEvent(essFile, false));
            }

        } else {
            if (mMaxCount <= 0) {
                Snackbar.make(rcvFileByPath, "您最多只能选择9个。", Snackbar.LENGTH_SHORT).show();
                return;
            }
            mSelectedFileList.add(essFile);
            EventBus.getDefault().post(new FileFragEvent(essFile, true));
        }
        // Every path except the refused-check return reaches this line, so a row is never shown
        // checked without being added to the selection. The non-null payload lets the adapter
        // rebind only part of the row.
        mAdapter.getData().get(position).setChecked(!mAdapter.getData().get(position).isChecked());
        mAdapter.notifyItemChanged(position, "");
    };


    /**
     * SM9P7File is tested first, so items with a download address post that address with
     * encryption true. Any other non-null item posts only its path.
     */
    private FileListAdapter.ItemClickListener onItemClickListener = position -> {
        final EssFile essFile = mAdapter.getData().get(position);
        if (essFile instanceof SM9P7File) {      //带下载地址的文件
            EventBus.getDefault().post(new FilePickerItemEvent(((SM9P7File) essFile).getDownloadAddress(), essFile.getAbsolutePath(), true));
        } else if (essFile instanceof EssFile) {      //本地文件
            EventBus.getDefault().post(new FilePickerItemEvent(essFile.getAbsolutePath()));
        }
    };

    /**
     * index picks the ViewSwitcher child, and the state is passed on to the LoadingView.
     */
    public void viewState(int index, LoadingView.State state) {
        mViewSwitcher.setDisplayedChild(index);
        mLoadingView.notifyDataChanged(state);
    }

    @Override
    protected void lazyData() {
        initFileData();

    }

    /**
     * Runs once per created view through lazyData. Re-applying searchText applies any search that
     * arrived before this page was loaded.
     */
    private void initFileData() {
        viewState(0, LoadingView.State.done);
        mAdapter.setAllData((List<EssFile>) files);
        mAdapter.getFilter().filter(searchText);
    }

    /**
     * 根据文件路径查询已选中文件的下标，未找到返回 -1
     */
    private int findFileIndex(EssFile essFile) {
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            if (mSelectedFileList.get(i).getAbsolutePath().equals(essFile.getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCanSelectMaxCountEvent(FileCanSelectMaxCountEvent event) {
        // The host sends the current selectable count; the checkbox listener only reads it.
        mMaxCount = event.getCanSelectMaxCount();
    }

    /**
     * 暴露查询接口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilePickerSearchEvent(FilePickerSearchEvent event) {
        // The text is stored before the page check, so a search aimed at another page still
        // applies here the next time this page filters.
        searchText = event.searchText;
        if (event.currentItem != currentItem) return;
        mAdapter.getFilter().filter(searchText);
    }

    /**
     * 更新 Adapter 清理掉处理成功的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileSuccessFileEvent(FileSuccessFileEvent event) {
        // Nothing happens unless this page has selected files, so success events for files never
        // selected here trigger no removal.
        if (mSelectedFileList.isEmpty()) return;
        if (event.successFileLists == null || event.successFileLists.isEmpty()) return;
        List<EssFile> selectedSuccessFileLists = new ArrayList<>();
        List<EssFile> allSuccessFileLists = new ArrayList<>();
        // Example: selected {a, b}, success {a, c}, displayed {a, b, c, d}. The loops collect {a}
        // and {a, c}, leaving selected {b} and displayed {b, d}. Unselected matches such as c are
        // dropped too, but only when some selected file also matched.
        for (EssFile essFile : event.successFileLists) {
            for (EssFile mEssFile : mSelectedFileList) {
                if (mEssFile.getAbsolutePath().equals(essFile.getAbsolutePath())) {
                    selectedSuccessFileLists.add(mEssFile);
                }
            }
            //从显示列表中清理掉处理成功的文件
            for (EssFile mEssFile : mAdapter.allData) {
                if (mEssFile.getAbsolutePath().equals(essFile.getAbsolutePath())) {
                    allSuccessFileLists.add(mEssFile);
                }
            }
        }
        if (!selectedSuccessFileLists.isEmpty()) {
            Applog.systemOut(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
            Applog.info(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
            // The collected items are the very instances taken from these lists, so removeAll
            // finds them.
            mSelectedFileList.removeAll(selectedSuccessFileLists);
            mAdapter.allData.removeAll(allSuccessFileLists);
            // Re-runs the adapter filter with the current text after allData has changed.
            mAdapter.getFilter().filter(searchText);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
