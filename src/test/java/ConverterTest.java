/*
 * Tests Converter against an in-memory H2 database. A table of serialized BLOBs is filled, queries
 * are handed to a running Converter, and results come back through this class's callbacks into a
 * queue that the test thread reads in order.
 */
import static org.junit.jupiter.api.Assertions.*;

import io.Database;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ConverterTest implements IConversionResults {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
     * the Converter's own connection still finds the table.
     */
    static final String URL = "jdbc:h2:mem:blobs;DB_CLOSE_DELAY=-1";

    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Override
    public void loadingInputFileError() {
        results.add("load error");
    }

    @Override
    public void completed(String json, String loaded) {
        // String.valueOf turns a null json into "null", so a failed conversion still puts a result
        // in the queue.
        results.add(String.valueOf(json));
    }

    private String load(Converter converter, String table, String condition) throws InterruptedException {
        converter.setInput(null, new Database.DB_Messenger("org.h2.Driver", URL, "sa", "", table, condition, "data"));
        // Waits up to 20 seconds for a result and returns null if none arrives.
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    void convertsTheFirstNonEmptyBlobOfTheQuery() throws Exception {
        try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
            db.createStatement().execute("CREATE TABLE files (id INT, data BLOB)");
            final PreparedStatement insert = db.prepareStatement("INSERT INTO files VALUES (?, ?)");
            // Row 1 stores a null BLOB, so row 2 holds the first non-empty one.
            final Object[][] rows = {{1, null}, {2, "second"}, {3, "third"}};
            for (Object[] row : rows) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { out.writeObject(row[1]); }
                insert.setInt(1, (Integer) row[0]);
                insert.setBytes(2, row[1] == null ? null : bytes.toByteArray());
                insert.execute();
            }
        }
        final Converter converter = new Converter(this);
        converter.start();
        assertEquals("\"second\"\n", load(converter, "files", ""));
        assertEquals("\"third\"\n", load(converter, "files", "id = 3"));
        // A table that does not exist ends in loadingInputFileError.
        assertEquals("load error", load(converter, "missing", ""));
        // Joining after end waits for the converter thread to finish before the test returns.
        converter.end();
        converter.join();
    }
}
