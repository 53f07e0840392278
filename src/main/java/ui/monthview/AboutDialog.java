package ui.monthview;

import java.util.ArrayList;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Displays information about the calendar application.
 */
class AboutDialog extends Alert
{

    //1. -------------------------------------------------- CONSTANTS

    private final String DEFAULT_FONT_STYLE = "-fx-font: 14px \"System\";";
    private final String LARGE_FONT_STYLE = "-fx-font: 16px \"System\";";
    private final String UNDERLINE_STYLE = "-fx-underline: true;";
    private final String BOLD_STYLE = "-fx-font-weight: bold;";

    //2. -------------------------------------------------- CONSTRUCTORS

    /**
     * Construct a new About Dialog for a given window.
     *
     * @param owner If the owner is not null, then the input method request events (including those for showing input method candidate windows) will be passed to the owner.
     */
    AboutDialog(Window owner)
    {
        // AlertType.NONE shows no icon or default header text. CLOSE is the only button, and it
        // also lets the window's close control dismiss the dialog.
        super(AlertType.NONE, null, ButtonType.CLOSE);

        // owner
        this.initModality(Modality.APPLICATION_MODAL);
        // Without an owner the dialog is unowned. It is still application-modal, so it blocks
        // every window of the application.
        if (owner != null) {
            this.initOwner(owner);
        }
        this.setTitle("About MyCalendar");
        // A null header removes the header area, so only the TextFlow content is shown.
        this.setHeaderText(null);

        // contents of dialog
        TextFlow textFlow = new TextFlow();
        ArrayList<Text> texts = new ArrayList<>();
        texts.add(this.getText("Developed by:\n", LARGE_FONT_STYLE + BOLD_STYLE));
        texts.add(this.getText("Alex Doe (alex.doe@mail.example), 2020.\n\n", LARGE_FONT_STYLE + BOLD_STYLE + UNDERLINE_STYLE));
        texts.add(this.getText("FIT2107, 2020 Semester 2, Monash University.", DEFAULT_FONT_STYLE));
        textFlow.getChildren().addAll(texts);
        this.getDialogPane().setContent(textFlow);
    }

    //3. -------------------------------------------------- ACCESSOR/MUTATOR METHODS

    /**
     * Helper function for generating custom text with a given style
     *
     * @param inputText The content of the text to be created
     * @param style     The style to use for the text (CSS)
     * @return new Text object
     */
    private Text getText(String inputText, String style)
    {
        Text text = new Text(inputText);
        // A null style leaves the Text with the inherited default font.
        if (style != null) {
            text.setStyle(style);
        }
        return text;
    }
}
