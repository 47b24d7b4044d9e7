/*
 * Tests the command line by running the CLI class in a separate JVM whose working folder is a
 * temporary directory. The inputs are a Point and a string written by ObjectOutputStream, stored
 * as they are, inside a ZIP entry, or zlib-deflated. Each test checks the printed messages, and
 * the JSON file or printed JSON.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLITest {

    /**
     * Expected output: the Point's fields x and y as an object, then the string, each top-level
     * item followed by a newline.
     */
    static final String JSON = "{\n  \"x\": 3,\n  \"y\": 4\n}\n\"text\"\n";

    @TempDir
    Path dir;

    /** Writes a point and a string with ObjectOutputStream, into a ZIP entry or zlib if asked. */
    static Path stream(Path file, String packing) throws Exception {
        OutputStream out = Files.newOutputStream(file);
        // "zip" stores the stream as the single entry "in.ser" and "zlib" deflates it; any other
        // packing, such as "raw", writes the bytes unchanged.
        if (packing.equals("zip")) {
            out = new ZipOutputStream(out);
            ((ZipOutputStream) out).putNextEntry(new ZipEntry("in.ser"));
        } else if (packing.equals("zlib")) {
            out = new DeflaterOutputStream(out);
        }
        // Closing the ObjectOutputStream also closes the streams it wraps, which finishes the ZIP
        // entry or the deflated data before the CLI reads the file.
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(new Point(3, 4));
            objects.writeObject("text");
        }
        return file;
    }

    /** Runs the program's command line in its own process and returns what it printed. */
    private String run(Object... args) throws Exception {
        // The child JVM uses the test's own java.home and class path, so it runs the CLI class of
        // this build.
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "CLI"));
        for (Object arg : args) command.add(arg.toString());
        // Error output is merged into standard output, so error messages are captured too.
        final Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full output pipe.
        final String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    @Test
    void helpListsEveryOption() throws Exception {
        for (String help : new String[] {"-help", "-?"}) {
            final String out = run(help);
            assertTrue(out.contains("Usage:"), out);
            // Each option must be indented four spaces and followed by a tab, as in the usage
            // listing.
            for (String option : new String[] {"-?", "-help", "-print"}) assertTrue(out.contains("    " + option + "\t"), out);
        }
    }

    @Test
    void convertsAFileToAJsonFile() throws Exception {
        final Path output = dir.resolve("out.json");
        final String out = run(stream(dir.resolve("in.ser"), "raw"), output);
        assertTrue(out.contains("Deserialization completed.\nThe JSON file was saved correctly."), out);
        assertEquals(JSON, Files.readString(output));
    }

    @Test
    void printsTheJsonOfRawZipAndZlibInput() throws Exception {
        for (String packing : new String[] {"raw", "zip", "zlib"}) {
            final String out = run("-print", stream(dir.resolve(packing), packing));
            // With -print, the JSON follows the completion message, and one more newline ends the
            // output.
            assertTrue(out.endsWith("Deserialization completed.\n" + JSON + "\n"), out);
        }
    }

    @Test
    void reportsTheMistakesItChecks() throws Exception {
        // Three failing cases: an input that does not exist, no output and no -print, and input
        // that is not a serialization stream.
        assertTrue(run(dir.resolve("none.ser"), "out.json").contains("ERROR: THE INPUT FILE DOES NOT EXIST!"));
        final Path text = Files.writeString(dir.resolve("text.txt"), "plain text");
        assertTrue(run(text).contains("ERROR: OUTPUT NOT DEFINED!"));
        final String out = run("-print", text);
        assertTrue(out.contains("ERROR: AN ERROR OCCURRED WHILE DESERIALIZING!"), out);
        // A failed conversion with -print still prints the extracted content, here the file's
        // plain text unchanged.
        assertTrue(out.endsWith("extracted content of the file.\nplain text\n"), out);
    }
}
