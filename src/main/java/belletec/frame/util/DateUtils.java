/*
 * Each call builds a new format for the pattern in the device's default locale.
 */
package belletec.frame.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	public static DateFormat getDateFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}
}
