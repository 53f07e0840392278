package common;

import java.net.URL;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

public abstract class ViewController {

    /**
     * Static members are hidden, not overridden, so this getFxmlUrl always returns null. A real
     * URL comes only from a subclass's own static method.
     */
    private static final URL FXML_URL = null;
    private final String WINDOW_TITLE = "My Calendar";
    private final Image WINDOW_ICON = new Image("assets/images/calendar.png");
    private final String cssPath = "styles/calendar.css";
    private final int STAGE_MIN_HEIGHT = 600, STAGE_MIN_WIDTH = 600;
    private Stage stage;

    public static URL getFxmlUrl() { return FXML_URL; }
    public String getWindowTitle() { return this.WINDOW_TITLE; }
    public void setWindowTitle(String title) { this.getStage().setTitle(title); }
    public Image getWindowIcon() { return this.WINDOW_ICON; }
    public String getCssPath() { return this.cssPath; }
    /**
     * A 600 pixel minimum is capped by the smallest screen. A screen with a visual height of 560
     * gives 560.
     */
    public int getStageMinHeight() { return Math.min(STAGE_MIN_HEIGHT, this.getDeviceMinHeight()); }
    public int getStageMinWidth() { return Math.min(STAGE_MIN_WIDTH, this.getDeviceMinWidth()); }

    public abstract Scene getScene();

    /**
     * The stage is created lazily on first call, at its minimum size. Later calls keep the size
     * the user has given the window.
     */
    public Stage getStage() {
        if (this.stage == null) {
            this.stage = this.initStage(
                this.getWindowTitle(),
                this.getWindowIcon(),
                this.getStageMinHeight(),
                this.getStageMinWidth()
            );
        }
        return this.stage;
    }

    // Smallest visible screen size across all screens, so the stage is never larger than any screen.

    protected int getDeviceMinHeight () {
        // With no screens this stays at Integer.MAX_VALUE, so the 600 minimum wins. The int cast
        // drops fractional pixels.
        int minHeight = Integer.MAX_VALUE;
        for (Screen screen : Screen.getScreens()) {
            int currentHeight = (int)screen.getVisualBounds().getHeight();
            if (currentHeight < minHeight) {
                minHeight = currentHeight;
            }
        }
        return minHeight;
    }

    protected int getDeviceMinWidth () {
        int minWidth = Integer.MAX_VALUE;
        for (Screen screen : Screen.getScreens()) {
            int currentWidth = (int)screen.getVisualBounds().getWidth();
            if (currentWidth < minWidth) {
                minWidth = currentWidth;
            }
        }
        return minWidth;
    }

    /**
     * getScene is called here, so the subclass's scene must be ready by the first getStage call.
     * Modality has to be set before the stage is shown.
     */
    private  Stage initStage (String windowTitle, Image windowIcon, int minStageHeight, int minStageWidth) {
        Stage stage = new Stage();
        stage.setTitle(windowTitle);
        stage.getIcons().add(windowIcon);
        stage.setScene(this.getScene());
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setMinHeight(minStageHeight);
        stage.setMinWidth(minStageWidth);
        stage.setHeight(minStageHeight);
        stage.setWidth(minStageWidth);
        return stage;
    }

    /**
     * Enter fires an ActionEvent on the focused node, so controls respond to Enter. A button that
     * its own behaviour has already armed for this press fires itself on the release, so it is
     * left alone. Consuming the event stops it from being handled again.
     */
    public void onKeyPress(KeyEvent e) {
        if (e.getCode() == KeyCode.ENTER) {
            if (e.getSource() instanceof ButtonBase && ((ButtonBase)e.getSource()).isArmed()) {
                return;
            }
            if (e.getSource() instanceof Node) {
                Node node = (Node)e.getSource();
                node.fireEvent(new ActionEvent());
                e.consume();
            }
        }
    }

    /**
     * Enter or Space opens the combo box popup instead of passing the key on.
     */
    public void onComboBoxKeyPress(KeyEvent e) {
        if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.SPACE) {
            if (e.getSource() instanceof ComboBox) {
                ComboBox source = (ComboBox)e.getSource();
                source.show();
                e.consume();
            }
        }
    }
}
