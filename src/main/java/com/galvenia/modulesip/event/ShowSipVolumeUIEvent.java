/*
 * Carries one integer level through EventBusUtil. The only constructor always overwrites the
 * field's initial value of 1.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

public class ShowSipVolumeUIEvent {
    private int level=1;

    public ShowSipVolumeUIEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public static void post(ShowSipVolumeUIEvent event) {
        EventBusUtil.post(event);
    }
}
