/*
 * The common interface of parsed stream items: a type tag, a handle, validation, an
 * exception-object flag and JSON rendering.
 */
package pelvetro;

import java.util.Map;

public interface content {
	public contenttype getType();
	public int getHandle();
	public void validate() throws ValidityException;
	public boolean isExceptionObject();
	public void setIsExceptionObject(boolean b);
	public String toJson(String ind, Map<classdesc, Map<field, Object>> data, boolean child);
}
