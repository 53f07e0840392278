package ui.monthview;

import common.ViewController;

import enums.DayInWeek;
import enums.MonthInYear;

import events.EventDataProvider;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

/**
 * Controller for the Main Calendar View (ViewController).
 * <p>
 * Displays:
 *
 * <ul>
 *     <li>Calendar in grid view (date starts on either {@link DayInWeek#SUNDAY} (default) or {@link DayInWeek#MONDAY}</li>
 *     <li>Title: Month + Year using (full text)</li>
 *     <li>Controls to navigate to the current month, next and previous month.</li>
 *     <li>The date is checked every second, calendar month is updated when the date changes.</li>
 * </ul>
 *
 * @see ViewController
 * @see ui/monthview/month_view.fxml
 */
public class MonthViewController extends ViewController
{

    //1. -------------------------------------------------- CONSTANTS

    static final int NUM_DAYS_IN_WEEK = 7;
    /**
     * 6 rows of 7 give 42 cells, enough for any month. Example: a 31-day month whose 1st falls in
     * the last column needs 6 padding days, and 6 + 31 = 37 cells.
     */
    static final int NUM_WEEKS_TO_SHOW = 6;
    /**
     * The year bounds apply both to the jump controls and to the previous/next buttons.
     */
    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2100;
    /**
     * Resolved through the class loader, so the path is relative to the classpath root. The URL is
     * null if the resource is absent.
     */
    private static final URL FXML_URL = MonthViewController.class.getClassLoader().getResource("ui/monthview/month_view.fxml");

    //2. -------------------------------------------------- FXML FIELDS

    // main content
    @FXML
    private VBox root;

    // main menu
    @FXML
    private MenuBar mainMenu;

    @FXML
    private Menu mnuFirstDayOfWeek;

    @FXML
    private Menu mnuHelp;

    @FXML
    private MenuItem mnuitmHelp;

    @FXML
    private MenuItem mnuitmAbout;

    @FXML
    private MenuItem mnuitmImport;

    @FXML
    private MenuItem mnuitmExport;

    // tool bar
    @FXML
    private ToolBar toolBar;

    @FXML
    private Button btnPrevMonth;

    @FXML
    private Button btnNextMonth;

    @FXML
    private ComboBox<String> cboMonth;

    @FXML
    private TextField txfYear;

    @FXML
    private Button btnJump;

    // calendar layout
    @FXML
    private Text txtCurrMonth;

    @FXML
    private Text txtCurrYear;

    @FXML
    private GridPane headerGrid;

    @FXML
    private GridPane calendarGrid;

    //3. -------------------------------------------------- INSTANCE FIELDS

    // calendar display preferences
    private DayInWeek firstDayInWeek = DayInWeek.SUNDAY;

    // active (current date) tracker
    private LocalDate currentDate = LocalDate.now();
    /**
     * BehaviorSubject keeps the latest value for getCurrentYearMonth. getValue is null until the
     * first onNext in initialize.
     */
    private BehaviorSubject<YearMonth> currentYearMonth$ = BehaviorSubject.create();

    // child elements
    private ArrayList<Text> headerCells = new ArrayList<>();
    private ArrayList<CalendarCell> calendarCells = new ArrayList<>();

    // week navigation helpers
    private Integer currentMonthSelection = null;
    private Integer currentYearSelection = null;

    //4. -------------------------------------------------- CONSTRUCTORS

    public MonthViewController()
    {
        super();
        // Every new YearMonth refreshes the title, the button states and the grid. Nothing is
        // emitted before initialize, so the FXML fields are injected by the time this runs.
        this.currentYearMonth$.subscribe(yearMonth -> {
            this.setWindowTitle(this.getWindowTitle());
            this.toggleJumpButton();
            this.toggleNextButtons();
            this.renderCalendar(this.firstDayInWeek, this.getCurrentYearMonth());
        });
    }

    public static URL getFxmlUrl()
    {
        return FXML_URL;
    }

    //5. -------------------------------------------------- ACCESSOR/MUTATOR METHODS

    /**
     * Returns a string representation for an updated window title.
     *
     * @return window title
     */
    @Override
    public String getWindowTitle()
    {
        // Month.toString gives the upper-case enum name, e.g. "MARCH 2020".
        return super.getWindowTitle() + " - " + getCurrentYearMonth().getMonth().toString() + " " + getCurrentYearMonth().getYear();
    }

    /**
     * Gets the root Scene of the Main Calendar View
     *
     * @return Scene
     */
    @Override
    public Scene getScene()
    {
        Scene scene = new Scene(this.root);
        scene.getStylesheets().add(this.getCssPath());
        return scene;
    }

    /**
     * Gets the time-constrained display value.
     *
     * @return YearMonth object representing the current display year and month
     */
    public YearMonth getCurrentYearMonth()
    {
        return this.currentYearMonth$.getValue();
    }

    /**
     * Sets the current display month and year
     *
     * @param newYearMonth month and year to display
     */
    public void setCurrentYearMonth(YearMonth newYearMonth)
    {
        this.currentYearMonth$.onNext(newYearMonth);
    }

    //6. -------------------------------------------------- EVENT HANDLER METHODS

    /**
     * FXML Initialize
     */
    public void initialize()
    {
        // Deferred so focus is requested once the root is part of a shown scene.
        Platform.runLater(() -> this.root.requestFocus());

        // set styling
        this.txtCurrMonth.getStyleClass().add("header-text");
        this.txtCurrYear.getStyleClass().add("header-text");
        this.headerGrid.setGridLinesVisible(true);
        this.headerGrid.getStyleClass().add("header-cell");
        this.calendarGrid.setGridLinesVisible(true);

        // create header elements
        for (int i = 0; i < NUM_DAYS_IN_WEEK; i++) {
            // Placeholder text until setDayHeaders fills in the names.
            Text text = new Text("-");
            headerCells.add(text);
            headerGrid.add(text, i, 0);
            GridPane.setHalignment(text, HPos.CENTER);
            GridPane.setValignment(text, VPos.CENTER);
        }

        // create calendar elements
        for (int currRowIdx = 0; currRowIdx < NUM_WEEKS_TO_SHOW; currRowIdx++) {
            for (int currColIdx = 0; currColIdx < NUM_DAYS_IN_WEEK; currColIdx++) {
                // Cells are added row by row, left to right. renderCalendar relies on this order
                // when it fills consecutive days.
                CalendarCell cell = new CalendarCell(new Text("-"));
                calendarCells.add(cell);
                calendarGrid.add(cell, currColIdx, currRowIdx);
                GridPane.setHalignment(cell, HPos.LEFT);
                GridPane.setValignment(cell, VPos.TOP);
            }
        }

        //Initiate listeners, controls and display
        this.initCurrentTimeListener();
        this.initUiControls();
        this.setCurrentYearMonth(YearMonth.now());
    }

    /**
     * Renders the calendar (according to the provided attributes). The following is applied:
     *
     * <ol>
     *     <li>Set the text elements displaying the month and year (UI).</li>
     *     <li>Set the HEADER (cell) values.</li>
     *     <li>For each CALENDAR (cell) the valid date is selected according to the firstDayInWeek (setting).</li>
     * </ol>
     *
     * @param firstDayInWeek The first day in the week (to use)
     * @param yearMonth      The calendar month
     */
    private void renderCalendar(DayInWeek firstDayInWeek, YearMonth yearMonth)
    {
        // setup date elements and header text
        Month currentMonth = yearMonth.getMonth();
        String currentYear = String.valueOf(yearMonth.getYear());
        this.txtCurrMonth.setText(currentMonth.toString());
        this.txtCurrYear.setText(currentYear);

        // set day headers text
        this.setDayHeaders(firstDayInWeek);

        // Render calendar, starting with first day on left cell
        LocalDate currentDate = LocalDate.of(yearMonth.getYear(), yearMonth.getMonthValue(), 1);
        // Steps back from the 1st until the weekday matches the first day of the week. This relies
        // on getFullName matching DayOfWeek names. Example: March 2020 starts on a Sunday, so with
        // MONDAY first it steps back 6 days to 24 February.
        while (!currentDate.getDayOfWeek().toString().equals(firstDayInWeek.getFullName())) {
            currentDate = currentDate.minusDays(1);
        }
        // Fills all 42 cells with consecutive days from that start.
        for (CalendarCell cell : this.calendarCells) {
            cell.setDate(currentMonth, currentDate);
            currentDate = currentDate.plusDays(1);
        }
    }

    /**
     * Sets the day header values
     *
     * @param firstDayInWeek The first day in the week (to use)
     */
    private void setDayHeaders(DayInWeek firstDayInWeek)
    {
        // get the header title values, and (re)set the day headers text
        String[] days = DayInWeek.getSortedShortNames(firstDayInWeek);
        // Bounded by both lengths, so a mismatch cannot index past either array.
        for (int i = 0; i < days.length && i < this.headerCells.size(); i++) {
            this.headerCells.get(i).setText(days[i]);
        }
    }

    //7. -------------------------------------------------- EVENT HANDLER METHODS
    // Note: Any methods tied to the FXML elements (button pressed, etc.)

    /**
     * Shows the current month by setting the current month display value to the current month and year.
     */
    public void showThisMonth()
    {
        this.setCurrentYearMonth(YearMonth.now());
    }

    /**
     * Shows the next month by setting the current month display value to current + 1 month.
     */
    public void showNextMonth()
    {
        this.setCurrentYearMonth(this.getCurrentYearMonth().plusMonths(1));
    }

    /**
     * Shows the previous month by setting the current month display value to current - 1 month.
     */
    public void showPreviousMonth()
    {
        this.setCurrentYearMonth(this.getCurrentYearMonth().minusMonths(1));
    }

    /**
     * Jumps to the selected month by setting the current month display value to the selected month.
     */
    public void jumpToMonth()
    {
        // Index 0 is the "Month" placeholder, so the selected index equals the month number 1–12.
        if (this.currentMonthSelection == null || this.currentMonthSelection < 1 || this.currentYearSelection == null) return;
        this.setCurrentYearMonth(YearMonth.of(this.currentYearSelection, this.currentMonthSelection));
    }

    /**
     * Update the selected month and year values
     */
    public void selectMonth()
    {
        // getSelectedIndex is -1 with no selection and 0 for the placeholder; both keep the jump
        // disabled.
        this.currentMonthSelection = this.cboMonth.getSelectionModel().getSelectedIndex();
        this.toggleJumpButton();
    }

    /**
     * Update the selected month and year values
     */
    public void selectYear()
    {
        try {
            // Text that is not a whole number clears the year, which disables the jump.
            this.currentYearSelection = Integer.parseInt(this.txfYear.getText());
        } catch (NumberFormatException e) {
            this.currentYearSelection = null;
        }
        this.toggleJumpButton();
    }

    /**
     * Toggle the jump button if the selected month is valid/invalid
     */
    private void toggleJumpButton()
    {
        // Jump is enabled only for months 1–12 and years MIN_YEAR to MAX_YEAR inclusive.
        if (this.currentMonthSelection == null || this.currentMonthSelection < 1 || this.currentMonthSelection > 12) {
            this.btnJump.setDisable(true);
        } else if (this.currentYearSelection == null || this.currentYearSelection < MIN_YEAR || this.currentYearSelection > MAX_YEAR) {
            this.btnJump.setDisable(true);
        } else {
            this.btnJump.setDisable(false);
        }
    }

    /**
     * Toggles the the next/previous buttons for month navigation.
     * <p>
     * If the next month's year > MAX_YEAR or the previous month's year < MIN_YEAR, then the next and previous buttons are disabled, respectively.
     */
    private void toggleNextButtons()
    {
        // Both buttons are re-enabled first, so one disabled at a bound comes back after moving
        // away from it.
        this.btnPrevMonth.setDisable(false);
        this.btnNextMonth.setDisable(false);
        // Example: at January 1900 the previous month is December 1899, so Previous is disabled.
        // At December 2100, Next is disabled.
        if (this.getCurrentYearMonth().minusMonths(1).getYear() < MIN_YEAR) {
            this.btnPrevMonth.setDisable(true);
        }
        if (this.getCurrentYearMonth().plusMonths(1).getYear() > MAX_YEAR) {
            this.btnNextMonth.setDisable(true);
        }
    }


    // 8. ---------------------------------------- MAIN MENU FUNCTIONS ------------------------------

    /**
     * Updates the firstDayInWeek class field, and re-renders the calendar for the updated value.
     *
     * @param day The first day of the week
     */
    private void setFirstDayOfWeek(DayInWeek day)
    {
        this.firstDayInWeek = day;
        this.renderCalendar(this.firstDayInWeek, this.getCurrentYearMonth());
    }


    // 9. ---------------------------------------- HELPER METHODS -----------------------------------

    /**
     * Initiates the additional UI control listeners.
     */
    private void initUiControls()
    {
        // set the year control text value change listener
        this.txfYear.textProperty().addListener((observable, oldValue, newValue) -> {
            // Re-parsed on every keystroke, so the jump button follows the text as it is typed.
            this.selectYear();
        });

        // set all month values
        this.cboMonth.getItems().add("Month");
        this.cboMonth.getItems().addAll(MonthInYear.getAllShortNames());


        // set the first day in week menu item listeners
        DayInWeek[] days = DayInWeek.values();
        Menu menu = this.mnuFirstDayOfWeek;
        // Menu items are paired with DayInWeek.values() by position, so the menu order must match
        // the enum order.
        for (int i = 0; i < days.length && i < menu.getItems().size(); i++) {
            // The loop counter is copied because the lambda needs an effectively final value.
            int index = i;
            menu.getItems().get(i).setOnAction(event -> this.setFirstDayOfWeek(days[index]));
        }

        // set the import event handling
        this.mnuitmImport.setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
            File selectedFile = fileChooser.showOpenDialog(this.getStage());
            if (selectedFile == null) return;
            // The success alert is built up front and replaced only if the import throws.
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Calendar data has been imported.", ButtonType.CLOSE);
            try {
                EventDataProvider.getInstance().importEventData(selectedFile);
            } catch (IOException e) {
                alert = new Alert(Alert.AlertType.ERROR, "There was an error importing the calendar data. Please ensure that the file permissions (read) are correctly specified.", ButtonType.CLOSE);
            }
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.showAndWait();
        });

        // set the export event handling
        this.mnuitmExport.setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
            File selectedFile = fileChooser.showSaveDialog(this.getStage());
            if (selectedFile == null) return;
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Calendar data has been exported.", ButtonType.CLOSE);
            // FileWriter replaces any existing content of the chosen file, and is closed even when
            // the write fails.
            try (FileWriter fileWriter = new FileWriter(selectedFile)) {
                fileWriter.write(EventDataProvider.getInstance().exportEventData());
            } catch (IOException e) {
                alert = new Alert(Alert.AlertType.ERROR, "There was an error exporting the calendar data. If overwriting an export file, please ensure it is not being used by another program.", ButtonType.CLOSE);
            }
            alert.initModality(Modality.APPLICATION_MODAL);
            alert.showAndWait();
        });

        // set the about event handling
        this.mnuitmAbout.setOnAction(event -> new AboutDialog(this.root.getScene().getWindow()).show());
    }

    /**
     * Initializes a scheduler that checks the current date every second and updates the displayed month when it changes.
     */
    private void initCurrentTimeListener()
    {
        // Runs on the executor thread. Only the date check happens here; the UI change goes
        // through runLater.
        Runnable callback = () -> {
            LocalDate dateNow = LocalDate.now();
            // Only a change of calendar day triggers an update, not each tick.
            if (!currentDate.toString().equals(dateNow.toString())) {
                currentDate = dateNow;
                // force-change month if date changes [but month represented is out of date]
                Platform.runLater(() -> this.setCurrentYearMonth(YearMonth.from(dateNow)));
            }
        };
        // run every second
        ScheduledExecutorService ses = Executors.newScheduledThreadPool(1);
        // First check after one second, then once every second on the single pool thread.
        ses.scheduleAtFixedRate(callback, 1, 1, TimeUnit.SECONDS);
    }

}
