package belletec.frame;

/**
 * Base of the app's exit helper: _kill ends the app's screens, _close releases what else it holds.
 */
public abstract class BaseExitApp {

	protected abstract void _kill();

	protected abstract void _close();
}
