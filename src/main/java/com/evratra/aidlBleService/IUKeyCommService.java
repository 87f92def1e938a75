/*
 * Android service whose binder, an IService.Stub, passes enumerate, connect, disconnect, reset and
 * send-command calls to the matching *_method. Enumeration builds a BleDevice and, on success,
 * keeps it in mIUKeyDevice. connect, disconnect and sendCommand act on that stored device, so they
 * return 0 or null until an enumeration has succeeded. The index of a successful connect is kept
 * so onDestroy can disconnect it. socketServerInit sets up a socket server on port 6000 and sends
 * the lines it receives through a background HandlerThread to ApduMaker.divideSocketApdu.
 */
package com.evratra.aidlBleService;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public class IUKeyCommService extends Service {
	private static final String TAG = IUKeyCommService.class.getSimpleName();
    /**
     * Index of the last successful connect; 0 until then; onDestroy disconnects it.
     */
    private int CONNECTED_INDEX = 0;
    
    private static final int SEVER_PORT	= 6000;		//服务器的端口
    private SocketServer mSocketServer = null;		//Socket服务端			
    private MyHandler myHandler=null;				//接受服务端发布的事件 执行相应工作
    private HandlerThread handlerThread=null;		
    
    private IUKeyDevice mIUKeyDevice = null;
    
    @Override
	public void onStart(Intent intent, int startId) {
		System.out.println("IUKeyService：  onStart");
	}

    
    @Override
    public IBinder onBind(Intent intent)
    {
        System.out.println("IUKeyService：onBind");
        return new Mybinder();
    }
    
    /**
     * Runs on the looper it is given; socketServerInit gives it the HandlerThread's looper, so
     * splitting runs off the main thread.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }
        public MyHandler(Looper looper) {
            super(looper);
        }
         
        @Override
        public void handleMessage(Message msg) {
        	/* 拆分数据*/
        	String ins = msg.getData().getString("input");
        	ApduMaker.divideSocketApdu(ins);        	
        }
    }
    /* enum device*/
    public String enum_device_method(int index){ 
    	BleDevice mbledevice = new BleDevice(this);    	
    	HashMap<Integer, String> enumMap = new HashMap<Integer, String>();
    	enumMap = mbledevice.enumDevice();
    	
    	// A null map from enumDevice leaves any previously stored device in place.
    	if (enumMap == null) {
    		return null;
    	} else {
	    	String retString = ApduMaker.HashMap2ApduString(enumMap);
	    	//记录下当前操作的KEY
	    	mIUKeyDevice = mbledevice;
	    	return retString;
    	}
	}

	/* connect device*/
    public int connect_method(int index){ 
    	if(mIUKeyDevice == null) {
    		Log.i(TAG, "call the connect_method, but mIUKeyDevice == null");
    		return 0;
    	}
    	int retconn = mIUKeyDevice.connect(index);    	
    	// Only a return of exactly 1 counts as success; any other value gives 0 and leaves
    	// CONNECTED_INDEX unchanged.
    	if (1 == retconn) {
			CONNECTED_INDEX = index;
			return 1;
		} else {
			return 0;
		}
    }

    /* disconnect device*/
    public int disconnect_method(int index){ 
    	if (mIUKeyDevice == null) {
    		Log.i(TAG, "call the connect_method, but mIUKeyDevice == null");
    		return 0;
    	}
    	// The device's own result is passed back unchanged.
    	int ret = mIUKeyDevice.disconnect(index);
    	return ret;
    }

    /* send command*/
    public byte[] sendCommand_method(int index, byte[] sendarr){ 
    	if(mIUKeyDevice == null) {
    		Log.i(TAG, "call the sendCommand_method, but mIUKeyDevice == null");
    		return null;
    	}
    	
    	// The index is not passed on; the command goes to the stored device, and its reply bytes,
    	// possibly null, come back unchanged.
    	byte[] recData = mIUKeyDevice.sendCommand(sendarr);
    	
    	return recData;
    }
    
    /* reset IUkey*/

    public String reset_method(int index){ 
    	return null;
    }
    
    @Override
    public void onCreate()
    {
        
    	System.out.println("IUKeyService  onCreate Thread ID: " + Thread.currentThread().getId());
        super.onCreate();
    }
    
    /* 初始化Socket服务端*/
    private void socketServerInit() {
    	handlerThread = new HandlerThread("Msg_handler_thread");
    	// The thread must be started before getLooper, which waits until its looper exists.
    	handlerThread.start();
        myHandler=new MyHandler(handlerThread.getLooper());
        // Creating SocketServer starts its listening thread at once.
        mSocketServer = new SocketServer(SEVER_PORT, myHandler);
	}
    
    @Override
    public boolean onUnbind(Intent intent)
    {
    	System.out.println("IUKeyService：onUnbind");
    	return super.onUnbind(intent);
    }
    
    @Override
    public void onDestroy()
    {
        // Disconnects the last successfully connected index before the device reference is
        // dropped.
        if (mIUKeyDevice != null) {
            mIUKeyDevice.disconnect(CONNECTED_INDEX);
        }
        mIUKeyDevice = null;
        System.out.println("IUKeyService：onDestroy");
        super.onDestroy();
    }
       
    //创建IUKey服务类
    private class Mybinder extends IService.Stub
    {

        /**
         * devtype reaches enum_device_method as its index argument.
         */
        public String enum_device(int devtype) throws RemoteException
        {
        	Log.i(TAG, "call the enum_device.");
        	return enum_device_method(devtype);
        }

		public int connect(int index) throws RemoteException {
			Log.i(TAG, "call the connect_device. index: " + index);
			return connect_method(index);
		}


		public int disconnect(int index) throws RemoteException {
			Log.i(TAG, "call the disconnect_device. index: " + index);
			return disconnect_method(index);
		}


		public String reset(int index) throws RemoteException {
			// The result of reset_method is discarded and null is returned.
			reset_method(index);
			return null;
		}


		public byte[] sendCommand(int index, byte[] sendarr)
				throws RemoteException {
			Log.i(TAG, "call the sendCommand ");
			return sendCommand_method(index, sendarr);
		}

    }
   
}
