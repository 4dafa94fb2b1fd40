/*
 * Loads app.conf from C.asset into a static Properties when the class is first initialised;
 * getInfo then reads trimmed values from it.
 */
package belletec.frame.util;

import belletec.frame.init.C;

import java.io.InputStream;
import java.util.Properties;

public class BaseEnv {

	// =============================================================================
	
	private static Properties p = new Properties();
	
	// =============================================================================
	
	static {
		// A load failure is printed and leaves the Properties empty, so every lookup then returns
		// an empty string.
		try {
			InputStream in = C.asset.open("app.conf");
			p.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// =============================================================================
	
	public static String getInfo(String key){
		// Never returns null. A null key, a missing key or a failed load gives "". A stored "  x "
		// gives "x".
		String res = null;
		if(key == null){
			res = null;
		}
		else{
			try {
				res = p.get(key).toString().trim();
			} catch (Exception e) {
			}
		}
		return (res == null) ? "" : res;
	}
	
	// =============================================================================
}
