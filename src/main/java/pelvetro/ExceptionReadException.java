/*
 * An IOException that carries a parsed content object, so a caller can reach the exception object
 * that was read from the stream.
 */
package pelvetro;

import java.io.IOException;

public class ExceptionReadException extends IOException {
	public static final long serialVersionUID = 2277356908919221L;
	public content exceptionobj;
	
	public ExceptionReadException (content c) {
		super("serialized exception read during stream");
		exceptionobj = c;
	}
	
	public content getExceptionObject() {
		return exceptionobj;
	}
}
