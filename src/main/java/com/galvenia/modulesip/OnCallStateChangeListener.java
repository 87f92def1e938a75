package com.galvenia.modulesip;

/**
 * 通话的不同阶段的回调
 */
public interface OnCallStateChangeListener {

    /**
     * 未注册的情况
     */
    public static final int NOREGISTER = -100;

    /**
     * 呼出阶段
     */
    public static final int CALLING = 100;

    /**
     * 呼入阶段
     */
    public static final int INCOMING = 101;

    /**
     * 响铃阶段
     */
    public static final int RINGING = 102;

    /**
     * 建立连接中
     */
    public static final int CONNECTING = 103;

    /**
     * 已接通
     */
    public static final int CONNECTED = 104;

    /**
     * 通话结束
     */
    public static final int CALLEND = 105;

    /**
     * 更新通话的view
     *
     * @param stateType
     * @param number
     */
    public void onUpdateCallView(int stateType, String number);


    /**
     * 用来在二次呼叫达成的时候，弹出多任务或者切换的界面
     *
     * @param isMulti 是否多路
     */
    public void onMultiCall(boolean isMulti);

    /**
     * 应该弹出内置的电话的呼出界面，防止系统挂机偷跑
     */
    public void shouldShowSystemCallView();

    /**
     * 通话结束，尝试关闭CardCallView
     */
    public void shouldCloseView();

}
