package ui.monthview;

import events.EventDataProvider;

import io.reactivex.rxjava3.disposables.Disposable;

import java.time.LocalDate;
import java.time.Month;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;

import ui.datemanagerview.DateManagerViewController;

/**
 * A node that represents a single date in a calendar.
 *
 * <ul>
 *     <li>Nodes appearance (eg. color) is determined by the current date relative to the calendar month.</li>
 *     <li>Displays number of events on that date.</li>
 * </ul>
 *
 * @see AnchorPane
 * @see CalendarCell
 * @see EventDataProvider
 */
public class CalendarCell extends AnchorPane
{

    // 1. ---------------------------------------- INSTANCE FIELDS ----------------------------------
    private LocalDate date;
    private Month activeMonth;
    private Disposable dateObserverSubscription;
    /**
     * Holds the last count emitted for the current date's subscription. It is only shown when
     * greater than zero.
     */
    private int numEvents;


    // 2. ---------------------------------------- CONSTRUCTORS -------------------------------------

    /**
     * Constructs a new {@link CalendarCell}.
     * <p>
     * Includes event listener for the cell to be selected (ie. to show intense border).
     *
     * @param children a variable size array of nodes
     */
    public CalendarCell(Node... children)
    {
        super(children);
        // Needed so the cell can take keyboard focus and so receive the ENTER key events below.
        this.setFocusTraversable(true);
        this.getStyleClass().add("cell-border");

        // when cell is in focus, it gets a thick border and 'event manager' window is displayed on 'ENTER'
        focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                // removeAll clears every copy of a class, so toggling focus repeatedly never
                // stacks border classes.
                this.getStyleClass().removeAll("cell-border");
                this.getStyleClass().add("focused-cell-border");
            } else {
                this.getStyleClass().removeAll("focused-cell-border");
                this.getStyleClass().add("cell-border");
            }
        });

        // Keyboard listener: performAction
        this.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ENTER) {
                this.performAction();
                // Consumed so ENTER does not also reach handlers on parent nodes.
                keyEvent.consume();
            }
        });

        // Mouse listener: performAction
        this.setOnMouseClicked(mouseEvent -> {
            // A click moves focus here first, so the clicked cell shows the focused border.
            this.requestFocus();
            this.performAction();
            mouseEvent.consume();
        });
    }

    // 3. ---------------------------------------- ACCESSOR/MUTATOR METHODS -------------------------
    public LocalDate getDate()
    {
        return this.date;
    }

    /**
     * Sets the current cell date, subscribes (and starts) a listener for live changes to events on that date,
     * and makes an initial rending.
     *
     * @param activeMonth A Month object representing the current active month (calendar month shown).
     * @param date        The date that the call represents (can be null to deactivate cell).
     */
    public void setDate(Month activeMonth, LocalDate date)
    {
        this.activeMonth = activeMonth;
        this.date = date;
        // The previous date's subscription is disposed first. Otherwise its counts would keep
        // overwriting numEvents after the cell moves to a new date.
        if (this.dateObserverSubscription != null) this.dateObserverSubscription.dispose();
        this.dateObserverSubscription = EventDataProvider.getInstance()
                .getNumEventsOnDateObserver(date)
                .subscribe(count -> {
                    this.numEvents = count;
                    this.updateView();
                });
        // Renders at once, so the date text and background change even before the observer emits a
        // count.
        this.updateView();
    }

    // 4. ---------------------------------------- HELPER METHODS -----------------------------------

    /**
     * Perform action when cell is selected. (ie. load and show the Event Manager window).
     */
    @SuppressWarnings( {"ConstantConditions", "OptionalGetWithoutIsPresent"})
    private void performAction()
    {
        // Each activation loads the FXML again and gets a new controller and stage.
        FXMLLoader loader = new FXMLLoader(DateManagerViewController.getFxmlUrl());
        try {
            loader.load();
        } catch (Exception e) {
            // A load failure shows a modal error and returns early, because the loader would have
            // no controller to use.
            Alert alert = new Alert(Alert.AlertType.ERROR, "Unable to load the event manager window.", ButtonType.CLOSE);
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.showAndWait();
            return;
        }
        DateManagerViewController dateManagerViewController = loader.getController();
        dateManagerViewController.setDate(this.date);
        dateManagerViewController.getStage().show();
    }

    /**
     * Renders the calendar cell (according to the current date value).
     */
    private void updateView()
    {
        // All fills and children are cleared before rendering, so exactly one fill class applies.
        // A null date leaves the cell blank.
        this.getStyleClass().removeAll("current-date-fill", "in-month-fill", "out-of-month-fill");
        this.getChildren().clear();
        if (this.date == null) return;

        // set background
        if (date.toString().equals(LocalDate.now().toString())) {
            this.getStyleClass().addAll("current-date-fill");
        } else if (date.getMonth().toString().equals(this.activeMonth.toString())) {
            this.getStyleClass().addAll("in-month-fill");
        } else {
            this.getStyleClass().addAll("out-of-month-fill");
        }

        // set date text: top left corner
        Text dateText = new Text(String.valueOf(date.getDayOfMonth()));
        dateText.getStyleClass().add("calendar-cell");
        setTopAnchor(dateText, 5.0);
        setLeftAnchor(dateText, 5.0);
        this.getChildren().add(dateText);

        // set number of events text: bottom left corner
        if (this.numEvents > 0) {
            Text numEventsText = new Text(this.numEvents + " events");
            numEventsText.getStyleClass().add("calendar-cell-small");
            setBottomAnchor(numEventsText, 5.0);
            setLeftAnchor(numEventsText, 5.0);
            this.getChildren().add(numEventsText);
        }
    }
}
