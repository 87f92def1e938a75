/*
 * Shows one page of a file picker as a list of files of one type and keeps this page's selection
 * in step with the rest of the picker through EventBus. On creation it reads its arguments,
 * registers for events, prepares a preview directory and hands the loader callbacks to the
 * mime-type collection. When lazyData runs, a storage permission check starts the load, and
 * onFileLoad fills the adapter while keeping earlier selections that are still present. Checkbox
 * taps change mSelectedFileList and post FileFragEvent, while row taps post the path to open,
 * decrypting encrypted items first. Incoming events update the selection limit, the search filter
 * and the list after files succeed, and onDestroy undoes the registration, the preview files and
 * the loader.
 */
package com.galvenia.filepicker.fragment;

import android.Manifest;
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
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.event.FileCanSelectMaxCountEvent;
import com.galvenia.filepicker.event.FileFragEvent;
import com.galvenia.filepicker.event.FilePickerItemEvent;
import com.galvenia.filepicker.event.FilePickerSearchEvent;
import com.galvenia.filepicker.event.FileSuccessFileEvent;
import com.galvenia.filepicker.loader.EssMimeTypeCollection;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.view.LoadingView;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileTypeFragment extends BaseLazyFragment {

    private static final String PICKER_CURRENT_ITEM = "PICKER_CURRENT_ITEM";
    private static final String PICKER_STATUS = "PICKER_STATUS";
    private static final String ARG_FileType = "ARG_FileType";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_SortType = "mSortType";
    private static final String ARG_Loader_Id = "ARG_Loader_Id";
    private static final String ARG_IsSingle = "mIsSingle";

    /**
     * Packs every page setting into the fragment arguments, which onCreate reads back into fields.
     * PickerStatus goes in as a Serializable and is cast back there.
     */
    public static FileTypeFragment newInstance(int currentItem, PickerStatus pickerStatus, String fileType, int mMaxCount, int mSortType, int mLoaderId) {
        FileTypeFragment fragment = new FileTypeFragment();
        Bundle args = new Bundle();
        args.putInt(PICKER_CURRENT_ITEM, currentItem);
        args.putSerializable(PICKER_STATUS, pickerStatus);
        args.putString(ARG_FileType, fileType);
        args.putInt(ARG_MaxCount, mMaxCount);
        args.putInt(ARG_SortType, mSortType);
        args.putInt(ARG_Loader_Id, mLoaderId);
        fragment.setArguments(args);
        return fragment;
    }

    private static String TAG = "FileTypeFragment";

    /**
     * Selected files of this page; entries are matched to list items by absolute path, not by
     * object identity.
     */
    private List<EssFile> mSelectedFileList = new ArrayList<>();

    /**
     * Page index of this fragment; search events carrying another index only update searchText
     * here.
     */
    private int currentItem;
    private PickerStatus pickerStatus;
    private String mFileType;
    private int mSortType;
    private int mMaxCount;
    private int mLoaderId;

    private ViewSwitcher mViewSwitcher;
    private LoadingView mLoadingView;
    private RecyclerView rcvFileTypeList;
    private FileListAdapter adapter;
    private File tempPathEncryptPreview;

    private EssMimeTypeCollection mMimeTypeCollection = new EssMimeTypeCollection();

    private String searchText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentItem = getArguments().getInt(PICKER_CURRENT_ITEM);
            pickerStatus = (PickerStatus) getArguments().getSerializable(PICKER_STATUS);
            mFileType = getArguments().getString(ARG_FileType);
            mMaxCount = getArguments().getInt(ARG_MaxCount);
            mSortType = getArguments().getInt(ARG_SortType);
            mLoaderId = getArguments().getInt(ARG_Loader_Id);
        }
        // Runs after the arguments are read, and needs getActivity() to be non-null for the cache
        // directory. The callbacks field is already set by the field initialisers when this runs.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_type, container, false);
        initView(view);

        return view;
    }

    private void init() {
        EventBus.getDefault().register(this);
        // Decrypted previews go under the app's own cache directory. onDestroy empties it so
        // the plain copies do not outlive the fragment.
        tempPathEncryptPreview = new File(getActivity().getCacheDir() + "/tempPathEncryptPreview/");
        FileIOUtils.createOrExistsDir(tempPathEncryptPreview);

        mMimeTypeCollection.onCreate(getActivity(), callbacks);
    }

    private void initView(View view) {
        mViewSwitcher = view.findViewById(R.id.mViewSwitcher);
        mLoadingView = view.findViewById(R.id.mLoadingView);

        rcvFileTypeList = view.findViewById(R.id.rcv_file_type_list);
        rcvFileTypeList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FileListAdapter();
        rcvFileTypeList.setAdapter(adapter);

        adapter.setItemCheckboxClickListener(onItemCheckboxClickListener);
        adapter.setItemClickListener(onItemClickListener);
    }

    /**
     * Callers pass child 1 with State.ing while loading and child 0 with State.done once data
     * arrives.
     */
    public void viewState(int displayedChild, LoadingView.State state) {
        mViewSwitcher.setDisplayedChild(displayedChild);
        mLoadingView.notifyDataChanged(state);
    }

    @Override
    protected void lazyData() {
        loadData();
    }

    private void loadData() {
        // The load starts only after both storage permissions are granted. A refusal shows the
        // permission dialog, leaving the view as it was.
        PermissionsUtils.checkPermission(new RxPermissions(FileTypeFragment.this), permissions -> {
            viewState(1, LoadingView.State.ing);
            mMimeTypeCollection.load(pickerStatus, mFileType, mSortType, mLoaderId);
        }, null, permissions -> PermissionsUtils.showDialog(getContext(), permissions), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Receives results from mMimeTypeCollection, which was given this object in init.
     */
    private EssMimeTypeCollection.EssMimeTypeCallbacks callbacks = new EssMimeTypeCollection.EssMimeTypeCallbacks() {
        @Override
        public void onFileLoad(List<EssFile> files) {
            Applog.systemOut(TAG + " callbacks onFileLoad:" + files);
            Applog.info(TAG + " callbacks onFileLoad:" + files);
            viewState(0, LoadingView.State.done);
            setData(files);
        }

        @Override
        public void onFileReset() {
            Applog.systemOut(TAG + " callbacks onFileReset");
            Applog.info(TAG + " callbacks onFileReset");
        }
    };

    /**
     * Keeps only selections that still exist in the new list and marks those items checked. For
     * example, selected [A, B] and loaded [B, C] leave the selection as [B] with B checked. A
     * loaded path that appears twice is added twice.
     */
    private void setData(List<EssFile> files) {
        if (files != null && mSelectedFileList != null) {
            List<EssFile> selectedAndSuccessFileLists = new ArrayList<>();
            for (EssFile selectedFile : mSelectedFileList) {
                for (EssFile file : files) {
                    if (selectedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                        file.setChecked(true);
                        selectedAndSuccessFileLists.add(file);
                    }
                }
            }
            mSelectedFileList.clear();
            mSelectedFileList.addAll(selectedAndSuccessFileLists);
        }
        // The current search text is applied again, so a reload does not discard the filter the
        // user typed.
        adapter.setAllData(files);
        adapter.getFilter().filter(searchText);
    }

    /**
     * Works on adapter.getData(), the filtered view, so position refers to the visible rows.
     */
    private FileListAdapter.ItemCheckboxClickListener onItemCheckboxClickListener = position -> {
        EssFile file = adapter.getData().get(position);
        if (adapter.getData().get(position).isChecked()) {
            // When a checked item is not found in the selection, no event is posted, but the item
            // is still unchecked below.
            int index = findFileIndex(file);
            if (index != -1) {
                mSelectedFileList.remove(index);
                EventBus.getDefault().post(new FileFragEvent(file, false));
            }
        } else {
            // mMaxCount starts from the arguments and is replaced by each
            // FileCanSelectMaxCountEvent. Any value of zero or less blocks new selections and
            // leaves the checkbox unchanged.
            if (mMaxCount > 0) {
                mSelectedFileList.add(file);
                EventBus.getDefault().post(new FileFragEvent(file, true));
            } else {
                Snackbar.make(rcvFileTypeList, "您最多只能选择9个。", Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        // The check flag flips only after the selection list and event are updated. The early
        // return above keeps a refused selection unchecked.
        adapter.getData().get(position).setChecked(!adapter.getData().get(position).isChecked());
        adapter.notifyItemChanged(position, "");
    };

    private FileListAdapter.ItemClickListener onItemClickListener = position -> {
        EssFile item = adapter.getData().get(position);
        Applog.systemOut(TAG + " ItemClickListener position:" + position + " item:" + item);
        Applog.info(TAG + " ItemClickListener position:" + position + " item:" + item);
        // Encrypted items are decrypted into the preview directory under their own name. The
        // decrypted copy is replaced by a fresh decryption when a file of that name already exists there.
        if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
            String sm4CipherText = item.getAbsolutePath();
            File dest = new File(tempPathEncryptPreview, item.getName());
            // If an older copy exists and cannot be deleted, decryption is skipped and the path of
            // the existing copy is posted.
            if (!dest.exists() || dest.delete()) {
                try {
                    EngineUtils.getInstance().decryptP7File(sm4CipherText, dest.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                    Applog.systemOut(TAG + " decryptP7File Exception" + e.getMessage());
                    Applog.info(TAG + " decryptP7File Exception" + e.getMessage());
                    // A failed decryption removes any partial output and posts no event, so
                    // nothing is opened.
                    dest.delete();
                    return;
                }
            }
            EventBus.getDefault().post(new FilePickerItemEvent(dest.getAbsolutePath()));
        } else {
            EventBus.getDefault().post(new FilePickerItemEvent(item.getAbsolutePath()));
        }
    };

    /**
     * Linear search by absolute path that returns the first match, or -1 when the file is not
     * selected.
     */
    private int findFileIndex(EssFile file) {
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            if (mSelectedFileList.get(i).getAbsolutePath().equals(file.getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCanSelectMaxCountEvent(FileCanSelectMaxCountEvent event) {
        // Replaces the limit outright; the checkbox listener compares only this value against
        // zero.
        this.mMaxCount = event.getCanSelectMaxCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilePickerSearchEvent(FilePickerSearchEvent event) {
        final int currentItem = event.currentItem;
        // Saved before the page check, so every page keeps the latest text and applies it on its
        // next setData, even when the search targeted another page.
        searchText = event.searchText;
        if (currentItem != this.currentItem) {
            return;
        }
        adapter.getFilter().filter(searchText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileSuccessFileEvent(final FileSuccessFileEvent event) {
        // Nothing is pruned unless this page has a selection. If none of the succeeded files were
        // selected here, the list also stays as it is.
        if (mSelectedFileList.isEmpty()) {
            return;
        }
        if (event.successFileLists == null || event.successFileLists.isEmpty()) {
            return;
        }
        List<EssFile> selectedSuccessFileLists = new ArrayList<>();
        List<EssFile> allDataFileLists = new ArrayList<>(); // 用于 删除 adapter allData 数据
        // Gathers both the selected entries and the adapter's full-list entries whose paths match
        // a succeeded file, so the removals below use the exact objects held in each list.
        for (EssFile file : event.successFileLists) {
            for (EssFile selectedFile : mSelectedFileList) {
                if (selectedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                    selectedSuccessFileLists.add(selectedFile);
                }
            }
            for (EssFile allData : adapter.allData) {
                if (allData.getAbsolutePath().equals(file.getAbsolutePath())) {
                    allDataFileLists.add(allData);
                }
            }
        }
        if (selectedSuccessFileLists.isEmpty()) {
            return;
        }

        Applog.systemOut(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());
        Applog.info(TAG + " onFileSuccessFileEvent selectedSuccessFileLists:" + selectedSuccessFileLists.size());

        // Succeeded files leave both the selection and the unfiltered data. Filtering again
        // rebuilds the visible rows from what remains.
        mSelectedFileList.removeAll(selectedSuccessFileLists);
        adapter.allData.removeAll(allDataFileLists);
        adapter.getFilter().filter(searchText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before the preview directory is emptied, so no later event reaches a
        // fragment whose resources are being released. The collection is then destroyed with the
        // same loader id that was used for loading.
        EventBus.getDefault().unregister(this);
        FileUtils.deleteAllInDir(tempPathEncryptPreview);
        mMimeTypeCollection.onDestroy(mLoaderId);
    }

}
