// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), not
// served from Maven Central: decorates the days for which shouldDecorate returns true.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
