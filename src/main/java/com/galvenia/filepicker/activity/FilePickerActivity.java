/*
 * Hosts a tabbed file picker whose pages are built from the FileBy sources passed in the launch
 * bundle. The bottom button acts on the picker status: it decrypts, encrypts, returns the
 * selection as the activity result, or does nothing. Pages and the activity talk over EventBus:
 * fragments post FileFragEvent to add or remove a selection, and the activity keeps the selected
 * list and posts back how many more may be picked. Search keywords go out tagged with the visible
 * page index. Encryption and decryption run file by file on an IO thread, then update the
 * database, delete the source and report on the main thread.
 */
package com.galvenia.filepicker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrolor.SecurityEngineException;
import com.galvenia.filepicker.R;
import com.galvenia.filepicker.adapter.FileTypePagerAdapter;
import com.galvenia.filepicker.bean.FileBy;
import com.galvenia.filepicker.constant.FileByStatus;
import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.event.FileCanSelectMaxCountEvent;
import com.galvenia.filepicker.event.FileFragEvent;
import com.galvenia.filepicker.event.FilePickerClearSearchEvent;
import com.galvenia.filepicker.event.FilePickerSearchEvent;
import com.galvenia.filepicker.event.FileSuccessFileEvent;
import com.galvenia.filepicker.fragment.FileByDataFragment;
import com.galvenia.filepicker.fragment.FileByPathFragment;
import com.galvenia.filepicker.fragment.FileListFragment;
import com.galvenia.filepicker.fragment.FileTypeFragment;
import com.galvenia.filepicker.loader.EssMimeTypeLoader;
import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.utils.FileUtils;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.librarycommonui.widget.SearchEditView;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/filePicker/picker/")
public class FilePickerActivity extends BaseActivity {
    private static final String TAG = "FilePickerActivity";

    /**
     * Upper bound on the selection. Every FileCanSelectMaxCountEvent carries MAX_COUNT minus the
     * current selection size; with 3 selected, for example, 9 - 3 = 6 remain.
     */
    public static final int MAX_COUNT = 9;

    // 当前选中的文件集合
    private List<EssFile> mSelectedFileList = new ArrayList<>();
    // 加密/解密任务进行中
    private boolean isWorking;

    private View rootView;
    private TextView tvSelectedFileCount;   //已选文件数量
    private TextView tvFileSize;    //已选文件大小
    private TabLayout tabLayout;
    private SearchEditView viewSearch;
    private ViewPager viewPager;

    private FileTypePagerAdapter pagerAdapter;
    private List<FileBy> fileByList;
    private String title;
    private PickerStatus pickerStatus;
    /**
     * True only when exactly one FileBy source was passed; in that case the tab strip is hidden.
     */
    private boolean isSignTab;

    /**
     * Wraps this activity in a lifecycle provider so the encrypt and decrypt subscriptions can be
     * bound to ActivityEvent.DESTROY.
     */
    public LifecycleProvider<ActivityEvent> getNaviLifecycle() {
        return NaviLifecycle.createActivityLifecycleProvider(FilePickerActivity.this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_filepicker;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // If no status was passed, the next line falls back to PICKER_SELECT. A missing title or
        // fileByList stays null, which gives an empty title and a picker with no pages.
        pickerStatus = (PickerStatus) bundle.get("PICKER_STATUS");
        pickerStatus = pickerStatus == null ? PickerStatus.PICKER_SELECT : pickerStatus;
        title = bundle.getString("TITLE");
        fileByList = (List<FileBy>) bundle.getSerializable("FILE_BY_LIST");
        isSignTab = fileByList != null && fileByList.size() == 1;
        Applog.systemOut(TAG + " handleBundle  fileByList:" + fileByList);
        Applog.info(TAG + " handleBundle  fileByList:" + fileByList);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads title, fileByList and pickerStatus, so those values must already be set
        // when it runs.
        initView();
    }

    @Override
    public void init() {
        // This registration is paired with the unregister call in destroy. Without it, neither
        // onFragSelectFile overload receives events.
        EventBus.getDefault().register(this);
    }

    protected void initView() {
        //沉浸
        StatusBarUtil.setStatusBar(this);

        rootView = findViewById(R.id.rootView);
        View llTopbarReturn = findViewById(R.id.ll_topbar_return);
        TextView topbarTitle = (TextView) findViewById(R.id.topbar_title_tv);
        viewSearch = (SearchEditView) findViewById(R.id.view_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvFileSize = (TextView) findViewById(R.id.tv_file_size);
        tvSelectedFileCount = (TextView) findViewById(R.id.tv_selected_file_count);

        topbarTitle.setText(title);
        // setBottomStatus writes to tvSelectedFileCount and tvFileSize, so it must run after the
        // findViewById calls above.
        setBottomStatus();
        setViewPagerFragment(fileByList);

        llTopbarReturn.setOnClickListener(v -> {
            finish();
        });

        viewSearch.setOnSearchListener(onSearchListener);

        tvSelectedFileCount.setOnClickListener(selectedFileOnClickListener);
    }

    //设置文件类型页
    private void setViewPagerFragment(List<FileBy> fileByList) {
        // With no sources, the adapter is never created and the pager stays empty.
        if (fileByList == null || fileByList.isEmpty()) {
            return;
        }

        List<FileBy> singleFileFileByList = new ArrayList<>();
        List<FileBy> singleDirFileByList = new ArrayList<>();
        List<FileBy> fileTypeFileByList = new ArrayList<>();
        List<FileBy> signDirFileByList = new ArrayList<>();

        // Sorts the sources into four buckets. The first check stands outside the else-if chain,
        // but a FileBy has only one status, so it lands in at most one bucket. Pages are then
        // added bucket by bucket, so the tab order is always file, path, MIME type, storage,
        // whatever the input order.
        for (FileBy fileBy : fileByList) {
            if (fileBy.fileByStatus == FileByStatus.FILE_BY_FILE) {
                singleFileFileByList.add(fileBy);
            }
            if (fileBy.fileByStatus == FileByStatus.FILE_BY_PATH) {
                singleDirFileByList.add(fileBy);
            } else if (fileBy.fileByStatus == FileByStatus.FILE_BY_MIME_TYPE) {
                fileTypeFileByList.add(fileBy);
            } else if (fileBy.fileByStatus == FileByStatus.FILE_BY_STORAGE) {
                signDirFileByList.add(fileBy);
            }
        }

        pagerAdapter = new FileTypePagerAdapter(getSupportFragmentManager());

        for (FileBy fileBy : singleFileFileByList) {
            // The fragment count read before this addFragment call is passed in as the new page's
            // index. The first page added, for example, receives 0.
            pagerAdapter.addFragment(fileBy.fileTab, FileByDataFragment.newInstance(pagerAdapter.mFragmentList.size(), MAX_COUNT, fileBy.files, 0));
        }

        for (FileBy fileBy : singleDirFileByList) {
            pagerAdapter.addFragment(fileBy.fileTab, FileByPathFragment.newInstance(pagerAdapter.mFragmentList.size(), pickerStatus, fileBy.fileTab, MAX_COUNT, (ArrayList) fileBy.paths, 0));
        }

        for (int i = 0; i < fileTypeFileByList.size(); i++) {
            FileBy fileBy = fileTypeFileByList.get(i);
            // i is the position within the MIME-type bucket only. It is separate from the page
            // index passed as the first argument.
            pagerAdapter.addFragment(fileBy.fileTab, FileTypeFragment.newInstance(pagerAdapter.mFragmentList.size(), pickerStatus, fileBy.fileTab, MAX_COUNT, 0, i));
        }

        for (FileBy fileBy : signDirFileByList) {
            pagerAdapter.addFragment(fileBy.fileTab, FileListFragment.newInstance(pagerAdapter.mFragmentList.size(), pickerStatus, MAX_COUNT, 0));
        }

        // Hides the tab strip when there is a single source, since there is nothing to switch
        // between.
        tabLayout.setVisibility(isSignTab ? View.GONE : View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);
        // Sets the offscreen limit to the page count, so all pages stay in memory and none is
        // destroyed while swiping between tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());   //预加载
        tabLayout.setupWithViewPager(viewPager);
        // Switching pages clears the search and re-sends the remaining count; see
        // onPageChangeListener below.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Supplies the action label for the bottom button. ENCRYPTED maps to the decrypt label and
     * UNENCRYPTED to the encrypt label, matching what the click listener runs for each status. Any
     * other status yields null.
     */
    private String getSelectDescString() {
        if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
            return getString(R.string.file_picker_decrypt);
        }
        if (pickerStatus == PickerStatus.PICKER_UNENCRYPTED) {
            return getString(R.string.file_picker_encrypt);
        }
        if (pickerStatus == PickerStatus.PICKER_MSG_SEND) {
            return getString(R.string.file_picker_send);
        }
        if (pickerStatus == PickerStatus.PICKER_SELECT) {
            return getString(R.string.file_picker_complete);
        }
        return null;
    }

    private void msgSend() {
        Intent intent = new Intent();
        // The selection is cast to ArrayList for putExtra. -1 is the value of Activity.RESULT_OK.
        intent.putExtra("result", (ArrayList<EssFile>) mSelectedFileList);
        setResult(-1, intent);
        finish();
    }

    @SuppressLint("CheckResult")
    private void encrypt() {
        // Stops a second tap from starting another batch while one is running. The flag is cleared
        // only in the observer's onComplete, which onError also calls.
        if (isWorking) {
            return;
        }
        isWorking = true;
        // Snapshot of the selection. The IO thread iterates this copy while the main thread may
        // keep changing mSelectedFileList through incoming events.
        List<EssFile> files = new ArrayList<>(mSelectedFileList);
        Observable.create((ObservableEmitter<EssFile> e) -> {
            for (EssFile selectedFile : files) {
                String originalFilePath = selectedFile.getAbsolutePath();
                Applog.systemOut(TAG + " encrypt path:" + originalFilePath);
                Applog.info(TAG + " encrypt path:" + originalFilePath);
                String newFilePath;
                // Inserts .SM9 before the last dot in the path. For example, /a/report.pdf becomes
                // /a/report.SM9.pdf; a path with no dot, such as /a/notes, becomes /a/notes.SM9.
                int index = originalFilePath.lastIndexOf(".");
                if (index != -1) {
                    String path = originalFilePath.substring(index);
                    String path2 = originalFilePath.substring(0, index);
                    newFilePath = path2 + ".SM9" + path;
                } else {
                    newFilePath = originalFilePath + ".SM9";
                }

                // The same configured phone value is passed as both certificate arguments to the
                // engine.
                String certBySignName = LibrarySecurityEngineManager.userConfig.phone;
                boolean b = true;
                try {
                    EngineUtils.getInstance().encrptP7File(certBySignName, certBySignName,
                            originalFilePath, newFilePath);
                } catch (Exception exception) {
                    LogFinalUtils.logForException(exception);
                    Applog.systemOut(TAG + " encrypt path:" + selectedFile.getAbsolutePath() + " onError:" + exception.getMessage());
                    Applog.info(TAG + " encrypt path:" + selectedFile.getAbsolutePath() + " onError:" + exception.getMessage());
                    b = false;
                }

                // A file that failed to encrypt is skipped: there is no database update, no delete
                // and no onNext, so it stays in mSelectedFileList.
                if (!b) {
                    continue;
                }
                //更新数据库
                EssMimeTypeLoader.updateDB(FilePickerActivity.this, originalFilePath, newFilePath);
                selectedFile.setInfo(newFilePath);
                selectedFile.setChecked(false);
                // The delete result is only logged. A file whose original could not be deleted is
                // still emitted as a success.
                boolean delete = new File(originalFilePath).delete();
                Applog.systemOut(TAG + " encrypt path:" + selectedFile.getAbsolutePath() + " delete:" + delete);
                Applog.info(TAG + " encrypt path:" + selectedFile.getAbsolutePath() + " delete:" + delete);
                e.onNext(selectedFile);
            }
            // Completes once after the whole snapshot has been walked, whether or not any file
            // succeeded.
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getNaviLifecycle().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<EssFile>() {
                    // Collects the files that finished, in the order they were emitted. onComplete
                    // reads this list.
                    List<EssFile> successFile = new ArrayList<>();

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(EssFile essFile) {
                        Applog.systemOut(TAG + " encrypt onNext: filePath:" + essFile.getAbsolutePath());
                        Applog.info(TAG + " encrypt onNext: filePath:" + essFile.getAbsolutePath());
                        successFile.add(essFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogFinalUtils.logForException(e);
                        Applog.systemOut(TAG + " encrypt onError:" + e.getMessage());
                        Applog.info(TAG + " encrypt onError:" + e.getMessage());
                        // Sends errors through the same completion path, so isWorking is reset and
                        // any files already processed are still reported.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        isWorking = false;
                        Applog.systemOut(TAG + " encrypt onComplete: successFile size:" + successFile.size());
                        Applog.info(TAG + " encrypt onComplete: successFile size:" + successFile.size());
                        // Nothing succeeded, so a failure message is shown and the selection,
                        // counts and pages are left unchanged.
                        if (successFile.isEmpty()) {
                            Snackbar.make(rootView, getString(R.string.file_picker_encrypt_fail), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // Removes the processed files; whatever remains is the set that failed.
                        // For example, with 3 selected and 2 done, the message reads 2条, the
                        // success text, 1条, the failure text.
                        mSelectedFileList.removeAll(successFile);
                        if (mSelectedFileList.isEmpty()) {
                            Snackbar.make(rootView, getString(R.string.file_picker_encrypt_success), Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(rootView, successFile.size() + "条" + getString(R.string.file_picker_encrypt_success) + mSelectedFileList.size() + "条" + getString(R.string.file_picker_encrypt_fail), Snackbar.LENGTH_SHORT).show();
                        }
                        setBottomStatus();
                        // Posts the processed files, then the new remaining count. With one
                        // failure left selected, for example, that count is 9 - 1 = 8.
                        EventBus.getDefault().post(new FileSuccessFileEvent(successFile));
                        EventBus.getDefault().post(new FileCanSelectMaxCountEvent(MAX_COUNT - mSelectedFileList.size()));
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void decry() {
        if (isWorking) {
            return;
        }
        isWorking = true;
        List<EssFile> files = new ArrayList<>(mSelectedFileList);
        // Mirrors encrypt: the same snapshot, skip-on-failure loop and completion handling, but it
        // calls the engine's decrypt.
        Observable.create((ObservableEmitter<EssFile> e) -> {
            for (EssFile selectedFile : files) {
                String originalFilePath = selectedFile.getAbsolutePath();
                Applog.systemOut(TAG + " decry path:" + originalFilePath);
                Applog.info(TAG + " decry path:" + originalFilePath);
                // Removes every occurrence of .SM9, which reverses the name that encrypt builds.
                // For example, /a/report.SM9.pdf becomes /a/report.pdf.
                String newFilePath = originalFilePath.replace(".SM9", "");
                boolean b = true;
                try {
                    EngineUtils.getInstance().decryptP7File(originalFilePath, newFilePath);
                } catch (SecurityEngineException exception) {
                    LogFinalUtils.logForException(exception);
                    Applog.systemOut(TAG + " decry path:" + selectedFile.getAbsolutePath() + " onError:" + exception.getMessage());
                    Applog.info(TAG + " decry path:" + selectedFile.getAbsolutePath() + " onError:" + exception.getMessage());
                    b = false;
                    // Only when the engine's message contains this exact text does the code read
                    // the file's recipient list and toast the part before the first colon. A
                    // failure in that lookup is logged and ignored.
                    if (exception.getMessage().contains("需选择PKCS7的解码人")) {
                        try {
                            String certname = EngineUtils.getInstance().getFileRecpList(selectedFile.getAbsolutePath());
                            if (!TextUtils.isEmpty(certname)) {
                                String username = certname.substring(0, certname.indexOf(":"));
                                // Masks each digit that has three digits on both sides. For
                                // example, 1234567890 becomes 123****890.
                                username = username.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                                ToastUtils.showShortToast(getString(R.string.toast_decry_fail_tips)
                                        + username + LibraryCommonManager.appContext.getResources().getString(R.string.decry)
                                );
                            }
                        } catch (Exception e1) {
                            LogFinalUtils.logForException(e1);
                        }
                    }
                } catch (Exception exception) {
                    LogFinalUtils.logForException(exception);
                    Applog.systemOut(TAG + " decry path:" + selectedFile.getAbsolutePath() + " onError:" + exception.getMessage());
                    Applog.info(TAG + " decry path:" + selectedFile.getAbsolutePath() + " onError:" + exception.getMessage());
                    b = false;
                }

                // Skipped files are left selected, the same as in encrypt.
                if (!b) {
                    continue;
                }
                EssMimeTypeLoader.updateDB(FilePickerActivity.this, originalFilePath, newFilePath);
                selectedFile.setInfo(newFilePath);
                selectedFile.setChecked(false);
                boolean delete = new File(originalFilePath).delete();
                Applog.systemOut(TAG + " decry path:" + selectedFile.getAbsolutePath() + " delete:" + delete);
                Applog.info(TAG + " decry path:" + selectedFile.getAbsolutePath() + " delete:" + delete);
                e.onNext(selectedFile);
            }
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getNaviLifecycle().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<EssFile>() {
                    List<EssFile> successFile = new ArrayList<>();

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(EssFile essFile) {
                        Applog.systemOut(TAG + " decry onNext: filePath:" + essFile.getAbsolutePath());
                        Applog.info(TAG + " decry onNext: filePath:" + essFile.getAbsolutePath());
                        successFile.add(essFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogFinalUtils.logForException(e);
                        Applog.systemOut(TAG + " decry onError:" + e.getMessage());
                        Applog.info(TAG + " decry onError:" + e.getMessage());
                        // As in encrypt, an error still finishes the batch through onComplete.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        isWorking = false;
                        Applog.systemOut(TAG + " decry onComplete: successFile size:" + successFile.size());
                        Applog.info(TAG + " decry onComplete: successFile size:" + successFile.size());
                        if (successFile.isEmpty()) {
                            Snackbar.make(rootView, getString(R.string.file_picker_decry_fail), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // Drops the decrypted files from the selection, leaving only the failures,
                        // which feed the split message below.
                        mSelectedFileList.removeAll(successFile);
                        if (mSelectedFileList.isEmpty()) {
                            Snackbar.make(rootView, getString(R.string.file_picker_decry_success), Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(rootView, successFile.size() + "条" + getString(R.string.file_picker_decry_success) + mSelectedFileList.size() + "条" + getString(R.string.file_picker_decry_fail), Snackbar.LENGTH_SHORT).show();
                        }
                        setBottomStatus();
                        EventBus.getDefault().post(new FileSuccessFileEvent(successFile));
                        EventBus.getDefault().post(new FileCanSelectMaxCountEvent(MAX_COUNT - mSelectedFileList.size()));
                    }
                });
    }

    //完成选择按钮点击监听
    private View.OnClickListener selectedFileOnClickListener = view -> {
        // Chooses the action from pickerStatus. PICKER_SELECT has an empty branch, so a tap in
        // that mode does nothing.
        if (pickerStatus == PickerStatus.PICKER_ENCRYPTED) {
            decry();
        } else if (pickerStatus == PickerStatus.PICKER_UNENCRYPTED) {
            encrypt();
        } else if (pickerStatus == PickerStatus.PICKER_MSG_SEND) {
            msgSend();
        } else if (pickerStatus == PickerStatus.PICKER_SELECT) {

        }
    };

    //完成搜索监听
    private SearchEditView.OnSearchClickListener onSearchListener = (view, keyword) -> {
        // Tags the keyword with the index of the visible page, which matches the index each
        // fragment was created with in setViewPagerFragment.
        int currentItem = viewPager.getCurrentItem();
        Applog.systemOut(TAG + " onSearchListener  currentItem:" + currentItem + " keyword:" + keyword);
        Applog.info(TAG + " onSearchListener  currentItem:" + currentItem + " keyword:" + keyword);
        EventBus.getDefault().post(new FilePickerSearchEvent(currentItem, keyword));
    };

    /**
     * EventBus picks between the two onFragSelectFile overloads by the event's parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragSelectFile(FilePickerClearSearchEvent clearSearchEvent) {
        viewSearch.clearSearch();
    }

    //接收选择fragment的点击事件（监听对文件的已选中集合）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragSelectFile(FileFragEvent fragSelectFileEvent) {
        // Removal matches by absolute path, so a different EssFile instance for the same file
        // still removes the entry. The break ends the loop right after remove, so iteration never
        // continues on the modified list.
        if (!fragSelectFileEvent.isAdd()) {
            EssFile essFile = fragSelectFileEvent.getSelectedFile();
            for (EssFile file : mSelectedFileList) {
                if (essFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                    mSelectedFileList.remove(file);
                    break;
                }
            }
        } else {
            // Appends the event's file as it is.
            mSelectedFileList.add(fragSelectFileEvent.getSelectedFile());
        }
        Applog.systemOut(TAG + " onFragSelectFile: size:" + mSelectedFileList.size());
        Applog.info(TAG + " onFragSelectFile: size:" + mSelectedFileList.size());
        setBottomStatus();
        // Every change updates the bottom bar and re-sends how many more files may be picked.
        EventBus.getDefault().post(new FileCanSelectMaxCountEvent(MAX_COUNT - mSelectedFileList.size()));
    }

    //设置底部按钮和数据的样式
    private void setBottomStatus() {
        // Fills three format arguments in order: the action label, the selected count and
        // MAX_COUNT.
        tvSelectedFileCount.setText(String.format(getString(R.string
                        .selected_file_count), getSelectDescString(), "" + mSelectedFileList.size(),
                String.valueOf(MAX_COUNT)));
        if (mSelectedFileList == null || mSelectedFileList.isEmpty()) {
            // An empty selection clears the size text rather than showing zero.
            tvFileSize.setText(null);
        } else {
            tvFileSize.setText(String.format(getString(R.string.selected_file_size)
                    , FileUtils.FormatFileSize(getTotalSize())));
        }
    }

    /**
     * Recomputes the sum on every call by asking FileUtils for the size of each selected file.
     */
    private long getTotalSize() {
        long totalSize = 0;
        for (EssFile file : mSelectedFileList) {
            totalSize += FileUtils.getAutoFileOrFilesSize(file.getFile());
        }
        return totalSize;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // On each page switch, the keyboard is hidden and the search is cleared, so a keyword
            // from one page is not left applied to another. The remaining count is then re-posted.
            KeyboardHideUtil.hideKeyboard(viewSearch.getContext(), viewSearch.getWindowToken());
            viewSearch.clearSearch();
            EventBus.getDefault().post(new FileCanSelectMaxCountEvent(MAX_COUNT - mSelectedFileList.size()));
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    };

    @Override
    public void destroy() {
        // Pairs with the registration in init, so EventBus stops delivering to this activity.
        EventBus.getDefault().unregister(this);
    }
}
