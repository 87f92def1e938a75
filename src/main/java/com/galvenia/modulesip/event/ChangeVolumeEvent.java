/*
 * Carries one boolean, up, set at construction, through EventBusUtil so subscribers learn which
 * volume direction was requested.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class ChangeVolumeEvent {
    private boolean up;

    public ChangeVolumeEvent(boolean up) {
        this.up = up;
    }

    public boolean isUp() {
        return up;
    }

    public static void post(ChangeVolumeEvent event) {
        EventBusUtil.post(event);
    }
}
