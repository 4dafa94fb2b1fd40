/*
 * Holds a Cordova version string as a static constant.
 */
package belletec.libraries;

public class LibVersion {

	// =============================================================================

	public static final String v_Cordova = "3.7.1";

	// =============================================================================

}
