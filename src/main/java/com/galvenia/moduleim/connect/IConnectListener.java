/*
 * Callback contract for connection state: connected, plain disconnect, disconnect with an
 * exception, a conflict, and a changed ServiceInfo.
 */
package com.galvenia.moduleim.connect;

import com.galvenia.librarynetwork.bean.ServiceInfo;

public interface IConnectListener {

    void onConnected();

    void onDisconnected();

    void onDisconnectedWithException(Exception e);

    void onConflict();

    void handleServiceConfigChange(ServiceInfo serviceInfo);
}
