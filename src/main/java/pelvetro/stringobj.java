/*
 * A string item (TC_STRING or TC_LONGSTRING) from the stream, written as a quoted, escaped JSON
 * string.
 */
package pelvetro;

import java.util.Map;

public class stringobj extends contentbase{
	
	public String value;
	
	public stringobj(String value)
	{
		super(contenttype.STRING);
		this.value = value;
	}
	
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		return pelvetro.quote(value);
	}
}
