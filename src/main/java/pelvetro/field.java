package pelvetro;

/**
 * A field of a class descriptor: its type code (B C D F I J S Z for primitives, L or [ for
 * objects), its name and, for object fields, the class name written in the stream.
 */
public class field {
	
	public char typecode;
	public String name;
	public stringobj classname;
	
	public field(char typecode, String name)
	{
		this.typecode = typecode;
		this.name = name;
	}
	
	public boolean isPrimitive() {
		return isPrimitive(typecode);
	}
	
	/**
	 * Whether a type code, of a field or of an array's elements, is a primitive's.
	 */
	static boolean isPrimitive(char typecode) {
		return typecode != 'L' && typecode != '[';
	}
}
