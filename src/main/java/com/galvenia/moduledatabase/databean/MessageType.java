package com.galvenia.moduledatabase.databean;

/**
 * Int codes with no enum behind them, so 26 and 27 must stay distinct.
 */
public class MessageType {
    /**
     * 已读
     */
    public static final int TYPE_READ = 26;

    /**
     * 未读
     */
    public static final int TYPE_UNREAD = 27;

}
