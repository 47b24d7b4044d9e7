import io.Database;
import io.FileWorker;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import pelvetro.content;
import pelvetro.pelvetro;

/**
 * A thread to convert a serialized byte array content to json.
 */
public class Converter extends Thread {

    /**
     * The UI that launched the thread to invoke methods on completion or error.
     */
    private IConversionResults ui;

    /**
     * Whether to terminate the thread.
     */
    private AtomicBoolean active;

    /**
     * An entry lock to prevent concurrent assignment
     * of the input file and the database query.
     */
    private Lock entryLock;

    /**
     * A semaphore to signal the arrival of new input.
     */
    private Semaphore inputAvailable;

    /**
     * The input file, if not null.
     */
    private File inputFile;

    /**
     * The database query, if not null.
     */
    private Database.DB_Messenger query;

    /**
     * Creates the thread and links it to a UI.
     * @param ui The UI that instantiated the converter,
     * and that will be notified when it produced a result.
     */
    public Converter(IConversionResults ui) {
        this.ui = ui;
        active = new AtomicBoolean(true);
        entryLock = new ReentrantLock();
        inputAvailable = new Semaphore(0);
    }

    /**
     * Sets the active flag to false and sets
     * the input to null, to wake up the converter.
     */
    public void end() {
        active.set(false);
        setInput(null, null);
    }

    /**
     * Sets the input to work on. If this is
     * different from null, then the converter
     * works with the inputFile as a disk file,
     * otherwise it works with query as a result
     * set extracted from a database.
     * @param inputFile The input file or null.
     * @param query The database query or null.
     */
    public void setInput(File inputFile, Database.DB_Messenger query) {
        // The lock keeps the file and the query consistent with each other against a concurrent
        // getInput.
        entryLock.lock();
        this.inputFile = inputFile;
        this.query = query;
        entryLock.unlock();

        // if there were a not handled input, it is replaced
        inputAvailable.tryAcquire();
        // Two concurrent callers can leave two permits. The extra one only produces an empty
        // fetch, which run() skips.
        inputAvailable.release();
    }

    /**
     * Fetches the input to be processed.
     * @param inputFile The file to set with the input file.
     * @param query The query to set with the database query.
     * @return Whether new input has been fetched.
     */
    public boolean getInput(AtomicReference<File> inputFile, AtomicReference<Database.DB_Messenger> query) {
        try {
            // This blocks until setInput or end() posts something.
            inputAvailable.acquire();
        } catch (InterruptedException e) {
            return false;   // so that in run(), continue
        }
        entryLock.lock();
        inputFile.set(this.inputFile);
        query.set(this.query);
        // The fields are cleared so the same input is never processed twice.
        this.inputFile = null;
        this.query = null;
        entryLock.unlock();
        // An empty fetch comes from end() or from a spare permit. Returning false makes run()
        // check the active flag again.
        if (inputFile.get() == null && query.get() == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Activates the conversion of the input (or waits for it).
     */
    @Override
    public void run() {
        // The thread was built without a Runnable, so this does nothing.
        super.run();

        // The flag is checked only between items, so an item already in progress always finishes.
        while (active.get()) {

            final AtomicReference<File> inputFile = new AtomicReference();
            final AtomicReference<Database.DB_Messenger> query = new AtomicReference();
            if(!getInput(inputFile, query)) {
                continue;
            }

            //          get bytes 
            byte[] array;
            try {
                array = getBytes(inputFile.get(), query.get());
            } catch (Exception e) {
                // On a load failure completed() is not called for this item.
                ui.loadingInputFileError();
                continue;
            }

            //          convert
            final StringBuilder json = new StringBuilder();
            boolean error = false;
            try {
                // System.out and System.err are replaced for the whole process. Output from any
                // thread during conversion goes to the redirect streams.
                System.setOut(FileWorker.createRedirectStream(false));
                System.setErr(FileWorker.createRedirectStream(true));
                System.out.println("--- pelvetro begins ---".toUpperCase());
                convert(array, json);
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            } finally {
                // The end marker is written to the redirect stream. Both streams are flushed
                // before being replaced, on success and on failure alike.
                System.out.println("--- pelvetro ends ---".toUpperCase());
                System.out.flush();
                System.err.flush();
                // The streams are rebuilt on the raw file descriptors, so completed() prints to
                // the console.
                System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err)));
                System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
            }
            //          notify the ui
            ui.completed(error ? null : json.toString(), array == null ? null : new String(array));
            
        }

    }

    /**
     * Gets the file content, and if it is serialized, it extracts it.
     * @param file The file representing the database blob or disk file.
     * @param query The database query or null.
     * @return The bytes of the file content.
     * @throws Exception When there is an error while reading
     * or extracting the file content.
     */
    private byte[] getBytes(File file, Database.DB_Messenger query) throws Exception {
        
        final byte[] array;
        // When both are given, the file takes precedence over the query.
        if (file != null) {
            array = FileWorker.loadFileContent(file);
        } else {
            array = Database.getBlobBytes(query);                
        }
        return FileWorker.extractFileContent(array);

    }

    /**
     * Converts a byte array to json.
     * @param buffer The byte array to be converted.
     * @param json The string builder to which append the result.
     * @throws Exception When errors occur in the analysis.
     */
    private void convert(byte[] buffer, StringBuilder json) throws Exception {

        pelvetro deserializer = new pelvetro(buffer);
        final List<content> contents = deserializer.getContent();
        // Null items are skipped, and each item's JSON goes on its own line.
        for (content item : contents) {
            if (item != null)
                json.append(item.toJson("", null, false)).append("\n");
        }

    }

}
