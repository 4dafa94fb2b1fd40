package belletec.frame.util;

import java.util.Calendar;

public class CalendarUtils {

	/**
	 * A calendar at the current time in the default time zone and locale.
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}
}
