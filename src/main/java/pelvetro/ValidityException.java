/*
 * A checked IOException with a message, thrown by content.validate.
 */
package pelvetro;

import java.io.IOException;

public class ValidityException extends IOException {
	public static final long serialVersionUID = 2277356908919241L;
	
	public ValidityException (String msg) {
		super(msg);
	}
}
