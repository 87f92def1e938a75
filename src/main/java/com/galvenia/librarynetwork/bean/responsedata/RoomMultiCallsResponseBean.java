/*
 * Response wrapper whose data payload is a list of MultiCallBean entries, held by reference and
 * null until set.
 */
package com.galvenia.librarynetwork.bean.responsedata;

import com.galvenia.libraryeventbus.bean.MultiCallBean;

import java.util.List;

public class RoomMultiCallsResponseBean  extends BaseResponseBean {
    private List<MultiCallBean> data;

    public List<MultiCallBean> getData() {
        return data;
    }

    public void setData(List<MultiCallBean> data) {
        this.data = data;
    }
}
