/*
 * Keeps one XMPP connection to the chat server alive and logs it in again after failures.
 * connect() runs a chain of steps on a private handler thread: fetch the service info, then the
 * account's auto-login data, then build the connection and log in over XMPP. Each step schedules
 * the next through execute(), and execute() clears whatever is still pending first, so only one
 * step is ever queued. After authentication, imConnectListener sets up the chat managers, sends
 * presence, joins rooms and fetches archived messages. Later failures are reported through
 * ModuleIMManager.connectListener on an escalating delay.
 */
package com.galvenia.moduleim.connect;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.ActiveRoomSpUtil;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.FgThread;
import com.galvenia.librarycommon.utils.Md5Util;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.event.IpChangeEvent;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.LoginAutoData;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IAutoLoginCallback;
import com.galvenia.librarynetwork.sp.XmppSpUtil;
import com.galvenia.librarynetwork.ssl.SSLUtils;
import com.galvenia.librarysecurityengine.sp.FileSpUtils;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.message.ChatMamManager;
import com.galvenia.moduleim.message.MessageAckManager;
import com.galvenia.moduleim.message.RoomChatManager;
import com.galvenia.moduleim.message.SingleChatManager;
import com.galvenia.moduleim.service.IConnectService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.jivesoftware.smack.AbstractConnectionClosedListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.parts.Resourcepart;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reconnection, login and shutdown of the XMPP link, driven through the shared static state in
 * ModuleIMManager.
 */
public class ConnectManager implements IConnectService {
    private static final String TAG = "ConnectManager";
    /**
     * The current connection, or null before the first login and after disConnect(). It is read
     * and written from the handler thread, the disconnect threads and the Smack callbacks.
     */
    private XMPPTCPConnection mConnection;
    /**
     * Non-null only between a successful login (initPingPongListener) and
     * removePingPongListener(); pingMyServer() and xmppLogin() skip pinging while it is null.
     */
    private PingManager mPingManager;
    /**
     * Counts reported connection failures since the last successful login, which resets it to 0;
     * callDisconnectedWithException() uses it to choose the 1 s or 15 s delay.
     */
    private volatile int exceptionCount = 0;
    /**
     * Counts consecutive auto-login failures. It is reset to 0 only when auto-login succeeds.
     */
    private int checkTime = 0;
    // 为true时按新的服务配置重新初始化连接
    private boolean isChangeIp;
    // 本地异步线程handle，主要为了自动重连功能
    private Handler handler;
    /**
     * Backs handler; it is started in the constructor and never quit here, so the reconnect chain
     * runs on one background thread for the life of this object.
     */
    private HandlerThread handlerThread;
    /**
     * Set on each auto-login success before the XMPP login runs; authenticated() reads its offline
     * and server times to bound the archive query.
     */
    public LoginAutoData autoData;
    /**
     * Rooms returned by the last auto-login, joined by joinNovelRooms() before the rooms stored
     * locally.
     */
    private List<MucRoom> soonAddedNewRooms;

    public ConnectManager() {
        Applog.systemOut("-----ConnectManager---- " + this);
        Applog.info("-----ConnectManager---- " + this);
        handlerThread = new HandlerThread("IMConnect");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    // ---------------------------------------自动重连-----------------------------------

    // 检测是否登录im
    private Runnable connectRunable = new Runnable() {
        // First step of the chain. It stops and reports a disconnect if either logout flag is set;
        // otherwise it fetches the service info and moves on to auto-login whatever the outcome.
        @Override
        public void run() {
            Applog.info("-----开始检查TOKEN--- " + ModuleIMManager.imUserConfig.isLogout);
            Applog.systemOut("-----开始检查TOKEN--- " + ModuleIMManager.imUserConfig.isLogout);
            // Both the in-memory flag and the persisted logout flag are checked, so a logout
            // recorded by either one stops reconnection.
            if (ModuleIMManager.imUserConfig.isLogout || UserSpUtil.getInstanse().getLogout()) {
                ModuleIMManager.isLogin = false;
                if (ModuleIMManager.connectListener != null)
                    ModuleIMManager.connectListener.onDisconnected();
                return;
            } else {
                // 只要是需要登录状态，通知一下
                ShowNotificationEvent.post(new ShowNotificationEvent(3, 10));
            }
            // On success the service info is passed on and auto-login follows at once, on a server
            // error it follows at once, and on a network error it follows after 5 s.
            LibraryNetworkManager.networkService.getServiceInfo(new DefaultBaseNetworkCallback<ServiceInfo>() {
                @Override
                public void onResonseSuccess(ServiceInfo serviceInfo) {
                    // isChangeIp is set by code not shown here. When it is set, the config is
                    // rebuilt and the connection is recreated against the new address before
                    // auto-login, and the flag is cleared so this happens once per change.
                    if (isChangeIp) {
                        isChangeIp = false;
                        // 使用新的ip和domain重新初始化
                        ModuleIMManager.initIMConfig(ModuleIMManager.imUserConfig, null);
                        // The old ping manager belongs to the connection being replaced, so its
                        // listener is dropped before initConnection(true) builds a new one.
                        removePingPongListener();
                        initConnection(true);
                        IpChangeEvent.post(new IpChangeEvent());
                    }
                    // 通知上层新的ServiceInfo变化
                    if (ModuleIMManager.connectListener != null) {
                        ModuleIMManager.connectListener.handleServiceConfigChange(serviceInfo);
                    }

                    // Runs on a plain new thread, so this call never holds up scheduling the
                    // auto-login.
                    new Thread(() -> FileSpUtils.getInstanse().getKeyFileReandomNumber()).start();

                    if (isChangeIp) {
                        execute(autoLoginRunable, 2000);
                    } else {
                        execute(autoLoginRunable);
                    }

                }

                @Override
                public void onResponseError(int code) {
                    // A server error still moves on to auto-login, which has its own retry, rather
                    // than asking for the service info again.
                    execute(autoLoginRunable);
                }

                @Override
                public void onNetworkError(Exception e) {
                    super.onNetworkError(e);
                    execute(autoLoginRunable, 5000);
                }
            });

        }
    };


    // 自动登录
    private Runnable autoLoginRunable = new Runnable() {

        @Override
        public void run() {
            // Second step: it asks the server for auto-login data and, on success, queues the XMPP
            // login. Failures retry this step alone.
            Applog.info("-------autoLoginRunable----- " + ModuleIMManager.imUserConfig.isLogout);
            Applog.systemOut("-------autoLoginRunable----- " + ModuleIMManager.imUserConfig.isLogout);
            // Only the in-memory logout flag is checked here; connectRunable already checked the
            // persisted one.
            if (ModuleIMManager.imUserConfig.isLogout) {
                return;
            }
            ShowNotificationEvent.post(new ShowNotificationEvent(3, 10));
            // Exactly one callback decides what happens next: success moves on, failures retry,
            // and a login conflict ends the chain.
            LibraryNetworkManager.networkService.autoLogin(new IAutoLoginCallback() {
                @Override
                public void onSuccess(LoginAutoData loginAutoData) {
                    Applog.systemOut(TAG + " autoLoginRunable autoLogin onSuccess:" + loginAutoData.toString());
                    Applog.info(TAG + " autoLoginRunable autoLogin onSuccess:" + loginAutoData.toString());
                    // A success resets the failure count, so the next run of failures starts again
                    // with 1 s waits.
                    checkTime = 0;
                    soonAddedNewRooms = loginAutoData.getRoomList();
                    Applog.systemOut(TAG + " autoLoginRunable autoLogin soonAddedNewRooms onSuccess:" + String.valueOf(soonAddedNewRooms));
                    Applog.info(TAG + " autoLoginRunable autoLogin soonAddedNewRooms onSuccess:" + String.valueOf(soonAddedNewRooms));
                    autoData = loginAutoData;
                    // autoData and soonAddedNewRooms must both be set before this, because
                    // authenticated() and joinNovelRooms() read them later.
                    execute(imLoginRunable);
                }

                @Override
                public void onFail(int errorCode) {
                    onNetError();
                }

                @Override
                public void onNetError() {
                    //执行重连
                    checkTime++;
                    // A server failure is handled like a network failure. Example: the first three
                    // failures in a row (checkTime 1 to 3) retry after 1000 ms, and the fourth and
                    // later ones retry after 15000 ms until a success resets the count.
                    if (checkTime <= 3) {
                        Applog.info("----autoLogin---超时--1秒后继续-");
                        Applog.systemOut("----autoLogin---超时--1秒后继续-");
                        execute(autoLoginRunable, 1000);
                    } else {
                        Applog.info("----autoLogin---超时--连续3次不成功，等待15秒后继续-");
                        Applog.systemOut("----autoLogin---超时--连续3次不成功，等待15秒后继续-");
                        execute(autoLoginRunable, 15000);
                    }
                }

                @Override
                public void onLoginConflict() {
                    // A conflict schedules nothing further, so reconnection stops until connect()
                    // is called again.
                    ModuleIMManager.isLogin = false;
                    if (ModuleIMManager.connectListener != null)
                        ModuleIMManager.connectListener.onConflict();
                }
            });
        }

    };

    private Runnable imLoginRunable = new Runnable() {
        @Override
        public void run() {
            // false reuses the current connection if there is one and builds a new one only when
            // the field is null.
            initConnection(false); // im登录
            // The password comes from the shared user config, not from autoData.
            xmppLogin(ModuleIMManager.imUserConfig.loginUser.getUserId(), ModuleIMManager.imUserConfig.userPassword);
        }
    };
    // ---------------------------------------自动重连-----------------------------------

    private ConnectionListener imConnectListener = new ConnectionListener() {

        // Smack callbacks for this connection; they translate connection events into
        // ModuleIMManager.isLogin and connectListener calls.
        @Override
        public void connected(final XMPPConnection connection) {
            Applog.systemOut("------imConnectListener--connected--");
            Applog.info("------imConnectListener--connected--");
        }

        @Override
        public void authenticated(final XMPPConnection connection, boolean resumed) {
            // Order matters: the chat managers must be set up before presence is sent, because the
            // server starts delivering offline messages once presence is available.
            Applog.systemOut("------imConnectListener--authenticated--" + resumed);
            Applog.info("------imConnectListener--authenticated--" + resumed);

            // Fires an async request and does not wait for it; it only refreshes the shared list
            // of active calls.
            getAllRoomCalls();
            initManager();
            presenceOnline();  //在这边拿离线消息  此时开始
            joinRooms();
            // autoData must already be set, which imLoginRunable guarantees by running only after
            // auto-login succeeds. The window starts 300 s before the stored offline time, both
            // values in seconds. Example: offline time 1000 and server time 5000 give a window of
            // 700000 ms to 5000000 ms since the epoch.
            ChatMamManager.getInstanse().conductMam(new Date(autoData.getOfflineTime() * 1000L - 300 * 1000L), new Date(autoData.getIMNowDate() * 1000L));
            // 连接成功
            ModuleIMManager.isLogin = true;
            if (ModuleIMManager.connectListener != null)
                ModuleIMManager.connectListener.onConnected();
        }


        @Override
        public void connectionClosed() {
            Applog.systemOut("------imConnectListener--connectionClosed--");
            Applog.info("------imConnectListener--connectionClosed--");
            //正常退出、断开链接
            ModuleIMManager.isLogin = false;
            // A normal close only reports a disconnect and schedules no retry.
            if (ModuleIMManager.connectListener != null)
                ModuleIMManager.connectListener.onDisconnected();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Applog.systemOut("------imConnectListener--connectionClosedOnError-- " + e);
            Applog.info("------imConnectListener--connectionClosedOnError-- " + e);
            // A stream error whose condition is conflict means another login took the session; it
            // is reported as a conflict and no reconnect is scheduled.
            if (e != null && e instanceof XMPPException.StreamErrorException) {
                StreamError streamError = ((XMPPException.StreamErrorException) e).getStreamError();
                if (streamError != null) {
                    // The condition is matched by its enum constant name, so only the constant
                    // named conflict takes this branch.
                    if ("conflict".equals(streamError.getCondition().name())) {
                        Applog.info("异常断开,有其他设备登录!!!");
                        Applog.systemOut("异常断开,有其他设备登录!!!");
                        //断开链接
                        ModuleIMManager.isLogin = false;
                        if (ModuleIMManager.connectListener != null)
                            ModuleIMManager.connectListener.onConflict();
                        return;
                    }
                }
            }

            //异常断开
            ModuleIMManager.isLogin = false;
            // Any other error, including a null exception, goes through the delayed reporting with
            // its growing backoff.
            callDisconnectedWithException(e);

        }
    };
    /**
     * Keeps initManager() from setting up the chat managers twice on one connection;
     * closeManager() clears it.
     */
    private boolean chatManagerInit = false;

    /**
     * Runs when Smack's keep-alive ping fails. If a listener is registered, it drops the
     * connection without clearing the field and reports a disconnect so the caller can reconnect.
     */
    private PingFailedListener pingFailedListener = new PingFailedListener() {
        @Override
        public void pingFailed() {
            Applog.systemOut("--------收到PingFailed  Current Thread Name--------" + Thread.currentThread().getName());
            Applog.info("--------收到PingFailed  Current Thread Name--------" + Thread.currentThread().getName());
            Applog.info("--------收到PingFailed---------- " + ModuleIMManager.connectListener);
            Applog.systemOut("--------收到PingFailed---------- " + ModuleIMManager.connectListener);
            // isLogin is cleared even when no listener is registered, but the connection is then
            // left as it is.
            ModuleIMManager.isLogin = false;
            if (ModuleIMManager.connectListener != null) {
                Applog.info("--------收到PingFailed-----onDisconnected-----");
                Applog.systemOut("--------收到PingFailed-----onDisconnected-----");
                // false keeps mConnection, so the next login can reconnect the same connection
                // object.
                normalDisconnet(false);
                ModuleIMManager.connectListener.onDisconnected();
            }
        }
    };

    @Override
    public void connect() {
        Applog.info("-------ConnectManager---connect--");
        Applog.systemOut("-------ConnectManager---connect--");
        // Any chain already pending is replaced, so calling this repeatedly restarts from the
        // service-info step instead of stacking attempts.
        execute(connectRunable);
    }

    @Override
    public void disConnect() {
        Applog.info("-------ConnectManager---disConnect--");
        Applog.systemOut("-------ConnectManager---disConnect--");
        // Unregistered before disconnecting, so closing the link cannot trigger the ping-failure
        // path.
        removePingPongListener();
        if (mConnection != null) {
            presenceOffline();

            // The disconnect itself runs on its own thread; the field is cleared just below,
            // before that thread finishes.
            normalDisconnet(true);
        }
        // Cleared even when no connection existed, so the next initConnection() always builds a
        // new one.
        mConnection = null;
    }

    @Override
    public void close() {
        // The listener is removed first so that closing this connection does not call
        // connectionClosed() and report a disconnect to the upper layer.
        if (mConnection != null) {
            mConnection.removeConnectionListener(imConnectListener);
        }
        // Resets chatManagerInit so the next authentication sets the chat managers up again.
        closeManager();
        disConnect();
        // A pending address change is dropped, so a later connect() keeps using the current
        // config.
        isChangeIp = false;
    }

    @Override
    public void pingMyServer() {
        // Pinging runs on a pool thread, so the caller never waits for the server round trip.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mPingManager != null) {
                    mPingManager.pingServerIfNecessary();
                }
            }
        });
    }

    /**
     * Builds a connection when none exists or when changeIp forces one. Failures building the
     * config are reported through the delayed disconnect path, and the field then keeps its
     * previous value.
     */
    private void initConnection(boolean changeIp) {
        // With changeIp false an existing connection is reused, even one that is no longer
        // connected; xmppLogin() reconnects it.
        if (mConnection == null || changeIp) {
            try {
                mConnection = new XMPPTCPConnection(getConfig());
                closeManager(); // the chat managers are set up again on this connection's login
                mConnection.addConnectionListener(imConnectListener);
                mConnection.addConnectionListener(new AbstractConnectionClosedListener() {
                    @Override
                    public void connectionTerminated() {
                        Applog.info("------发现connection已经停止----");
                        Applog.systemOut("------发现connection已经停止----");
                    }
                });
                // Unknown IQ requests from the server get no reply at all.
                mConnection.setUnknownIqRequestReplyMode(SmackConfiguration.UnknownIqRequestReplyMode.doNotReply);
                // Each request on this connection waits at most 10 s for an answer.
                mConnection.setReplyTimeout(10 * 1000);
                //ping pong
                removePingPongListener();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                ModuleIMManager.isLogin = false;
                // isLogin is cleared and the failure is reported with backoff; no connection was
                // built, so xmppLogin() sees the old or null field.
                callDisconnectedWithException(e);
            } catch (IOException e) {
                e.printStackTrace();
                ModuleIMManager.isLogin = false;
                callDisconnectedWithException(e);
            }
        }
    }

    /**
     * Reports a connection failure to connectListener after a delay that grows with consecutive
     * failures. Example: the first three calls since the last successful login wait 1000 ms each,
     * and the fourth and later ones wait 15000 ms.
     */
    private void callDisconnectedWithException(Exception e) {
        Applog.print(TAG + "  callDisconnectedWithException exception count:" + exceptionCount);
        // The count is logged before it is incremented, so the log shows how many failures there
        // were before this one.
        exceptionCount++;
        if (exceptionCount <= 3) {
            delayCallDisconnectWithException(1 * 1000, e);
        } else {
            delayCallDisconnectWithException(15 * 1000, e);
        }

    }

    /**
     * Posts onto the shared FgThread handler rather than this class's own handler.
     */
    private void delayCallDisconnectWithException(long delayMillis, Exception e) {
        // Every pending callback and message on that handler is dropped, so a burst of failures
        // leads to a single report, the one from the last call.
        FgThread.getHandler().removeCallbacksAndMessages(null);
        FgThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Applog.print(TAG + "  callDisconnectedWithException delaymills:" + delayMillis);
                if (ModuleIMManager.connectListener != null) {
                    ModuleIMManager.connectListener.onDisconnectedWithException(e);
                }
            }
        }, delayMillis);
    }

    /**
     * Third step: it connects the existing connection if needed, then authenticates. Each failure
     * clears isLogin and is reported through callDisconnectedWithException().
     */
    private void xmppLogin(final String loginUserId, final String loginPassword) {
        Applog.systemOut("--------xmppLogin  Current Thread Name--------" + Thread.currentThread().getName());
        Applog.systemOut("--------xmppLogin  loginUserId : " + loginUserId + "  loginPassword:***--------");
        // A null user id stops the login silently: nothing is reported and nothing is retried.
        if (loginUserId == null) {
            return;
        }
        // An empty password, or one equal to the MD5 of an empty string, resets the shared config
        // but does not stop the method.
        if (TextUtils.isEmpty(loginPassword) || loginPassword.equals(Md5Util.toMD5(""))) {
            Applog.systemOut("--------loginPassword error  loginUserId : " + loginUserId + "  loginPassword:" + loginPassword + "--------");
            Applog.infoTest("--------loginPassword error  loginUserId : " + loginUserId + "  loginPassword:" + loginPassword + "--------");
            ModuleIMManager.initIMConfig(null, null);

        }
        // mConnection stays null when initConnection() failed; that failure has already been
        // reported there.
        if (mConnection == null) {
            Applog.info("----xmppLogin--mConnection--null--");
            return;
        }

        Applog.systemOut("----xmppLogin--mConnection-isConnected--1-- " + mConnection.isConnected() + " " + mConnection.isAuthenticated() + " " + ModuleIMManager.isLogin);
        Applog.info("----xmppLogin--mConnection-isConnected--1-- " + mConnection.isConnected() + " " + mConnection.isAuthenticated() + " " + ModuleIMManager.isLogin);
        // Already connected, authenticated and marked logged in: it only pings and reports
        // connected again without logging in a second time.
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated() && ModuleIMManager.isLogin) {
            Applog.info("------发现IM已经登录成功----");
            Applog.systemOut("------发现IM已经登录成功----");
            if (mPingManager != null)
                mPingManager.pingServerIfNecessary();
            ModuleIMManager.isLogin = true;
            if (ModuleIMManager.connectListener != null)
                ModuleIMManager.connectListener.onConnected();
            return;
        }
        try {
            // Connected, but not authenticated or not marked logged in: it drops the link and
            // reports a failure with a null exception, and the upper layer handles reconnecting.
            if (mConnection != null && mConnection.isConnected()) {
                Applog.info("------发现IM已经connect--先断开连接--");
                Applog.systemOut("------发现IM已经connect--先断开连接--");
                //断开当前连接，去自动重连
                maybeDisconnet();
                // Reached right after maybeDisconnet() has started its own thread, so the
                // disconnect may still be running when this is reported.
                callDisconnectedWithException(null);
                return;
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            Applog.info("-----mConnection.disconnect---138-- " + e);
            Applog.systemOut("-----mConnection.disconnect---138-- " + e);
            ModuleIMManager.isLogin = false;
            if (ModuleIMManager.connectListener != null)
                ModuleIMManager.connectListener.onDisconnected();
            return;
        }

        // 开始连接，通知一下
        ShowNotificationEvent.post(new ShowNotificationEvent(3, 10));

        try {
            // Only a disconnected connection is connected here; the branches above have already
            // returned for a connected one.
            if (mConnection != null && !mConnection.isConnected()) {
                mConnection.connect();
                Applog.info("----xmppLogin--mConnection--connect again----" + mConnection.isConnected());
                Applog.systemOut("----xmppLogin--mConnection--connect again----" + mConnection.isConnected());
                // Stream management is turned on only after connect() returns; resumption stays
                // off, so a dropped stream is not resumed.
                mConnection.setUseStreamManagement(true);//开启消息重发机制
                mConnection.setUseStreamManagementResumption(false);//续接未读到的消息
            }
        } catch (SmackException e) {
            LogFinalUtils.logForException(e);
            Applog.systemOut("--------xmppLogin SmackException 1---------" + e.getMessage());
            ModuleIMManager.isLogin = false;
            callDisconnectedWithException(e);
            Applog.info("connect with SmackException for:=====" + e);
        } catch (IOException e) {
            LogFinalUtils.logForException(e);
            Applog.systemOut("--------xmppLogin IOException 2---------" + e.getMessage());
            ModuleIMManager.isLogin = false;
            callDisconnectedWithException(e);
            Applog.info("connect with  IOExceptionfor:=====" + e);
        } catch (XMPPException e) {
            LogFinalUtils.logForException(e);
            ModuleIMManager.isLogin = false;
            callDisconnectedWithException(e);
            Applog.systemOut("--------xmppLogin XMPPException 3---------" + e.getMessage());
            Applog.info("connect with XMPPException for:=====" + e);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            ModuleIMManager.isLogin = false;
            Applog.systemOut("--------xmppLogin XMPPException 6---------" + e.getMessage());
            // Unexpected exceptions are wrapped in an XmlPullParserException that keeps only the
            // message, so the listener receives a checked parser exception type.
            callDisconnectedWithException(new XmlPullParserException(e.getMessage()));
        }

        if (mConnection != null) {
            Applog.systemOut("----xmppLogin--mConnection-isConnected--2-- " + mConnection.isConnected());
            Applog.info("----xmppLogin--mConnection-isConnected--2-- " + mConnection.isConnected());
            Applog.systemOut("----xmppLogin--mConnection-isAuthenticated- " + mConnection.isAuthenticated());
            Applog.info("----xmppLogin--mConnection-isAuthenticated- " + mConnection.isAuthenticated());
        } else {
            Applog.systemOut(TAG + " xmppLogin mConnection is null");
            Applog.info(TAG + " xmppLogin mConnection is null");
        }
        // Login is tried only when the connection is up but not yet authenticated; if connect()
        // failed above, this is skipped because the failure is already reported.
        if (mConnection != null && mConnection.isConnected() && (mConnection == null || !mConnection.isAuthenticated())) {
            Applog.info("-----mConnection.login()----- " + "nisc_voip");
            Applog.systemOut("-----mConnection.login()----- " + "nisc_voip");
            try {
                if (mConnection != null) {
                    // With SCRAM-SHA-1 blacklisted, Smack picks another SASL mechanism that the
                    // server offers.
                    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                    // The resource part is fixed, so each login of this user id uses the same full
                    // JID resource.
                    mConnection.login(loginUserId, loginPassword, Resourcepart.from("nisc_voip"));
                    // The ping manager is created only after a successful login, so keep-alive
                    // pings never run on an unauthenticated connection.
                    initPingPongListener();
                    Applog.systemOut("-----mConnection.login()-------success-------");
                    // Resets the backoff so the next failure starts again with 1 s delays.
                    exceptionCount = 0;
                } else {
                    Applog.info("-----mConnection.login()----- " + mConnection);
                    Applog.systemOut("-----mConnection.login()----- " + mConnection);
                }

            } catch (XMPPException e) {
                LogFinalUtils.logForException(e);
                Applog.systemOut("--------xmppLogin XMPPException 4---------" + e.getMessage());
                ModuleIMManager.isLogin = false;
                callDisconnectedWithException(e);
            } catch (SmackException e) {
                LogFinalUtils.logForException(e);
                Applog.systemOut("--------xmppLogin XMPPException 5---------" + e.getMessage());

                ModuleIMManager.isLogin = false;
                callDisconnectedWithException(e);
            } catch (IOException e) {
                LogFinalUtils.logForException(e);
                ModuleIMManager.isLogin = false;
                Applog.systemOut("--------xmppLogin XMPPException 6---------" + e.getMessage());
                callDisconnectedWithException(e);
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
                ModuleIMManager.isLogin = false;
                Applog.systemOut("--------xmppLogin XMPPException 6---------" + e.getMessage());
                callDisconnectedWithException(new XmlPullParserException(e.getMessage()));
            }
        }
    }

    /**
     * 获取所有正在通话的房间
     */
    private void getAllRoomCalls() {
        // Runs only when the multi-call feature flag is on; otherwise the shared call map is left
        // as it is.
        if (ChannelUtil.action_multiCall) {
            LibraryNetworkManager.networkService.getAllRoomCalls(new DefaultBaseNetworkCallback<List<MultiCallBean>>() {
                @Override
                public void onResonseSuccess(List<MultiCallBean> multiCallBeans) {
                    // The map is rebuilt and the listener notified under the map's own lock, so
                    // readers that take the same lock never see a half-filled map.
                    synchronized (ModuleIMManager.multiCallInfos) {
                        ModuleIMManager.multiCallInfos.clear();
                        // Keyed by room id, so when two entries share a room the later one wins.
                        for (MultiCallBean multiCallBean : multiCallBeans) {
                            ModuleIMManager.multiCallInfos.put(multiCallBean.getRoomId(), multiCallBean);
                        }
                        if (ModuleIMManager.multiCallMessageReceiverListener != null) {
                            ModuleIMManager.multiCallMessageReceiverListener.onUpdateAllCalls();
                        }
                    }
                }

                // On errors the existing map is kept unchanged and no update is sent.
                @Override
                public void onResponseError(int nErrCode) {

                }

                @Override
                public void onNetworkError(Exception e) {

                }
            });
        }
    }

    /**
     * Builds one ack manager and hands it to both chat managers, so single and room chat share
     * acknowledgement state. It is skipped while chatManagerInit is true.
     */
    private void initManager() {
        if (!chatManagerInit) {
            chatManagerInit = true;
            // Bound to the connection at this moment, so it must run after initConnection() and
            // before messages arrive.
            MessageAckManager ackManager = new MessageAckManager(mConnection);
            SingleChatManager.getInstanse().init(mConnection, ackManager);
            RoomChatManager.getInstanse().init(mConnection, ackManager);
            ChatMamManager.getInstanse().init(mConnection);
        }
    }

    /**
     * Joins rooms on a pool thread in a fixed order: rooms from auto-login first, then the stored
     * rooms not yet joined.
     */
    private void joinRooms() {
        CachedThreadPoolUtils.getInstance().execute(() -> {
            // Clearing first drops the ids from the previous session, so every room is joined
            // again after each login.
            RoomChatManager.getInstanse().joinRoomID.clear();
            // Must run before joinExistRooms(), because it fills joinRoomID, which
            // joinExistRooms() uses to skip rooms already joined.
            joinNovelRooms();
            joinExistRooms();
        });
    }

    /**
     * Joins each room stored locally, asking for history from the later of its stored active time
     * and the global offline time, both in seconds.
     */
    private void joinExistRooms() {
        // 已经存在的房间，按断线时间来获取离线消息
        List<Friend> allRooms = FriendDao.getInstance().getAllRooms();
        // A null list from the DAO means there is nothing to join.
        if (allRooms == null) {
            return;
        }
        // 查询通话的active时间
        for (Friend room : allRooms) {
            String roomJid = room.getUserId();
            // Stored rooms are matched by user id against the set that joinNovelRooms() filled
            // with room JIDs.
            if (RoomChatManager.getInstanse().joinRoomID.contains(roomJid)) {
                continue;
            }

            int activeTime = ActiveRoomSpUtil.getInstanse().getActiveTime(roomJid);
            long offlineTime = XmppSpUtil.getInstanse().getOfflineTime();
            Applog.systemOut(TAG + " joinExistRooms active time:" + activeTime + " offlineTime:" + offlineTime);

            Applog.info(TAG + " joinExistRooms active time:" + activeTime + " offlineTime:" + offlineTime);

            // The room's active time is used only when it is set and not earlier. Example: active
            // 500 and offline 400 give 500; active 0 keeps 400.
            if (activeTime != 0 && activeTime >= offlineTime) {
                offlineTime = (long) activeTime;
            }
            Applog.systemOut("-------正常入群----");
            Applog.info("-------正常入群----");
            // Seconds are converted to milliseconds for the Date that marks where the room's
            // history starts.
            RoomChatManager.getInstanse().joinRoom(room.getUserId(), new Date(offlineTime * 1000));
        }

    }

    /**
     * Registers the rooms from auto-login with the room listener, then joins each one and records
     * its JID so joinExistRooms() skips it.
     */
    private void joinNovelRooms() {
        // 加入自动登录返回的新增房间
        if (soonAddedNewRooms == null || soonAddedNewRooms.isEmpty()) {
            return;
        }

        // The listener first gets the list to remove, then the same list as added under a new
        // random id with the dashes removed; without a listener, the rooms are still joined.
        if (ModuleIMManager.roomListener != null) {
            ModuleIMManager.roomListener.onRoomDeleteBeforeAdded(soonAddedNewRooms);
            String roomAddedId = UUID.randomUUID().toString().replaceAll("-", "");
            ModuleIMManager.roomListener.onRoomsAdded(roomAddedId, soonAddedNewRooms);
        }

        for (MucRoom room : soonAddedNewRooms) {
            //获取当前群组状态
            int activeTime = room.getMember() == null ? 0 : room.getMember().getActive();
            // Seconds as well. Example: an active time of 0 uses the room's send time, and an
            // active time of 1200 gives a Date of 1200000 ms.
            long joinTime = activeTime == 0 ? room.getTimeSend() : (long) activeTime; // 为0时用群的发送时间，否则用active时间
            Applog.systemOut("-------离线群---- " + room.getName() + "joinTime: " + joinTime + "active: " + activeTime);
            Applog.info("-------离线群---- " + room.getName() + "joinTime: " + joinTime + "active: " + activeTime);
            // Each join is followed by adding the JID to joinRoomID, which blocks a second join of
            // the same room from the stored list.
            RoomChatManager.getInstanse().joinRoom(room.getJid(), new Date(joinTime * 1000));
            // 防止同一个room加同一个群
            RoomChatManager.getInstanse().joinRoomID.add(room.getJid());
        }
    }

    /**
     * Closes both chat managers and clears the flag, so initManager() sets them up again on the
     * next authentication.
     */
    private void closeManager() {
        SingleChatManager.getInstanse().close();
        RoomChatManager.getInstanse().close();
        chatManagerInit = false;

    }

    /**
     * Builds the connection config from the shared server settings. DNS lookup, certificate
     * loading or SSL setup can throw, and initConnection() catches that.
     */
    private XMPPTCPConnectionConfiguration getConfig() throws GeneralSecurityException, IOException {
        String mXmppHost = ModuleIMManager.imServerConfig.ip;
        int mXmppPort = ModuleIMManager.imServerConfig.port;
        String mXmppDomain = ModuleIMManager.imServerConfig.domain;
        Applog.info("---xmpp----mXmppHost------ " + mXmppHost + "---mXmppPort---" + mXmppPort + "---mXmppDomain---" + mXmppDomain);
        Applog.systemOut("---xmpp----mXmppHost------ " + mXmppHost + "---mXmppPort---" + mXmppPort + "---mXmppDomain---" + mXmppDomain);
        // Sets a global Smack flag, so it affects every connection in the process.
        SmackConfiguration.DEBUG = false;
        XMPPTCPConnectionConfiguration config;

        // The CA path needs both the useCA flag and a domain without an underscore; an underscore
        // in the domain always selects the second config.
        if (ModuleIMManager.imCommonConfig.useCA && !mXmppDomain.contains("_")) {
            // TLS is required and checked against the bundled CA file with the platform hostname
            // verifier. Presence is not sent automatically, so presenceOnline() sends it after
            // authentication.
            config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(mXmppDomain)
                    .setHostAddress(InetAddress.getByName(mXmppHost))
                    .setPort(mXmppPort)
                    .setSendPresence(false)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setConnectTimeout(30 * 1000)
                    .setCompressionEnabled(true)
                    .setCustomSSLContext(SSLUtils.getSSLCAContext(ModuleIMManager.imCommonConfig.CAName)) //ca 证书
                    // Smack 4.4 initialises the context again with this trust manager (else the default trust store)
                    .setCustomX509TrustManager(getCATrustManager(ModuleIMManager.imCommonConfig.CAName))
                    .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .build();

        } else {
            // Security mode disabled, a generic SSL context and a hostname verifier that accepts
            // any host; timeout, compression and presence settings match the CA branch.
            config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(mXmppDomain)
                    .setHostAddress(InetAddress.getByName(mXmppHost))
                    .setPort(mXmppPort)
                    .setSendPresence(false)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setConnectTimeout(30 * 1000)
                    .setCompressionEnabled(true)
                    .setCustomSSLContext(SSLUtils.getSSlContext())
                    .setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER)
                    .build();
        }
        return config;
    }


    /**
     * Builds a trust manager that trusts only the certificates in the named asset file.
     */
    private static X509TrustManager getCATrustManager(String caName) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, so no system certificates are added.
        keyStore.load(null, null);
        try (InputStream in = ModuleIMManager.mContext.getAssets().open(caName)) {
            int index = 0;
            // Every certificate in the file is stored under aliases ca0, ca1 and so on; a file
            // with no certificates gives a trust manager that trusts nothing.
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + index++, certificate);
            }
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        // Takes the first trust manager returned, which for the default algorithm is an
        // X509TrustManager.
        return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
    }

    /**
     * Binds the ping manager to the current connection once; removePingPongListener() sets it to
     * null so a new connection gets its own.
     */
    private void initPingPongListener() {
        Applog.systemOut("-------initPingPongListener----- " + this.mPingManager);
        // Created only when none exists, so a later login on the same connection does not add a
        // second listener.
        if (this.mPingManager == null) {
            this.mPingManager = PingManager.getInstanceFor(this.mConnection);
            // Unregistering before registering keeps the listener from being added twice to a
            // manager that Smack already had for this connection.
            this.mPingManager.unregisterPingFailedListener(this.pingFailedListener);
            // Keep-alive interval of 35 seconds, the unit Smack uses for this setting.
            this.mPingManager.setPingInterval(35);
            this.mPingManager.registerPingFailedListener(this.pingFailedListener);
        }
    }

    /**
     * Detaches the ping-failure listener from the old connection and forgets the manager.
     */
    private void removePingPongListener() {
        Applog.systemOut("-------removePingPongListener------ " + this.mPingManager);
        if (this.mPingManager != null) {
            this.mPingManager.unregisterPingFailedListener(this.pingFailedListener);
        }

        // Cleared even when it was already null, so the next login always calls
        // initPingPongListener() afresh.
        this.mPingManager = null;
    }


    /**
     * Disconnects on a new thread so the caller does not block; if disconnect() throws, close()
     * tears everything down, including clearing the field.
     */
    private void maybeDisconnet() {
        if (mConnection != null && mConnection.isConnected()) {
            ModuleIMManager.isLogin = false;
            Applog.info("--XMPP----maybeDisconnet----发送死锁了----");
            // This thread reads mConnection again when it runs, so it disconnects whatever
            // connection is current by then.
            new Thread(() -> {
                Applog.systemOut("--------maybeDisconnet  Current Thread Name--------" + Thread.currentThread().getName());
                Applog.info("--------maybeDisconnet  Current Thread Name--------" + Thread.currentThread().getName());
                try {
                    if (mConnection != null) {
                        mConnection.disconnect();
                    }
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                    Applog.info("--maybeDisconnet-Unsupported-" + e.getMessage());
                    Applog.systemOut("--maybeDisconnet-Unsupported-" + e.getMessage());
                    // close() also removes the listener and the ping manager, so no further
                    // disconnect callbacks are sent for this connection.
                    close();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                    Applog.info("--maybeDisconnet-Exception-" + e.getMessage());
                    Applog.systemOut("--maybeDisconnet-Exception-" + e.getMessage());
                    close();
                }
            }).start();
        }
    }

    /**
     * Disconnects the connection captured now on a new thread. With clearConection true the field
     * is cleared afterwards only if it still points to that same connection.
     */
    private void normalDisconnet(boolean clearConection) {
        if (mConnection != null && mConnection.isConnected()) {
            Applog.info("---XMPP----normalDisconnet---- " + mConnection.isConnected());
            Applog.systemOut("---XMPP----normalDisconnet---- " + mConnection.isConnected());
            ModuleIMManager.isLogin = false;
            // this connection: disConnect() clears the field before the thread runs
            XMPPTCPConnection connection = mConnection;
            // Runs off the calling thread because disconnect() may block while sending the closing
            // stream.
            new Thread(() -> {
                Applog.systemOut("--------normalDisconnet  Current Thread Name--------" + Thread.currentThread().getName());
                Applog.info("--------normalDisconnet  Current Thread Name--------" + Thread.currentThread().getName());
                try {
                    if (connection != null) {
                        connection.disconnect();
                    } else {
                        Applog.info("---mConnection--null-- ");
                        Applog.systemOut("---mConnection--null-- ");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogFinalUtils.logForException(e);
                }
                // The identity check keeps a connection built in the meantime, for example by
                // initConnection(), from being cleared.
                if (clearConection && mConnection == connection) {
                    mConnection = null;
                }
            }).start();
        }
    }

    /**
     * 在线连接
     */
    private void presenceOnline() {
        // Sends an available presence with a status text; if the connection has already dropped,
        // the failure is logged and not retried.
        final Presence presence = new Presence(Presence.Type.available);
        try {
            Applog.info("开始获取离线消息");
            presence.setStatus("在线");
            // Called from authenticated(), so mConnection is the connection that just logged in.
            mConnection.sendStanza(presence);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Sends an unavailable presence before disconnecting; a closed connection only gets the
     * failure logged.
     */
    private void presenceOffline() {
        final Presence presence = new Presence(Presence.Type.unavailable);
        try {
            Applog.info("presence Offline");
            presence.setStatus("离线");
            mConnection.sendStanza(presence);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Every scheduling call in the chain goes through these two methods, so they hold the
     * one-pending-step rule.
     */
    private void execute(Runnable runnable) {
        Applog.info("-----connectManager-execute-- " + ModuleIMManager.imUserConfig.isLogout);
        // After logout nothing is scheduled, which is what stops every retry loop.
        if (ModuleIMManager.imUserConfig.isLogout)
            return;
        // Dropping all pending posts means a newer step always replaces an older one, such as a
        // pending 15 s retry.
        handler.removeCallbacksAndMessages(null);
        handler.post(runnable);
    }

    /**
     * Same as execute() above, but the step runs after delayTime milliseconds.
     */
    private void execute(Runnable runnable, long delayTime) {
        Applog.info("-----connectManager-execute-- " + ModuleIMManager.imUserConfig.isLogout + " " + delayTime);
        if (ModuleIMManager.imUserConfig.isLogout)
            return;
        // The delayed step also replaces any step that was pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, delayTime);
    }
}
