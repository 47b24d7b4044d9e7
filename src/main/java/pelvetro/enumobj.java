/*
 * A parsed enum constant that keeps its handle, its class descriptor and its name string.
 */
package pelvetro;

import java.util.Map;

public class enumobj extends contentbase{
	
	public classdesc classdesc;
	public stringobj value;
	
	public enumobj(int handle, classdesc cd, stringobj so)
	{
		super(contenttype.ENUM);
		this.handle = handle;
		this.classdesc = cd;
		this.value = so;
	}
	
	/**
	 * Ignores every argument and returns the constant's name, such as RED, with no quotes added.
	 */
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		return this.value.value;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("[enum ").append(pelvetro.hex(handle)).append(": ").append(value.value).append("]").toString();
	}
}
