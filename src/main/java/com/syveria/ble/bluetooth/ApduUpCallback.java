/*
 * Reassembles a multi-frame APDU response from the device. Byte 0 of each frame packs the total
 * frame count (hiUint8) and this frame's index (loUint8). Frames are checked against the request
 * serial and de-duplicated by the inverted header byte, then their payloads are appended to
 * responseFrames; frame 0 also carries the total and data lengths. Once upSerials holds three
 * entries or all frames are in, the controller sends its response list, and repeated frames go to
 * handleDuplicateFrame instead.
 */
package com.syveria.ble.bluetooth;

import com.syveria.ble.bluetooth.impl.ApduCallback;
import com.syveria.ble.bluetooth.impl.CmdStat;
import com.syveria.ble.util.DebugLogger;
import com.syveria.ble.util.Tools;

import java.util.Iterator;

final class ApduUpCallback implements ApduCallback<byte[]> {
    final LeController controller;

    ApduUpCallback(LeController leController) {
        this.controller = leController;
    }

    @Override
    public final void onSuccess(byte[] data) {
        if (data != null) {
            try {
                boolean valid = false;
                // A frame is valid only when total exceeds index and the request serial matches:
                // at byte 6 for frame 0, at byte 1 for later frames.
                if (Tools.hiUint8(data[0]) > Tools.loUint8(data[0])) {
                    if (Tools.loUint8(data[0]) == 0) {
                        if (this.controller.requestSerial == (data[6] & 255)) {
                            valid = true;
                        }
                    } else if (Tools.loUint8(data[0]) != 0) {
                        if (this.controller.requestSerial == (data[1] & 255)) {
                            valid = true;
                        }
                    }
                }
                if (!valid) {
                    DebugLogger.error("ApduUp", "dataResultsValid= false");
                } else {
                    // If frame 0 arrives before every request frame was acknowledged, this also
                    // marks the write finished, then switches the command to APDU_UP.
                    if (LeController.pendingSerials.size() < this.controller.totalFrames && Tools.hiUint8(data[0]) > Tools.loUint8(data[0]) && Tools.loUint8(data[0]) == 0 && this.controller.requestSerial == (data[6] & 255)) {
                        this.controller.onCommandSuccess((byte[]) null);
                        DebugLogger.info("ApduUp", "WRITE APDU FINISH AND WAITING FOR ATR BACK..." + (this.controller.currentCmd != null ? this.controller.currentCmd.name() : "null"));
                        this.controller.currentCmd = CmdStat.APDU_UP;
                    }
                    synchronized (LeController.bufferSerials) {
                        // The inverted header byte is the de-duplication key; for example header
                        // 0x30 gives key 0xCF.
                        int header = (data[0] & 255) ^ 255;
                        if (!LeController.bufferSerials.contains(header)) {
                            LeController.bufferSerials.add(Integer.valueOf(header));
                            LeController.upSerials.add(Integer.valueOf(header));
                            this.controller.frameHiLo = data[0];
                            // Total and index are overwritten by every new frame, so they reflect
                            // the latest frame seen.
                            this.controller.totalFrames = Tools.hiUint8(this.controller.frameHiLo);
                            this.controller.frameSerial = Tools.loUint8(this.controller.frameHiLo);
                            DebugLogger.error("ApduUp：response", "HiTotal:" + this.controller.totalFrames + " LoSerial:" + this.controller.frameSerial + "\nBufferList.size=" + LeController.bufferSerials.size() + "\nUpList.size=" + LeController.upSerials.size());
                            if (this.controller.frameSerial == 0) {
                                // Frame 0 layout: bytes 2-3 hold the total length, bytes 4-5 the
                                // data length, byte 6 the request serial, and the payload starts
                                // at byte 7.
                                this.controller.requestLength = Tools.buildUint16(data[2], data[3]);
                                LeController.prepareFirstFrame(this.controller);
                                this.controller.responseFrames.clear();
                                this.controller.dataLength = Tools.buildUint16(data[4], data[5]);
                                DebugLogger.error("ApduUp", "first pack::TotalLength:" + this.controller.requestLength + " DataLength:" + this.controller.dataLength);
                                // At most the rest of the frame after byte 7 is taken: dataLength
                                // 5 copies 5 bytes, while dataLength 40 in a 20-byte frame copies
                                // 13.
                                byte[] payload = this.controller.dataLength > 13 ? new byte[(data.length - 7)] : new byte[this.controller.dataLength];
                                System.arraycopy(data, 7, payload, 0, payload.length);
                                this.controller.responseFrames.add(payload);
                            } else {
                                // last frame of a multi-frame response carries only the remaining bytes
                                boolean lastFrame = Tools.hiUint8(data[0]) > 1 && Tools.hiUint8(data[0]) == Tools.loUint8(data[0]) + 1 && this.controller.requestSerial == (data[1] & 255);
                                if (lastFrame) {
                                    int receivedLength = 0;
                                    Iterator it = this.controller.responseFrames.iterator();
                                    while (it.hasNext()) {
                                        receivedLength += ((byte[]) it.next()).length;
                                    }
                                    // Only the bytes still owed are copied: dataLength 40 with 13
                                    // + 18 already received takes 9 bytes starting at byte 2.
                                    byte[] payload = new byte[(this.controller.dataLength - receivedLength)];
                                    System.arraycopy(data, 2, payload, 0, payload.length);
                                    this.controller.responseFrames.add(payload);
                                } else {
                                    // Middle frames contribute everything after their 2-byte
                                    // header.
                                    byte[] payload = new byte[(data.length - 2)];
                                    System.arraycopy(data, 2, payload, 0, payload.length);
                                    this.controller.responseFrames.add(payload);
                                }
                            }
                            if (LeController.upSerials.size() >= 3 || this.controller.responseFrames.size() >= this.controller.totalFrames) {
                                this.controller.sendResponseList();
                            }
                        } else {
                            // Repeated frames are not appended again; handleDuplicateFrame
                            // receives the key and the raw bytes.
                            LeController.handleDuplicateFrame(this.controller, header, data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
