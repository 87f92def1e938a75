/*
 * Response wrapper whose data payload is a list of MucRoom entries; data stays null until setData
 * is called.
 */
package com.galvenia.librarynetwork.bean.responsedata;

import com.galvenia.libraryeventbus.bean.MucRoom;

import java.util.List;

public class RoomListResponseBean extends BaseResponseBean {
    private List<MucRoom> data;

    public List<MucRoom> getData() {
        return data;
    }

    public void setData(List<MucRoom> data) {
        this.data = data;
    }
}
