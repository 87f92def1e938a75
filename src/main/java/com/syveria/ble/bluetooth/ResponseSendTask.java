/*
 * A timer task that walks the static upSerials list from the controller's responseIndex. For each
 * entry it builds a two-byte frame and sends it with LE_PAY_APDU. A send that fails is retried
 * after a 5 ms pause.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.LESTATUS;
import com.syveria.ble.util.DebugLogger;

import java.util.TimerTask;

/**
 * 依次发送响应列表中的APDU_UP序号，发送失败时等待5毫秒后重试
 */
final class ResponseSendTask extends TimerTask {
    final LeController controller;

    ResponseSendTask(LeController ctrl) {
        controller = ctrl;
    }

    public final void run() {
        // size() is re-read on each pass, so entries added while the loop runs are also sent. The
        // loop ends only when every entry has gone out, so repeated failures keep this timer
        // thread busy.
        while (controller.responseIndex < LeController.upSerials.size()) {
            DebugLogger.error("sendResponseList", "responseBufferIndex:" + controller.responseIndex
                    + " responseUpBufferList.size:" + LeController.upSerials.size());
            controller.currentFrame = new byte[2];
            // Byte 0 holds the low 8 bits of the serial, so 0x1A3 becomes 0xA3. Byte 1 is
            // requestSerial cut down to one byte.
            controller.currentFrame[0] = (byte) (LeController.upSerials.get(controller.responseIndex).intValue() & 0x00FF);
            controller.currentFrame[1] = (byte) controller.requestSerial;
            if (!LeController.access$9900(controller, controller.currentFrame, LESTATUS.LE_PAY_APDU)) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // responseIndex advances only when access$9900 returns true. Otherwise the same
                // entry is rebuilt and sent again on the next pass.
                controller.responseIndex++;
            }
        }
    }
}
