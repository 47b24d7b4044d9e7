import io.Database;
import io.FileWorker;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * The window of the program: the Editor showing the json, and the controls
 * to open a file, load from a database, save the json and style the Editor.
 */
public class Window extends Application implements IConversionResults {

    /**
     * The database types, each with the JDBC driver class that Database loads by name.
     */
    private static final Map<String, String> DRIVERS = new LinkedHashMap<>();
    static {
        DRIVERS.put("MariaDB", "org.mariadb.jdbc.Driver");
        DRIVERS.put("PostgreSQL", "org.postgresql.Driver");
    }

    /**
     * The window's stage.
     */
    private Stage stage;

    /**
     * The Editor showing the json.
     */
    private Editor editor;

    /**
     * The thread converting the inputs.
     */
    private Converter converter;

    /**
     * The settings kept in app.config.
     */
    private Properties config;

    /**
     * The Editor's mode and theme lists.
     */
    private ChoiceBox<String> modes, themes;

    @Override
    public void start(Stage stage) {
        this.stage = stage;
        config = FileWorker.getConfig();
        editor = new Editor();
        converter = new Converter(this);
        converter.start();

        final Button open = new Button("Open file");
        open.setOnAction((event) -> openFile());
        final Button database = new Button("Load from database");
        database.setOnAction((event) -> loadFromDatabase());
        final Button save = new Button("Save JSON");
        save.setOnAction((event) -> save(new FileChooser().showSaveDialog(stage)));

        modes = new ChoiceBox<>();
        themes = new ChoiceBox<>();
        FileWorker.getAceModesAndThemes(modes.getItems(), themes.getItems());
        FXCollections.sort(modes.getItems());
        FXCollections.sort(themes.getItems());
        modes.setValue(config.getProperty(FileWorker.ACE_MODE, Editor.DEFAULT_MODE));
        themes.setValue(config.getProperty(FileWorker.ACE_THEME, Editor.DEFAULT_THEME));
        // The Editor applies its defaults once its page has loaded; the saved ones follow.
        editor.getView().getEngine().getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED) {
                editor.setMode(modes.getValue());
                editor.setTheme(themes.getValue());
            }
        });
        modes.valueProperty().addListener((observable, oldMode, mode) -> {
            editor.setMode(mode);
            saveSetting(FileWorker.ACE_MODE, mode);
        });
        themes.valueProperty().addListener((observable, oldTheme, theme) -> {
            editor.setTheme(theme);
            saveSetting(FileWorker.ACE_THEME, theme);
        });

        final BorderPane root = new BorderPane(editor.getView());
        root.setTop(new ToolBar(open, database, save, new Label("Mode"), modes, new Label("Theme"), themes));
        stage.setScene(new Scene(root, 900, 600));
        stage.setTitle("JOU_Deserializer");
        stage.show();
    }

    @Override
    public void stop() {
        converter.end();
    }

    /**
     * Saves a setting to app.config.
     * @param key The name of the setting.
     * @param value The value of the setting.
     */
    private void saveSetting(String key, String value) {
        config.setProperty(key, value);
        FileWorker.saveConfig(config);
    }

    /**
     * Lets the user choose a file, starting in the saved input folder, and opens it.
     */
    private void openFile() {
        final FileChooser chooser = new FileChooser();
        final File folder = new File(config.getProperty(FileWorker.INPUT_DIR, "."));
        if (folder.isDirectory())
            chooser.setInitialDirectory(folder);
        open(chooser.showOpenDialog(stage));
    }

    /**
     * Hands a file to the converter and saves its folder as the input folder.
     * @param file The file to convert, or null if none was chosen.
     */
    void open(File file) {
        if (file == null)
            return;
        saveSetting(FileWorker.INPUT_DIR, file.getAbsoluteFile().getParent());
        converter.setInput(file, null);
    }

    /**
     * Asks for the database, table, condition and column of a BLOB,
     * and hands the query to the converter.
     */
    private void loadFromDatabase() {
        final ChoiceBox<String> type = new ChoiceBox<>(FXCollections.observableArrayList(DRIVERS.keySet()));
        type.setValue(config.getProperty(FileWorker.DB_TYPE, "MariaDB"));
        final TextField url = new TextField(config.getProperty(FileWorker.DB_URL, ""));
        final TextField user = new TextField(config.getProperty(FileWorker.DB_USER, ""));
        final PasswordField password = new PasswordField();
        final TextField table = new TextField(), condition = new TextField(), column = new TextField();
        final String[] labels = {"Type", "URL", "User", "Password", "Table", "Condition", "Column"};
        final Node[] inputs = {type, url, user, password, table, condition, column};
        final GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        for (int i = 0; i < labels.length; i++)
            grid.addRow(i, new Label(labels[i]), inputs[i]);

        final Dialog<Database.DB_Messenger> dialog = new Dialog<>();
        dialog.initOwner(stage);
        dialog.setTitle("Load from database");
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.setResultConverter((button) -> button != ButtonType.OK ? null
                : new Database.DB_Messenger(DRIVERS.get(type.getValue()), url.getText(), user.getText(),
                        password.getText(), table.getText(), condition.getText(), column.getText()));
        dialog.showAndWait().ifPresent((query) -> {
            // The password is not saved.
            config.setProperty(FileWorker.DB_TYPE, type.getValue());
            config.setProperty(FileWorker.DB_URL, url.getText());
            config.setProperty(FileWorker.DB_USER, user.getText());
            FileWorker.saveConfig(config);
            converter.setInput(null, query);
        });
    }

    /**
     * Saves the json shown by the Editor and reports the result.
     * @param file The file to which save the json, or null if none was chosen.
     */
    void save(File file) {
        if (file == null || editor.getJson() == null)
            return;
        try {
            FileWorker.saveJson(file, editor.getJson());
            Report.info("Save", "The JSON file was saved correctly.", file.getPath());
        } catch (IOException e) {
            Report.error("Save", "There was an error saving the JSON file.", e.getMessage());
        }
    }

    @Override
    public void loadingInputFileError() {
        Platform.runLater(() -> Report.error("Load", "There was an error loading the input.", null));
    }

    @Override
    public void completed(String json, String loaded) {
        // As on the command line, a null json is shown by the extracted content, if the user wants.
        Platform.runLater(() -> {
            if (json != null) {
                editor.setContent(json);
            } else {
                Report.error("Conversion", "An error occurred while deserializing.", null);
                if (loaded != null && Report.confirm("Conversion", "Show the extracted content of the input?", null))
                    editor.setContent(loaded);
            }
        });
    }
}
