/*
 * A marker event with no fields; posting an instance only notifies subscribers through
 * EventBusUtil.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class RecordingCheckEvent {


    public static void post(RecordingCheckEvent event) {
        EventBusUtil.post(event);
    }
}
