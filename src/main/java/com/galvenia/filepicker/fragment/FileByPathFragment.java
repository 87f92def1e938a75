/*
 * Shows a list of the files found under a set of directory paths, filtered by picker status and
 * file type, and lets the user select or preview them. newInstance packs the arguments, onCreate
 * reads them back, onCreateView registers for EventBus and builds the filter and list, and
 * lazyData starts a permission check that launches EssFileByPathTask, whose callback fills the
 * adapter. Selection changes, previews and the results of later processing move over EventBus:
 * this fragment posts selection and preview events and listens for search text, remaining-count
 * updates and lists of processed files. mSelectedFileList, the adapter's data and searchText are
 * the state these handlers share.
 */
package com.galvenia.filepicker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.galvenia.filepicker.R;
import com.galvenia.filepicker.adapter.FileListAdapter;
import com.galvenia.filepicker.base.BaseLazyFragment;
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.event.FileCanSelectMaxCountEvent;
import com.galvenia.filepicker.event.FileFragEvent;
import com.galvenia.filepicker.event.FilePickerItemEvent;
import com.galvenia.filepicker.event.FilePickerSearchEvent;
import com.galvenia.filepicker.event.FileSuccessFileEvent;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.task.EssFileByPathTask;
import com.galvenia.filepicker.view.LoadingView;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 根据文件路径，定向筛选文件
 */
public class FileByPathFragment extends BaseLazyFragment {
    private static String TAG = "FileByPathFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate; a key changed in one place and
     * not the other leaves that field at its default.
     */
    private static final String PICKER_CURRENT_ITEM = "PICKER_CURRENT_ITEM";
    private static final String PICKER_STATUS = "PICKER_STATUS";
    private static final String ARG_FileType = "ARG_FileType";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_PATHS = "ARG_PATHS";
    private static final String ARG_SortType = "mSortType";


    //-----获取参数
    private int currentItem;//pager的标记item
    private PickerStatus pickerStatus;//选择的状态
    private String mFileType;//选择的文件类型
    private int mMaxCount;//选择的最多文件的个数
    private List<String> paths;//文件路径的集合
    private int mSortType;//排序的方式
    //-----控件
    private ViewSwitcher mViewSwitcher;
    private LoadingView mLoadingView;

    private RecyclerView rcvFileByPath;
    private FileListAdapter mAdapter;
    /**
     * Holds the same EssFile objects as the adapter's rows, so later removals and index lookups
     * work on those exact instances.
     */
    private List<EssFile> mSelectedFileList = new ArrayList<>();//选择的文件集合（选择后，需要通知Activity数量等，所以放这里）

    private EssFileByPathTask essFileListTask;//异步任务，查找文件
    /**
     * Runs once the search task finishes: it switches the ViewSwitcher to child 0, loads the full
     * result and re-applies the current searchText, so text typed while loading still filters the
     * new list.
     */
    private EssFileByPathTask.EssFileListCallBack fileCallBack = new EssFileByPathTask.EssFileListCallBack() {
        @Override
        public void onFindFileList(List<String> pathList, List<EssFile> fileList) {
            Log.i(TAG, " fileList:" + fileList.size());
            viewState(0, LoadingView.State.done);
            mAdapter.setAllData(fileList);
            mAdapter.getFilter().filter(searchText);
        }
    };
    private FileFilter fileFilter;//文件过滤的规则
    /**
     * Cache folder for decrypted previews; created in init and emptied in onDestroy.
     */
    private File tempPathEncryptPreview;//解密缓存的位置


    /**
     * Packs every picker option into the arguments Bundle, so they are restored by onCreate when
     * the system recreates the fragment.
     */
    public static FileByPathFragment newInstance(int currentItem, PickerStatus pickerStatus, String mFileType, int mMaxCount, ArrayList<String> paths, int mSortType) {
        FileByPathFragment fragment = new FileByPathFragment();
        Bundle args = new Bundle();
        args.putInt(PICKER_CURRENT_ITEM, currentItem);
        args.putSerializable(PICKER_STATUS, pickerStatus);
        args.putString(ARG_FileType, mFileType);
        args.putInt(ARG_MaxCount, mMaxCount);
        args.putStringArrayList(ARG_PATHS, paths);
        args.putInt(ARG_SortType, mSortType);
        fragment.setArguments(args);
        return fragment;
    }

    public FileByPathFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every option keeps its default: null status, null type, zero count and
        // sort, and null paths.
        if (getArguments() != null) {
            currentItem = getArguments().getInt(PICKER_CURRENT_ITEM);
            pickerStatus = (PickerStatus) getArguments().getSerializable(PICKER_STATUS);
            mFileType = getArguments().getString(ARG_FileType);
            mMaxCount = getArguments().getInt(ARG_MaxCount);
            paths = getArguments().getStringArrayList(ARG_PATHS);
            mSortType = getArguments().getInt(ARG_SortType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_file_by_path, container, false);
        init();
        initView(parentView);
        return parentView;
    }

    private void init() {
        // onCreateView can run again for the same fragment instance when its view is rebuilt, so
        // registering twice is avoided; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tempPathEncryptPreview = new File(getActivity().getCacheDir() + "/tempPathEncryptPreview/");//解密的文件，放在这里，方便后期删除而已
        FileIOUtils.createOrExistsDir(tempPathEncryptPreview);
        // Built here, before any load starts, because executeListTask hands this filter to the
        // task.
        fileFilter = getFileFilter();
    }

    private void initView(View parentView) {
        mViewSwitcher = (ViewSwitcher) parentView.findViewById(R.id.mViewSwitcher);
        mLoadingView = (LoadingView) parentView.findViewById(R.id.mLoadingView);

        rcvFileByPath = (RecyclerView) parentView.findViewById(R.id.rcv_file_by_path);
        rcvFileByPath.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created before the listeners are set on it; the fileCallBack and both
        // listeners read mAdapter, so it must exist before lazyData loads data.
        rcvFileByPath.setAdapter(mAdapter = new FileListAdapter());

        mAdapter.setItemCheckboxClickListener(onItemCheckboxClickListener);
        mAdapter.setItemClickListener(onItemClickListener);
    }

    //更新UI状态
    public void viewState(int displayedChild, LoadingView.State state) {
        mViewSwitcher.setDisplayedChild(displayedChild);
        mLoadingView.notifyDataChanged(state);
    }


    private FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Hidden files and directories are dropped first, and only plain files are passed
                // on to the status and type checks, both of which must accept the file.
                if (file.isHidden()) {
                    return false;
                }
                if (file.isDirectory()) {
                    return false;
                }
                return filterPickerStatus(file) && filterFileType(file);
            }
        };
    }

    /**
     * 根据PickerStatus筛选文件
     */
    private boolean filterPickerStatus(File file) {
        // A null status lets every file through. PICKER_ENCRYPTED keeps only names that contain
        // ".SM9", the other three known statuses keep only names without it, and any other status
        // rejects the file.
        if (pickerStatus == null) {
            return true;
        } else if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
            return file.getName().contains(".SM9");
        } else if (pickerStatus == PickerStatus.PICKER_UNENCRYPTED) {
            return !file.getName().contains(".SM9");
        } else if (pickerStatus == PickerStatus.PICKER_MSG_SEND) {
            return !file.getName().contains(".SM9");
        } else if (pickerStatus == PickerStatus.PICKER_SELECT) {
            return !file.getName().contains(".SM9");
        } else {
            return false;
        }
    }

    /**
     * 根据FileType类型筛选文件
     */
    private boolean filterFileType(File file) {
        // Each test is a substring match anywhere in the name, not only at the end. With type
        // "文档", a file named "report.docx" passes on "doc", and "notes.txt.bak" passes on "txt".
        // An empty type, "其他" or any unknown type accepts every file.
        if (TextUtils.isEmpty(mFileType)) {
            return true;
        } else if (mFileType.equalsIgnoreCase("文档")) {//文档
            return file.getName().contains("doc") || file.getName().contains("docx")
                    || file.getName().contains("xls") || file.getName().contains("xlsx")
                    || file.getName().contains("ppt") || file.getName().contains("pptx")
                    || file.getName().contains("pdf")
                    || file.getName().contains("wps")
                    || file.getName().contains("txt");
        } else if (mFileType.equalsIgnoreCase("图片")) {//图片
            return file.getName().contains("png") || file.getName().contains("jpg")
                    || file.getName().contains("jpeg");
        } else if (mFileType.equalsIgnoreCase("视频")) {//视频
            return file.getName().contains("wmv") || file.getName().contains("3gp")
                    || file.getName().contains("avi") || file.getName().contains("flv")
                    || file.getName().contains("mp4") || file.getName().contains("rmvb")
                    || file.getName().contains("rtsp");
        } else if (mFileType.equalsIgnoreCase("音乐")) {//音乐
            return file.getName().contains("wav") || file.getName().contains("aac")
                    || file.getName().contains("mp3") || file.getName().contains("wma")
                    || file.getName().contains("amr") || file.getName().contains("ogg")
                    || file.getName().contains("midi");
        } else if (mFileType.equalsIgnoreCase("其他")) {//其它
            return true;
        } else {//默认
            return true;
        }
    }

    /////////////////////////BaseLazyFragment///////////////////////////////////////////////////////////////
    @Override
    protected void lazyData() {
        // Shows the loading view first; fileCallBack switches back to the list when the search
        // finishes.
        viewState(1, LoadingView.State.ing);//初始化显示进度条
        initFileData();
    }

    //////////////////////////FileByPathTask//////////////////////////////////////////////////////////////
    private void initFileData() {
        // The search runs only after both storage permissions are granted. On refusal a dialog is
        // shown and the view stays in the loading state.
        PermissionsUtils.checkPermission(new RxPermissions(this), permissionsSuccess -> {
            executeListTask(mSelectedFileList, paths, mSortType);
        }, null, permissionsFailure -> {
            PermissionsUtils.showDialog(getContext(), permissionsFailure);
        }, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private void executeListTask(List<EssFile> mSelectedFileList, List<String> paths, int mSortType) {
        // A new task is created on each call, and the field keeps the latest one so that onDestroy
        // can cancel it.
        essFileListTask = new EssFileByPathTask(mSelectedFileList, paths, mSortType, fileFilter, fileCallBack);
        essFileListTask.execute();
    }

    //////////////////////////Adapter///////////////////////////////////////////////////////////////
    private FileListAdapter.ItemCheckboxClickListener onItemCheckboxClickListener = (int position) -> {
        // position refers to the adapter's getData() list, which is the filtered view, so a search
        // does not break the mapping between rows and files.
        EssFile mEssFile = mAdapter.getData().get(position);
        // Unchecking finds the selected entry by absolute path rather than by object, then posts a
        // removal event. If no entry matches, no event is posted, yet the checked flag below still
        // flips.
        if (mAdapter.getData().get(position).isChecked()) {//取消选择
            int index = findFileIndex(mEssFile);
            if (index != -1) {
                mSelectedFileList.remove(index);
                EventBus.getDefault().post(new FileFragEvent(mEssFile, false));//向Activity传递添加或删除等
            }
        } else {//我要选择
            // mMaxCount is the number of files that can still be selected, kept current by
            // onFileCanSelectMaxCountEvent. At zero or below the tap is refused and the row keeps
            // its state.
            if (mMaxCount <= 0) {
                Snackbar.make(rcvFileByPath, "您最多只能选择9个。", Snackbar.LENGTH_SHORT).show();
                return;//直接返回，不需要继续设置Checked为true了
            } else {
                mSelectedFileList.add(mEssFile);
                EventBus.getDefault().post(new FileFragEvent(mEssFile, true));//向Activity传递添加或删除等
            }
        }
        //修改选中状态
        mAdapter.getData().get(position).setChecked(!mAdapter.getData().get(position).isChecked());
        // The non-null payload asks the adapter for a partial rebind of this row instead of a full
        // one.
        mAdapter.notifyItemChanged(position, "");

    };

    private FileListAdapter.ItemClickListener onItemClickListener = (int position) -> {
        EssFile essFile = mAdapter.getData().get(position);
        // Encrypted files are previewed from a decrypted copy in the cache folder, named after the
        // source file. An existing copy with that name is reused without decrypting again. On
        // failure the partial output is deleted and no preview event is posted.
        if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
            File tempFile = new File(tempPathEncryptPreview, essFile.getName());
            if (!tempFile.exists()) {
                try {
                    EngineUtils.getInstance().decryptP7File(essFile.getAbsolutePath(), tempFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                    Applog.systemOut(TAG + " decryptP7File Exception" + e.getMessage());
                    Applog.info(TAG + " decryptP7File Exception" + e.getMessage());
                    tempFile.delete();
                    return;
                }
            }
            EventBus.getDefault().post(new FilePickerItemEvent(tempFile.getAbsolutePath()));
        } else {//PICKER_MSG_SEND、PICKER_UNENCRYPTED、PICKER_SELECT
            // Unencrypted files are posted by their own path without any copy.
            EventBus.getDefault().post(new FilePickerItemEvent(essFile.getAbsolutePath()));
        }
    };

    /**
     * Returns the first index whose absolute path equals the given file's path, or -1 if none
     * matches. The scan is linear over the selection.
     */
    private int findFileIndex(EssFile mEssFile) {
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            if (mSelectedFileList.get(i).getAbsolutePath().equals(mEssFile.getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    //////////////////////////////////EventBus/////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCanSelectMaxCountEvent(FileCanSelectMaxCountEvent fileCanSelectMaxCountEvent) {
        // Replaces the remaining count; the checkbox listener reads it on the next tap.
        mMaxCount = fileCanSelectMaxCountEvent.getCanSelectMaxCount();
    }

    private String searchText;//目前搜索的字段

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilePickerSearchEvent(FilePickerSearchEvent filePickerSearchEvent) {
        // searchText is stored before the item check, so a fragment on another page still
        // remembers the text and applies it in fileCallBack or after processed files are removed.
        int currentItem = filePickerSearchEvent.currentItem;
        searchText = filePickerSearchEvent.searchText;
        if (currentItem != this.currentItem) {//表示 filePickerSearchEvent.currentItem（接收到的筛选的item数） 和 当前Fragment 不匹配
            return;
        }
        mAdapter.getFilter().filter(searchText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileSuccessFileEvent(FileSuccessFileEvent fileSuccessFileEvent) {
        // Nothing is done unless this fragment has a selection and the event carries files.
        if (mSelectedFileList.isEmpty()) {
            return;
        }
        List<EssFile> successFileLists = fileSuccessFileEvent.successFileLists;
        if (successFileLists == null || successFileLists.isEmpty()) {
            return;
        }
        List<EssFile> selectedSuccessFileLists = new ArrayList<>();
        List<EssFile> succesAdapterFileLists = new ArrayList<>();//allData中的文件

        // Matching is by absolute path. For example, if two selected files are both reported as
        // processed, both selection entries and both of their adapter rows are collected.
        for (EssFile successEssFile : successFileLists) {//成功处理之后的文件
            for (EssFile selectedEssFile : mSelectedFileList) {//传入进选择的
                if (selectedEssFile.getAbsolutePath().equals(successEssFile.getAbsolutePath())) {
                    selectedSuccessFileLists.add(selectedEssFile);
                }
            }
            for (EssFile succesAdapterFile : mAdapter.allData) {//adapter所有数据中的文件
                if (succesAdapterFile.getAbsolutePath().equals(successEssFile.getAbsolutePath())) {
                    succesAdapterFileLists.add(succesAdapterFile);
                }
            }
        }
        // Rows are removed from the adapter only when at least one processed file was selected
        // here. Re-filtering with searchText rebuilds the visible list from the trimmed allData.
        if (!selectedSuccessFileLists.isEmpty()) {//selectedFileLists 和 fileLists 中一些共同的文件删除掉和adapter中也需要刷新
            Applog.systemOut(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
            Applog.info(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
            mSelectedFileList.removeAll(selectedSuccessFileLists);
            mAdapter.allData.removeAll(succesAdapterFileLists);
            mAdapter.getFilter().filter(searchText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in init, deletes the decrypted previews, and cancels
        // any running search so fileCallBack does not touch a destroyed view.
        EventBus.getDefault().unregister(this);
        FileUtils.deleteAllInDir(tempPathEncryptPreview);//删除缓存
        if (essFileListTask != null) {//取消异步任务
            essFileListTask.cancel(true);
        }
    }

}
