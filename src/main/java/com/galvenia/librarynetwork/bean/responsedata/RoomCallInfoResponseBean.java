/*
 * Response wrapper whose data payload is a list of RoomCallUserInfoBean; the setter stores the
 * list reference and the getter returns that same list.
 */
package com.galvenia.librarynetwork.bean.responsedata;

import com.galvenia.librarynetwork.bean.RoomCallUserInfoBean;

import java.util.List;

public class RoomCallInfoResponseBean extends BaseResponseBean {
    private List<RoomCallUserInfoBean> data;

    public List<RoomCallUserInfoBean> getData() {
        return data;
    }

    public void setData(List<RoomCallUserInfoBean> data) {
        this.data = data;
    }
}
