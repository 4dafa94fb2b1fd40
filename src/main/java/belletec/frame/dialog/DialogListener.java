package belletec.frame.dialog;

/**
 * Answers of a dialog; a subclass overrides the ones it needs.
 */
public class DialogListener {

	public void onConfirm() {
	}

	public void onCancel() {
	}

	public void onEditConfirm(String text) {
	}
}
