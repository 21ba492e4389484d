/*
 * Exception that carries an Intent along with its message.
 */
package unnamed;

import android.content.Intent;

public class IntentException extends Exception {
	public final Intent intent;

	public IntentException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}
}
