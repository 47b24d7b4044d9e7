/*
 * Drives a real Window on the JavaFX thread and checks it through its scene graph and the Ace
 * editor inside its WebView. Each test opens a window and waits for the editor page to load, then
 * acts through fx or runLater and polls with await. After every test, close stops the window.
 * Reports are found among all open windows by their header text and answered by firing one of
 * their buttons.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the window does, through Window itself; it needs a display (xvfb-run). */
class WindowTest {

    @TempDir
    Path dir;

    private Window window;
    private Stage stage;

    @BeforeAll
    static void startJavaFX() {
        // startup may run only once per JVM, hence the static BeforeAll. Turning off implicit exit
        // keeps the toolkit alive when a test's stage closes, so later tests can still post work
        // to it.
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    /**
     * Blocks until the task has run on the FX thread, and returns its result. A task's exception
     * comes back as an ExecutionException. Calling this from the FX thread itself would wait
     * forever.
     */
    static <T> T fx(Callable<T> task) throws Exception {
        final FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get();
    }

    /**
     * Checks the condition on the FX thread, then sleeps 100 ms between checks and fails after 30
     * seconds. A condition that is already true returns at once.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !fx(condition); Thread.sleep(100))
            assertTrue(System.currentTimeMillis() < end, "timed out");
    }

    /** Starts a window and waits for its editor. */
    private void open() throws Exception {
        window = new Window();
        stage = fx(() -> { final Stage stage = new Stage(); window.start(stage); return stage; });
        // Scripts sent to the editor need its page loaded, so every test starts after this wait.
        await(() -> view().getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
    }

    @AfterEach
    void close() throws Exception {
        fx(() -> { window.stop(); stage.close(); return null; });
    }

    private WebView view() {
        // Depends on the window's layout: the WebView in the centre and the toolbar on top.
        return (WebView) ((BorderPane) stage.getScene().getRoot()).getCenter();
    }

    /**
     * WebEngine must be used on the FX thread, so every caller wraps this in fx or await.
     */
    private Object ace(String script) {
        return view().getEngine().executeScript(script);
    }

    private ChoiceBox<String> choice(int index) {
        return (ChoiceBox<String>) ((ToolBar) ((BorderPane) stage.getScene().getRoot()).getTop()).getItems().get(index);
    }

    /** Waits for the report with the header, and presses its button. */
    static void press(String header, ButtonType button) throws Exception {
        // Returns null until a dialog with exactly this header is showing.
        final Callable<DialogPane> report = () -> javafx.stage.Window.getWindows().stream().map((w) -> w.getScene().getRoot())
                .filter((root) -> root instanceof DialogPane && header.equals(((DialogPane) root).getHeaderText()))
                .map((root) -> (DialogPane) root).findFirst().orElse(null);
        await(() -> report.call() != null);
        fx(() -> { ((Button) report.call().lookupButton(button)).fire(); return null; });
    }

    @Test
    void opensAFileIntoTheReadOnlyEditorAndSavesIt() throws Exception {
        open();
        fx(() -> { window.open(CLITest.stream(dir.resolve("in.ser"), "raw").toFile()); return null; });
        await(() -> CLITest.JSON.equals(ace("ace.edit('editor').getValue()")));
        assertEquals(true, fx(() -> ace("ace.edit('editor').getReadOnly()")));
        assertTrue(Files.readString(Path.of("app.config")).contains("input_dir=" + dir));
        final Path saved = dir.resolve("out.json");
        // Posted without waiting: if save waits on its report, fx would block this thread before
        // press could answer it.
        Platform.runLater(() -> window.save(saved.toFile()));
        press("The JSON file was saved correctly.", ButtonType.OK);
        assertEquals(CLITest.JSON, Files.readString(saved));
    }

    @Test
    void reportsALoadErrorAndAFailedConversion() throws Exception {
        open();
        // A directory cannot be loaded as input, so this brings up the load-error report.
        fx(() -> { window.open(dir.toFile()); return null; });
        press("There was an error loading the input.", ButtonType.OK);
        // Kept so the finally block restores it and other tests see the default button labels.
        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("es"));   // the OK button reads "Aceptar"
        try {
            fx(() -> { window.open(Files.writeString(dir.resolve("text.txt"), "plain text").toFile()); return null; });
            press("An error occurred while deserializing.", ButtonType.OK);
            press("Show the extracted content of the input?", ButtonType.OK);
            await(() -> "plain text".equals(ace("ace.edit('editor').getValue()")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void appliesTheChosenModeAndThemeAndRestoresThemAtTheNextStart() throws Exception {
        open();
        assertTrue(choice(4).getItems().contains("json") && choice(6).getItems().contains("monokai"));
        fx(() -> { choice(4).setValue("json"); choice(6).setValue("monokai"); return null; });
        await(() -> "ace/mode/json".equals(ace("ace.edit('editor').session.getMode().$id")) && "ace/theme/monokai".equals(ace("ace.edit('editor').getTheme()")));
        // A new Window is built below, so the mode and theme must come from saved settings.
        close();
        open();
        assertEquals("json", choice(4).getValue());
        await(() -> "ace/mode/json".equals(ace("ace.edit('editor').session.getMode().$id")) && "ace/theme/monokai".equals(ace("ace.edit('editor').getTheme()")));
    }
}
