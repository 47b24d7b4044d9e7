package pelvetro;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reader of the Java Object Serialization Stream Protocol (magic 0xACED, version 5): it reads
 * what ObjectOutputStream writes into the stream's items. It also holds what the items share to
 * print themselves.
 */
public class pelvetro {
	
	static final short STREAM_MAGIC = (short) 0xACED, STREAM_VERSION = 5;
	static final byte TC_NULL = 0x70, TC_REFERENCE = 0x71, TC_CLASSDESC = 0x72, TC_OBJECT = 0x73,
			TC_STRING = 0x74, TC_ARRAY = 0x75, TC_CLASS = 0x76, TC_BLOCKDATA = 0x77, TC_ENDBLOCKDATA = 0x78,
			TC_RESET = 0x79, TC_BLOCKDATALONG = 0x7A, TC_EXCEPTION = 0x7B, TC_LONGSTRING = 0x7C,
			TC_PROXYCLASSDESC = 0x7D, TC_ENUM = 0x7E;
	static final byte SC_WRITE_METHOD = 0x01, SC_SERIALIZABLE = 0x02, SC_EXTERNALIZABLE = 0x04,
			SC_BLOCK_DATA = 0x08, SC_ENUM = 0x10;
	/** The first handle given to an item. */
	static final int BASE_WIRE_HANDLE = 0x7E0000;
	/** One step of indentation in the JSON. */
	public static final String STEP = "  ";
	
	private DataInputStream in;
	/** The items that have a handle, in the order of their handles. */
	private List<content> handles = new ArrayList<content>();
	
	public pelvetro(byte[] data)
	{
		in = new DataInputStream(new ByteArrayInputStream(data));
	}
	
	/**
	 * Reads the top-level items of the stream. A top-level null stays in the list; a reset is no
	 * item. An exception written in the stream becomes an EXCEPTIONSTATE item.
	 */
	public List<content> getContent() throws IOException {
		if (in.readShort() != STREAM_MAGIC || in.readShort() != STREAM_VERSION)
			throw new ValidityException("not a serialization stream: wrong magic number or version");
		final List<content> items = new ArrayList<content>();
		while (in.available() > 0) {
			final byte tc = in.readByte();
			try {
				final content item = readContent(tc);
				if (tc != TC_RESET)
					items.add(item);
			} catch (ExceptionReadException e) {
				items.add(new exceptionstate(e.getExceptionObject()));
			}
		}
		return items;
	}
	
	/**
	 * Reads the item that starts with the type code tc, and checks it.
	 */
	private content readContent(byte tc) throws IOException {
		final content c;
		switch (tc) {
			case TC_NULL: return null;
			case TC_RESET: handles.clear(); return null;
			case TC_REFERENCE:
				final int h = in.readInt() - BASE_WIRE_HANDLE;
				if (h < 0 || h >= handles.size())
					throw new ValidityException("reference to the unknown handle " + hex(h + BASE_WIRE_HANDLE));
				return handles.get(h);
			case TC_CLASSDESC:
			case TC_PROXYCLASSDESC: c = newClassDesc(tc); break;
			case TC_OBJECT: c = readObject(); break;
			case TC_STRING: c = newHandle(new stringobj(readUTF(in.readUnsignedShort()))); break;
			case TC_LONGSTRING: c = newHandle(new stringobj(readUTF(in.readLong()))); break;
			case TC_ARRAY: c = readArray(); break;
			case TC_CLASS: c = newHandle(new classobj(readClassDesc())); break;
			case TC_ENUM:
				final classdesc cd = readClassDesc();
				final int handle = BASE_WIRE_HANDLE + handles.size();
				handles.add(null);
				final content name = readContent(in.readByte());
				if (!(name instanceof stringobj))
					throw new ValidityException("the constant of enum " + cd.name + " has no name");
				c = new enumobj(handle, cd, (stringobj) name);
				handles.set(handle - BASE_WIRE_HANDLE, c);
				break;
			case TC_BLOCKDATA: c = readBlockData(in.readUnsignedByte()); break;
			case TC_BLOCKDATALONG: c = readBlockData(in.readInt()); break;
			case TC_EXCEPTION:
				// The writer resets the handles before and after the exception object.
				handles.clear();
				final content exception = readContent(in.readByte());
				handles.clear();
				if (exception != null)
					exception.setIsExceptionObject(true);
				throw new ExceptionReadException(exception);
			default:
				throw new ValidityException(String.format("unknown type code 0x%02x", tc));
		}
		c.validate();
		return c;
	}
	
	/**
	 * Gives the item the next handle.
	 */
	private content newHandle(contentbase c) {
		c.handle = BASE_WIRE_HANDLE + handles.size();
		handles.add(c);
		return c;
	}
	
	/**
	 * Reads a class descriptor, a reference to one or null.
	 */
	private classdesc readClassDesc() throws IOException {
		final content c = readContent(in.readByte());
		if (c != null && !(c instanceof classdesc))
			throw new ValidityException("a class descriptor was expected, not " + c.getType());
		return (classdesc) c;
	}
	
	private classdesc newClassDesc(byte tc) throws IOException {
		final classdesc cd = new classdesc(tc == TC_CLASSDESC ? classdesctype.NORMALCLASS : classdesctype.PROXYCLASS);
		if (tc == TC_CLASSDESC) {
			cd.name = readUTF(in.readUnsignedShort());
			cd.serialVersionUID = in.readLong();
			newHandle(cd);
			cd.flags = in.readByte();
			for (int i = in.readShort(); i > 0; i--) {
				final field f = new field((char) in.readByte(), readUTF(in.readUnsignedShort()));
				if (!f.isPrimitive())
					f.classname = (stringobj) readContent(in.readByte());
				cd.fields.add(f);
			}
		} else {
			newHandle(cd);
			for (int i = in.readInt(); i > 0; i--)
				cd.interfaces.add(readUTF(in.readUnsignedShort()));
		}
		cd.annotations = readAnnotations();
		cd.superclass = readClassDesc();
		return cd;
	}
	
	/**
	 * Reads the items of an annotation up to its TC_ENDBLOCKDATA.
	 */
	private List<content> readAnnotations() throws IOException {
		final List<content> items = new ArrayList<content>();
		for (byte tc; (tc = in.readByte()) != TC_ENDBLOCKDATA;)
			items.add(readContent(tc));
		return items;
	}
	
	/**
	 * Reads an object's class data, one class of its hierarchy after the other.
	 */
	private instance readObject() throws IOException {
		final instance obj = new instance();
		obj.classdesc = readClassDesc();
		if (obj.classdesc == null)
			throw new ValidityException("an object without a class descriptor");
		newHandle(obj);
		obj.annotations = new HashMap<classdesc, List<content>>();
		for (classdesc cd : obj.classdesc.hierarchy()) {
			if ((cd.flags & SC_EXTERNALIZABLE) != 0) {
				if ((cd.flags & SC_BLOCK_DATA) == 0)
					throw new ValidityException("the externalizable data of " + cd.name + " is not in block data");
				obj.annotations.put(cd, readAnnotations());
			} else {
				final Map<field, Object> values = new HashMap<field, Object>();
				for (field f : cd.fields)
					values.put(f, readValue(f.typecode));
				obj.fielddata.put(cd, values);
				if ((cd.flags & SC_WRITE_METHOD) != 0)
					obj.annotations.put(cd, readAnnotations());
			}
		}
		return obj;
	}
	
	private arrayobj readArray() throws IOException {
		final arrayobj array = new arrayobj(readClassDesc());
		array.validate();
		newHandle(array);
		for (int i = in.readInt(); i > 0; i--)
			array.values.add(readValue(array.elementType()));
		return array;
	}
	
	/**
	 * Reads a value of the type code: a primitive's wrapper, or an item for an object.
	 */
	private Object readValue(char typecode) throws IOException {
		switch (typecode) {
			case 'B': return in.readByte();
			case 'C': return in.readChar();
			case 'D': return in.readDouble();
			case 'F': return in.readFloat();
			case 'I': return in.readInt();
			case 'J': return in.readLong();
			case 'S': return in.readShort();
			case 'Z': return in.readBoolean();
			case 'L':
			case '[': return readContent(in.readByte());
			default: throw new ValidityException("unknown type code " + typecode);
		}
	}
	
	private blockdata readBlockData(int size) throws IOException {
		final byte[] data = new byte[size];
		in.readFully(data);
		return new blockdata(data);
	}
	
	/**
	 * Reads length bytes of modified UTF-8.
	 */
	private String readUTF(long length) throws IOException {
		final byte[] bytes = new byte[(int) length];
		in.readFully(bytes);
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			final int b = bytes[i] & 0xFF;
			if (b < 0x80)
				sb.append((char) b);
			else if ((b & 0xE0) == 0xC0 && i + 1 < bytes.length)
				sb.append((char) ((b & 0x1F) << 6 | bytes[++i] & 0x3F));
			else if ((b & 0xF0) == 0xE0 && i + 2 < bytes.length)
				sb.append((char) ((b & 0x0F) << 12 | (bytes[++i] & 0x3F) << 6 | bytes[++i] & 0x3F));
			else
				throw new ValidityException("malformed modified UTF-8");
		}
		return sb.toString();
	}
	
	/**
	 * A handle in hexadecimal, such as "7e0002".
	 */
	public static String hex(int handle) {
		return Integer.toHexString(handle);
	}
	
	/**
	 * A JSON string: quotes, backslashes, control and non-ASCII characters are escaped.
	 */
	public static String quote(String text) {
		if (text == null)
			return "null";
		final StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c == '\t') sb.append("\\t");
			else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
	
	/**
	 * The JSON of a field value or an array element: null, a primitive's wrapper or an item. An
	 * object or array that is still being written higher up is written short, as its handle.
	 */
	public static String json(Object value, String indentation) {
		if (value == null)
			return "null";
		if (value instanceof Character)
			return quote(value.toString());
		if (value instanceof instance && ((instance) value).classdesc.writing.contains(((instance) value).fielddata)
				|| value instanceof arrayobj && ((arrayobj) value).writing)
			return quote("_h" + hex(((content) value).getHandle()));
		if (value instanceof content)
			return ((content) value).toJson(indentation, null, true);
		return value.toString();
	}
}
