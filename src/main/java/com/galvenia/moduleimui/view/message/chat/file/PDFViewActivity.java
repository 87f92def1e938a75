/*
 * Displays an encrypted chat PDF. handleBundle reads the FileBean and saves a random number to
 * shared preferences. init then decrypts the local file into memory for the PDF viewer. If that
 * file is missing and has a download address, init downloads it first and displays it when the
 * download succeeds. Page-change callbacks update a page counter, and pageNumber keeps the last
 * page for the next load. The overflow popup can share a decrypted copy written to app storage, or
 * open the file in another in-app viewer activity with its key data. destroy empties the folder
 * that holds the shared copy.
 */
package com.galvenia.moduleimui.view.message.chat.file;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.imp.DownloadFileRouterListener;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.router.imp.DownloadFileRouterService;
import com.galvenia.librarycommon.sp.SharedPreferencesUtils;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.FileDecrtptUtils;
import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.librarycommonui.widget.LogoTextDrawable;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.sp.FileSpUtils;
import com.galvenia.moduleimui.R;
import com.shockwave.pdfium.PdfDocument;
import com.evtavo.office.common.TBSFileSelectPopupWindow;

import java.io.File;
import java.util.List;

/**
 * 聊天 查看加密pdf文件
 *
 * */
public class PDFViewActivity extends BasePresenterActivity<FilePresenter> implements IFileView,  OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Used as the prefix for the download listener's log lines.
     */
    private static final String TAG = PDFViewActivity.class.getSimpleName();

    private PDFView pdfView;
    private TextView mTVpageNumber;
    private FileBean fileBean;
    /**
     * Zero-based page last reported by onPageChanged. displayFromFile uses it as the start page
     * whenever it loads again, for example after a download.
     */
    private int pageNumber = 0;
    /**
     * Null until the user shares. Once it is set, destroy empties the folder that contains it.
     */
    private File shareFileTemp;

    @Override
    protected void setPresenter() {
        presenter=new FilePresenter(PDFViewActivity.this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        fileBean = (FileBean) bundle.getSerializable("pdf_file_bean");
        String randomNumber = bundle.getString("raw_ReandomNumber");

        // The bundle's random number is saved under its own preferences key. Nothing in this class
        // reads that key back.
        SharedPreferencesUtils.saveString(getApplicationContext(),"raw_rendomennumber",randomNumber);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void init() {

        StatusBarUtil.setStatusBar(this);

        pdfView = (PDFView) findViewById(R.id.pdfView);

        // When the channel flag is set, a text drawable built from a shortened nickname and phone
        // number is laid over the viewer as its foreground. View.setForeground needs API 23, which
        // is why init carries the RequiresApi annotation.
        if (ChannelUtil.isWaterMark){
            String nickName= NetworkUserSpUtil.getInstanse().getNickName();
            String phone=NetworkUserSpUtil.getInstanse().getPhone();
            String reslutNickName=StringUtils.subForeString(nickName,4);
            String reslutPhone=StringUtils.subLastString(phone,4);
            String content=reslutNickName+reslutPhone;
            LogoTextDrawable drawable = new LogoTextDrawable(content);
            pdfView.setForeground(drawable);
        }


        mTVpageNumber = (TextView) findViewById(R.id.tv_pageNum);

        // If the file is missing and has no download address, the viewer stays empty. Otherwise
        // the listener displays the file once the download service reports its path.
        if(!new File(fileBean.getFilePath()).exists()) {
            // 本地没有文件  则需要重新下载文件
            if(!TextUtils.isEmpty(fileBean.getDownloadAddress())){
                ((DownloadFileRouterService) ARouter.getInstance().build("/service/downloadFile").navigation()).download(fileBean, new MyDownloadFileRouterListener());
            }


        }else{
            displayFromFile(fileBean.getFilePath());
        }
        // The title is the last part of the path, or empty when the path is empty. It uses the
        // path as it is before any download finishes.
        String title = TextUtils.isEmpty(fileBean.getFilePath()) ? "" : new File(fileBean.getFilePath()).getName();
        ((TextView)findViewById(R.id.message_title)).setText(title);
        findViewById(R.id.fl_browse_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The channel's share setting is passed to the popup's constructor.
        final TBSFileSelectPopupWindow popupWindow = new TBSFileSelectPopupWindow(this, ChannelUtil.shareEnabled);
        popupWindow.setPopItemClickListener(new TBSFileSelectPopupWindow.PopItemClickListener() {
            @Override
            public void item1() {
                //向第三方包分享
                byte[] decrtptFileByte = FileDecrtptUtils.getDecrtptFile(PDFViewActivity.this, fileBean.getFilePath());
                // The decrypted bytes go into a ShareFileTemp subfolder of the app's external
                // files directory under the original file name. destroy later empties this whole
                // folder.
                shareFileTemp = new File(PDFViewActivity.this.getExternalFilesDir(null), "ShareFileTemp" + File.separator + new File(fileBean.getFilePath()).getName());
                FileIOUtils.writeFileFromBytesByStream(shareFileTemp, decrtptFileByte);
                if (shareFileTemp == null) {
                    return;
                }
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share_intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The read and write grants let the receiving app open the URI it is given.
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(LibraryCommonManager.appContext, LibraryCommonManager.appContext.getPackageName() + ".fileprovider", shareFileTemp);
                } else {
                    fileUri = Uri.fromFile(shareFileTemp);
                }
                Applog.systemOut("-----uri--- " + fileUri);
                share_intent.putExtra(Intent.EXTRA_STREAM, fileUri);//设置分享内容
                // The wildcard MIME type lets any app that accepts ACTION_SEND with a stream
                // appear as a target.
                share_intent.setDataAndType(fileUri, "*/*");
                PDFViewActivity.this.startActivity(share_intent);
            }

            @Override
            public void item2() {

                // Starts the viewer activity by action name, limited to this package by
                // setPackage. It passes the FileBean, an encryption flag and the stored key random
                // number encoded as Base64.
                Intent intent = new Intent("com.galvenia.tbs.schema.tbsactivity");
                intent.setPackage(getPackageName());
                intent.putExtra("FILE_BEAN",fileBean);
                intent.putExtra("ENCRYPTION", true);
                intent.putExtra("raw_ReandomNumber", Base64.encode(FileSpUtils.getInstanse().getKeyFileReandomNumber()));
                startActivity(intent);
            }

            // The third popup item does nothing in this activity.
            @Override
            public void item3() {

            }
        });


        findViewById(com.evtavo.office.officereader.R.id.fl_browse_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.show(view);
            }
        });

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_pdfview;
    }

    /**
     * Decrypts the whole file into a byte array and hands it to the viewer, starting at
     * pageNumber. This activity receives the page-change and load-complete callbacks.
     */
    private void displayFromFile(String path){

        pdfView.fromBytes(FileDecrtptUtils.getDecrtptFile(getApplicationContext(), path))
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();

    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based, so the first of 12 pages shows as " 1 / 12".
        mTVpageNumber.setText(String.format(" %s / %s", page + 1, pageCount));
    }



    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }


    /**
     * Recurses into every bookmark that has children, adding one dash to sep at each level down.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }


    /**
     * Deletes every file in the share folder, not only the last one shared, and logs whether
     * deletion succeeded.
     */
    @Override
    public void destroy() {
        if(shareFileTemp!=null){
            boolean deleteFile= FileUtils.deleteAllInDir(shareFileTemp.getParent());
            Applog.systemOut("appactivity onDestroy deleteFile:"+deleteFile);
            Applog.info("appactivity onDestroy deleteFile:"+deleteFile);
        }
    }



    /**
     * Receives callbacks from the download service. Only onSuccess acts: it stores the new path in
     * fileBean and displays the file. The other callbacks only log.
     */
    private class MyDownloadFileRouterListener implements DownloadFileRouterListener {
        @Override
        public void onSuccess(String filePath) {
            Applog.print(TAG + " MyDownloadFileRouterListener onSuccess: filePath:" + filePath);
            fileBean.setFilePath(filePath);
            displayFromFile(fileBean.getFilePath());
        }

        @Override
        public void onStart() {
            Applog.print(TAG + " MyDownloadFileRouterListener onStart");
        }

        @Override
        public void onFail() {
            Applog.print(TAG + " MyDownloadFileRouterListener onFail");
        }

        @Override
        public void onProgress(long currentLength, long contentLength) {
            Applog.print(TAG + " MyDownloadFileRouterListener onProgress: current:" + currentLength + " total:" + contentLength);
        }
    }

}
