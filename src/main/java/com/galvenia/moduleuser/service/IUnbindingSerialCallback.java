/*
 * Signals whether unbinding a serial number succeeded or failed, with no payload.
 */
package com.galvenia.moduleuser.service;

public interface IUnbindingSerialCallback {
    void onUnbindingSuccess();

    void onUnbindingFail();
}
