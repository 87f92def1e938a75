package com.galvenia.filepicker.task;

import android.os.AsyncTask;

import com.galvenia.filepicker.model.EssFile;
import com.galvenia.filepicker.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists one folder off the main thread: the children passing the filter, sorted, with the
 * already-selected files checked. The callback gets the folder and the list.
 */
public class EssFileListTask extends AsyncTask<Void, Void, List<EssFile>> {

    private List<EssFile> mSelectedFileList;
    private String queryPath;
    private int mSortType;
    private FileFilter fileFilter;
    private EssFileListCallBack callBack;

    public EssFileListTask(List<EssFile> selectedFileList, String queryPath, int sortType,
                           FileFilter fileFilter, EssFileListCallBack callBack) {
        this.mSelectedFileList = selectedFileList;
        this.queryPath = queryPath;
        this.mSortType = sortType;
        this.fileFilter = fileFilter;
        this.callBack = callBack;
    }

    @Override
    protected List<EssFile> doInBackground(Void... voids) {
        File[] files = new File(queryPath).listFiles(fileFilter);
        // A missing or unreadable folder lists as empty.
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> fileList = Arrays.asList(files);
        sortFile(fileList);
        List<EssFile> essFiles = EssFile.getEssFileList(fileList);
        setFileChecked(essFiles);
        return essFiles;
    }

    /**
     * Same sort types as EssFileByPathTask: 0 to 7 by name, time, size or extension, each odd
     * type reversing the even one before it.
     */
    private void sortFile(List<File> fileList) {
        switch (mSortType) {
            case 0:
            case 1:
                Collections.sort(fileList, new FileUtils.SortByName());
                break;
            case 2:
            case 3:
                Collections.sort(fileList, new FileUtils.SortByTime());
                break;
            case 4:
            case 5:
                Collections.sort(fileList, new FileUtils.SortBySize());
                break;
            case 6:
            case 7:
                Collections.sort(fileList, new FileUtils.SortByExtension());
                break;
            default:
                return;
        }
        if (mSortType % 2 == 1) {
            Collections.reverse(fileList);
            // Folders stay ahead of files; the sort is stable, so each group keeps its reversed order.
            Collections.sort(fileList, FileUtils::compareFolderFirst);
        }
    }

    /**
     * Selected files are matched by absolute path.
     */
    private void setFileChecked(List<EssFile> fileList) {
        if (mSelectedFileList == null) {
            return;
        }
        for (EssFile selected : mSelectedFileList) {
            for (EssFile file : fileList) {
                if (selected.getAbsolutePath().equals(file.getAbsolutePath())) {
                    file.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(List<EssFile> essFiles) {
        if (callBack != null) {
            callBack.onFindFileList(queryPath, essFiles);
        }
    }

    public interface EssFileListCallBack {
        void onFindFileList(String queryPath, List<EssFile> fileList);
    }
}
