/*
 * Response wrapper that adds a LoginAutoData payload to what it inherits from BaseResponseBean.
 */
package com.galvenia.librarynetwork.bean.responsedata;

import com.galvenia.librarynetwork.bean.LoginAutoData;

public class AutoLoginResponseBean extends BaseResponseBean {
    private LoginAutoData data;

    public LoginAutoData getData() {
        return data;
    }

    public void setData(LoginAutoData data) {
        this.data = data;
    }

    /**
     * Prints only data, through its own toString, and the inherited resultCode field, which it
     * reads directly.
     */
    @Override
    public String toString() {
        return "AutoLoginResponseBean{" +
                "data=" + data +
                ", resultCode=" + resultCode +
                '}';
    }
}
