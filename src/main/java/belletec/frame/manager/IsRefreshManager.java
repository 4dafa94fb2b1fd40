package belletec.frame.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Refresh actions waiting for a screen: put marks a screen class, get hands the action over once.
 */
public class IsRefreshManager {
	private static final IsRefreshManager instance = new IsRefreshManager();
	private final Map<String, String> actions = new HashMap<String, String>();

	public static IsRefreshManager instance() {
		return instance;
	}

	public synchronized void put(Class<?> cls, String action) {
		actions.put(cls.getName(), action);
	}

	public synchronized String get(Class<?> cls) {
		return actions.remove(cls.getName());
	}
}
