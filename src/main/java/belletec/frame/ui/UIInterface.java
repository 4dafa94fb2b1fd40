package belletec.frame.ui;

/**
 * A screen that can be asked to refresh itself for an action.
 */
public interface UIInterface {
	void refresh(String action, Object... params);
}
