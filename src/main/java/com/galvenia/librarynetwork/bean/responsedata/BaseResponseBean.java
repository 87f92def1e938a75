package com.galvenia.librarynetwork.bean.responsedata;

/**
 * Envelope of the IM REST answers, checked by FastJsonBaseResponseCallback: resultCode 1 is
 * success, resultMsg explains a failure. Subclasses add the typed data field.
 */
public class BaseResponseBean {
    protected int resultCode;
    protected String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
