/*
 * Lists the regular files in the app's download directory under a titled top bar and hands them to
 * DownloadRecordAdapter for display and sharing. The list is filled once in init, and the adapter
 * reads that same list instance.
 */
package com.galvenia.moduleimui.view.message.downloadrecord;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleimui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/im/message/downloadrecord")
public class DownloadRecordActivity extends BaseTopbarActivity<DownloadRecordPresenter> implements IDownloadRecordView {
    private ListView listview;
    /**
     * The adapter keeps this exact list reference, so whatever init adds here is what the rows
     * show.
     */
    private List<File> datas = new ArrayList<>();
    private DownloadRecordAdapter adapter;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.download_record);
    }

    @Override
    protected void setPresenter() {
        presenter = new DownloadRecordPresenter(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_download_record;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void init() {
        listview = (ListView) findViewById(R.id.listview);
        File file_download = new File(AppDirUtils.getAppDownloadFilesPath(this));
        // listFiles returns null when the directory is missing or cannot be read, and the check
        // then leaves the list empty instead of failing.
        File[] files = file_download.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subdirectories are skipped, so nested folders never appear as rows.
                if (!f.isDirectory()) {
                    datas.add(f);
                }
            }
        }
        // Reverses whatever order listFiles produced; that order is not sorted by the file API, so
        // the rows follow it backwards.
        Collections.reverse(datas);
        adapter = new DownloadRecordAdapter(this, datas);
        listview.setAdapter(adapter);
    }

    @Override
    public void destroy() {
    }

}
