package pelvetro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An array (TC_ARRAY): its class descriptor, whose name such as "[I" or "[Ljava.lang.String;"
 * gives the element type, and its elements.
 */
public class arrayobj extends contentbase{
	
	public classdesc classdesc;
	public List<Object> values = new ArrayList<Object>();
	/**
	 * Set while the elements are written, so that an element that refers back to this array is
	 * written short.
	 */
	boolean writing;
	
	public arrayobj(classdesc cd)
	{
		super(contenttype.ARRAY);
		this.classdesc = cd;
	}
	
	public char elementType() {
		return classdesc.name.charAt(1);
	}
	
	@Override
	public void validate() throws ValidityException {
		if (classdesc == null || classdesc.name == null || classdesc.name.length() < 2 || classdesc.name.charAt(0) != '[')
			throw new ValidityException("an array whose class is not an array class: " + (classdesc == null ? null : classdesc.name));
	}
	
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		// Primitive elements go on one line, objects one a line, one step deeper.
		final boolean primitive = field.isPrimitive(elementType());
		final String inner = indentation + pelvetro.STEP;
		final StringBuilder sb = new StringBuilder("[");
		writing = true;
		for (int i = 0; i < values.size(); i++) {
			sb.append(i > 0 ? "," : "").append(primitive ? (i > 0 ? " " : "") : "\n" + inner).append(pelvetro.json(values.get(i), inner));
		}
		writing = false;
		return sb.append(primitive || values.isEmpty() ? "" : "\n" + indentation).append("]").toString();
	}
}
