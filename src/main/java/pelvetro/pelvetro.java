package pelvetro;

/**
 * What the stream's items share to print themselves.
 */
public class pelvetro {
	
	/** One step of indentation in the JSON. */
	public static final String STEP = "  ";
	
	/**
	 * A handle in hexadecimal, such as "7e0002".
	 */
	public static String hex(int handle) {
		return Integer.toHexString(handle);
	}
	
	/**
	 * A JSON string: quotes, backslashes, control and non-ASCII characters are escaped.
	 */
	public static String quote(String text) {
		if (text == null)
			return "null";
		final StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c == '\t') sb.append("\\t");
			else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
	
	/**
	 * The JSON of a field value or an array element: null, a primitive's wrapper or an item. An
	 * object or array that is still being written higher up is written short, as its handle.
	 */
	public static String json(Object value, String indentation) {
		if (value == null)
			return "null";
		if (value instanceof Character)
			return quote(value.toString());
		if (value instanceof instance && ((instance) value).classdesc.writing.contains(((instance) value).fielddata)
				|| value instanceof arrayobj && ((arrayobj) value).writing)
			return quote("_h" + hex(((content) value).getHandle()));
		if (value instanceof content)
			return ((content) value).toJson(indentation, null, true);
		return value.toString();
	}
}
