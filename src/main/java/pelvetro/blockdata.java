package pelvetro;

import java.util.Arrays;
import java.util.Map;

/**
 * Primitive data written in block data mode (TC_BLOCKDATA, TC_BLOCKDATALONG).
 */
public class blockdata extends contentbase{
	
	public byte[] data;
	
	public blockdata(byte[] data)
	{
		super(contenttype.BLOCKDATA);
		this.data = data;
	}
	
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		// The bytes as a JSON array of numbers, such as [0, 0, 0, 7].
		return Arrays.toString(data);
	}
}
