/*
 * Stores one bound BLE device address in an SQLite table "devcietable" in dev.db under the app's
 * files directory. The constructors open the database and create the table. Each public method
 * reopens it through openDB, works on it, then closes it and nulls mDatabase so the next call
 * opens it again. Binding inserts a row with _id 1, unbinding deletes the first row, and
 * GetBoundDeviceInfo copies the stored address and name into a caller's DeviceBoundInfo.
 */
package com.evratra.aidlBleService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/*绑定实现类，强功能类*/
public class BoundBleDevice {			
	private DeviceBoundInfo mDeviceInfo = new DeviceBoundInfo();
	private SQLiteDatabase mDatabase = null;
	/**
	 * Set by BoundDeviceAdress before insert writes it, so insert depends on that order.
	 */
	private String mAdress = null;
	private Context mContext=null;

	public BoundBleDevice() {		
		this.openDB();
		this.createTable();
	}
	public BoundBleDevice( Context context) {		
		this.mContext = context;
		this.openDB();
		this.createTable();
	}
	/* 绑定设备的地址*/
	/* 返回值 0表示绑定成功  非0 表示已有绑定设备*/
	public int BoundDeviceAdress(String adress){
		   int ret = 0;
				openDB();
		 
		   this.mAdress = adress;	
		 // isBounded reuses the connection opened above, because openDB only opens when mDatabase
		 // is null; any existing row returns 1 here, so at most one device is bound at a time.
		 if(isBounded())
			 return 1;
		 else
			this.insert();
		 
			mDatabase.close();
			mDatabase = null;
	 return ret;
	}
	/* 解除绑定*/
	/* 返回值 0表示解除成功  非0表示失败*/
	public int  UNBoundDeviceAdress(){
		int ret=0;
		this.openDB();
		// delete also returns true on an empty table, so unbinding when nothing is bound still
		// gives 0.
		if(false==this.delete())
		    ret=1;
		mDatabase.close();
		mDatabase=null;
		return ret;
	}
	/* 获取绑定的设备信息*/
	/* 返回值 始终为0*/
	public int GetBoundDeviceInfo(DeviceBoundInfo binfo){
		int ret=0;
		String str="test";
		
		int id=1;
		this.openDB();
		Cursor cu=mDatabase.query("devcietable", null, null, null, null, null, null);
        
        int id_index=cu.getColumnIndex("address");
        int name_index=cu.getColumnIndex("sname");
        if(cu.moveToFirst()){
        	for(int i=0;i<cu.getCount();i++){
        		cu.move(i);
        		try {
        			String blth_id = null;
        			// Columns are read by position in the order of the create statement: 0 is _id,
        			// 1 is address, 2 is sname. After binding "AA" the caller gets address "AA"
        			// and name "ble"; an exception while reading is swallowed, and binfo keeps its
        			// earlier values.
        			id=cu.getInt(0);
        			blth_id = cu.getString(1);
        			str=cu.getString(2);
        			binfo.SetDeviceAdres(blth_id);
        			binfo.SetDeviceName(str);
				} catch (Exception e) {
				}
        	}
        }
        cu.close();
		mDatabase.close();
		mDatabase=null;
		return ret;
	}


	public boolean isBounded(){
		this.openDB();
		Cursor cu=mDatabase.query("devcietable", null, null, null, null, null, null);
		// Leaves the database open; the calling public method closes it.
		int count=cu.getCount();
		cu.close();
		if(count > 0)
			return true;
		else
			return false;
	}
	
    private void openDB()
    {
        //数据库路径
    	String path = "";
		// Needs mContext to be set, since the path comes from its files directory.
		path = mContext.getFilesDir().getAbsolutePath();
  		path += "/dev.db";
        if(mDatabase==null)
        {
            mDatabase=SQLiteDatabase.openOrCreateDatabase(path, null);
        }
    }
    private void createTable()
    {       
        try {
            // Without IF NOT EXISTS this fails once the table exists; the catch below only logs,
            // so creating the object again keeps the stored row.
            String sql= "create table devcietable(_id integer primary key ,address text ,sname text)";

            mDatabase.execSQL(sql);
        } catch (Exception e) {
            Log.i("SQL","已经创建列表");
        }
    }
     
    //插入
    private void insert()
    {
        ContentValues cv=new ContentValues();
        // _id is always 1 and is the primary key, so a second insert would conflict; sname is
        // always "ble".
        cv.put("_id", String.valueOf("1"));
        cv.put("address", this.mAdress);
        cv.put("sname", "ble");
         
         
        mDatabase.insert("devcietable", null, cv);
    }
    /* 删除*/
    private boolean delete(){
    	String del="NULL";
    	int delint=0;
    	boolean ret =true;
    	Cursor cu=mDatabase.query("devcietable", null, null, null, null, null, null);
    	if (cu.moveToFirst()) {
			cu.move(0);
			delint= cu.getInt(0);
			del=String.valueOf(delint);
			String[] arg={del};
			mDatabase.delete("devcietable", "_id=?", arg);
			//再次 查询 是否已经被删除
			cu.close();
			cu=mDatabase.query("devcietable", null, null, null, null, null, null);
			// The re-query checks the delete: any remaining row makes the result false, and
			// UNBoundDeviceAdress then returns 1.
			if(cu.getCount() > 0){
				ret = false;
				
			}
			else
			{
				ret = true;
			}
		}
    	cu.close();
    	return ret;	
    }

}
