package pelvetro;

import java.util.Map;

/**
 * The top-level item for an exception written in the stream (TC_EXCEPTION): the exception object
 * that the writer wrote in place of what it failed to write.
 */
public class exceptionstate extends contentbase{
	
	public content exceptionobj;
	
	public exceptionstate(content exceptionobj)
	{
		super(contenttype.EXCEPTIONSTATE);
		this.exceptionobj = exceptionobj;
	}
	
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		return "{\n" + indentation + pelvetro.STEP + "\"exception\": " + pelvetro.json(exceptionobj, indentation + pelvetro.STEP) + "\n" + indentation + "}";
	}
}
