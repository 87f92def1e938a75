/*
 * Shows a local or downloaded file inside an embedded TbsReaderView. handleBundle reads the
 * encryption flag and the FileBean from the intent, then init builds the reader view and runs
 * initData. If the file is missing and has a download address, a download service found through
 * ARouter fetches it, and the listener's onSuccess takes the same decrypt-then-display path that
 * an existing file takes right away. For encrypted files, the decrypted bytes go to a temp file
 * under the app's external files directory, and destroy clears that directory.
 */
package com.galvenia.tbs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.imp.DownloadFileRouterListener;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.router.imp.DownloadFileRouterService;
import com.galvenia.librarycommon.sp.SharedPreferencesUtils;
import com.galvenia.librarycommon.utils.FileDecrtptUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.tbs.R;
import com.galvenia.tbs.constant.TBSConstant;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 描述：用来显示文件，用TBS控件
 * 1：查看文件前进行判断，如果文件不存在，去下载，下载成功，展示
 * 2：获取是否为加密文件，加密文件生成临时解密文件，显示后删除
 *
 */
public class TBSFileViewActivity extends BaseActivity {
    private static final String TAG = "TBSFileViewActivity";
    private TbsReaderView mTbsReaderView;
    private FileBean fileBean;
    /**
     * Only assigned by encryption() when the encryption flag is set, so it stays null for plain
     * files and for files whose download never succeeds.
     */
    private File tbsFileTemp;
    private boolean encryption;
    private ViewGroup flTbs;

    /**
     * Bundle keys handed to TbsReaderView.openFile: the file to show and the scratch directory the
     * reader may use.
     */
    private static final String TBS_FILEPATH = "filePath";
    private static final String TBS_TEMPPATH = "tempPath";

    @Override
    public int getContentViewId() {
        return R.layout.activity_tbs_file_view;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // A missing extra defaults to false, so the file is then shown as stored without
        // decryption.
        encryption = getIntent().getBooleanExtra(TBSConstant.ENCRYPTION, false);
        // The bean supplies both the local path checked in initData and the download address used
        // when that path does not exist yet.
        fileBean = (FileBean) getIntent().getSerializableExtra(TBSConstant.FILE_BEAN);

    }

    @Override
    public void init() {
        // initView must run first because both display paths call methods on mTbsReaderView.
        initView();
        initData();
    }

    private void initData() {
        File file = new File(fileBean.getFilePath());
        // When the file is missing and the download address is empty, neither branch runs and the
        // view stays blank.
        if (!file.exists()) {
            //下载
            if (!TextUtils.isEmpty(fileBean.getDownloadAddress())) {
                // The service is looked up by its router path and cast to the download interface;
                // results arrive through MyDownloadFileRouterListener.
                DownloadFileRouterService downloadFileService = (DownloadFileRouterService) ARouter.getInstance()
                        .build("/service/downloadFile")
                        .navigation();
                downloadFileService.download(fileBean, new MyDownloadFileRouterListener());
            }
        } else {
            //查看
            encryption();
            displayFile(encryption ? tbsFileTemp.getAbsolutePath() : fileBean.getFilePath());
        }
    }

    private void initView() {
        flTbs = findViewById(R.id.fl_tbs);
        // The reader's callback ignores every event it receives.
        mTbsReaderView = new TbsReaderView(this, (i, o, o1) -> {

        });
        // Both -1 values are MATCH_PARENT, so the reader fills the container.
        flTbs.addView(mTbsReaderView, new RelativeLayout.LayoutParams(-1, -1));
    }


    private void encryption() {
        if (encryption) {
            //加密文件，获取解密
            String attribute = getIntent().getStringExtra("raw_ReandomNumber");

            /**
             * 保存raw_ReandomNumber
             */
            SharedPreferencesUtils.saveString(getApplicationContext(), "raw_rendomennumber", attribute);

            byte[] decrtptFile = FileDecrtptUtils.getDecrtptFile(this, fileBean.getFilePath());
            // Keeps the original file name so the extension survives; for example, a source path
            // ending in report.pdf decrypts to <external files dir>/TbsFileTemp/report.pdf.
            tbsFileTemp = new File(this.getExternalFilesDir(null), "TbsFileTemp" + File.separator + new File(fileBean.getFilePath()).getName());
            FileIOUtils.writeFileFromBytesByStream(tbsFileTemp, decrtptFile);
            Applog.systemOut(TAG + "getIntentData: tbsFileTemp:" + tbsFileTemp);
            Applog.info(TAG + "getIntentData: tbsFileTemp:" + tbsFileTemp);
        }
    }

    private void displayFile(String filePath) {
        // Scratch directory for the reader; mkdir creates only this one level, under the app's
        // external files directory.
        File mFile = new File(this.getExternalFilesDir(null), "/TbsReaderTemp");
        if (!mFile.exists()) {
            boolean mkdir = mFile.mkdir();
            Applog.systemOut(TAG + " displayFile: mkdir:" + mkdir);
            Applog.info(TAG + " displayFile: mkdir:" + mkdir);

        }
        Bundle bundle = new Bundle();
        bundle.putString(TBS_FILEPATH, filePath);
        bundle.putString(TBS_TEMPPATH, mFile.getAbsolutePath());
        String parseFormat = parseFormat(filePath);
        // preOpen is asked whether the reader handles this extension; openFile is only called when
        // it answers true, otherwise nothing is shown apart from the log line.
        boolean result = mTbsReaderView.preOpen(parseFormat, false);
        Applog.systemOut(TAG + "displayFile: result:" + result + " suffix:" + parseFormat);
        Applog.info(TAG + "displayFile: result:" + result + " suffix:" + parseFormat);
        if (result) {
            mTbsReaderView.openFile(bundle);
        }
    }

    private String parseFormat(String fileName) {
        // Takes the text after the last dot: "/a/b/report.final.pdf" gives "pdf". With no dot,
        // lastIndexOf returns -1, so the index is 0 and the whole path is returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    @Override
    public void destroy() {
        // Stops the reader before the decrypted copy is removed.
        mTbsReaderView.onStop();
        if (encryption && tbsFileTemp != null) {
            //删除剩余解密文件
            boolean deleteFile = FileUtils.deleteAllInDir(tbsFileTemp.getParent());
            Applog.systemOut(TAG + " onDestroy deleteFile:" + deleteFile);
            Applog.info(TAG + " onDestroy deleteFile:" + deleteFile);

        }
    }

    private class MyDownloadFileRouterListener implements DownloadFileRouterListener {

        @Override
        public void onSuccess(String filePath) {
            Applog.print(TAG + " MyDownloadFileRouterListener onSuccess: filePath:" + filePath);
            // The bean's path is replaced by the downloaded location so that encryption()
            // decrypts, and displayFile shows, the new file.
            fileBean.setFilePath(filePath);
            encryption();
            displayFile(encryption ? tbsFileTemp.getAbsolutePath() : fileBean.getFilePath());
        }

        @Override
        public void onStart() {
            Applog.print(TAG + " MyDownloadFileRouterListener onStart");
        }

        @Override
        public void onFail() {
            // A failed download is only logged; the view stays empty.
            Applog.print(TAG + " MyDownloadFileRouterListener onFail");
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            Applog.print(TAG + " MyDownloadFileRouterListener onProgress: current:" + currentBytes + " total:" + totalBytes);
        }
    }

}
