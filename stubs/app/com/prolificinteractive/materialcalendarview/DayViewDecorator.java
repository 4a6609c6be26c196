// Stands in for material-calendarview 2.x's DayViewDecorator (not served): decides which days it
// decorates and how, through a DayViewFacade.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
