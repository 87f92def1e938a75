/*
 * Uploads one chat attachment as an encrypted file and reports the outcome on
 * ImFileUploadSecurityResponse. The file is encrypted into a temporary .p7m file: for a group, the
 * room id is used as both sender and key; for a single chat, the file is encrypted for the peer
 * and the logged-in user. The encrypted file is then posted with signed headers. If the server
 * returns a URL, that URL replaces the message content, the message is marked uploaded, and
 * onSuccess is called. Any check or step that fails calls onFailure and deletes the temporary file
 * where it exists.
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
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.R;
import com.galvenia.moduleim.bean.MMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class UploadFileRunnable implements Runnable {

    public static final String TAG = UploadFileRunnable.class.getSimpleName();
    /**
     * Read once, when the runnable is constructed; it supplies both the X-User-ID header and the
     * hash input.
     */
    private String phone = ModuleIMManager.imUserConfig.loginUser.getTelephone();

    public UploadFileRunnable(String recipient, MMessage message, boolean isGroupChat, ImFileUploadSecurityResponse response) {
        this.recipient = recipient;
        this.message = message;
        this.isGroupChat = isGroupChat;
        this.response = response;
    }

    private String recipient;
    private MMessage message;
    private boolean isGroupChat;
    private ImFileUploadSecurityResponse response;

    /**
     * Checks run in order: the size limit first, then that a token is present, then that the temp
     * file was created, then that there is a recipient key. Each failed check ends the run through
     * uploadFaile.
     */
    @Override
    public void run() {
        String token = LibraryNetworkManager.token;
        long fileLength = FileUtils.getFileLength(new File(message.getFilePath()));
        // Limit is 50 × 1024 × 1024 = 52,428,800 bytes. A file of exactly that size is accepted;
        // one byte more shows the file_limit toast and fails.
        if(fileLength <=(50*1024*1024)){
            if (!TextUtils.isEmpty(token)) {
                String sender;
                String toUserKey = message.getToUserKey();
                //文件加密接口，params:发送者id、收件者id、文件路径、输出路径
                String encryptedFilePath = AppDirUtils.getImTempEncryptFileDir(LibraryCommonManager.appContext)+File.separator+DateUtil.sk_time_current_time_ex()+"-"+Thread.currentThread().getId()+".p7m";
                Applog.systemOut("---------encrypted file----------"+encryptedFilePath);
                if(!new File(encryptedFilePath).exists()){
                    boolean createSuccess = false;
                    try{
                        if(!new File(encryptedFilePath).getParentFile().exists()){
                            new File(encryptedFilePath).getParentFile().mkdirs();
                        }
                        createSuccess = new File(encryptedFilePath).createNewFile();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    if(!createSuccess){
                        Applog.systemOut(TAG  + " createSuccess:" +createSuccess+"------getFilePath: "+message.getFilePath());
                        Applog.info(TAG  + " createSuccess:" +createSuccess+"------getFilePath: "+message.getFilePath());
                        uploadFaile();
                        return;
                    }
                }
                File encryptedFile = new File(encryptedFilePath);
                try {
                    // For a group, the room id in recipient replaces both the sender and the
                    // target key, and the group key is ensured before encryption.
                    if(isGroupChat){
                        sender = recipient;
                        Applog.systemOut("----------加密群组文件"+"sender:"+sender+"recipient:"+recipient);
                        EngineUtils.getInstance().ensureGroupKeyExists(recipient);
                        toUserKey = recipient;
                    }else {
                        sender = ModuleIMManager.imUserConfig.loginUser.getTelephone();
                        Applog.systemOut("------------加密单聊文件:"+"sender:"+sender+"recipient:"+toUserKey);
                    }

                    // Reached for a single chat whose message has no toUserKey. A group chat sets
                    // this key from recipient just above.
                    if (toUserKey == null||toUserKey.equals("")) {
                        Applog.systemOut(TAG  + " recipient:" +toUserKey+"------getFilePath: "+message.getFilePath());
                        Applog.info(TAG  + " recipient:" +toUserKey+"------getFilePath: "+message.getFilePath());
                        uploadFaile();
                        return;
                    }
                    Applog.systemOut("-------------加密文件输出路径------------ "+encryptedFilePath);

                    //usingFileEncryptMethod
                    if(isGroupChat){
                        try {
                            // For group files the empty domain and a version of -1 are passed,
                            // together with the room id as both sender and recipient.
                            SecurityFileUtil.sm9EncryptASFileEx3("", -1, sender, toUserKey, message.getFilePath(), encryptedFilePath);//群聊文件
                        }catch (IllegalArgumentException illegalArgumentException){
                            // The exception is logged and toasted, and the upload is reported as
                            // failed.
                            LogFinalUtils.logForException(illegalArgumentException);
                            ToastUtils.showShortToastSafe(R.string.file_limit_0);
                            FileUtils.deleteFile(encryptedFile);
                            uploadFaile();
                            return;
                        }

                    }else {
                        // The peer key and the user's own phone are joined by a semicolon, so the
                        // encryption targets both parties, for example "peerKey;ownPhone".
                        String recipients = toUserKey + ";"+ ModuleIMManager.imUserConfig.loginUser.getTelephone();
                        try {
                            // A message whose IBC domain differs from the user's own takes the
                            // extended call, which needs the domain and a version number. A
                            // non-numeric version makes parseInt throw NumberFormatException, a
                            // subclass of IllegalArgumentException, so it ends in the catch below.
                            if(!message.getIbcDomain().equals(ModuleIMManager.imUserConfig.loginUser.getDomain())){
                                SecurityFileUtil.sm9EncryptASFileEx3(message.getIbcDomain(), Integer.parseInt(message.getIbcVersion()), sender, recipients, message.getFilePath(), encryptedFilePath);
                            }else{
                                SecurityFileUtil.sm9EncryptASFileEx(sender, recipients, message.getFilePath(), encryptedFilePath);
                            }
                        }catch (IllegalArgumentException illegalArgumentException){
                            LogFinalUtils.logForException(illegalArgumentException);
                            ToastUtils.showShortToastSafe(R.string.file_limit_0);
                            FileUtils.deleteFile(encryptedFile);
                            uploadFaile();
                            return;
                        }
                    }

                    Applog.systemOut("------------加密文件完成：-----------"+encryptedFilePath);
                    long currentRealTime = DateUtil.getRealTime();
                    // Keeps the first ten digits of the time value; a 13-digit value loses its
                    // last three. A value with fewer than ten digits throws here and is handled by
                    // the outer catch as a failure.
                    String localTime = Long.toString(Long.valueOf(currentRealTime)).substring(0, 10);
                    String operation = "1";
                    // The X-Token header is the SHA hash of phone, local time, operation "1" and
                    // the session token concatenated in that order, so the server can check the
                    // request against the same four values.
                    String moduleToken = SHA.getHashString(phone + localTime + operation +token);
                    String fileName = encryptedFile.getName();

                    String apiUrl = LibraryNetworkManager.serverConfig.UPLOAD_FILE_URL;
                    Applog.systemOut( "-----上传聊天文件---- ");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("X-File-Name", fileName);
                    params.put("X-Operation", operation);
                    params.put("X-User-ID", phone);
                    params.put("X-Local-Time", localTime);
                    params.put("X-Token", moduleToken);

                    HttpsClient.getInstanse().postFile(apiUrl, encryptedFile,params, new FastJsonBaseResponseBCallback<UploadEncryptFileResponseBean>(){

                        @Override
                        public void onGetDataSuccess(UploadEncryptFileResponseBean uploadEncryptFileResponseBean) {
                            // The temp file is deleted before the URL is checked, so it is removed
                            // whether or not the server returned a URL.
                            String url = uploadEncryptFileResponseBean.getUrl();
                            FileUtils.deleteFile(encryptedFile);
                            if(TextUtils.isEmpty(url)){
                                Applog.systemOut(TAG  + " url null:" +"------getFilePath: "+message.getFilePath());
                                Applog.info(TAG  + " url null:" +"------getFilePath: "+message.getFilePath());
                                uploadFaile();
                                Applog.systemOut( "-----------UploadFileRunnable 文件上传失败了。----------");
                            }else{
                                Applog.systemOut(TAG  + " onSuccess:" +url+"------getFilePath: "+message.getFilePath());
                                Applog.info(TAG  + " onSuccess:" +url+"------getFilePath: "+message.getFilePath());
                                // The file URL replaces the message content, and the message is
                                // marked uploaded before it is handed to onSuccess.
                                message.setContent(url);
                                message.setUpload(true);
                                response.onSuccess(recipient,message);
                            }
                        }

                        @Override
                        public void onGetDataError(int ret) {
                            Applog.systemOut(TAG  + " onGetDataError:" +ret+"------getFilePath: "+message.getFilePath());
                            Applog.info(TAG  + " onGetDataError:" +ret+"------getFilePath: "+message.getFilePath());
                            FileUtils.deleteFile(encryptedFile);
                            uploadFaile();
                        }
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            Applog.systemOut(TAG  + " Exception:" +e.getMessage()+"------getFilePath: "+message.getFilePath());
                            Applog.info(TAG  + " Exception:" +e.getMessage()+"------getFilePath: "+message.getFilePath());
                            FileUtils.deleteFile(encryptedFile);
                            uploadFaile();
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                        }

                    });
                }catch (Exception e){
                    LogFinalUtils.logForException(e);
                    Applog.systemOut(TAG  + " All Exception:" +e.getMessage()+"------getFilePath: "+message.getFilePath());
                    Applog.info(TAG  + " All Exception:" +e.getMessage()+"------getFilePath: "+message.getFilePath());
                    FileUtils.deleteFile(encryptedFile);
                    uploadFaile();
                }finally {
                    // deleteOnExit only schedules removal for when the VM exits. The immediate
                    // delete happens in the upload callbacks and failure paths.
                    new File(encryptedFilePath).deleteOnExit();
                }
            }
            else {
                Applog.systemOut(TAG  + " run:" +token+"------getFilePath: "+message.getFilePath());
                Applog.info(TAG  + " run:" +token+"------getFilePath: "+message.getFilePath());
                uploadFaile();
            }
        }else {
            Applog.systemOut(TAG  + " fileSize:" +fileLength+"------getFilePath: "+message.getFilePath());
            Applog.info(TAG  + " fileSize:" +fileLength+"------getFilePath: "+message.getFilePath());
            ToastUtils.showShortToastSafe(R.string.file_limit);
            uploadFaile();
        }
    }

    /**
     * Reports failure with the same recipient and message that were passed in; it does nothing
     * when no response listener was given.
     */
    private void uploadFaile() {
        if(response != null){
            response.onFailure(recipient, message);
        }
    }

    public interface ImFileUploadSecurityResponse{
        void onSuccess(String recipient, MMessage message);
        void onFailure(String recipient, MMessage message);
    }
}
