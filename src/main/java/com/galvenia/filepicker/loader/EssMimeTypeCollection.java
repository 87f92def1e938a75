/*
 * Connects one picker tab to the activity's LoaderManager. onCreate must run before load. load
 * stores the picker status and passes the tab label and sort type to initLoader in a Bundle. The
 * LoaderManager then calls onCreateLoader, which builds an EssMimeTypeLoader from that Bundle. It
 * next calls onLoadFinished, which walks the cursor's DATA column, keeps the regular files that
 * still exist and whose names pass the status filter, and hands the list to the callbacks. The
 * picker status is one field, so the latest load call decides the filter for every result
 * delivered afterwards.
 */
package com.galvenia.filepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.galvenia.filepicker.constant.PickerStatus;
import com.galvenia.filepicker.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the files of one mime-type tab through the activity's LoaderManager and hands them to the
 * callbacks. Like the folder pages, the encrypted picker lists only ".SM9" files and every other
 * status only the others.
 */
public class EssMimeTypeCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keys of the Bundle that carries the tab label and sort type from load to onCreateLoader.
     */
    private static final String ARGS_FILE_TYPE = "ARGS_FILE_TYPE";
    private static final String ARGS_SORT_TYPE = "ARGS_SORT_TYPE";

    private Context mContext;
    private LoaderManager mLoaderManager;
    private EssMimeTypeCallbacks mCallbacks;
    private PickerStatus mPickerStatus;

    public void onCreate(FragmentActivity activity, EssMimeTypeCallbacks callbacks) {
        mContext = activity.getApplicationContext();
        mLoaderManager = LoaderManager.getInstance(activity);
        mCallbacks = callbacks;
    }

    /**
     * fileType is the tab label (文档, 图片, 视频, 音乐); loaderId must differ between tabs.
     */
    public void load(PickerStatus pickerStatus, String fileType, int sortType, int loaderId) {
        mPickerStatus = pickerStatus;
        Bundle args = new Bundle();
        args.putString(ARGS_FILE_TYPE, fileType);
        args.putInt(ARGS_SORT_TYPE, sortType);
        // If a loader with this id already exists, the LoaderManager reuses it and ignores these
        // args, so a new sort type has no effect under the same id.
        mLoaderManager.initLoader(loaderId, args, this);
    }

    public void onDestroy(int loaderId) {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(loaderId);
        }
        // With the callbacks cleared, a result or reset that arrives late is dropped by
        // onLoadFinished and onLoaderReset.
        mCallbacks = null;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return EssMimeTypeLoader.newInstance(mContext, args.getString(ARGS_FILE_TYPE), args.getInt(ARGS_SORT_TYPE));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (mCallbacks == null) {
            return;
        }
        List<EssFile> files = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do {
                String path = cursor.getString(dataIndex);
                // MediaStore may still list deleted files, and it lists folders too.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                if (filterPickerStatus(new File(path).getName())) {
                    files.add(new EssFile(path));
                }
            } while (cursor.moveToNext());
        }
        mCallbacks.onFileLoad(files);
    }

    private boolean filterPickerStatus(String name) {
        if (mPickerStatus == null) {
            return true;
        }
        // The test is a case-sensitive contains, not a suffix check, so a name such as "a.SM9.txt"
        // also counts as encrypted and "a.sm9" does not.
        boolean encrypted = name.contains(".SM9");
        return mPickerStatus == PickerStatus.PICKER_ENCRYPTED ? encrypted : !encrypted;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mCallbacks != null) {
            mCallbacks.onFileReset();
        }
    }

    public interface EssMimeTypeCallbacks {
        void onFileLoad(List<EssFile> files);

        void onFileReset();
    }
}
