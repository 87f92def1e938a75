/*
 * Response wrapper whose data payload is a single MucRoom, added to the inherited BaseResponseBean
 * fields.
 */
package com.galvenia.librarynetwork.bean.responsedata;

import com.galvenia.libraryeventbus.bean.MucRoom;

public class MucRoomResponseBean extends BaseResponseBean {
    private MucRoom data;

    public MucRoom getData() {
        return data;
    }

    public void setData(MucRoom data) {
        this.data = data;
    }
}
