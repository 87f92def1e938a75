/*
 * Encrypts a local thumbnail file with SM9 into a temporary .p7m file, uploads it, and reports
 * either the server URL or a failure through an UploadThumburlCall. The constructor copies the
 * sender, recipient and domain data from an UploadThumburlBean. setUploadThumburlCall supplies the
 * receiver that every outcome is sent to. run first checks the network token, then creates the
 * temporary file, picks a group, cross-domain or same-domain encryption call, and posts the file
 * with signed headers. Each failure path deletes the temporary file and calls uploadFaile.
 */
package com.galvenia.moduleim.uploadfile;

import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.responsedata.UploadEncryptFileResponseBean;
import com.galvenia.librarynetwork.client.FastJsonBaseResponseBCallback;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.utils.SHA;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.R;
import com.galvenia.moduleim.bean.UploadThumburlBean;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class UploadThumburlFileRunnable implements Runnable {

  private static final String TAG = "UploadThumburlFileRunnable";
  private String thumburlPath;
  /**
   * Receiver of the outcome; uploadFaile skips notification when it is null.
   */
  private UploadThumburlCall response;
  private String phone;
  private String toUserId;
  private String recipient;
  private boolean isGroupChat;
  /**
   * Compared with the logged-in user's domain to choose the encryption call; ibcVersion is parsed
   * as an int only in the cross-domain case.
   */
  private String ibcDomain;
  private String ibcVersion;


  public UploadThumburlFileRunnable(UploadThumburlBean uploadThumburlBean) {
    this.thumburlPath = uploadThumburlBean.thumburlPath;
    this.phone = uploadThumburlBean.phone;
    this.toUserId = uploadThumburlBean.toUserId;
    this.recipient = uploadThumburlBean.recipient;
    this.isGroupChat = uploadThumburlBean.isGroupChat;
    this.ibcDomain = uploadThumburlBean.ibcDomain;
    this.ibcVersion = uploadThumburlBean.ibcVersion;
  }

  public void setUploadThumburlCall(UploadThumburlCall response) {
    this.response = response;
  }

  @Override
  public void run() {
    // 上传加密的缩略图
    String token = LibraryNetworkManager.token;
    // The token feeds the X-Token hash below, so an empty one fails at once, before any file is
    // created.
    if (TextUtils.isEmpty(token)) {
      Applog.systemOut(TAG + " run:" + token + "------" + "thumburlPath: " + thumburlPath);
      Applog.info(TAG + " run:" + token + "------" + "thumburlPath: " + thumburlPath);
      uploadFaile();
      return;
    }
    File encryt;
    //生成加密文件路径
    final String fileOut =
        AppDirUtils.getImTempEncryptFileDir(LibraryCommonManager.appContext)
            + File.separator
            + DateUtil.sk_time_current_time_ex()
            + "-" + Thread.currentThread().getId()
            + ".p7m";
    Applog.systemOut("---------encrypted file----------" + fileOut);
    boolean createSuccess = true;
    // A file already at this path is reused; otherwise missing parent directories are made, and
    // createNewFile returning false counts as failure.
    if (!new File(fileOut).exists()) {
      try {
        if (!new File(fileOut).getParentFile().exists()) {
          new File(fileOut).getParentFile().mkdirs();
        }
        createSuccess = new File(fileOut).createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        createSuccess = false;
      }
    }
    if (!createSuccess) {
      Applog.systemOut(TAG + " createSuccess:" + createSuccess + "------" + "thumburlPath: " + thumburlPath);
      Applog.info(TAG + " createSuccess:" + createSuccess + "------" + "thumburlPath: " + thumburlPath);
      uploadFaile();
      return;
    }
    encryt = new File(fileOut);

    try {
      String userId, iRecipients;
      // In a group chat both the sender id and the recipient are toUserId; otherwise the sender is
      // the logged-in user's telephone.
      userId = isGroupChat ? toUserId : ModuleIMManager.imUserConfig.loginUser.getTelephone();
      iRecipients = isGroupChat ? toUserId : recipient;
      // A null or empty recipient fails before encryption and removes the still-empty temporary
      // file.
      if (iRecipients == null || iRecipients.equals("")) {
        Applog.systemOut(TAG + " mRecipient:" + iRecipients + "------" + "thumburlPath: " + thumburlPath);
        Applog.info(TAG + " mRecipient:" + iRecipients + "------" + "thumburlPath: " + thumburlPath);
        FileUtils.deleteFile(encryt);
        uploadFaile();
        return;
      }

      Applog.systemOut("-------------加密文件输出路径------------ " + fileOut);
      if (isGroupChat) {
        try {
          // Group encryption passes an empty domain and version -1.
          SecurityFileUtil.sm9EncryptASFileEx3("", -1, userId, iRecipients,
              thumburlPath, fileOut);
        } catch (IllegalArgumentException e) {
          LogFinalUtils.logForException(e);
          ToastUtils.showShortToastSafe(R.string.file_limit_0);
          FileUtils.deleteFile(encryt);
          uploadFaile();
          return;
        }
      } else {
        String newDomain = "";
        // The recipient list becomes "recipient;ownPhone", for example "A;B", so the sender is
        // included; only the cross-domain call uses it, while the same-domain call gets recipient
        // alone.
        iRecipients = recipient + ";" + ModuleIMManager.imUserConfig.loginUser.getTelephone();
        try {
          // A NumberFormatException from parseInt is an IllegalArgumentException, so a bad
          // ibcVersion also ends in the file_limit_0 toast and a failure.
          if (!ibcDomain.equals(ModuleIMManager.imUserConfig.loginUser.getDomain())) {
            newDomain = ibcDomain;
            SecurityFileUtil.sm9EncryptASFileEx3(newDomain, Integer.parseInt(ibcVersion), userId,
                iRecipients, thumburlPath,
                fileOut);
          } else {
            SecurityFileUtil.sm9EncryptASFileEx(userId, recipient, thumburlPath,
                fileOut);
          }
        } catch (IllegalArgumentException e) {
          LogFinalUtils.logForException(e);
          ToastUtils.showShortToastSafe(R.string.file_limit_0);
          FileUtils.deleteFile(encryt);
          uploadFaile();
          return;
        }
      }

      Applog.systemOut("------------加密文件完成：-----------" + fileOut);

      //文件上传
      String textDate = Long.toString(Long.valueOf(DateUtil.getRealTime()));
      // Keeps the first 10 digits of the time string; a 13-digit millisecond value such as
      // 1700000000123 becomes 1700000000, its seconds. A shorter string throws, and the outer
      // catch reports failure.
      textDate = textDate.substring(0, 10);
      // The hash input uses "1", the same value sent as X-Operation.
      String time = SHA.getHashString(phone + textDate + "1" + token);
      String uploadUrl = LibraryNetworkManager.serverConfig.UPLOAD_FILE_URL;
      Applog.systemOut("-----上传聊天文件---- ");

      HashMap<String, String> map = new HashMap<String, String>();
      map.put("X-File-Name", encryt.getName());
      map.put("X-Operation", 1 + "");
      map.put("X-User-ID", phone);
      map.put("X-Local-Time", textDate);
      map.put("X-Token", time);

      // The outcome arrives only through these callbacks, and each branch deletes the encrypted
      // file before reporting.
      HttpsClient.getInstanse().postFile(uploadUrl, encryt, map, new
          FastJsonBaseResponseBCallback<UploadEncryptFileResponseBean>() {

            @Override
            public void onGetDataSuccess(UploadEncryptFileResponseBean data) {
              String url = data.getUrl();
              FileUtils.deleteFile(encryt);
              // A response without a URL is treated as a failure.
              if (TextUtils.isEmpty(url)) {
                uploadFaile();
                Applog.systemOut(TAG + " url null:" + "------" + "thumburlPath: " + thumburlPath);
                Applog.info(TAG + " url null:" + "------" + "thumburlPath: " + thumburlPath);
              } else {
                Applog.systemOut(TAG + " onSuccess url:" + url + "------" + "thumburlPath: " + thumburlPath);
                Applog.info(TAG + " onSuccess url:" + url + "------" + "thumburlPath: " + thumburlPath);
                response.onSuccess(url);
              }
            }

            @Override
            public void onGetDataError(int code) {
              Applog.systemOut(TAG + " fileResponse:" + code + "------" + "thumburlPath: " + thumburlPath);
              Applog.info(TAG + " fileResponse:" + code + "------" + "thumburlPath: " + thumburlPath);
              FileUtils.deleteFile(encryt);
              uploadFaile();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
              super.onError(call, e, id);
              Applog.systemOut(TAG + " Exception:" + e.getMessage() + "------" + "thumburlPath: " + thumburlPath);
              Applog.info(TAG + " Exception:" + e.getMessage() + "------" + "thumburlPath: " + thumburlPath);
              FileUtils.deleteFile(encryt);
              uploadFaile();
            }
          });
    } catch (Exception e) {
      LogFinalUtils.logForException(e);
      Applog.systemOut(TAG + " All Exception:" + e.getMessage() + "------" + "thumburlPath: " + thumburlPath);
      Applog.info(TAG + " All Exception:" + e.getMessage() + "------" + "thumburlPath: " + thumburlPath);
      FileUtils.deleteFile(encryt);
      uploadFaile();
    } finally {
      // Registers the path for deletion at JVM exit as a backstop. This also runs on the early
      // returns inside the try.
      new File(fileOut).deleteOnExit();
    }
  }

  private void uploadFaile() {
    if (response != null) {
      response.onFailure();
    }
  }

  public interface UploadThumburlCall {
    void onSuccess(String thumburl);

    void onFailure();
  }
}
