/*
 * Command codes for the controller. Each constant carries an integer nCode, and toString returns
 * that number as text, so concatenating APDU_DOWN yields "105" rather than the constant's name.
 */
package com.syveria.ble.bluetooth.impl;

public enum CmdStat {
    //@formatter:off
    SendReconnect(11),
    /**
     * All codes are distinct, but declaration order is not numeric order: SendReconnect(11) comes
     * before this constant (10), and DISCONNECT(0) comes last. ordinal() therefore cannot stand in
     * for nCode.
     */
    SendPairCode(10),
    SendSystemTypeAndroid(16),
    SendTimeFormat(17),
    SendSyncTime(18),
    SendWearPosition(30),
    SendAlarm1Alert(31),
    SendAlarm2Alert(32),
    SendSedentaryAlert(33),
    SendDrinkWaterAlert(34),
    SendTarget(35),
    SendUserInfo(36),
    SendAntiLost(37),
    LookingForDevice(38),
    RemoteTakingPictures(39),
    SendSleepLimit(40),

    ReadWearPosition(50),
    ReadAlarm1Alert(51),
    ReadAlarm2Alert(52),
    ReadSedentaryAlert(53),
    ReadDrinkWaterAlert(54),
    ReadBattery(55),
    ReadVersionInfo(56),
    ReadDeviceMac(57),
    ReadPairInfo(58),
    ReadUserInfo(59),
    ReadAntiLost(60),
    ReadCurrentTime(61),

    ReadDateSportStored(64),
    ReadTimesDataStored(65),

    SendUploadRequest(63),
    UploadChangeConnectSpeed(90),
    UploadData(91),
    UploadDataComplete(92),

    APDU_POW_ON(100),//apdu卡上电指令
    APDU_POW_OFF(101),//apdu卡下电指令
    APDU_POW_ON_ATR(102),//上电回复的atr指令
    APDU_CHANGE_SPEED(103),//改变连接频率指令
    APDU_GET_SPEED(104),//获取连接频率指令
    APDU_DOWN(105),//下行apdu指令
    APDU_UP(106),//上行apdu指令
    APDU_NOTI(110),//通知指令

    PushInfo(5),
    UNPAIR(3),
    DISCONNECT(0);

    public int nCode;

    CmdStat(int code) {
        nCode = code;
    }

    public String toString() {
        return String.valueOf(nCode);
    }
}
