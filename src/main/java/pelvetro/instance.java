/*
 * A parsed object instance. It holds its class descriptor, annotation lists for each descriptor,
 * and field values keyed first by descriptor and then by field. Rendering goes to the class
 * descriptor, which receives this instance's stored field values.
 */
package pelvetro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class instance extends contentbase{
	
	public classdesc classdesc;
	public Map<classdesc, List<content>> annotations;
	/**
	 * Starts empty for each instance, so a lookup for a descriptor gives null until its values are
	 * stored.
	 */
	public Map<classdesc, Map<field, Object>> fielddata = new HashMap<classdesc, Map<field, Object>>();
	
	public instance()
	{
		super(contenttype.INSTANCE);
	}
	
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> dataFields, boolean child) {
		// Passes this instance's own fielddata rather than the dataFields argument, so the output
		// always comes from the stored values.
		return this.classdesc.toJson(indentation, this.fielddata, child);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Yields "Foo _h<handle> = r_<descriptor handle>;  ", with both handles formatted by
		// pelvetro.hex.
		sb.append(classdesc.name).append(' ').append("_h").append(pelvetro.hex(handle)).append(" = r_").append(pelvetro.hex(classdesc.handle)).append(";  ");
		return sb.toString();
	}
}
