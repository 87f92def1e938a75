/*
 * Base for responses that report status as code plus err_code and err_msg.
 * FastJsonBaseResponseBCallback treats code 200 as success and err_code 5 as an expired token.
 */
package com.galvenia.librarynetwork.bean.responsedata;

public class BaseResponseBeanB {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_TOKEN_ERROR = 5;

    /**
     * The fields are public and also have accessors; getErrCode and getErrMsg drop the underscore,
     * so their bean property names differ from the field names.
     */
    public int code;
    public int err_code;
    public String err_msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrCode() {
        return err_code;
    }

    public void setErrCode(int err_code) {
        this.err_code = err_code;
    }

    public String getErrMsg() {
        return err_msg;
    }

    public void setErrMsg(String err_msg) {
        this.err_msg = err_msg;
    }
}
