// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), not
// served from Maven Central: collects what a decorator applies to a day.
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {
    private boolean daysDisabled;

    DayViewFacade() {
    }

    /** Decorated days are shown greyed out and cannot be selected. */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
