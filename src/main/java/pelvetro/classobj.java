package pelvetro;

import java.util.Map;

/**
 * A class object (TC_CLASS), written as its class descriptor.
 */
public class classobj extends contentbase{
	
	public classdesc classdesc;
	
	public classobj(classdesc cd)
	{
		super(contenttype.CLASS);
		this.classdesc = cd;
	}
	
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		return classdesc.toJson(indentation, null, child);
	}
}
