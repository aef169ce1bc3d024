/*
 * Wraps an MPXJ base calendar, or, with no calendar, stands for a default one that carries MPXJ's
 * default name and works Monday to Friday.
 */
package com.brabeza;

import net.sf.mpxj.Day;
import net.sf.mpxj.ProjectCalendar;

/**
 * A base calendar of a loaded project: its name and working days.
 */
public class CalendarWrapper {
    public CalendarWrapper(final ProjectCalendar calendar, final ProjectImporter project) {
        this.calendar = calendar;
    }

    /**
     * The default calendar of an imported sheet: Monday to Friday working.
     */
    public CalendarWrapper(final ProjectImporter project) {
        // A null calendar is what getName and getWorkingDay check for to give the default.
        this.calendar = null;
    }

    public String getName() {
        return this.calendar == null ? ProjectCalendar.DEFAULT_BASE_CALENDAR_NAME : this.calendar.getName();
    }

    /**
     * @param day 1 (Sunday) to 7 (Saturday)
     */
    public boolean getWorkingDay(final int day) {
        if (this.calendar == null) {
            // With day 1 for Sunday and 7 for Saturday, day 2 gives true and day 7 false.
            return day != Day.SUNDAY.getValue() && day != Day.SATURDAY.getValue();
        }
        return this.calendar.isWorkingDay(Day.getInstance(day));
    }

    private final ProjectCalendar calendar;
}
