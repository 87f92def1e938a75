/*
 * Downloads and decrypts a thumbnail to a given path, using the same url&p&s parsing and signed
 * request as DownloadFileRunnable. The encrypted body is saved beside the target path under a
 * ".SM9" name, decrypted on a pool thread straight to thumburlFilePath, and then deleted. Results
 * go to DownloadThumburlCall, posted to the main thread. There are no start or progress callbacks,
 * and no key is prepared before decrypting.
 */
package com.galvenia.moduleim.downloadfile;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.utils.SHA;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleim.ModuleIMManager;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownloadThumburlFileRunnable implements Runnable{
    private final static String TAG = "DownloadThumburlFileRunnable";
    /**
     * Expected as url&p=...&s=..., and parsed in run().
     */
    private String thumburl;
    /**
     * The final decrypted location. Its parent directory also receives the encrypted download, so
     * the path must have a parent.
     */
    private String thumburlFilePath;
    private DownloadThumburlCall callBack;

    public DownloadThumburlFileRunnable(String thumburl, String thumburlFilePath,DownloadThumburlCall callBack) {
        this.thumburl = thumburl;
        this.thumburlFilePath = thumburlFilePath;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        File file = new File(thumburlFilePath);
        String downloadurl;
        String pValue = "";
        String sValue = "";
        String fileName = file.getName();
        // An empty value, or one without '&', fails at once.
        if (TextUtils.isEmpty(thumburl) || !thumburl.contains("&")) {
            onFailure();
        } else {
            String[] temp = thumburl.split("&");
            // Needs three parts, with the second and third at least two characters long, before
            // their first two characters are cut off.
            if (temp.length > 2 && temp[1].length() >= 2 && temp[2].length() >= 2) {
                String temp1 = "";
                String temp2 = "";
                downloadurl = temp[0];
                temp1 = temp[1];
                pValue = temp1.substring(2, temp1.length());
                temp2 = temp[2];
                sValue = temp2.substring(2, temp2.length());

                String token = LibraryNetworkManager.token;
                if (TextUtils.isEmpty(token)) {
                    onFailure();
                } else {
                    // Depends on ModuleIMManager.imUserConfig having a login user.
                    String userId = ModuleIMManager.imUserConfig.loginUser.getTelephone();
                    String time = System.currentTimeMillis() + ""; //时间戳
                    // Epoch seconds, taken from the first ten digits of the millisecond time.
                    String localTime = time.substring(0, 10);
                    String hash = SHA.getHashString(userId + localTime + token);
                    DownloadFileRequestData requestData = new DownloadFileRequestData();
                    requestData.setP(pValue);
                    requestData.setS(sValue);
                    requestData.setUser_id(userId);
                    requestData.setLocal_time(localTime);
                    requestData.setHash(hash);
                    String fileNameM = "";
                    // There is no time suffix here, so the name is fixed: "t.png" downloads as
                    // "t.SM9.png", and "t" as "t.SM9".
                    if(fileName.lastIndexOf(".") != -1){
                        String kName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                        String name = fileName.substring(0, fileName.lastIndexOf("."));
                        fileNameM = name + ".SM9" + kName;
                    }else {
                        fileNameM = fileName + ".SM9";
                    }
                    HttpsClient.getInstanse().postJsonForFile(downloadurl, JSON.toJSONString(requestData), new FileCallBack(file.getParentFile().getAbsolutePath(), fileNameM) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Applog.print(TAG + "downloadurl:" + downloadurl + "-------postJsonForFile---onError--- " + e);
                            onFailure();
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            Applog.print(TAG + "downloadurl:" + downloadurl + "-------postJsonForFile---onResponse--- " + file);
                            CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Decrypts straight to the target path rather than
                                        // deriving a path from the download name.
                                        boolean isDecryptSuccess = SecurityFileUtil.decryptFile(file.getAbsolutePath(), thumburlFilePath);
                                        Applog.print(TAG + "downloadurl:" + downloadurl + "--------isDecryptSuccess---- " + isDecryptSuccess);
                                        if (isDecryptSuccess) {
                                            onSuccess();
                                        } else {
                                            onFailure();
                                        }
                                    } catch (Exception e) {
                                        onFailure();
                                    } finally {
                                        // Removes the encrypted copy in every outcome.
                                        FileUtils.deleteFile(file);
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                onFailure();
            }
        }
    }

    private void onSuccess(){
        // Creates a new main-looper Handler on each call, so the callback runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess());
    }

    private void onFailure(){
        new Handler(Looper.getMainLooper()).post(() -> callBack.onFailure());
    }

    public interface DownloadThumburlCall{
        void onSuccess();
        void onFailure();
    }
}
