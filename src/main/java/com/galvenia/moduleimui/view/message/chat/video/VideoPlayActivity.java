/*
 * Plays a chat video by serving the file from a loopback NanoHTTPD server and pointing the
 * VideoView at it over HTTP. The server answers only a random token path, prefers a decrypted
 * stream from SecurityFileUtil, and honours byte-range requests. If the file is not on disk, it is
 * downloaded through an ARouter service and played when the download succeeds. For a received
 * message with message_fire set to 1, FireMessageUtil is called once, either on completion or when
 * the screen is finishing in onPause. Taps, the back key and the fullscreen button switch
 * orientation or close the screen.
 */
package com.galvenia.moduleimui.view.message.chat.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.imp.DownloadFileRouterListener;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.router.imp.DownloadFileRouterService;
import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.widget.LogoTextDrawable;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FireMessageUtil;
import com.tencent.mm.hardcoder.HardCoderJNI;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayActivity extends BasePresenterActivity<VideoPresenter>
        implements IVideoView, View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaController.onClickIsFullScreenListener, MediaController.OnKeyBackDownListener {
    public static final String TAG = "VideoPlayActivity";
    public static final String VIDEOPLAYACTIVITY_ISMYSEND = "is_mysend";//是否是发送方
    public static final String MESSAGE_FIRE = "message_fire";//阅后即焚
    public static final String MESSAGE_DOMAIN = "message_domain";// 消息归属
    public static final String FRIEND_ID = "friend_id";//对方id
    public static final String PACKET_ID = "packet_id";//消息id
    public static final String MESSAGE_MYSEND = "message_mysend";//自己发送的或群消息
    public static final String MESSAGE_GROUP = "message_group";//是否是群消息
    public static final String ADD_WATERMARK = "add_waterMark";

    /**
     * Set to true before the first FireMessageUtil call, so completion and onPause never both
     * handle the same message.
     */
    private boolean isHandleFireMessage = false;
    private FileBean fileBean;
    private boolean isMySend;
    /**
     * Value 1 marks a fire message; it is acted on only when isMySend is false.
     */
    private int message_fire;
    private String message_domain;
    private String friendid;
    private String packetid;
    private boolean isGroup;

    private ImageView ivLoading;
    private MediaController mediaController;
    private VideoView mVideoView;
    private boolean mNeedResume;
    /**
     * Created lazily in playVideo and reused across calls; set to null after a failed start and
     * stopped in onDestroy.
     */
    private HTTPServer encryptServer ;
    /**
     * Starting port; it goes up by one each time the server fails to start with an "in use" error.
     */
    private int port = 8800;
    private boolean isAddWaterMark=false;

    @Override
    protected void setPresenter() {
        presenter = new VideoPresenter(this);
    }

    @Override
    public void handleBundle(Bundle savedInstanceState) {
        // init dereferences fileBean without a check, so the bundle must carry it.
        fileBean = (FileBean) savedInstanceState.getSerializable("fileBean");
        isMySend = savedInstanceState.getBoolean(VIDEOPLAYACTIVITY_ISMYSEND, false);
        message_fire = savedInstanceState.getInt(MESSAGE_FIRE);
        message_domain = savedInstanceState.getString(MESSAGE_DOMAIN);
        friendid = savedInstanceState.getString(FRIEND_ID);
        packetid = savedInstanceState.getString(PACKET_ID);
        // This second read overwrites the VIDEOPLAYACTIVITY_ISMYSEND value, so MESSAGE_MYSEND
        // decides isMySend, and it is false when absent.
        isMySend = savedInstanceState.getBoolean(MESSAGE_MYSEND);
        isGroup = savedInstanceState.getBoolean(MESSAGE_GROUP);
        isAddWaterMark=savedInstanceState.getBoolean(ADD_WATERMARK);
        Applog.systemOut(TAG+" isAddWaterMark:"+isAddWaterMark);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_video_play;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void init() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);

        // The watermark text is built from the stored nickname and phone through StringUtils, then
        // drawn as the view's foreground; setForeground is why init declares API M.
        if (ChannelUtil.isWaterMark && isAddWaterMark) {
            String nickName = NetworkUserSpUtil.getInstanse().getNickName();
            String phone = NetworkUserSpUtil.getInstanse().getPhone();
            String waterMark = StringUtils.subForeString(nickName, 4) + StringUtils.subLastString(phone, 4);
            Drawable drawableWaterMark = new LogoTextDrawable(waterMark);
            mVideoView.setForeground(drawableWaterMark);
        }
        // The activity serves as the controller's listener for fullscreen, key-back and back-click
        // events, so all three go through the orientation logic below.
        mediaController = new MediaController(this);
        mediaController.setClickIsFullScreenListener(this);
        mediaController.setOnKeyBackDownListener(this);
        mediaController.setBackClickListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setMediaController(mediaController);

        // With no local file and no download address nothing is played, and the loading image
        // stays visible.
        if (!new File(fileBean.getFilePath()).exists()) {
            if (!TextUtils.isEmpty(fileBean.getDownloadAddress())) {
                // The download service is found by route path; MyDownloadFileRouterListener starts
                // playback once the file arrives.
                DownloadFileRouterService downloadFileRouterService = (DownloadFileRouterService) ARouter.getInstance().build("/service/downloadFile").navigation();
                downloadFileRouterService.download(fileBean, new MyDownloadFileRouterListener());
            }
        } else {
            playVideo(fileBean.getFilePath());
        }

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                ToastUtils.showShortToastSafe(R.string.toast_play_file_broken);
                mVideoView.stopPlayback();
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only a received fire message triggers this, and only once; the screen then
                // closes.
                if (!isHandleFireMessage && !isMySend && message_fire == 1) {
                    isHandleFireMessage = true;
                    FireMessageUtil.handleFireMessage(friendid, packetid, message_domain, isGroup);
                    finish();
                }
            }
        });
        mVideoView.requestFocus();
    }

    @Override
    public void destroy() {

    }

    /**
     * Ten seconds, in milliseconds, passed as the performance-boost timeout.
     */
    private static final int VIDEO_HARDCODER_TIMEOUT = 10 * 1000;
    /**
     * Serves the file at filePath through the loopback server and starts the VideoView on the
     * resulting URI.
     */
    public void playVideo(final String filePath) {
        // request a performance boost for the current thread while the video starts
        HardCoderJNI.startPerformance(0, 1, 1, 1, new int[] {Process.myTid()}, VIDEO_HARDCODER_TIMEOUT, 5, 0L,
                Process.myTid(), HardCoderJNI.class.getSimpleName());
        try {
            if (encryptServer == null) {
                encryptServer = new HTTPServer(port);
            }
            // The path is set before start, so serve reads the current file even when the server
            // instance is reused.
            encryptServer.setFilePath(filePath);
            // Uses NanoHTTPD's start with a 5000 ms socket read timeout and a non-daemon thread.
            encryptServer.start(5000, false);
            Uri uri = Uri.parse("http://127.0.0.1:" + encryptServer.getListeningPort() + "/" + encryptServer.mToken);
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mVideoView.start();
        } catch (IOException e) {
            e.printStackTrace();
            Applog.print(TAG + "  playVideo error msg:" + e.getMessage()+" port:"+port);
            if (encryptServer != null) {
                encryptServer.stop();
                encryptServer = null;
            }
            // When the port is busy the old server is dropped and playback is retried one port
            // higher, for example 8800 then 8801, with a new token from the new instance; other
            // IOExceptions end the attempt with only a log entry.
            if (e.getMessage() != null && e.getMessage().contains("in use")) {
                port++;
                playVideo(filePath);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioUtil.muteAudioFocus(this, true);
        // Restarts only a video that onPause stopped while it was playing.
        if (mVideoView != null && mNeedResume) {
            mNeedResume = false;
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioUtil.muteAudioFocus(this, false);
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mNeedResume = true;
        }
        // Covers a fire message closed before completion; the flag keeps this from repeating the
        // completion handler's call.
        if (isFinishing() && !isMySend && message_fire == 1 && !isHandleFireMessage) {
            isHandleFireMessage = true;
            FireMessageUtil.handleFireMessage(friendid, packetid, message_domain, isGroup);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation can finish after the screen begins closing; starting then would play a video
        // nobody sees.
        if (isFinishing()){
            return;
        }
        Applog.systemOut(TAG+" onPrepared");
        Applog.info(TAG+" onPrepared");
        ivLoading.setVisibility(View.GONE);
        mVideoView.start();
    }

    /**
     * A tap on the video, or the controller's back button, leaves landscape by forcing portrait;
     * in portrait it closes the screen.
     */
    @Override
    public void onClick(View v) {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
        mVideoView.refreshDrawableState();
    }

    /**
     * Returns true only when it rotated back to portrait; after finishing it returns false.
     */
    @Override
    public boolean onKeyBackDown() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }else {
            this.finish();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The media controller gets first chance at every key; the activity's own handling runs
        // only if the controller declines the event.
        if (mediaController.dispatchKeyEvent(event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setOnClickIsFullScreen() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Toggles between portrait and landscape from the current orientation.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public class HTTPServer extends NanoHTTPD {
        private String mFilePath;
        /**
         * 128 random bits printed in hex; BigInteger drops leading zeros, so the length can vary.
         */
        private final String mToken = new BigInteger(128, new SecureRandom()).toString(16);

        public HTTPServer(int port) throws IOException {
            super("127.0.0.1", port);
        }

        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public Response serve(IHTTPSession session) {
            Response response = null;
            if (!("/" + mToken).equals(session.getUri())) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "");
            }
            try {
                long fileSize = FileUtils.getFileLength(new File(mFilePath));
                // 20 × 1024 × 1024 × 7.5 = 157,286,400 bytes (150 MiB); larger files show a toast
                // and get a null response.
                long maxPreviewFileSize = (long) (20 * 1024 * 1024 * 7.5f);//视频150M以内可以预览
                if (fileSize > maxPreviewFileSize) {
                    Applog.systemOut(TAG + " fileSize:" + fileSize + "------getFilePath: " + mFilePath);
                    Applog.info(TAG + " fileSize:" + fileSize + "------getFilePath: " + mFilePath);
                    ToastUtils.showShortToastSafe(R.string.file_preview_limit);
                    return null;
                }
                // A decrypted stream is used when available; a null result falls back to reading
                // the raw file.
                InputStream inputStream = SecurityFileUtil.getDecrtptFile(mFilePath);
                if (inputStream == null){
                    inputStream = new FileInputStream(mFilePath);
                }
                // available() is taken as the full length, and every response size and
                // Content-Range is computed from it.
                int fLength = inputStream.available();
                String rangeDate = session.getHeaders().get("range");
                if (rangeDate == null) {
                    response = newFixedLengthResponse(Response.Status.OK, "video/mp4", inputStream, fLength);
                } else {
                    Pattern p = Pattern.compile("bytes=(\\d+)-(\\d*)");
                    Matcher m = p.matcher(rangeDate);
                    // If the header does not match, group(1) throws, the catch keeps nStart at 0,
                    // and the whole stream is sent as 206.
                    m.find();
                    long nStart = 0;
                    try {
                        nStart = Long.parseLong(m.group(1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the start is used; the end is ignored and data runs to the end, e.g.
                    // "bytes=1000-" with 5000 bytes skips 1000, sends 4000, and reports "bytes
                    // 1000-4999/5000".
                    inputStream.skip(nStart);
                    response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/mp4", inputStream, fLength - nStart);
                    // the end position of Content-Range is inclusive
                    response.addHeader("Content-Range", String.format(Locale.US, "bytes %d-%d/%d", nStart, fLength - 1, fLength));
                }
            } catch (IOException e) {
                // On I/O failure the response may still be null, and that is what gets returned.
                e.printStackTrace();
                Applog.print(TAG + " serve error msg:" + e.getMessage());
            }
            return response;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the server frees the port for later screens.
        if (encryptServer != null) {
            encryptServer.stop();
        }

        if (mediaController != null) {
            mediaController.stop();
        }
    }

    private class MyDownloadFileRouterListener implements DownloadFileRouterListener {

        @Override
        public void onSuccess(String filePath) {
            Applog.print(TAG + " MyDownloadFileRouterListener onSuccess: filePath:" + filePath);
            // The path is stored even when the screen is finishing; playback starts only while it
            // is still open.
            fileBean.setFilePath(filePath);
            if (isFinishing()) {
                return;
            }
            playVideo(fileBean.getFilePath());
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
        public void onProgress(long current, long total) {
            Applog.print(TAG + " MyDownloadFileRouterListener onProgress: current:" + current + " total:" + total);
        }
    }
}
