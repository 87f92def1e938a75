/*
 * Callback for SIP registration success, registration failure and connection errors;
 * ModuleSipManager keeps one instance.
 */
package com.galvenia.modulesip;

public interface OnSipConnectListener {


    public void onRegisterSuccess();

    public void onRegisterFail();

    public void onConnectError();
}
