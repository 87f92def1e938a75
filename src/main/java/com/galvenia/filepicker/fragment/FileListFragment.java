/*
 * A fragment that browses storage folders, shows their contents in a list with breadcrumbs, and
 * lets the user check files or open them. lazyData shows the loading view and asks for storage
 * permissions; once granted, executeListTask starts an EssFileListTask with the current folder,
 * the selection, the sort type and the filter. The task reports back through fileCallBack, which
 * stores the new folder, fills the adapter, reapplies the search text and rebuilds the
 * breadcrumbs. Directory taps, breadcrumb taps and SD card choices all reload through
 * executeListTask. Checked files live in mSelectedFileList and are announced with FileFragEvent;
 * incoming EventBus events change the selection limit and the search text, and remove files that
 * were processed successfully.
 */
package com.galvenia.filepicker.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ViewSwitcher;

import com.galvenia.filepicker.R;
import com.galvenia.filepicker.adapter.BreadAdapter;
import com.galvenia.filepicker.adapter.FileListAdapter;
import com.galvenia.filepicker.adapter.SelectSdcardAdapter;
import com.galvenia.filepicker.base.BaseLazyFragment;
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.event.FileCanSelectMaxCountEvent;
import com.galvenia.filepicker.event.FileFragEvent;
import com.galvenia.filepicker.event.FilePickerClearSearchEvent;
import com.galvenia.filepicker.event.FilePickerItemEvent;
import com.galvenia.filepicker.event.FilePickerSearchEvent;
import com.galvenia.filepicker.event.FileSuccessFileEvent;
import com.galvenia.filepicker.model.BreadModel;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.task.EssFileCountTask;
import com.galvenia.filepicker.task.EssFileListTask;
import com.galvenia.filepicker.utils.FileUtils;
import com.galvenia.filepicker.view.LoadingView;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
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

public class FileListFragment extends BaseLazyFragment {
    /**
     * Prefix for every log line written by this fragment.
     */
    private static String TAG = FileListFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PICKER_STATUS = "PICKER_STATUS";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_SortType = "mSortType";
    private static final String PICKER_CURRENT_ITEM = "PICKER_CURRENT_ITEM";
    private PickerStatus pickerStatus;
    /**
     * Keeps a trailing separator because child paths are built by plain concatenation, e.g.
     * "/storage/emulated/0/" + "DCIM" + "/"; init replaces it with the first SD path when one
     * exists.
     */
    private String mCurFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Number of files that may still be checked; checking is refused at zero or below. Only
     * FileCanSelectMaxCountEvent changes it, so this fragment never lowers it itself.
     */
    private int mMaxCount;
    private int mSortType;
    private RecyclerView rcvBreadcrumbs, rcvFileList;
    private FileListAdapter mAdapter;
    private ViewSwitcher mViewSwitcher;
    private LoadingView mLoadingView;
    private BreadAdapter mBreadAdapter;
    private PopupWindow mSelectSdCardWindow;
    private List<String> mSdCardList;
    /**
     * Handed to every list task and matched by absolute path, so a checked file is still found
     * after leaving and re-entering its folder.
     */
    private List<EssFile> mSelectedFileList = new ArrayList<>();
    /**
     * Page index given at creation; search events that carry a different index only store their
     * text here.
     */
    private int currentItem;
    private String searchText;//搜索框过滤的文本
    /**
     * 加密预览临时文件夹
     */
    private File tempPathEncryptPreview;
    private EssFileCountTask essFileCountTask;
    private EssFileListTask essFileListTask;
    private FileFilter fileFilter;
    private View ivSelectSdcard;

    private View.OnClickListener onClickListener = view -> showPopupWindow();
    private BreadAdapter.OnItemChildClickListener breadOnItemClickListener = (position) -> {
        // Turns the tapped crumb back into a folder path; tapping the crumb of the folder already
        // shown does not reload.
        String breadPath = FileUtils.getBreadModelListByPosition(mSdCardList, mBreadAdapter.getData(), position);
        if (mCurFolder.equals(breadPath)) return;
        executeListTask(mSelectedFileList, breadPath, mSortType);
    };

    /**
     * 计算文件夹内子文件数量的task
     */
    private FileListAdapter.onLoadFileCountListener onLoadFileCountListener = position -> {
        // One count task runs per requested row. Its result is written to the file captured
        // when it was requested, and the payload lets the adapter rebind that file's current row
        // only. Only the latest task is kept in the field.
        EssFile countFile = mAdapter.getData().get(position);
        essFileCountTask = new EssFileCountTask(position, countFile.getAbsolutePath(), fileFilter,
                (index, childDir, childFile) -> {
                    countFile.setChildCounts(childDir, childFile);
                    // Rows may have moved since the request, through filtering or a new listing,
                    // so the row is looked up again; -1 means the file is no longer shown and
                    // nothing is redrawn.
                    int current = mAdapter.getData().indexOf(countFile);
                    if (current != -1) {
                        mAdapter.notifyItemChanged(current, "childCountChanges");
                    }
                });
        essFileCountTask.execute();
    };

    /**
     * Toggles the check state of a row and keeps mSelectedFileList and listeners in step before
     * the row is redrawn.
     */
    private FileListAdapter.ItemCheckboxClickListener onItemCheckboxClickListener = position -> {
        EssFile file = mAdapter.getData().get(position);
        if (mAdapter.getData().get(position).isChecked()) {
            int index = findFileIndex(file);
            // When no selected entry has this path, no event is posted, but the row's flag is
            // still flipped below.
            if (index != -1) {
                mSelectedFileList.remove(index);
                EventBus.getDefault().post(new FileFragEvent(file, false));
            }
        } else {
            // Returns before the flag flip, so a refused check leaves the box unchecked.
            if (mMaxCount <= 0) {
                Snackbar.make(rcvFileList, "您最多只能选择9个。", Snackbar.LENGTH_SHORT).show();
                return;
            } else {
                mSelectedFileList.add(file);
                EventBus.getDefault().post(new FileFragEvent(file, true));
            }
        }
        // The flag flips only after the list bookkeeping above; the empty payload asks the adapter
        // for a partial rebind.
        mAdapter.getData().get(position).setChecked(!mAdapter.getData().get(position).isChecked());
        mAdapter.notifyItemChanged(position, "");
    };

    private FileListAdapter.ItemClickListener onItemClickListener = position -> {
        EssFile file = mAdapter.getData().get(position);
        if (file.isDirectory()) {
            // Before descending, the last crumb stores the breadcrumb list's current scroll offset
            // as its previous position.
            BreadModel breadModel = mBreadAdapter.getData().get(mBreadAdapter.getData().size() - 1);
            int scrollListY = rcvBreadcrumbs.computeVerticalScrollOffset();
            breadModel.setPrePosition(scrollListY);
            // E.g. mCurFolder "/sdcard/" and folder "Docs" give "/sdcard/Docs/"; mCurFolder itself
            // changes only when the listing returns.
            executeListTask(mSelectedFileList, mCurFolder + file.getName() + File.separator, mSortType);
            //清空searchView
            EventBus.getDefault().post(new FilePickerClearSearchEvent());
        } else {
            // Encrypted files are decrypted into the cache folder, mirroring their full path under
            // it, e.g. ".../tempPathEncryptPreview/storage/emulated/0/a.SM9", so files with the
            // same name in different folders don't collide.
            if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
                File tempFile = new File(tempPathEncryptPreview, file.getAbsolutePath());
                // An existing decrypted copy is reused, so decryption happens once per file until
                // onDestroy clears the folder.
                if (!tempFile.exists()) {
                    try {
                        tempFile.getParentFile().mkdirs();
                        EngineUtils.getInstance().decryptP7File(file.getAbsolutePath(), tempFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogFinalUtils.logForException(e);
                        Applog.systemOut(TAG + " decryptP7File Exception" + e.getMessage());
                        Applog.info(TAG + " decryptP7File Exception" + e.getMessage());
                        // A partial output is removed so the next tap retries, and no item event
                        // is posted for the failure.
                        tempFile.delete();
                        return;
                    }
                }
                EventBus.getDefault().post(new FilePickerItemEvent(tempFile.getAbsolutePath()));
            } else {
                EventBus.getDefault().post(new FilePickerItemEvent(file.getAbsolutePath()));
            }
        }
    };

    private EssFileListTask.EssFileListCallBack fileCallBack = (path, fileList) -> {
        Log.i(TAG, " fileList:" + fileList.size());
        viewState(0, LoadingView.State.done);
        // The shown folder switches only here, once a listing has finished, which is what the
        // breadcrumb check compares against.
        mCurFolder = path;
        mAdapter.setAllData(fileList);
        // Reapplies the stored search text, so an active search also filters the newly opened
        // folder.
        mAdapter.getFilter().filter(searchText);
        List<BreadModel> breadModelList = FileUtils.getBreadModeListFromPath(mSdCardList, mCurFolder);
        mBreadAdapter.setData(breadModelList);
        // Brings the deepest crumb, the current folder, into view.
        rcvBreadcrumbs.smoothScrollToPosition(mBreadAdapter.getItemCount() - 1);
    };

    public FileListFragment() {
    }

    /**
     * Packs the page index, mode, selection limit and sort type into arguments so they are
     * restored with the fragment.
     */
    public static FileListFragment newInstance(int currentItem, PickerStatus pickerStatus, int mMaxCount, int mSortType) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putInt(PICKER_CURRENT_ITEM, currentItem);
        args.putSerializable(PICKER_STATUS, pickerStatus);
        args.putInt(ARG_MaxCount, mMaxCount);
        args.putInt(ARG_SortType, mSortType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: a null status lets the filter pass
        // every visible file, and a limit of 0 refuses every check.
        if (getArguments() != null) {
            currentItem = getArguments().getInt(PICKER_CURRENT_ITEM);
            pickerStatus = (PickerStatus) getArguments().getSerializable(PICKER_STATUS);
            mMaxCount = getArguments().getInt(ARG_MaxCount);
            mSortType = getArguments().getInt(ARG_SortType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);

        init();
        initView(view);

        return view;
    }

    private void init() {
        // onCreateView can run again for the same instance, and init runs each time, so the guard
        // keeps EventBus from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Holds decrypted preview copies; onDestroy deletes its contents.
        tempPathEncryptPreview = new File(getActivity().getCacheDir() + "/tempPathEncryptPreview/");
        FileIOUtils.createOrExistsDir(tempPathEncryptPreview);
        mSdCardList = FileUtils.getAllSdPaths(getContext());
        // With no SD paths found, the external storage root stays the starting folder.
        if (!mSdCardList.isEmpty()) {
            mCurFolder = mSdCardList.get(0) + File.separator;
        }
        fileFilter = getFileFilter();

    }

    /**
     * Builds the filter used by both list and count tasks; it reads pickerStatus on each call, so
     * it needs no rebuild after onCreate.
     */
    private FileFilter getFileFilter() {
        FileFilter fileFilter = file -> {
            // Hidden entries are always dropped, and directories are always kept whatever the
            // mode, so navigation works in every mode.
            if (file.isHidden()) {
                return false;
            }

            if (file.isDirectory()) {
                return true;
            }
            if (pickerStatus == null) {
                return true;
            }

            if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
                // A substring test rather than a suffix test, so "a.SM9.txt" also counts as
                // encrypted here and is hidden in the other modes.
                return file.getName().contains(".SM9");//只显示文件后缀为有.SM9的文件
            } else if (pickerStatus == PickerStatus.PICKER_UNENCRYPTED) {
                return !file.getName().contains(".SM9");//不显示
            } else if (pickerStatus == PickerStatus.PICKER_MSG_SEND) {
                return !file.getName().contains(".SM9");//不显示
            } else if (pickerStatus == PickerStatus.PICKER_SELECT) {
                return !file.getName().contains(".SM9");//不显示
            }
            // A status not handled above shows directories only.
            return false;
        };
        return fileFilter;
    }

    private void initView(View view) {
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.mViewSwitcher);
        mLoadingView = (LoadingView) view.findViewById(R.id.mLoadingView);

        ivSelectSdcard = view.findViewById(R.id.iv_select_sdcard);
        rcvBreadcrumbs = (RecyclerView) view.findViewById(R.id.rcv_breadcrumbs);
        rcvFileList = (RecyclerView) view.findViewById(R.id.rcv_file_list);

        rcvBreadcrumbs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mBreadAdapter = new BreadAdapter();
        rcvBreadcrumbs.setAdapter(mBreadAdapter);
        mBreadAdapter.setOnItemChildClickListener(breadOnItemClickListener);

        rcvFileList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new FileListAdapter();
        rcvFileList.setAdapter(mAdapter);
        mAdapter.setLoadFileCountListener(onLoadFileCountListener);
        mAdapter.setItemCheckboxClickListener(onItemCheckboxClickListener);
        mAdapter.setItemClickListener(onItemClickListener);

        ivSelectSdcard.setOnClickListener(onClickListener);
    }

    /**
     * Child 0 of the switcher is the list and child 1 the loading view; lazyData uses 1 with ing,
     * and fileCallBack uses 0 with done.
     */
    public void viewState(int position, LoadingView.State state) {
        mViewSwitcher.setDisplayedChild(position);
        mLoadingView.notifyDataChanged(state);
    }

    @Override
    protected void lazyData() {
        // Shows the loading state first; it stays until fileCallBack runs, so it remains on screen
        // if permission is refused.
        viewState(1, LoadingView.State.ing);
        initFileData();
    }

    /**
     * 权限的申请
     */
    private void initFileData() {
        // Listing starts only after both storage permissions are granted; on refusal a dialog
        // lists the missing ones.
        PermissionsUtils.checkPermission(new RxPermissions(this),
                list -> executeListTask(mSelectedFileList, mCurFolder, mSortType),
                null, list -> PermissionsUtils.showDialog(getContext(), list),
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Matches by absolute path instead of object identity, because EssFile instances are recreated
     * each time a folder is listed.
     */
    private int findFileIndex(EssFile file) {
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            if (mSelectedFileList.get(i).getAbsolutePath().equals(file.getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    private void showPopupWindow() {
        // The popup is built once and reused on later taps, so its card list reflects mSdCardList
        // as it was then.
        if (mSelectSdCardWindow != null) {
            mSelectSdCardWindow.showAsDropDown(ivSelectSdcard);
            return;
        }
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_select_sdcard, null);
        mSelectSdCardWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectSdCardWindow.setFocusable(true);
        mSelectSdCardWindow.setOutsideTouchable(true);
        RecyclerView rcvSdCards = (RecyclerView) popView.findViewById(R.id.rcv_pop_select_sdcard);
        rcvSdCards.setLayoutManager(new LinearLayoutManager(getContext()));
        SelectSdcardAdapter selectSdcardAdapter = new SelectSdcardAdapter(FileUtils.getAllSdCardList(mSdCardList));
        rcvSdCards.setAdapter(selectSdcardAdapter);
        selectSdcardAdapter.setItemClickListener(position -> {
            mSelectSdCardWindow.dismiss();
            // Closes the popup, then lists the root of the chosen card.
            executeListTask(mSelectedFileList, FileUtils.getChangeSdCard(selectSdcardAdapter.getItem(position), mSdCardList), mSortType);
        });
        mSelectSdCardWindow.showAsDropDown(ivSelectSdcard);
    }

    private void executeListTask(List<EssFile> selectedList, String curFolder, int type) {
        // A new task is created per call, and only the newest is kept for cancelling.
        essFileListTask = new EssFileListTask(selectedList, curFolder, type, fileFilter, fileCallBack);
        essFileListTask.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCanSelectMaxCountEvent(FileCanSelectMaxCountEvent event) {
        // Replaces the limit with the count sent by the event sender.
        mMaxCount = event.getCanSelectMaxCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilePickerSearchEvent(FilePickerSearchEvent event) {
        int currentItem = event.currentItem;
        // The text is stored before the page check, so a later folder load on this page still
        // applies it through fileCallBack.
        searchText = event.searchText;
        if (currentItem != this.currentItem) {
            return;
        }
        mAdapter.getFilter().filter(searchText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileSuccessFileEvent(FileSuccessFileEvent event) {
        // Nothing to do unless files are selected here and the event carries at least one file.
        if (mSelectedFileList.isEmpty()) return;
        if (event.successFileLists == null || event.successFileLists.isEmpty()) return;
        List<EssFile> selectedSuccessFileLists = new ArrayList<>();
        List<EssFile> allDataSuccessFileLists = new ArrayList<>();
        // Matches by path and collects both the selected instances and the adapter's instances,
        // since removeAll needs the objects each list actually holds.
        for (EssFile file : event.successFileLists) {
            for (EssFile selectedFile : mSelectedFileList) {
                if (selectedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                    selectedSuccessFileLists.add(selectedFile);
                }
            }
            for (EssFile allDataFile : mAdapter.allData) {
                if (allDataFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                    allDataSuccessFileLists.add(allDataFile);
                }
            }
        }
        // Adapter rows are removed only when at least one successful file was selected here;
        // unselected matches stay listed.
        if (!selectedSuccessFileLists.isEmpty()) {
            Applog.systemOut(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
            Applog.info(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
            mSelectedFileList.removeAll(selectedSuccessFileLists);
            mAdapter.allData.removeAll(allDataSuccessFileLists);
            mAdapter.getFilter().filter(searchText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops receiving events, deletes the decrypted previews, and cancels the latest list and
        // count tasks.
        EventBus.getDefault().unregister(this);
        com.galvenia.librarycommon.utils.FileUtils.deleteAllInDir(tempPathEncryptPreview);
        if (essFileListTask != null) {
            essFileListTask.cancel(true);
        }
        if (essFileCountTask != null) {
            essFileCountTask.cancel(true);
        }
    }

}
