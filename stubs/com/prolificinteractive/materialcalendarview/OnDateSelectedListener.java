// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), not
// served from Maven Central: called when the user selects a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
