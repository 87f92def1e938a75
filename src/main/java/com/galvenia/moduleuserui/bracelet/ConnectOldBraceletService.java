/*
 * Runs as a started Android service that connects the phone to the bracelet whose Bluetooth name
 * matches the stored bound id, then checks the security key over that link. Each start initializes
 * the LeController singleton, installs two listeners and starts a scan. Library callbacks turn a
 * ConnState or ScanType into an integer code and post it to mHandler, which runs on the main
 * looper, switches on HandlerCodes values and shows toasts. Most outcomes end in a
 * BraceletConnectSuccessEvent carrying true or false. The timeOutCount and isConnected fields are
 * shared across callbacks, the handler and the background check task. A BraceletFinishEvent powers
 * the card off and stops the service, and a BraceleteAgainEvent runs setup again.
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
import com.syveria.ble.bluetooth.impl.OnConnectStateListener;
import com.syveria.ble.bluetooth.impl.OnGattLeListener;
import com.syveria.ble.bluetooth.impl.ScanType;
import com.syveria.ble.entity.LeDeviceEntity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectOldBraceletService extends Service {

    /**
     * Set to true by CESAsyncTask on its worker thread and read and cleared on the main thread in
     * the DISCONNECT case, so a drop reports failure only if it comes before the key check has
     * started.
     */
    private boolean isConnected = false;
    /**
     * With timeOutCount starting at 0 and checked before it is incremented, timeout events one to
     * six see 0 to 5 and the seventh sees 6 and reports failure.
     */
    private final static int MAX_TIME_OUT_COUNT = 6;
    /**
     * One counter covers both scan timeouts and connect timeouts, so a mix of the two counts
     * toward the same limit; it is reset after a reported failure, a name mismatch or a successful
     * key check.
     */
    private int timeOutCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Applog.systemOut("---ConnectOldBraceletService---onCreate-----");
        Applog.info("---ConnectOldBraceletService---onCreate-----");
        // Paired with the unregister in onDestroy; the two @Subscribe methods only receive events
        // while the service is registered.
        EventBusUtil.register(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.systemOut("---ConnectOldBraceletService---onStartCommand-----");
        Applog.info("---ConnectOldBraceletService---onStartCommand-----");
        // Every start command repeats the whole setup, even if a scan or connection is already
        // running.
        dealWithBluetoothLe();
        // If the process is killed, the system does not recreate the service, so a new start is
        // needed to resume connecting.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.systemOut("---ConnectOldBraceletService---onDestroy-----");
        Applog.info("---ConnectOldBraceletService---onDestroy-----");
        // Stops the scan and clears both listeners so later library callbacks no longer post to
        // this service's handler after it is gone.
        LeController.INSTANCE.stopScanLe();
        EventBusUtil.unregister(this);
        LeController.INSTANCE.unregisterLeReceiver(this);
        LeController.INSTANCE.setOnGattLeListener(null);
        LeController.INSTANCE.setOnConnectStateListener(null);
    }

    /**
     * Configures the library, installs the GATT and connect-state listeners, makes sure Bluetooth
     * is on and starts a scan if not yet connected. It is called from onStartCommand and from
     * handleAgain.
     */
    private void dealWithBluetoothLe() {
        try {
            // fetchConnectInfo is called only from the initialize callback, so it runs once the
            // SDK reports initialization, whatever the boolean result.
            LeController.INSTANCE.sdkInitialize(getApplicationContext(), new InitializeCallback() {

                @Override
                public void onInitialized(boolean result) {
                    LeController.INSTANCE.fetchConnectInfo(ConnectOldBraceletService.this);
                }
            });
            LeController.INSTANCE.registerLeReceiver(this);
            LeController.setIsDebugEnabled(true);
            LeController.INSTANCE.setScanTimeOut(5);
            LeController.INSTANCE.setLeStatus(LESTATUS.LE_BRACELET);
            LeController.INSTANCE.setReConnFlag(true);

            LeController.INSTANCE.setOnGattLeListener(new OnGattLeListener() {
                @Override
                public void onConnect(ConnState state) {
                    if (state != null) {
                        Applog.systemOut("----old-----onConnect==> state:" + state.toString() + " " + state.name() + " " +
                                state.isPowOnAlready);
                        Applog.info("-----old----onConnect==> state:" + state.toString() + " " + state.name());
                        // The state's text is parsed as the handler code, so ConnState must print
                        // as a number that matches a HandlerCodes constant; text that is not a
                        // number makes parseInt throw.
                        mHandler.sendEmptyMessage(Integer.parseInt(state.toString()));
                    }
                }

                @Override
                public void scanLeResult(LeDeviceEntity mDevice, ScanType scanType) {
                    if (scanType != null) {
                        Applog.systemOut("--------old------scanLeResult:scantype:" + scanType.toString() + " " + scanType.name());
                        Applog.info("---------old-----scanLeResult:scantype:" + scanType.toString() + " " + scanType.name());
                        if (mDevice != null) {
                            // Only a device whose name equals the stored bound bracelet id goes on
                            // to the handler. The first result with any other name stops the whole
                            // scan and reports failure.
                            if (mDevice.getDevice().getName() != null
                                    && mDevice.getDevice().getName().equals(ModuleUserUIAppSpUtil.getInstanse().getBoundBraceletId())) {
                                Message msg = Message.obtain();
                                // The scan type's text becomes msg.what, and the device rides in
                                // msg.obj for the SCAN_RECONNECT_NORMAL and SCAN_EXTRA_1 cases.
                                msg.what = Integer.parseInt(scanType.toString());
                                msg.obj = mDevice;
                                mHandler.sendMessage(msg);
                            } else {
                                ToastUtils.showLongToastSafe("未检测到匹配的蓝牙手环!");
                                BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                                timeOutCount = 0;
                                LeController.INSTANCE.stopScanLe();
                            }
                            Applog.systemOut("----------scanLeResult:mDevice:" + mDevice.getDevice().getName());
                            Applog.info("----------scanLeResult:mDevice:" + mDevice.getDevice().getName());
                        }

                    }
                }
            });

            LeController.INSTANCE.setOnConnectStateListener(new OnConnectStateListener() {
                @Override
                public void onConnect(ConnState connState) {
                    Applog.systemOut("------old-----setOnConnectStateListener==> state:" + (connState != null ? connState.name() : "<none>"));
                    Applog.info("-------old----setOnConnectStateListener==> state:" + (connState != null ? connState.name() : "<none>"));

                    // States are matched by enum name; only auto power-off goes to the handler,
                    // and the two timeout kinds are counted here instead.
                    if (connState.name().equals("CONNECT_AUTO_POW_OFF")) {
                        mHandler.sendEmptyMessage(Integer.parseInt(connState.toString()));
                    } else if (connState.name().equals("SCAN_TIMEOUT_NOTFOUND")) {
                        if (timeOutCount >= MAX_TIME_OUT_COUNT) {
                            Applog.systemOut("-----SCAN_TIMEOUT_NOTFOUND---- " + timeOutCount);
                            ToastUtils.showLongToastSafe("未检测到蓝牙手环!");
                            BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                            timeOutCount = 0;
                            LeController.INSTANCE.stopScanLe();
                        }
                        // Runs after a reported failure and its reset too, so the count after that
                        // report is 1, not 0.
                        timeOutCount++;
                    } else if (connState.name().equals("CONNECTING_TIMEOUT")) {
                        if (timeOutCount >= MAX_TIME_OUT_COUNT) {
                            Applog.systemOut("-----SCAN_TIMEOUT_NOTFOUND---- " + timeOutCount);
                            ToastUtils.showLongToastSafe("连接蓝牙手环超时!");
                            BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                            timeOutCount = 0;
                            LeController.INSTANCE.stopScanLe();
                        }
                        timeOutCount++;
                    }

                }
            });
            // Asks the library to turn Bluetooth on, then checks again at once, because the radio
            // may not be on yet right after the request.
            if (!LeController.INSTANCE.isBluetoothLeOpen()) {
                LeController.INSTANCE.openBluetoothLe();
            }

            if (LeController.INSTANCE.isBluetoothLeOpen()) {
                if (!LeController.INSTANCE.connectState) {
                    Applog.systemOut("----old---startScanLe-------");
                    Applog.info("----old---startScanLe-------");
                    LeController.INSTANCE.startScanLe();
                }
            } else {
                // If Bluetooth is still off, one retry after 3000 ms on the main looper starts the
                // scan if it is on by then and no connection exists; there is no retry after that.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LeController.INSTANCE.isBluetoothLeOpen()) {
                            if (!LeController.INSTANCE.connectState) {
                                Applog.systemOut("----old---startScanLe-------");
                                Applog.info("----old---startScanLe-------");
                                LeController.INSTANCE.startScanLe();
                            }
                        }
                    }
                }, 3000);
            }

            // These push settings are written into the library's shared pushInfo after the scan is
            // requested.
            LeController.INSTANCE.pushInfo.setDnd_switch("N");
            LeController.INSTANCE.pushInfo.setPhone_switch("Y");
            LeController.INSTANCE.pushInfo.setSms_switch("Y");
            LeController.INSTANCE.pushInfo.setSelfdefine_platform("11111");
            LeController.INSTANCE.pushInfo.setSelfdefine_switch("Y");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the main looper so library callbacks, whatever thread they arrive on, reach the
     * toasts and event posts on the UI thread; msg.what is always a HandlerCodes value.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerCodes.CONNECTED:
                    Applog.systemOut("---------CONNECTED...");
                    ToastUtils.showShortToast("已连接");
                    // Scanning is stopped before the key check so the scan and the open link do
                    // not overlap.
                    LeController.INSTANCE.stopScanLe();
                    connectFirst();
                    break;
                case HandlerCodes.DISCONNECT:
                    // Failure is reported only when isConnected is still false, that is before
                    // CESAsyncTask started the key check; in both cases the flag ends up false.
                    if (!isConnected) {
                        ToastUtils.showLongToastSafe("手环断开连接");
                        BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    }
                    isConnected = false;
                    Applog.systemOut("-------DISCONNECT... " + isConnected);
                    break;
                case HandlerCodes.SCAN_RECONNECT_NORMAL:
                    LeDeviceEntity mDevice = (LeDeviceEntity) msg.obj;
                    Applog.systemOut("-------passcode=" + mDevice.getPassCode() + " random=" + LeController.getInstance().randomInt);

                    // A passcode of 0 or one equal to the library's randomInt is accepted; any
                    // other value drops the result with no toast or event.
                    if (mDevice.getPassCode() == 0 || mDevice.getPassCode() == LeController.getInstance().randomInt) {
                        Applog.systemOut("------准备连接------");
                        // When a connection already exists, the scan keeps running and no second
                        // connect is tried.
                        if (!LeController.getInstance().connectState) {
                            Applog.systemOut("reconnecting...");
                            LeController.getInstance().stopScanLe();
                            LeController.getInstance().connectLeDevice(mDevice.getDevice());
                        } else {
                            Applog.systemOut("connectState= " + LeController.getInstance().connectState
                                    + " or not new device");
                        }
                    }

                    break;

                case HandlerCodes.CONNECTING:
                    Applog.systemOut("--------CONNECTING-------------");
                    break;

                case HandlerCodes.SCAN_EXTRA_1:
                    /**
                     * 这种情况，提示用户 该手环已被绑定，请解绑后重新配置该手环
                     */
                    LeDeviceEntity _mDevice = (LeDeviceEntity) msg.obj;
                    Applog.systemOut("---------EXTRA_1：(Mac==null || mac!=Address)!=: Bindbyte==0x1A need to be unbind...."
                            + LeController.getInstance().macCurrent + "--" + _mDevice.getDevice().getAddress());

                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    ToastUtils.showShortToast("该手环已绑定，请解绑后重新配置该手环");

                    break;
                case HandlerCodes.SCAN_EXTRA_3:
                    /**
                     * 该手环为非配对（已解绑）的手环
                     */
                    ToastUtils.showShortToast("该手环已解绑,请重新登录绑定");
                    // Clears the stored binding so later scans no longer match this bracelet until
                    // it is bound again.
                    ModuleUserUIAppSpUtil.getInstanse().setBoundBracelet(false);
                    ModuleUserUIAppSpUtil.getInstanse().setBoundBraceletId("");
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    LeController.INSTANCE.stopScanLe();

                    break;
                case HandlerCodes.CONNECT_AUTO_POW_OFF: {
                    /**
                     * 执行关机操作：断开连接，同时服务也销毁
                     */
                    Applog.systemOut("--------CONNECT_AUTO_POW_OFF-------");
                    // Reached both from the library's auto power-off state and from disconnect();
                    // msg.obj is not read, so a failed power-off also disconnects and stops the
                    // service, which then runs onDestroy.
                    LeController.INSTANCE.disconnect();
                    ConnectOldBraceletService.this.stopSelf();
                }
                break;
                case HandlerCodes.CONNECT_ERROR:
                    /**
                     * 连接异常
                     */
                    ToastUtils.showLongToastSafe("手环连接异常!");
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    break;

                case HandlerCodes.CONNECTING_UNPAIR: {
                    BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
                    ToastUtils.showShortToast("绑定码不正确，请解绑后到配置新手环界面重新配置该手环");
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Checks connectState again because the CONNECTED message is handled later than the library
     * set it; a fresh task runs for each CONNECTED message.
     */
    private void connectFirst() {
        Applog.systemOut("---connectFirst----- " + LeController.INSTANCE.connectState);

        if (LeController.INSTANCE.connectState) {
            new CESAsyncTask().execute();
        } else {
            ToastUtils.showShortToast("请先连接手环");
            BraceletConnectSuccessEvent.post(new BraceletConnectSuccessEvent(false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBraceletFinish(BraceletFinishEvent event) {
        // Comes back through CONNECT_AUTO_POW_OFF, which also stops the service.
        disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAgain(BraceleteAgainEvent event) {
        // Repeats the setup, including registering the receiver and the listeners again, so the
        // scan restarts with the current bound id.
        dealWithBluetoothLe();
    }

    private void disconnect() {
        // Both onError and onComplete post CONNECT_AUTO_POW_OFF, with msg.obj set to false or
        // true, so the service stops whatever the power-off result is.
        LeController.INSTANCE.smartCardPowerOff(new LeController.QuinticCallback<Void>() {
            @Override
            public void onError(Exception e) {
                Message msg = Message.obtain();
                msg.what = HandlerCodes.CONNECT_AUTO_POW_OFF;
                msg.obj = false;
                mHandler.sendMessage(msg);
            }
            @Override
            public void onComplete(Void aVoid) {
                Message msg = Message.obtain();
                msg.what = HandlerCodes.CONNECT_AUTO_POW_OFF;
                msg.obj = true;
                mHandler.sendMessage(msg);
            }
            @Override
            public void onProgress(int i) {
            }
        });
    }


    /**
     * Waits about one second off the main thread, marks the service as connected and queries the
     * native engine for a plugged key; onPostExecute turns the integer result into the success or
     * failure event on the main thread.
     */
    public class CESAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            Applog.systemOut("----CESAsyncTask----- ");
            try {
                // An interrupt only cuts the wait short; the key check still runs.
                Thread.sleep(1*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Set before the native call, so a later DISCONNECT is handled as a drop after
            // connection even if the check then fails.
            isConnected = true;
            int result = SecurityEngine.initJNIIsKeyPlugged();
            Applog.systemOut("----CESAsyncTask----- "+result);

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Applog.systemOut("---------CONNECTED..result. "+result);
            Applog.info("---------CONNECTED..result. "+result);

            // Only 0 counts as success; any other value reports failure. timeOutCount is reset
            // only on success.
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
}
