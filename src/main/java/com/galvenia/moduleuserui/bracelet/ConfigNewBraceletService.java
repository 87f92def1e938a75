/*
 * Runs bracelet pairing over Bluetooth LE as a started service. onStartCommand configures
 * LeController and starts a scan. The listener turns each connection state and scan type into a
 * numeric message, and mHandler handles those messages on the main thread. Depending on the
 * message, the handler connects to a found device, runs a key check through CESAsyncTask, or
 * reports the outcome with toasts and BraceletConnectSuccessEvent. The handler cases share
 * mDevice, leDeviceEntity and isreconnect_old_device. A BraceleteAgainEvent repeats the setup. A
 * BraceletFinishEvent powers off the card, and the resulting message 120 disconnects and stops the
 * service.
 */
package com.galvenia.moduleuserui.bracelet;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.velrolor.SecurityEngine;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduleuserui.bracelet.event.BraceletConnectSuccessEvent;
import com.galvenia.moduleuserui.bracelet.event.BraceletFinishEvent;
import com.galvenia.moduleuserui.bracelet.event.BraceleteAgainEvent;
import com.galvenia.moduleuserui.sp.ModuleUserUIAppSpUtil;
import com.syveria.ble.bluetooth.LeController;
import com.syveria.ble.bluetooth.impl.ConnState;
import com.syveria.ble.bluetooth.impl.InitializeCallback;
import com.syveria.ble.bluetooth.impl.LESTATUS;
import com.syveria.ble.bluetooth.impl.OnGattLeListener;
import com.syveria.ble.bluetooth.impl.ScanType;
import com.syveria.ble.entity.LeDeviceEntity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigNewBraceletService extends Service {

    /**
     * Set to false when case 100 connects and to true when case 101 connects. Case 113 reads it to
     * skip the double-tap toast when the connection was made through case 101.
     */
    private boolean isreconnect_old_device = false;
    /**
     * The device last connected to; case 115 saves its name as the bound bracelet id.
     */
    private LeDeviceEntity leDeviceEntity;

    @Nullable
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, so the service works only through startService and ends
        // through stopSelf or the system.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be registered here for the @Subscribe handlers to receive events; onDestroy
        // unregisters it.
        EventBusUtil.register(this);
        Applog.systemOut("---ConfigNewBraceletService---onCreate-----");
        Applog.info("---ConfigNewBraceletService---onCreate-----");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.systemOut("---ConfigNewBraceletService---onStartCommand-----");
        Applog.info("---ConfigNewBraceletService---onStartCommand-----");
        dealWithBluetoothLeFirst();
        // If the process is killed, the service is not recreated, so pairing does not resume on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.systemOut("---ConfigNewBraceletService---onDestroy-----");
        Applog.info("---ConfigNewBraceletService---onDestroy-----");

        // Teardown stops any scan, unregisters from the event bus and the LE receiver, and clears
        // the GATT listener, so a destroyed service no longer gets callbacks.
        LeController.INSTANCE.stopScanLe();

        EventBusUtil.unregister(this);

        LeController.INSTANCE.unregisterLeReceiver(this);
        LeController.INSTANCE.setOnGattLeListener(null);
    }

    /**
     * Holds the device from the latest message of type 100, 101 or 104, taken from msg.obj.
     */
    private LeDeviceEntity mDevice;
    private static final int MAX_TIME_OUT_COUNT=6;
    private int timeOutCount = 0;
    /**
     * Bound to the main looper, so every case runs on the main thread whichever thread the
     * listener callbacks arrive on. That is what allows toasts and event posts from any case.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // msg.what carries the numeric ScanType / ConnState value reported by the listener
            switch (msg.what) {
                case 110:
                    // Only a message of 110 starts the key check. connectFirst runs it only if
                    // LeController reports a connection.
                    connectFirst();
                    break;
                case 100:
                    mDevice = (LeDeviceEntity) msg.obj;
                    // A second result of this type that arrives while already connected is
                    // ignored. The scan is stopped before connecting, so no more results compete
                    // with this connection.
                    if (!LeController.getInstance().connectState) {
                        isreconnect_old_device = false;
                        LeController.getInstance().stopScanLe();
                        leDeviceEntity = mDevice;
                        LeController.getInstance().connectLeDevice(mDevice.getDevice());
                    }
                    break;
                case 101:
                    mDevice = (LeDeviceEntity) msg.obj;
                    Applog.systemOut("------passcode=" + mDevice.getPassCode() + " random=" + LeController.getInstance().randomInt);
                    Applog.info("------passcode=" + mDevice.getPassCode() + " random=" + LeController.getInstance().randomInt);
                    // Connects only when the device passcode is 0 or equals LeController's
                    // randomInt. With passcode 5 and randomInt 7, for example, nothing happens
                    // apart from the log lines.
                    if ((mDevice.getPassCode() == 0) || (mDevice.getPassCode() == LeController.getInstance().randomInt)) {
                        if (!LeController.getInstance().connectState) {
                            Applog.systemOut("------reconnecting...");
                            Applog.info("------reconnecting...");
                            isreconnect_old_device = true;
                            LeController.getInstance().stopScanLe();
                            leDeviceEntity = mDevice;
                            LeController.getInstance().connectLeDevice(mDevice.getDevice());
                            // Shown only on this path, not in case 100, which has no toast of its
                            // own.
                            ToastUtils.showShortToast("请将需要配置的手环放在手机附近,配置过程中请按提示操作手环。");
                        } else {
                            Applog.systemOut("-----connectState= " + LeController.getInstance().connectState + " or not new device");
                            Applog.info("-----connectState= " + LeController.getInstance().connectState + " or not new device");
                        }
                    }
                    break;
                case 111:
                    ToastUtils.showLongToast("手环连接断开!");
                    // Cases 111 and 119 both report failure with
                    // BraceletConnectSuccessEvent(false). They differ only in the toast method
                    // they use.
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    break;
                case 119:
                    ToastUtils.showLongToastSafe("手环连接异常!");
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    break;

                case 113:
                    if (!isreconnect_old_device) {
                        Applog.systemOut("-------connecting------double tap------------");
                        ToastUtils.showLongToast("请双击手环完成绑定！");
                    }
                    //弹出双击连接提示
                    break;
                case 104:
                    mDevice = (LeDeviceEntity) msg.obj;
                    Applog.systemOut("-------EXTRA_2：Bindbyte==0x1A need to be unbound...." + mDevice.getDevice().getAddress());
                    ToastUtils.showShortToast("该手环已绑定，请解绑后重新配置该手环");

                    // The scan is stopped, so no further devices are looked at until the flow is
                    // started again, for example by a BraceleteAgainEvent.
                    LeController.getInstance().stopScanLe();
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    break;
                case 120:
                    Applog.systemOut("--------CONNECT_AUTO_POW_OFF-------");
                    // Both outcomes of disconnect() lead here, because msg.obj is not read. The LE
                    // link is always dropped and the service stops itself, which then runs
                    // onDestroy.
                    LeController.INSTANCE.disconnect();
                    stopSelf();
                    break;
                case 116:
                    ToastUtils.showShortToast("手环确认绑定超时!");
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    break;
                //绑定
                case 115:  //绑定成功
                    ToastUtils.showShortToast("已经配置好新的手环!");
                    // Uses leDeviceEntity, which only cases 100 and 101 set. If this message
                    // arrives before either of them, the name lookup throws.
                    ModuleUserUIAppSpUtil.getInstanse().setBoundBracelet(true);
                    ModuleUserUIAppSpUtil.getInstanse().setBoundBraceletId(leDeviceEntity.getDevice().getName());
                    LeController.INSTANCE.stopScanLe();
                    break;

            }
        }
    };

    private void dealWithBluetoothLeFirst() {
        try {
            // The callback ignores isOk and fetches connection info even when initialisation
            // reports failure.
            LeController.INSTANCE.sdkInitialize(getApplicationContext(), new InitializeCallback() {
                @Override
                public void onInitialized(boolean isOk) {
                    LeController.INSTANCE.fetchConnectInfo(getApplicationContext());
                }
            });
            // Each call registers the receiver and replaces the listener again, because a
            // BraceleteAgainEvent reruns this whole method.
            LeController.INSTANCE.registerLeReceiver(this);
            LeController.setIsDebugEnabled(true);
            LeController.INSTANCE.setScanTimeOut(5);
            LeController.INSTANCE.setLeStatus(LESTATUS.LE_BRACELET);
            LeController.INSTANCE.setReConnFlag(false);
            LeController.INSTANCE.setOnGattLeListener(new OnGattLeListener() {
                @Override
                public void onConnect(ConnState state) {
                    if (state == null)
                        return;
                    Applog.systemOut("------new-------onConnect==> state:" + state.toString() + " " + state.name() + " " + state.isPowOnAlready);
                    Applog.info("-------new------onConnect==> state:" + state.toString() + " " + state.name());
                    // The numeric form of the ConnState's toString becomes msg.what. A non-numeric
                    // value would throw here, inside the callback, where the surrounding try does
                    // not reach.
                    mHandler.sendEmptyMessage(Integer.parseInt(state.toString()));

                }

                //搜索结果返回到Service层进行处理业务层的逻辑
                @Override
                public void scanLeResult(LeDeviceEntity obj, ScanType type) {
                    if (type == null)
                        return;
                    Applog.systemOut("----new----scanLeResult:scantype:" + type.toString() + " " + type.name());
                    Applog.info("----new----scanLeResult:scantype:" + type.toString() + " " + type.name());
                    if (obj == null)
                        return;
                    Applog.systemOut("----------scanLeResult:mDevice:" + obj.getDevice().getName());
                    Applog.info("----------scanLeResult:mDevice:" + obj.getDevice().getName());
                    Message msg = Message.obtain();
                    // Same numeric mapping as onConnect. The scanned entity is passed along in
                    // msg.obj for the handler cases to cast.
                    msg.what = Integer.parseInt(type.toString());
                    msg.obj = obj;
                    mHandler.sendMessage(msg);

                }
            });
            // The state is checked again right after the request to open Bluetooth, because the
            // adapter may not report itself as on immediately.
            if (!LeController.INSTANCE.isBluetoothLeOpen()) {
                LeController.INSTANCE.openBluetoothLe();
            }
            if (LeController.INSTANCE.isBluetoothLeOpen()) {
                if (!LeController.INSTANCE.connectState) {
                    Applog.systemOut("---new----startScanLe-------");
                    Applog.info("----new---startScanLe-------");
                    LeController.INSTANCE.startScanLe();
                }
            } else {
                // Only one retry after 3000 ms. If Bluetooth is still off then, no scan starts and
                // nothing else retries.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LeController.INSTANCE.isBluetoothLeOpen()) {
                            if (!LeController.INSTANCE.connectState) {
                                Applog.systemOut("---new----startScanLe-------");
                                Applog.info("----new---startScanLe-------");
                                LeController.INSTANCE.startScanLe();
                            }
                        }
                    }
                }, 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectFirst() {
        Applog.systemOut("---connectFirst----- " + LeController.INSTANCE.connectState);
        if (LeController.INSTANCE.connectState) {
            // Starts a new task on every call, so repeated 110 messages can run more than one key
            // check at once.
            new CESAsyncTask().execute();
        } else {
            ToastUtils.showShortToast("请先连接手环");
            BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
        }
    }


    public class CESAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            Applog.systemOut("----CESAsyncTask----- ");
            try {
                // Waits one second on the background thread before the check runs; an interruption
                // only cuts the wait short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int result = SecurityEngine.initJNIIsKeyPlugged();
            Applog.systemOut("----CESAsyncTask----- " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Applog.systemOut("---------CONNECTED..result. " + result);
            Applog.info("---------CONNECTED..result. " + result);
            // Any non-zero result from initJNIIsKeyPlugged is treated as failure. Only success
            // resets timeOutCount.
            if (result == 0) {
                ToastUtils.showShortToast("连接成功");
                BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(true));

                timeOutCount = 0;
            } else {
                ToastUtils.showShortToast("连接异常");
                BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBraceletFinish(BraceletFinishEvent braceletFinishEvent) {
        // Powers off the card first; the service stops only later, once its callback sends message
        // 120.
        disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAgain(BraceleteAgainEvent againEvent) {
        dealWithBluetoothLeFirst();
    }

    private void disconnect() {
        // onError and onComplete both post message 120, so the service disconnects and stops
        // whether the power-off succeeds or fails. Progress values are ignored.
        LeController.INSTANCE.smartCardPowerOff(new LeController.QuinticCallback<Void>() {
            @Override
            public void onError(Exception e) {
                Message msg = Message.obtain();
                msg.what = 120;
                msg.obj = false;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Void obj) {
                Message msg = Message.obtain();
                msg.what = 120;
                msg.obj = true;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(int value) {
            }
        });
    }
}
