/*
 * Downloads the encrypted attachment of a message and decrypts it to local storage. run() splits
 * the message content into a URL and two parameters, then builds a JSON request signed with the
 * login telephone, a seconds timestamp and the network token, and posts it. The encrypted body is
 * saved under a name carrying ".SM9". On response, a pool thread decrypts it to the same path
 * without ".SM9" and then deletes the encrypted file. Every listener call is posted to the main
 * thread through the shared handler, and any parse, token, network or decrypt failure ends in
 * onFail.
 */
package com.galvenia.moduleim.downloadfile;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.utils.SHA;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class DownloadFileRunnable implements Runnable {
    private final static String TAG = "DownloadFileRunnable";
    /**
     * Bound to the main looper so listener callbacks reach the UI thread, whichever thread raises
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private MMessage mMessage;
    private String roomId;
    private String fileDownloadPath;
    /**
     * When true, the saved name gets a time and thread-id suffix, which sets apart downloads of
     * the same file name.
     */
    private boolean autoName;
    private DownloadFileListener downloadFileListener;

    public DownloadFileRunnable(MMessage mMessage, String roomId, String fileDownloadPath, DownloadFileListener downloadFileListener) {
        // The four-argument form turns autoName on.
        this(mMessage, roomId, fileDownloadPath, true, downloadFileListener);
    }

    public DownloadFileRunnable(MMessage mMessage, String roomId, String fileDownloadPath, boolean autoName, DownloadFileListener downloadFileListener) {
        this.mMessage = mMessage;
        this.roomId = roomId;
        this.fileDownloadPath = fileDownloadPath;
        this.autoName = autoName;
        this.downloadFileListener = downloadFileListener;
    }

    @Override
    public void run() {
        String downloadurl;
        String pValue = "";
        String sValue = "";
        String content = mMessage.getContent();
        // The base name of the message's local file path decides the saved name, so getFilePath
        // must not be null or the File constructor throws.
        String fileName = new File(mMessage.getFilePath()).getName();
        Applog.print(TAG + "--------oFileName---- " + fileName);
        // Content is expected as url&p=...&s=..., and without any '&' there is nothing to parse.
        if (TextUtils.isEmpty(content) || !content.contains("&")) {
            onFail();
        } else {
            String[] temp = content.split("&");
            // Needs at least three parts, with the second and third at least two characters long,
            // so the substring(2) calls below cannot throw.
            if (temp.length > 2 && temp[1].length() >= 2 && temp[2].length() >= 2) {
                String temp1 = "";
                String temp2 = "";
                // The first part is used as the URL as it stands, and any parts past the third are
                // ignored.
                downloadurl = temp[0];
                temp1 = temp[1];
                // For example, "p=abc" gives "abc"; a part shorter than two characters fails
                // the download.
                pValue = temp1.substring(2, temp1.length());
                temp2 = temp[2];
                // The same two-character strip applies to s, so "s=" alone gives an empty value.
                sValue = temp2.substring(2, temp2.length());

                String token = LibraryNetworkManager.token;
                // No download without a network token, since the token enters the request hash.
                if (TextUtils.isEmpty(token)) {
                    onFail();
                } else {
                    // The user id sent is the telephone of the configured login user, so
                    // imUserConfig and its loginUser must be set beforehand.
                    String userId = ModuleIMManager.imUserConfig.loginUser.getTelephone();
                    String time = System.currentTimeMillis() + ""; //时间戳
                    // For a 13-digit millisecond value this drops the last three digits, leaving
                    // epoch seconds.
                    String localTime = time.substring(0, 10);
                    // User id, seconds and token are concatenated in that order with no separator
                    // before hashing.
                    String hash = SHA.getHashString(userId + localTime + token);
                    DownloadFileRequestData requestData = new DownloadFileRequestData();
                    requestData.setP(pValue);
                    requestData.setS(sValue);
                    requestData.setUser_id(userId);
                    requestData.setLocal_time(localTime);
                    requestData.setHash(hash);
                    String oFileName = fileName;
                    String name = "";
                    String kName = "";
                    // Splits at the last dot, so "a.b.jpg" gives name "a.b" and extension ".jpg".
                    // A name without a dot keeps an empty extension.
                    if(oFileName.lastIndexOf(".") != -1){
                        kName = oFileName.substring(oFileName.lastIndexOf("."), oFileName.length());
                        name = oFileName.substring(0, oFileName.lastIndexOf("."));
                    }else {
                        kName = "";
                        name = oFileName;
                    }
                    if(autoName){
                        // For example, "photo" becomes "photo_<time>_<thread id>", with the time
                        // format coming from DateUtil.
                        name = name + "_" + DateUtil.getRealTime() + "_" + Thread.currentThread().getId();
                    }
                    // ".SM9" goes before the extension: without autoName, "photo.jpg" is saved as
                    // "photo.SM9.jpg", which the decrypt step later strips back.
                    String fileNameM = name + ".SM9" + kName;
                    HttpsClient.getInstanse().postJsonForFile(downloadurl, JSON.toJSONString(requestData), new FileCallBack(fileDownloadPath, fileNameM) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Applog.print(TAG + "downloadurl:" + downloadurl + "-------postJsonForFile---onError--- " + e);
                            onFail();
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            Applog.print(TAG + "downloadurl:" + downloadurl + "-------postJsonForFile---onResponse--- " + file);
                            // Decryption moves to the pool, off the thread that delivers the
                            // response.
                            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String inputFileName = file.getAbsolutePath();
                                        Applog.print(TAG + "downloadurl:" + downloadurl + "--------inputFileName---- " + inputFileName);
                                        // Removes every ".SM9" in the path, so "photo.SM9.jpg"
                                        // maps to "photo.jpg" in the same folder.
                                        String outputFileName = inputFileName.replace(".SM9", "");
                                        // For a room, its key is prepared before decrypting, and a
                                        // null roomId skips this step.
                                        if (roomId != null) {
                                            EngineUtils.getInstance().ensureGroupKeyExists(roomId);
                                        }
                                        boolean isDecryptSuccess = SecurityFileUtil.decryptFile(inputFileName, outputFileName);
                                        Applog.print(TAG + "downloadurl:" + downloadurl + "--------isDecryptSuccess---- " + isDecryptSuccess);
                                        if (isDecryptSuccess) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    downloadFileListener.onSuccess(mMessage,outputFileName);
                                                }
                                            });
                                        } else {
                                            onFail();
                                        }
                                    } catch (Exception e) {
                                        onFail();
                                    } finally {
                                        // The encrypted temporary file is deleted whether
                                        // decryption succeeded, failed or threw.
                                        FileUtils.deleteFile(file);
                                    }
                                }
                            });
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Treats progress as a fraction of total, so the bytes done
                                    // are total*progress; for example, 0.25 of 4000 gives 1000.
                                    downloadFileListener.onProgress(mMessage,(long) (total*progress),total);
                                }
                            });
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // onStart is posted as the request is about to go out, before any
                            // progress.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadFileListener.onStart(mMessage);
                                }
                            });
                        }
                    });
                }
            } else {
                onFail();
            }
        }
    }

    private void onFail(){
        // Posted rather than called directly, because onFail runs on the worker, network-callback
        // or pool thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadFileListener.onFail(mMessage);
            }
        });
    }
}
