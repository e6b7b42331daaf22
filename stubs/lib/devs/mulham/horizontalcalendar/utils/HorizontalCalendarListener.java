package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

/** Stand-in for the HorizontalCalendar library's listener, used because that library is not served here. */
public abstract class HorizontalCalendarListener {

    public abstract void onDateSelected(Calendar date, int position);
}
