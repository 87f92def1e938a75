/*
 * Lists the entries of several directories on a background thread, filtered by the given
 * FileFilter, and hands them to a callback. For each path, doInBackground sorts that directory's
 * entries, wraps them as EssFile objects, marks those already selected as checked, and appends
 * them. The result is therefore grouped by path in input order, and each group is sorted on its
 * own. onPostExecute then passes the original paths and the combined list to the callback.
 */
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

public class EssFileByPathTask extends AsyncTask<Void, Void, List<EssFile>> {

    private List<EssFile> mSelectedFileList;
    private FileFilter fileFilter;
    private EssFileListCallBack callBack;
    /**
     * Even values 0, 2, 4 and 6 sort ascending by name, time, size and extension, and the odd
     * value after each reverses that order. Any other value leaves the order listFiles returned.
     */
    private int mSortType;
    private List<String> paths;

    public EssFileByPathTask(List<EssFile> selectedFileList, List<String> paths, int sortType,
                             FileFilter fileFilter, EssFileListCallBack callBack) {
        this.mSelectedFileList = selectedFileList;
        this.paths = paths;
        this.fileFilter = fileFilter;
        this.mSortType = sortType;
        this.callBack = callBack;
    }

    @Override
    protected List<EssFile> doInBackground(Void... voids) {
        // An empty list is still delivered to the callback, so a null or empty path list produces
        // a callback rather than no callback.
        if (paths == null || paths.isEmpty()) return new ArrayList<>();
        List<EssFile> result = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // listFiles returns null when the path is not a readable directory, so such paths are
            // skipped instead of failing the whole task.
            File[] files = file.listFiles(fileFilter);
            if (files == null) continue;
            // sorts the backing array in place, so the list built below is sorted too
            sortFile(Arrays.asList(files));
            List<EssFile> essFiles = EssFile.getEssFileList(Arrays.asList(files));
            setFileChecked(essFiles);
            result.addAll(essFiles);
        }

        return result;
    }

    private void sortFile(List<File> fileList) {
        if (mSortType == 0) {
            Collections.sort(fileList, new FileUtils.SortByName());
        } else if (mSortType == 1) {
            Collections.sort(fileList, new FileUtils.SortByName());
            Collections.reverse(fileList);
        } else if (mSortType == 2) {
            Collections.sort(fileList, new FileUtils.SortByTime());
        } else if (mSortType == 3) {
            Collections.sort(fileList, new FileUtils.SortByTime());
            Collections.reverse(fileList);
        } else if (mSortType == 4) {
            Collections.sort(fileList, new FileUtils.SortBySize());
        } else if (mSortType == 5) {
            Collections.sort(fileList, new FileUtils.SortBySize());
            Collections.reverse(fileList);
        } else if (mSortType == 6) {
            Collections.sort(fileList, new FileUtils.SortByExtension());
        } else if (mSortType == 7) {
            Collections.sort(fileList, new FileUtils.SortByExtension());
            Collections.reverse(fileList);
        }
        // Java's % keeps the sign, so negative odd values skip this step. For example, type 5
        // sorts by size, reverses to put the largest first, and then moves folders ahead of files.
        if (mSortType % 2 == 1 && mSortType < 8) {
            // Folders stay ahead of files; the sort is stable, so each group keeps its reversed order.
            Collections.sort(fileList, FileUtils::compareFolderFirst);
        }
    }

    private void setFileChecked(List<EssFile> fileList) {
        if (mSelectedFileList != null) {
            // Each selected file checks at most one listed entry, the first with an equal absolute
            // path. A null selection list leaves every entry unchecked.
            for (EssFile f : mSelectedFileList) {
                for (int i = 0; i < fileList.size(); i++) {
                    if (f.getAbsolutePath().equals(fileList.get(i).getAbsolutePath())) {
                        fileList.get(i).setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<EssFile> essFileList) {
        // Runs on the main thread after doInBackground finishes, and passes back the same paths
        // list the task was built with.
        if (callBack != null) {
            callBack.onFindFileList(paths, essFileList);
        }
    }

    public interface EssFileListCallBack {
        void onFindFileList(List<String> paths, List<EssFile> mFileList);
    }

}
