import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Screen;

/**
 * A class generating reports and alerts for the user.
 */
public class Report {

    /**
     * The height for the dialog pane of an alert.
     */
    private static final int HEIGHT = 200;

    /**
     * The width for the dialog pane of an alert.
     */
    private static final int WIDTH = 500;

    /**
     * Sets the alert position depending on the current available screen size.
     * @param alert The alert to be positioned.
     */
    private static void setPosition(Alert alert) {
        
        // With no open stage the alert keeps its default position and has no owner.
        if (javafx.stage.Window.getWindows() == null || javafx.stage.Window.getWindows().size() == 0) {
            return;
        }

        if (Screen.getPrimary() != null && Screen.getPrimary().getVisualBounds() != null) {
            final Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
            // The alert is centred horizontally with a 20 px margin. For example, a width of 1920
            // gives x = (1920 - 500 - 20) / 2 = 700.
            alert.setX((primScreenBounds.getWidth() - WIDTH - 20) / 2);
            // The alert is placed a third of the way down. For example, a height of 1080 gives y =
            // (1080 - 200 - 20) / 3 ≈ 286.7.
            alert.setY((primScreenBounds.getHeight() - HEIGHT - 20) / 3);
        }
        // The owner is the last window in the list of open windows.
        alert.initOwner(javafx.stage.Window.getWindows().get(javafx.stage.Window.getWindows().size() - 1));
        
    }

    /**
     * Creates an alert without navigating through it.
     * @param type The type of alert to be created.
     * @param title The title of the alert to be created.
     * @param header The header of the alert to be created.
     * @param content The content of the alert to be created.
     * @return The new alert.
     */
    private static Alert createAlert(Alert.AlertType type, String title, String header, String content) {
        final Alert alert = new Alert(type);
        alert.setResizable(true);
        // Only the width is set here. HEIGHT is used only for positioning.
        alert.getDialogPane().setPrefWidth(WIDTH);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(content);
        setPosition(alert);
        return alert;
    }

    /**
     * Shows an error report.
     * @param title The report title.
     * @param header The report header.
     * @param content The report content.
     */
    public static void error(String title, String header, String content) {
        // Errors are shown with the WARNING alert type.
        createAlert(Alert.AlertType.WARNING, title, header, content).showAndWait();
    }
    
    /**
     * Shows an information report.
     * @param title The report title.
     * @param header The report header.
     * @param content The report content.
     */
    public static void info(String title, String header, String content) {
        createAlert(Alert.AlertType.INFORMATION, title, header, content).showAndWait();
    }

    /**
     * Shows a confirmation report.
     * @param title The report title.
     * @param header The report header.
     * @param content The report content.
     * @return True if the button clicked is 'OK'.
     */
    public static boolean confirm(String title, String header, String content) {
        final Alert alert = createAlert(Alert.AlertType.CONFIRMATION, title, header, content);
        alert.showAndWait();
        // This returns true only when the chosen button is OK, whatever its label in the locale.
        if (alert.getResult() == ButtonType.OK)
            return true;
        else
            return false;
    }

}
