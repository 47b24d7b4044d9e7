package pelvetro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class pelvetroTest {

    enum Color { RED }

    static class Base implements Serializable { int id = 1; }

    static class Node extends Base { char c = 'q'; String s = "a\"b"; int[] nums = {1, 2}; Color color = Color.RED; Node other; }

    static class WithExtra implements Serializable {
        int a = 1;
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeInt(9);
            out.writeObject("extra");
        }
    }

    public static class Ext implements Externalizable {
        public void writeExternal(ObjectOutput out) throws IOException { out.writeObject("ext"); }
        public void readExternal(ObjectInput in) {}
    }

    static class Handler implements InvocationHandler, Serializable {
        public Object invoke(Object proxy, Method method, Object[] args) { return null; }
    }

    static class Holder implements Serializable { Object o = new Object(); }

    /** Writes the items with ObjectOutputStream and reads them back. */
    private static List<content> read(Object... items) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (Object item : items) {
                if (item == ObjectOutputStream.class) out.reset(); else out.writeObject(item);
            }
        }
        return new pelvetro(bytes.toByteArray()).getContent();
    }

    private static List<content> read(byte[] stream) throws IOException {
        return new pelvetro(stream).getContent();
    }

    @Test
    void objectHasSuperclassFieldsFirstAndNestedObjectsWithCyclesWrittenShort() throws IOException {
        final Node root = new Node(), child = new Node();
        root.other = child;
        child.other = root;
        final content item = read(root).get(0);
        final String fields = "\"id\": 1,\n%1$s  \"c\": \"q\",\n%1$s  \"color\": RED,\n%1$s  \"nums\": [1, 2],\n%1$s  \"other\": %2$s,\n%1$s  \"s\": \"a\\\"b\"\n%1$s}";
        final String inner = "{\n    " + String.format(fields, "  ", "\"_h" + pelvetro.hex(item.getHandle()) + "\"");
        assertEquals("{\n  " + String.format(fields, "", inner), item.toJson("", null, false));
    }

    @Test
    void readsEachKindOfTopLevelItem() throws IOException {
        final String text = "\u00e9\0\ud83d\ude00";
        final Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Runnable.class}, new Handler());
        final List<content> items = read(text, "x".repeat(70000), new long[] {1, 2}, new String[] {"x", null}, Color.RED,
                String.class, ObjectStreamClass.lookup(Base.class), null, proxy);
        assertEquals(text, ((stringobj) items.get(0)).value);
        assertEquals("\"\\u00e9\\u0000\\ud83d\\ude00\"", items.get(0).toJson("", null, false));
        assertEquals(70000, ((stringobj) items.get(1)).value.length());
        assertEquals("[1, 2]", items.get(2).toJson("", null, false));
        assertEquals("[\n  \"x\",\n  null\n]", items.get(3).toJson("", null, false));
        assertEquals("RED", items.get(4).toJson("", null, false));
        assertEquals("\"java.lang.String\"", items.get(5).toJson("", null, false));
        assertEquals(contenttype.CLASSDESC, items.get(6).getType());
        assertEquals("\"pelvetro.pelvetroTest$Base\"", items.get(6).toJson("", null, false));
        assertNull(items.get(7));
        final instance p = (instance) items.get(8);
        assertEquals("[\"java.lang.Runnable\"]", p.classdesc.toJson("", null, false));
        assertEquals("{\n  \"h\": {}\n}", p.toJson("", null, false));
    }

    @Test
    void backReferencesShareTheItemAndResetRestartsTheHandles() throws IOException {
        final Base b = new Base();
        final List<content> items = read(b, b, ObjectOutputStream.class, b);
        assertEquals(3, items.size());
        assertSame(items.get(0), items.get(1));
        assertNotSame(items.get(0), items.get(2));
        assertEquals(items.get(0).getHandle(), items.get(2).getHandle());
    }

    @Test
    void readsShortAndLongBlockData() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(7);
            out.writeObject("x");
            out.write(new byte[300]);
        }
        final List<content> items = read(bytes.toByteArray());
        assertEquals("[0, 0, 0, 7]", items.get(0).toJson("", null, false));
        assertEquals("\"x\"", items.get(1).toJson("", null, false));
        assertEquals(300, ((blockdata) items.get(2)).data.length);
    }

    @Test
    void readsClassAnnotationsWriteObjectDataAndExternalizableData() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes) {
            @Override
            protected void annotateClass(Class<?> cl) throws IOException { writeObject("note"); }
        }) {
            out.writeObject(new WithExtra());
            out.writeObject(new Ext());
            out.writeObject("after");
        }
        final List<content> items = read(bytes.toByteArray());
        final instance extra = (instance) items.get(0), ext = (instance) items.get(1);
        assertEquals("{\n  \"a\": 1\n}", extra.toJson("", null, false));
        assertEquals("\"note\"", extra.classdesc.annotations.get(0).toJson("", null, false));
        assertEquals("[0, 0, 0, 9]", extra.annotations.get(extra.classdesc).get(0).toJson("", null, false));
        assertEquals("\"extra\"", extra.annotations.get(extra.classdesc).get(1).toJson("", null, false));
        assertEquals("\"ext\"", ext.annotations.get(ext.classdesc).get(0).toJson("", null, false));
        assertEquals("\"after\"", items.get(2).toJson("", null, false));
    }

    @Test
    void exceptionWrittenInTheStreamBecomesAnItemAndResetsTheHandles() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            assertThrows(NotSerializableException.class, () -> out.writeObject(new Holder()));
            out.writeObject("after");
        }
        final List<content> items = read(bytes.toByteArray());
        assertEquals(contenttype.EXCEPTIONSTATE, items.get(0).getType());
        final instance exception = (instance) ((exceptionstate) items.get(0)).exceptionobj;
        assertTrue(exception.isExceptionObject());
        assertEquals("java.io.NotSerializableException", exception.classdesc.name);
        // Throwable's cause is the exception itself: a cycle, written short.
        assertTrue(items.get(0).toJson("", null, false).contains("\"cause\": \"_h" + pelvetro.hex(exception.getHandle()) + "\""));
        assertEquals(pelvetro.BASE_WIRE_HANDLE, items.get(1).getHandle());
    }

    @Test
    void rejectsWhatIsNotAConsistentStream() {
        final int[][] streams = {
            {'h', 'e', 'l', 'l', 'o'},
            {0xAC, 0xED, 0, 5, 0x00},
            {0xAC, 0xED, 0, 5, 0x71, 0, 0x7E, 0, 5},
            // an array whose class "X" is no array class
            {0xAC, 0xED, 0, 5, 0x75, 0x72, 0, 1, 'X', 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0, 0, 0x78, 0x70},
            // a field with the type code 'Q'
            {0xAC, 0xED, 0, 5, 0x73, 0x72, 0, 1, 'X', 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0, 1, 'Q', 0, 1, 'f', 0x78, 0x70},
            // a class both serializable and externalizable
            {0xAC, 0xED, 0, 5, 0x73, 0x72, 0, 1, 'X', 0, 0, 0, 0, 0, 0, 0, 0, 0x06, 0, 0, 0x78, 0x70},
        };
        for (int[] stream : streams) {
            final byte[] bytes = new byte[stream.length];
            for (int i = 0; i < stream.length; i++) bytes[i] = (byte) stream[i];
            assertThrows(ValidityException.class, () -> read(bytes));
        }
        assertThrows(EOFException.class, () -> read(new byte[] {(byte) 0xAC, (byte) 0xED, 0, 5, 0x74, 0, 3, 'a'}));
    }
}
