/*
 * Null-safe string check: null and the empty string both count as empty.
 */
package belletec.frame.encrypt;

/**
 * Value checks.
 */
public class V {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
