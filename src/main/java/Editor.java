import io.FileWorker;

import javafx.concurrent.Worker;
import javafx.scene.effect.BlendMode;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

/**
 * An ACE editor integrated in an application view.
 */
public class Editor {

    /**
     * The default code mode to be displayed by the Editor.
     */
    public static final String DEFAULT_MODE = "javascript";

    /**
     * The default UI theme.
     */
    public static final String DEFAULT_THEME = "eclipse";

    /**
     * The JavaFX container to be displayed in a view.
     */
    private WebView view;

    /**
     * The HTML engine.
     */
    private WebEngine engine;

    /**
     * Object inserted in the HTML page to access the editor properties.
     */
    private JSObject editor;

    /**
     * Object inserted in the HTML page to access the session properties.
     */
    private JSObject session;

    /**
     * The current json content on the Editor.
     */
    private String json;

    /**
     * Creates an Editor and performs additional settings.
     */
    public Editor() {

        view = new WebView();
        view.setPrefHeight(400);
        view.setBlendMode(BlendMode.DARKEN);
        view.setContextMenuEnabled(false);

        // The context menu is disabled, so Ctrl+C is handled here. The editor field is set only
        // once the page has loaded; before that there is nothing to copy.
        view.setOnKeyReleased((event) -> {      // copy the selected text to the system clipboard
            if (editor != null && event.isControlDown() && event.getCode() == KeyCode.C) {
                final String copy = (String)editor.call("getSelectedText");
                if (copy != null) {
                    final ClipboardContent content = new ClipboardContent();
                    content.put(DataFormat.PLAIN_TEXT, copy);
                    Clipboard.getSystemClipboard().setContent(content);
                }
            }
        });

        engine = view.getEngine();
        engine.loadContent(getBasicHTML());

        engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
            // The ace object exists only after the page and its script have loaded. The editor,
            // the session, and the setMode and setTheme calls below all depend on that.
            if( newState == Worker.State.SUCCEEDED ) {

                final JSObject ace = (JSObject) engine.executeScript( "ace" );
                // "editor" must match the div id in getBasicHTML.
                editor = (JSObject) ace.call("edit", "editor");
                session = (JSObject) editor.call("getSession");

                editor.call("setScrollSpeed", ".1");
                // Ace's background worker is turned off.
                session.call("setUseWorker", false);
                editor.call("setReadOnly", true);

                setMode(DEFAULT_MODE);
                setTheme(DEFAULT_THEME);

            }
        });

    }

    /**
     * Sets the code highlighting mode for the Editor.
     * @param mode The name of the mode to set for the Editor.
     */
    public void setMode(String mode) {
        // The name gets a prefix, for example "javascript" becomes "ace/mode/javascript". This
        // requires the page to have loaded, because session is null until then.
        session.call("setMode", "ace/mode/"+ mode);
    }

    /**
     * Sets the UI theme for the Editor.
     * @param theme The name of the theme to set for the Editor.
     */
    public void setTheme(String theme) {
        editor.call("setTheme", "ace/theme/"+ theme);
    }

    /**
     * Gets the view to be displayed by the Editor.
     * @return The view containing the Editor UI.
     */
    public WebView getView() {
        return view;
    }

    /**
     * Gets the current json content displayed by the Editor.
     * @return The json string of the current json content displayed.
     */
    public String getJson() {
        return json;
    }

    /**
     * Sets the text to be displayed by the Editor.
     * @param json The json content to be displayed by the Editor.
     */
    public void setContent(String json) {
        this.json = json;
        // The editor is cleared first, so the insert replaces the whole content.
        editor.call("setValue", "");
        editor.call("insert", json);
    }

    /**
     * The HTML page with the script to load the ACE editor UI.
     * @return The content of the HTML page to be displayed in the view.
     */
    private String getBasicHTML() {
        // The editor div is absolutely positioned on all four sides so that it fills the page.
        return "<!DOCTYPE html>"
             + "<html>"
             + "<head>"
             + "  <style type=\"text/css\">"
             + "    #editor {"
             + "      margin: 0;"
             + "      position: absolute;"
             + "      top: 0;"
             + "      bottom: 0;"
             + "      left: 0;"
             + "      right: 0;"
             + "    }"
             + "  </style>"
             + "</head>"
             + "<body>" 
             + "<div id=\"editor\"></div>"
             + "<script src=\""+ FileWorker.getResource("/ace/ace.js") +"\"></script>"
             + "</body>"
             + "</html>";
    }

    /**
     * Escapes an input string for HTML code.
     * @param text The input string to be escaped.
     * @return The escaped input string.
     */
    private String escape(String text) {
        final StringBuilder builder = new StringBuilder();
        final char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final char c = chars[i];
            switch(c) {
                case ' ': builder.append("&nbsp;"); break;
                // Spaces alternate with &nbsp; because consecutive literal spaces collapse in
                // HTML.
                case '\t': builder.append("&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;"); break;
                // Carriage returns are dropped, so CRLF produces a single <br/>.
                case '\r': break;
                case '\n': builder.append("<br/>"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '&': builder.append("&amp;"); break;
                case '\'': builder.append("&#39;"); break;
                case '"': builder.append("&quot;"); break;
                default:
                    // Characters outside ASCII become decimal references, for example 'é' (233)
                    // becomes "&#233;".
                    if (chars[i] < 128)
                        builder.append(c);
                    else
                        builder.append("&#").append((int)c).append(";");
                    break;
            }
        }
        return builder.toString();
    }

}
