package pelvetro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class descriptor (TC_CLASSDESC) or a proxy class descriptor (TC_PROXYCLASSDESC).
 */
public class classdesc extends contentbase{
	
	public String name;
	public long serialVersionUID;
	public classdesctype classdesctype;
	public byte flags;
	public List<field> fields = new ArrayList<field>();
	/** The interfaces of a proxy class. */
	public List<String> interfaces = new ArrayList<String>();
	public List<content> annotations;
	public classdesc superclass;
	/**
	 * The field data of the objects of this class that are being written, so that a field that
	 * refers back to one of them is written short.
	 */
	final Set<Map<classdesc, Map<field, Object>>> writing = Collections.newSetFromMap(new IdentityHashMap<>());
	
	public classdesc(classdesctype type)
	{
		super(contenttype.CLASSDESC);
		this.classdesctype = type;
	}
	
	/**
	 * This class and its superclasses, the top superclass first.
	 */
	public List<classdesc> hierarchy() {
		final List<classdesc> classes = new ArrayList<classdesc>();
		for (classdesc cd = this; cd != null; cd = cd.superclass)
			classes.add(0, cd);
		return classes;
	}
	
	@Override
	public void validate() throws ValidityException {
		for (field f : fields) {
			if ("BCDFIJSZL[".indexOf(f.typecode) < 0)
				throw new ValidityException("field " + f.name + " of " + name + " has the unknown type code " + f.typecode);
		}
		if ((flags & pelvetro.SC_SERIALIZABLE) != 0 && (flags & pelvetro.SC_EXTERNALIZABLE) != 0)
			throw new ValidityException(name + " is flagged both serializable and externalizable");
	}
	
	/**
	 * With no field data, the descriptor itself: its class name, or a proxy's interfaces. With an
	 * object's field data, the object: its fields, those of the top superclass first.
	 */
	@Override
	public String toJson(String indentation, Map<classdesc, Map<field, Object>> fielddata, boolean child) {
		if (fielddata == null) {
			if (classdesctype == classdesctype.PROXYCLASS) {
				final List<String> names = new ArrayList<String>();
				for (String i : interfaces)
					names.add(pelvetro.quote(i));
				return names.toString();
			}
			return pelvetro.quote(name);
		}
		final String inner = indentation + pelvetro.STEP;
		final StringBuilder sb = new StringBuilder("{");
		writing.add(fielddata);
		for (classdesc cd : hierarchy()) {
			final Map<field, Object> values = fielddata.get(cd);
			for (int i = 0; values != null && i < cd.fields.size(); i++) {
				final field f = cd.fields.get(i);
				sb.append(sb.length() > 1 ? "," : "").append("\n").append(inner).append(pelvetro.quote(f.name)).append(": ").append(pelvetro.json(values.get(f), inner));
			}
		}
		writing.remove(fielddata);
		return sb.append(sb.length() > 1 ? "\n" + indentation : "").append("}").toString();
	}
}
