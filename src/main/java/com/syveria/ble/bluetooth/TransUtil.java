/*
 * Builds bracelet command frames laid out as [command, subCommand, data..., checksum]. format
 * assembles each frame and calcuCheckSum computes its last byte; every named method only fixes a
 * command and subcommand pair and supplies the payload. syncTime encodes the current local time as
 * the six-byte payload used for the time-sync frame.
 */
package com.syveria.ble.bluetooth;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类名：TransUtil
 * <p>
 * 主要实现功能：简单的通信指令生成，指令格式依据提供的协议
 */
public class TransUtil {

    /**
     * 计算校验和
     */
    public static byte calcuCheckSum(int command, int subCommand, byte[] data) {
        // Null or empty data counts as length 0, so the checksum then covers only command and
        // subCommand.
        int dataLen = 0;
        if (data == null || data.length == 0) {

        } else {
            dataLen = data.length;
        }
        int sum = 0;
        for (int i = 0; i < dataLen; i++) {
            // Data bytes add as signed values (0xF0 adds -16); the final & 0xff wraps the total
            // modulo 256. Example: 0x50, 0x06 and data {24,1,2,3,4,5} give 39 + 80 + 6 = 125 =
            // 0x7D.
            sum += data[i];
        }
        return (byte) ((sum + command + subCommand) & 0xff);
    }

    /**
     * 按蓝牙数据协议格式进行转换
     */
    public static byte[] format(int command, int subCommand, byte[] data) {
        int dataLen = 0;
        if (data == null || data.length == 0) {

        } else {
            dataLen = data.length;
        }
        // The frame is three bytes plus the payload; subCommand is written as given and is not
        // compared with the actual data length.
        int lenResult = 3 + dataLen;
        byte[] result = new byte[lenResult];
        byte code = calcuCheckSum(command, subCommand, data);

        // Index 0 holds the command, index 1 the subcommand, the last index the checksum, and each
        // index in between holds data[i - 2]. Example: SendSystemTypeAndroid yields [0x17, 0x01,
        // 0x02, 0x1A].
        for (int i = 0; i < lenResult; i++) {
            if (i == 0) {
                //指令值
                result[i] = (byte) command;
            } else if (i == 1) {
                //指令子数组
                result[i] = (byte) subCommand;
            } else if (i == lenResult - 1) {
                //校验和
                result[i] = code;
            } else {
                //数据
                result[i] = data[i - 2];
            }
        }

        return result;
    }

    /**
     * 获取对应格式的系统时间
     */
    public static byte[] syncTime() {
        String[] dateTime;
        byte[] date = new byte[6];
        // Splits into six fields (year, month, day, hour, minute, second) and stores them in
        // reverse: date[5 - i] puts seconds at index 0 and the year at index 5. A year of 2000 + n
        // is stored as n, so the frame reads [ss, mm, HH, dd, MM, n].
        String mdate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());

        dateTime = mdate.split("-");
        for (int i = dateTime.length - 1; i >= 0; i--) {
            if (i == 0) {
                date[5 - i] = (byte) (Integer.parseInt(dateTime[i]) - 2000);
            } else {
                date[5 - i] = (byte) Integer.parseInt(dateTime[i]);
            }
        }
        return date;
    }

    /**
     * 因为格式体 6 位 (0x50, 0X06, syncTime())
     */
    public static byte[] SendSyncTime() {
        // Gives a 9-byte frame: 0x50, 0x06, the six time bytes, then the checksum.
        return format(0x50, 0X06, syncTime());
    }

    /**
     * (0x02, 0x00, null)
     */
    public static byte[] ResponseWithPairCode() {
        // Frames without data are 3 bytes whose checksum equals the command plus the subcommand,
        // here [0x02, 0x00, 0x02].
        return format(0x02, 0X00, null);
    }

    /**
     * SEND_AND_PAIR_CODE
     *
     * @param pairCode 配对码 3位
     */
    public static byte[] SendPairCode(byte[] pairCode) {

        // A 3-byte pair code gives a 6-byte frame; the code length is not enforced.
        return format(0x01, 0X03, pairCode);
    }

    /**
     * SEND_AND_RECONNECT_CODE=0X04
     *
     * @param addr 3位
     */
    public static byte[] SendReconnect(byte[] addr) {

        return format(0x04, 0X03, addr);
    }

    /**
     * 解除绑定 (0x03, 0X00, null)
     */
    public static byte[] UNPAIR() {
        return format(0x03, 0X00, null);
    }

    /**
     * 断开连接 (0x80, 0X00, null)
     */
    public static byte[] DISCONNECT() {
        // The cast keeps the bit pattern, so the frame is [0x80, 0x00, 0x80], with 0x80 held as
        // byte -128.
        return format(0x80, 0X00, null);
    }

    /**
     * RESPOND_FIND_DEVICE 查找设备 (0x40, 0X00, null)    报警
     */
    public static byte[] LookingForDevice() {
        return format(0x40, 0X00, null);
    }

    /**
     * RESPOND_CAMERA 远程拍照  (0x41, 0X00, null)      打开摄像头
     */
    public static byte[] RemoteTakingPictures() {
        return format(0x41, 0X00, null);
    }

    /**
     * 久坐提醒 (0x10, 0X05, data)
     */
    public static byte[] SendSedentaryAlert(byte[] data) {
        return format(0x10, 0X05, data);
    }

    /**
     * 喝水提醒 (0x11, 0X05, data)
     */
    public static byte[] SendDrinkWaterAlert(byte[] data) {
        return format(0x11, 0X05, data);
    }

    /**
     * 睡眠限制 (0x1d, 0X04, data)
     */
    public static byte[] SendSleepLimit(byte[] data) {
        return format(0x1d, 0X04, data);
    }

    /**
     * 个人信息设置 (0x15, 0X11, data)
     */
    public static byte[] SendUserInfo(byte[] data) {
        return format(0x15, 0X11, data);
    }

    /**
     * @param data 防丢  identifyDevice(1)
     */
    public static byte[] SendAntiLost(byte data) {
        // Single-byte setters wrap the value in a one-element array, producing 4-byte frames.
        byte[] params = new byte[]{data};
        return format(0x16, 0X01, params);
    }

    /**
     * @param data 佩戴位置设置
     */
    public static byte[] SendWearPosition(byte data) {
        byte[] params = new byte[]{data};
        return format(0x14, 0X01, params);
    }

    /**
     * SEND_SYSTEM_TYPE
     */
    public static byte[] SendSystemTypeAndroid() {
        // The Android system type is fixed at 0x02, so this frame is always [0x17, 0x01, 0x02,
        // 0x1A].
        byte[] params = new byte[]{0X02};
        return format(0x17, 0X01, params);
    }

    /**
     * 闹钟1设置 (0x12, 0X04, data)
     */
    public static byte[] SendAlarm1Alert(byte[] data) {
        return format(0x12, 0X04, data);
    }

    /**
     * 闹钟2设置 (0x13, 0X04, data)
     */
    public static byte[] SendAlarm2Alert(byte[] data) {
        return format(0x13, 0X04, data);
    }

    /**
     * 读取用户信息, 获取当前保存的用户信息
     * (0x25, 0X01, data)
     */
    public static byte[] ReadUserInfo(byte data) {
        byte[] params = new byte[]{data};
        return format(0x25, 0X01, params);
    }

    /**
     * 步长目标 (0x1a, 0X04, data)
     */
    public static byte[] getSGoal(byte[] data) {
        return format(0x1a, 0X04, data);
    }

    /**
     * 时间格式 (0x19, 0X01, data)
     */
    public static byte[] getSTimeFormat(byte data) {

        // This single-byte overload uses subcommand 0x01, while the array overload below uses 0x05
        // with the same command 0x19.
        return format(0x19, 0X01, new byte[]{data});
    }

    /**
     * 同步时间格式 (0x19, 0X05, data)
     */
    public static byte[] getSTimeFormat(byte[] data) {
        return format(0x19, 0X05, data);
    }

    /**
     * 新版本时间格式 (0x1b, 0X07, data)
     */
    public static byte[] getSTimeFormat_New(byte[] data) {
        // The newer time-format and step-goal commands use different command codes (0x1b and 0x1c)
        // from the older ones (0x19 and 0x1a).
        return format(0x1b, 0X07, data);
    }

    /**
     * 新版本步长目标 (0x1c, 0X06, data)
     */
    public static byte[] getSGoal_New(byte[] data) {
        return format(0x1c, 0X06, data);
    }

    /**
     * 获取当前软件版本和硬件版本 (0x70, 0X00, null)
     */
    public static byte[] ReadVersionInfo() {
        return format(0x70, 0X00, null);
    }

    /**
     * 获取当前设备的mac地址
     */
    public static byte[] ReadDeviceMac() {
        return format(0x71, 0X00, null);
    }

    /**
     * 读取配对信息
     */
    public static byte[] ReadPairInfo() {
        return format(0x72, 0X00, null);
    }

    /**
     * 读取设备电量  0x26   0x00
     */
    public static byte[] ReadBattery() {

        // Frame is [0x26, 0x00, 0x26].
        return format(0x26, 0X00, null);
    }

    /**
     * 请求同步数据
     */
    public static byte[] UploadRequest() {
        return format(0x63, 0X00, null);
    }

    /**
     * 上传天同步数据
     */
    public static byte[] UploadSingleData(byte[] data) {

        // The single-day upload (0x60) and the time-data upload (0x61) share subcommand 0x06 and
        // differ only in the command byte.
        return format(0x60, 0X06, data);
    }

    /**
     * 上传时间同步数据
     */
    public static byte[] UploadData(byte[] data) {

        return format(0x61, 0X06, data);
    }

    /**
     * 上传数据完成(0x62, 0X00, null)
     */
    public static byte[] UploadDataComplete() {

        return format(0x62, 0X00, null);
    }

    /**
     * (0x66, 0X00, null)
     */
    public static byte[] UploadChangeConnectSpeed() {

        return format(0x66, 0X00, null);
    }

    /**
     * (0x64, 0X00, null)
     */
    public static byte[] ReadDateSportStored() {
        return format(0x64, 0X00, null);
    }

    /**
     * (0x65, 0X00, null)
     */
    public static byte[] ReadTimesDataStored() {
        return format(0x65, 0X00, null);
    }

    /**
     * 推送信息到手环   发起呼叫或发起信息  2个字节
     *
     * @return PushInfo
     */
    public static byte[] PushInfo(byte[] data) {
        // Two payload bytes give a 5-byte frame.
        return format(0x30, 0X02, data);
    }

    /**
     * 读取久坐设置
     *
     * @return ReadSedentaryAlert
     */
    public static byte[] ReadSedentaryAlert() {
        return format(0x20, 0X00, null);
    }

    /**
     * 读取饮水设置
     *
     * @return ReadDrinkWaterAlert
     */
    public static byte[] ReadDrinkWaterAlert() {
        return format(0x21, 0X00, null);
    }

    /**
     * 读取防丢状态
     *
     * @return ReadAntiLost
     */
    public static byte[] ReadAntiLost() {
        return format(0x27, 0X00, null);
    }

    /**
     * 读取佩戴位置
     *
     * @return ReadWearPosition
     */
    public static byte[] ReadWearPosition() {
        return format(0x24, 0X00, null);
    }

    /**
     * 读取闹钟1
     *
     * @return ReadAlarm1Alert
     */
    public static byte[] ReadAlarm1Alert() {
        return format(0x22, 0X00, null);
    }

    /**
     * 读取闹钟2
     *
     * @return ReadAlarm2Alert
     */
    public static byte[] ReadAlarm2Alert() {
        return format(0x23, 0X00, null);
    }

    /**
     * 读取标准时间
     *
     * @return ReadCurrentTime
     */
    public static byte[] ReadCurrentTime() {
        // Frame is [0x51, 0x00, 0x51], the read counterpart of the 0x50 time-sync command.
        return format(0x51, 0X00, null);
    }
}
