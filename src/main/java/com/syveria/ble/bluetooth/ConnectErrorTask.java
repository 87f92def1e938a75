/*
 * A timer task that passes CONNECT_ERROR to the controller's handleDisconnect when it fires,
 * without checking the connection's current state.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.ConnState;

import java.util.TimerTask;

final class ConnectErrorTask extends TimerTask {
    final LeController controller;

    ConnectErrorTask(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        controller.handleDisconnect(ConnState.CONNECT_ERROR);
    }
}
