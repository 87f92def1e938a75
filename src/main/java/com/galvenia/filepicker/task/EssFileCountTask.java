package com.galvenia.filepicker.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;

/**
 * Counts, off the main thread, the folders and the files directly inside one folder that pass the
 * filter. The callback gets the list position it was asked for and both counts as text.
 */
public class EssFileCountTask extends AsyncTask<Void, Void, int[]> {

    private int position;
    private String queryPath;
    private FileFilter fileFilter;
    private OnFindChildCountCallBack callBack;

    public EssFileCountTask(int position, String queryPath, FileFilter fileFilter, OnFindChildCountCallBack callBack) {
        this.position = position;
        this.queryPath = queryPath;
        this.fileFilter = fileFilter;
        this.callBack = callBack;
    }

    @Override
    protected int[] doInBackground(Void... voids) {
        int folders = 0;
        int files = 0;
        File[] children = new File(queryPath).listFiles(fileFilter);
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders++;
                } else {
                    files++;
                }
            }
        }
        return new int[]{folders, files};
    }

    @Override
    protected void onPostExecute(int[] counts) {
        if (callBack != null) {
            callBack.onFindChildCount(position, String.valueOf(counts[0]), String.valueOf(counts[1]));
        }
    }

    public interface OnFindChildCountCallBack {
        void onFindChildCount(int position, String childFolderCount, String childFileCount);
    }
}
