/*
 * A listener that receives a whole list of MyUpLoadData entries in one onUpload call.
 */
package com.syveria.ble.bluetooth.impl;

import com.syveria.ble.entity.MyUpLoadData;

import java.util.ArrayList;

public interface OnUploadListener {
    public void onUpload(ArrayList<MyUpLoadData> listData);
}
