/*
 * Static helpers around the private "encryptfile_sp" preferences file, plus a pair of methods that
 * turns a list into a Base64 string and back. Writes here use commit, so each one returns only
 * after the disk write. The fixed keys are "isfirst" (default true), "height" (default 0) and "id"
 * (default empty string).
 */
package com.galvenia.librarycommon.sp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtils {
    private static final String SP_NAME = "encryptfile_sp";

    public static void saveString(Context context, String key, String value){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defvalue){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String value = sp.getString(key, defvalue);
        return value;
    }

	public static void setBoolean(Activity context, String key, boolean booleanvalue){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, booleanvalue);
		edit.commit();
	}

	public static boolean isFirst(Activity context){
		return getBoolean(context, "isfirst", true);
	}

	public static boolean getBoolean(Activity context, String key, boolean booleanvalue){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
		return sp.getBoolean(key, booleanvalue);
	}

	public static void saveHeight(Activity context, int height){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("height", height);
		edit.commit();
	}

	public static int getHeight(Activity context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
		return sp.getInt("height", 0);
	}
	
	public static String getMessagePushId(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString("id", "");
	}
	
	/**
	 * The parameter hides the class constant, so this clears whichever file is named rather than
	 * only "encryptfile_sp".
	 */
	public static void cleanSharedPreferences(Context context, String SP_NAME){
		SharedPreferences preferences = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
		preferences.edit();
		preferences.edit().clear().commit();
	}

    public static final String RAW_RENDOMENNUMBER = "raw_rendomennumber" ; // 随机数
    /**
     * 对list转化为string
     */
    public static String SceneList2String(ArrayList mlist) throws IOException {
        // 序列化操作
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Java serialization needs the list and every element to be Serializable, or writeObject
        // throws NotSerializableException. The bytes are then Base64-encoded with DEFAULT flags,
        // which wrap the output with newlines.
        ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(baos); // 序列化
        mObjectOutputStream.writeObject(mlist);
        String productBase64 = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT)); // 将字节流编码成base64的字符窜
        mObjectOutputStream.close();
        return productBase64;
    }

    /**
     * 转化成为list
     */
    @SuppressWarnings("unchecked")
	public static List String2SceneList(String productBase64)
            throws StreamCorruptedException, IOException,ClassNotFoundException {
        List productList;
        // Reverses SceneList2String by decoding and then deserializing. Malformed Base64 throws
        // IllegalArgumentException, a null string throws NullPointerException, and an unknown
        // class raises ClassNotFoundException.
        byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream mObjectInputStream = new ObjectInputStream(bais); // 反序列化
        // The cast is unchecked, so an object that is not a List throws ClassCastException here.
        productList = (List) mObjectInputStream.readObject();
        mObjectInputStream.close();
        return productList;
    }
    
    /**
     * 清空保存的数据
     * @param context
     */
    public static void clean(Context context){
    	// Empties only this class's own file; cleanSharedPreferences does the same for any named
    	// file.
    	SharedPreferences sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.clear();
	    editor.commit();
	 }

}
