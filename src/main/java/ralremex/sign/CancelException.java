package ralremex.sign;

/**
 * Thrown where the user cancels a prompt.
 */
public class CancelException extends Exception {

	/**
	 * The message becomes getMessage(), for showing or logging why the prompt ended.
	 */
	public CancelException(String message) {
		super(message);
	}
}
