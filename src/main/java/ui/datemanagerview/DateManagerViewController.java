package ui.datemanagerview;

import addresses.AddressDataProvider;

import common.LocalDateStringConverter;
import common.LocalDateTimeColumnFormatter;
import common.ViewController;

import events.Event;
import events.EventDataProvider;
import events.Guest;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Controller class for the DateManagerView UI.
 */
public class DateManagerViewController extends ViewController {
  /**
   * The local filesystem URL of the DateManagerView FXML.
   */
  private static final URL FXML_URL = DateManagerViewController.class.getClassLoader().getResource("ui/datemanagerview/date_manager_view.fxml");
  /**
   * An ExecutorService for this ViewController for performing background
   * processing of data and model objects, prior or during use by/with
   * the ViewController.
   */
  private static final ExecutorService executorService = Executors.newFixedThreadPool(4);

  /**
   * The minimum length of the event title.
   */
  private static final int MIN_TITLE_LENGTH = 1;
  /**
   * The maximum length of the event title.
   */
  private static final int MAX_TITLE_LENGTH = 50;
  /**
   * The maximum length of a street address.
   */
  private static final int MAX_ADDRESS_LENGTH = 75;
  /**
   * The minimum length of guests name.
   */
  private static final int MIN_GUEST_NAME_LENGTH = 1;
  /**
   * The maximum length of a guest's name.
   */
  private static final int MAX_GUEST_NAME_LENGTH = 50;

  /**
   * The root node of the UI.
   */
  @FXML
  private VBox root;
  /**
   * The Button control which enables creation of a new Event.
   */
  @FXML
  private Button btnNewEvent;
  /**
   * The Button control which deletes all Event objects on the current date.
   */
  @FXML
  private Button btnDeleteAll;
  /**
   * The SplitPane control which contains the events TableView and event details Form.
   */
  @FXML
  private SplitPane paneSplit;
  /**
   * The TableView control displaying the Event objects for the current date.
   */
  @FXML
  private TableView<Event> tvwEvents;
  /**
   * The event start time TableColumn.
   */
  @FXML
  private TableColumn<Event, ZonedDateTime> tcolEventStart;
  /**
   * The event end time TableColumn.
   */
  @FXML
  private TableColumn<Event, ZonedDateTime> tcolEventEnd;
  /**
   * The event title TableColumn.
   */
  @FXML
  private TableColumn<Event, String> tcolEventTitle;
  /**
   * The AnchorPane containing the event detail Form.
   */
  @FXML
  private AnchorPane paneForm;
  /**
   * The Button control which enables editing of an existing Event.
   */
  @FXML
  private Button btnEditEvent;
  /**
   * The Label control which displays the Form state.
   */
  @FXML
  private Label lblFormState;
  /**
   * The TextField control which allows entry of the Event title.
   */
  @FXML
  private TextField txtTitle;
  /**
   * The DatePicker control allowing selection of a date for the Event's start time.
   */
  @FXML
  private DatePicker dpkStartDate;
  /**
   * The TextField control which allows entry of the hour of the Event's start time.
   */
  @FXML
  private TextField txtStartHour;
  /**
   * The TextField control which allows entry of the minute of the Event's start time.
   */
  @FXML
  private TextField txtStartMinute;
  /**
   * The ComboBox control which allows entry of the "AM" or "PM" meridiem
   * indicator for the Event's start time.
   */
  @FXML
  private ComboBox<String> cboStartAmPm;
  /**
   * The DatePicker control allowing selection of a date for the Event's end time.
   */
  @FXML
  private DatePicker dpkEndDate;
  /**
   * The TextField control which allows entry of the hour of the Event's end time.
   */
  @FXML
  private TextField txtEndHour;
  /**
   * The TextField control which allows entry of the minute of the Event's end time.
   */
  @FXML
  private TextField txtEndMinute;
  /**
   * The ComboBox control which allows entry of the "AM" or "PM" meridiem
   * indicator for the Event's end time.
   */
  @FXML
  private ComboBox<String> cboEndAmPm;
  /**
   * The TextField control which allows entry of the Event's street address.
   */
  @FXML
  private TextField txtLocation;
  /**
   * The Button control which allows addition of a guest for the Event.
   */
  @FXML
  private Button btnAddGuest;
  /**
   * The Button control which allows removal of a guest for the Event.
   */
  @FXML
  private Button btnRemoveGuest;
  /**
   * The TableView control which displays the list of guests for the Event.
   */
  @FXML
  private TableView<Guest> tvwGuests;
  /**
   * The guest email TableColumn.
   */
  @FXML
  private TableColumn<Guest, String> tcolGuestEmail;
  /**
   * The TextArea control allowing entry of the Event description/agenda.
   */
  @FXML
  private TextArea txaDesc;
  /**
   * The Button control enabling saving changes to/creation of the current Event.
   */
  @FXML
  private Button btnSaveEvent;
  /**
   * The Button control enabling cancellation of event creating/editing.
   */
  @FXML
  private Button btnCancelEventChange;
  /**
   * The Button control enabling deletion of the current Event.
   */
  @FXML
  private Button btnDeleteEvent;

  /**
   * Empty Event instance used for initialisation of UI with no current selection.
   */
  private final Event nullEvent = new Event(null, null, null);
  /**
   * A BehaviourSubject instance allowing binding by/with the selected date object.
   */
  private BehaviorSubject<LocalDate> dateSubject = BehaviorSubject.create();
  /**
   * An ObservableList instance of Event objects to be managed with the UI.
   */
  private ObservableList<Event> events = FXCollections.observableArrayList();
  /**
   * A BehaviourSubject instance allowing binding for the current form mode
   * state.
   */
  private BehaviorSubject<FormMode> formModeSubject = BehaviorSubject.createDefault(FormMode.VIEW);
  /**
   * A BehaviourSubject instance allowing binding for the current selected/created Event
   * object.
   */
  private BehaviorSubject<Event> currentEventSubject = BehaviorSubject.create();

  /**
   * Defines the modes of operation of the UI Form in which information about
   * the current Event is shown.
   */
  private enum FormMode {
    /**
     * Indicates the form is being used to create a new Event.
     */
    CREATE,
    /**
     * Indicates the form is being used to edit an existing Event.
     */
    EDIT,
    /**
     * Indicates the form is in a viewing state, with form controls disabled.
     */
    VIEW,
  }

  /**
   * Return the local filesystem URL of this controller's FXML.
   *
   * @return The local filesystem URL of the DateManagerView FXML.
   */
  public static URL getFxmlUrl() {
    return FXML_URL;
  }

  /**
   * Get the title of the app window, incorporating the date in the title.
   *
   * @return A String instance containing the window title.
   */
  @Override
  public String getWindowTitle() {
    // getDate() returns null until setDate has been called, so the title omits the date in that
    // case.
    if (getDate() == null) {
      return super.getWindowTitle() + " - Manage Events";
    }
    else {
      return super.getWindowTitle() + " - Manage Events for " + getDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }
  }

  /**
   * Returns the minimum allowable height for the view.
   *
   * @return An integer containing the minimum allowabe height for the View.
   */
  @Override
  public int getStageMinHeight() {
    // The smaller of 850 and the device minimum keeps the window from being forced taller than
    // small screens allow.
    return Math.min(850, getDeviceMinHeight());
  }

  /**
   * Returns the minimum allowable width of the View.
   *
   * @return An integer containing the minimum allowable width for the View.
   */
  @Override
  public int getStageMinWidth() {
    return Math.min(1000, getDeviceMinWidth());
  }

  /**
   * Return a Scene instance for the DateManagerView scene.
   * The root node of the View is inflated and applied to the return Scene.
   *
   * @return A Scene instance for the DateManagerView scene.
   */
  @Override
  public Scene getScene() {
    Scene scene = new Scene(root);
    scene.getStylesheets().add(getCssPath());
    return scene;
  }

  /**
   * Gets the date being viewed/managed by the View.
   *
   * @return A LocalDate instance for the date being viewed/managed by the View.
   */
  public LocalDate getDate() {
    return dateSubject.getValue();
  }

  /**
   * Sets the date being viewed/managed by the View.
   *
   * @param date A LocalDate instance containing the date being viewed/managed
   *             by the View.
   */
  public void setDate(LocalDate date) {
    dateSubject.onNext(date);
  }

  /**
   * Gets the current mode of the editing form (from the FormMode enumeration).
   *
   * @return The current mode of the editing form.
   */
  public FormMode getFormMode() {
    return formModeSubject.getValue();
  }

  /**
   * Sets the new mode of the editing form to one of those defined
   * by the FormMode enumeration.
   *
   * @param newMode The new mode of the editing form, one of
   *                those defined by the FormMode enumeration.
   */
  public void setFormMode(FormMode newMode) {
    formModeSubject.onNext(newMode);
  }

  /**
   * Gets the current event which is selected or being created;
   *
   * @return The current event which is selected or being created.
   */
  public Event getCurrentEvent() {
    return currentEventSubject.getValue();
  }

  /**
   * Sets the current event to be that of the newly-selected event or a newly-created
   * Event instance.
   *
   * @param newEvent The current event to be that of the newly-selected event or
   *                 a newly created Event instance
   */
  public void setCurrentEvent(Event newEvent) {
    // Sanitise a null newEvent parameter.
    if (newEvent == null) {
      // RxJava 3 subjects reject null values, so a missing event is mapped to the shared nullEvent
      // sentinel, which the currentEventSubject subscriber recognises by identity and answers by
      // clearing the form.
      newEvent = nullEvent;
    }
    currentEventSubject.onNext(newEvent);
  }

  /**
   * Handles control initialisation when the scene is first entered - all
   * instance Subscribers are initialised and data is loaded, allowing
   * the UI to be shown.
   */
  public void initialize() {
    // The root is not yet attached to a shown scene during initialize, so the focus request is
    // deferred until the FX thread has finished the current work.
    Platform.runLater(() -> root.requestFocus());
    initSubscribers();
    initUiControls();
    initEventsTable();
    initGuestsTable();
  }

  /**
   * Enables create mode, in which a new Event can be entered where one out of
   * the Events TableView is not selected.
   */
  public void enableCreateMode() {
    setFormMode(FormMode.CREATE);
    setCurrentEvent(null); // Automatically resets form contents.
    // Clear selection in the events TableView.
    tvwEvents.getSelectionModel().clearSelection();
  }

  /**
   * Enables edit mode, in which the contents of one of the Event instances can
   * be edited.
   */
  public void enableEditMode() {
    setFormMode(FormMode.EDIT);
  }

  /**
   * Processes the editing form to save the newly-created or edited
   * Event instance.
   */
  public void saveEvent() {
    // Parse the form into an Event instance.
    Event theEvent;
    // IllegalArgumentException must be caught before Exception. Only its messages are written for
    // the user; any other failure gets a generic prompt. On failure the form mode is left
    // unchanged, so the user can correct the input.
    try {
      theEvent = getEventFromForm();
    }
    catch (IllegalArgumentException e) {
      showErrorMessage("There was an error saving the event. " + e.getMessage());
      return;
    }
    catch (Exception e) {
      showErrorMessage(
          "There was an error saving the event. Please check that all input " +
              "fields and options are correctly specified/selected."
      );
      return;
    }
    // The new event is appended, so index size() - 1 is the new row until the table is sorted
    // again. Selecting it fires the selection listener, which makes it the current event.
    if (getFormMode() == FormMode.CREATE) {
      // We are adding a new event.
      events.add(theEvent);
      EventDataProvider.getInstance().addEvent(theEvent);
      // Select the new event in the list to refresh its display, and set it to be current.
      tvwEvents.getSelectionModel().select(events.size() - 1);
    }
    else if (getFormMode() == FormMode.EDIT) {
      // We are editing an existing event. Get its index in events and replace
      // it with the one from the form.
      int index = events.indexOf(getCurrentEvent());
      /*
       * Copy the internalID from the old Event object to preserve foreign key
       * references in the database.
       */
      Event oldEvent = events.get(index);
      // The form always builds a fresh Event, so the stored identity must be copied onto it before
      // updateEvent runs, or the data store has no key for the record being changed.
      theEvent.setInternalId(oldEvent.getInternalId());
      // Update the edited Event object in events.
      events.set(index, theEvent);
      // Update Event in the underlying data store.
      EventDataProvider.getInstance().updateEvent(theEvent);
      // Select the edited event in the list and set it to be current.
      tvwEvents.getSelectionModel().select(index);
    }
    // Update current event after the save operation.
    currentEventSubject.onNext(theEvent);
    // The explicit onNext above makes the form show theEvent whatever the selection listener
    // emitted while the list changed. Switching to VIEW last re-enables the table and disables the
    // inputs.
    tvwEvents.requestFocus();
    setFormMode(FormMode.VIEW);
  }

  /**
   * Prompts the user for an email address to add to a guest list. The
   * address entered will be added to tvwGuests.
   */
  public void addGuests() {
    // TODO modify to allow adding multiple emails
    // TODO modify entry method to use ListView inside of Dialog

    // Create a new Dialog for entry of the guest email address.
    // Use a GridPane to display the input fields.
    Dialog<Guest> dialog = new Dialog<>();
    dialog.setTitle("Add New Guest");
    dialog.initModality(Modality.APPLICATION_MODAL);
    dialog.setHeaderText("Please enter information for the new guest that will be added to this event.");
    // Set up the dialog and its button types.
    dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    // Set up the GridPane containing the input fields.
    GridPane gridPane = new GridPane();
    gridPane.setHgap(10);
    gridPane.setVgap(10);

    // Set up input field for the guest's email address.
    TextField txtGuestEmail = new TextField();
    // TODO set textformatters to check valid chars, which has to be done since maxlength on a textfield is not defined yet.
    gridPane.add(new Label("Email address:"), 0, 0);
    gridPane.add(txtGuestEmail, 1, 0);
    GridPane.setHgrow(txtGuestEmail, Priority.ALWAYS);

    dialog.getDialogPane().setContent(gridPane);

    // Request focus on guest email address field.
    Platform.runLater(() -> txtGuestEmail.requestFocus());

    // Validate guest information before closing the dialog, displaying an
    // error message instead if it is invalid.
    Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
    // An event filter runs before the dialog's own OK handling. Consuming the ACTION event keeps
    // the dialog open, so the result converter only ever sees a valid address.
    okButton.addEventFilter(ActionEvent.ACTION, event -> {
      // Perform validation of the guest's email address.
      EmailValidator validator = EmailValidator.getInstance();
      if (!validator.isValid(txtGuestEmail.getText())) {
        // Display error message.
        showErrorMessage("The email address entered is invalid.");

        // Consume the event and prevent the action handler from closing the dialog.
        event.consume();
        return;
      }
    });

    dialog.setResultConverter(dialogButton -> {
      if (dialogButton == ButtonType.OK) {
        // Only the email is supplied here. The new guest reaches the data store only when the
        // event is saved.
        return new Guest(null, txtGuestEmail.getText(), null);
      }
      return null;
    });

    Optional<Guest> result = dialog.showAndWait();
    result.ifPresent(guest -> tvwGuests.getItems().add(guest));
  }

  /**
   * Removes the selected guests from tvwGuests.
   */
  public void removeGuests() {
    ObservableList<Guest> selectedGuests = tvwGuests.getSelectionModel().getSelectedItems();
    // getSelectedItems() is a live view that shrinks as rows are removed, so it is copied to an
    // array before removeAll iterates it.
    tvwGuests.getItems().removeAll(selectedGuests.toArray(new Guest[0]));
  }

  /**
   * Displays a confirm dialog to the user and cancels any changes The user
   * entered in the event detail pane.
   */
  public void cancelEventChanges() {
    // Confirm abandoning changes.
    Alert alert = new Alert(
        Alert.AlertType.CONFIRMATION, "Abandon your changes to the current event?",
        ButtonType.YES, ButtonType.NO
    );
    alert.initModality(Modality.APPLICATION_MODAL);
    alert.showAndWait().ifPresent(response -> {
      if (response == ButtonType.YES) {
        if (getFormMode() == FormMode.CREATE) {
          setCurrentEvent(null); // Set current event to none.
        }
        if (getFormMode() == FormMode.EDIT) {
          // Edits in the form are never written back to the current Event, so re-emitting the
          // unchanged instance reloads the form and discards the typed values.
          setCurrentEvent(getCurrentEvent()); // Restore current event to its original value.
        }
        // The mode is checked by the two branches above, so it must be switched to VIEW only after
        // them; switching first would skip both.
        setFormMode(FormMode.VIEW); // Set back to use FormMode.VIEW.
      }
    });
  }

  /**
   * Displays a confirm dialog to the user and deletes the current event if
   * the user confirms.
   */
  public void deleteCurrentEvent() {
    Alert alert = new Alert(
        Alert.AlertType.WARNING, "Really delete this event?",
        ButtonType.YES, ButtonType.NO
    );

    alert.initModality(Modality.APPLICATION_MODAL);
    alert.showAndWait().ifPresent(response -> {
      if (response == ButtonType.YES) {
        // The current event is captured before removal because removing the selected row can fire
        // the selection listener and replace the current event with the sentinel.
        Event eventToDelete = getCurrentEvent();
        // Remove event from the UI.
        events.remove(eventToDelete);
        // Remove the event from the database.
        EventDataProvider.getInstance().removeEvent(eventToDelete);
        setCurrentEvent(null);
        // Reset the form mode.
        setFormMode(FormMode.VIEW);
      }
    });
  }

  /**
   * Displays a confirm dialog to the user and deletes all events on the
   * current date if the user confirms.
   */
  public void deleteAllEvents() {
    Alert alert = new Alert(
        Alert.AlertType.WARNING, "Really delete all events for this day?",
        ButtonType.YES, ButtonType.NO
    );
    alert.initModality(Modality.APPLICATION_MODAL);
    alert.showAndWait().ifPresent(response -> {
      // events.clear() triggers the list listener, which disables the delete-all button before the
      // data store is updated for the managed date.
      if (response == ButtonType.YES) {
        // Remove ALL shown events from the UI only.
        events.clear();
        // Remove all events on the current date from the database.
        EventDataProvider.getInstance().removeAllEventsOnDate(getDate());
        // Reset the form mode.
        setFormMode(FormMode.VIEW);
      }
    });
  }

  /**
   * Performs event binding on subscription objects exposed by this
   * View.
   */
  private void initSubscribers() {
    // dateSubject has no initial value, so this fires only once setDate has been called. If
    // setDate ran before initialize, the latest date is replayed on subscription.
    dateSubject.subscribe(date -> {
      setWindowTitle(getWindowTitle());
      if (date == null) {
        root.setDisable(true);
      }
      else {
        getEvents(getDate());
        root.setDisable(false);
      }
    });

    // formModeSubject starts as VIEW and replays it on subscription, so the VIEW layout is applied
    // during initialize.
    formModeSubject.subscribe(mode -> syncUiState(mode));

    // btnEditEvent is not touched by syncUiState in VIEW mode. Its state is driven here from
    // whether a real event is current.
    currentEventSubject.subscribe(event -> {
      if (event == nullEvent) {
        resetForm();
        btnEditEvent.setDisable(true);
      }
      else {
        loadEventToForm(event);
        btnEditEvent.setDisable(false);
      }
    });
  }

  /**
   * Performs one-off initialisation routines for UI controls when the scene is first entered.
   */
  private void initUiControls() {
    cboStartAmPm.getItems().addAll("AM", "PM");
    cboEndAmPm.getItems().addAll("AM", "PM");

    dpkStartDate.setConverter(new LocalDateStringConverter(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
    dpkEndDate.setConverter(new LocalDateStringConverter(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
  }

  /**
   * Sets up formatters in the underlying columns, and adds a listener to
   * the Events TableView for tracking when the selection changes.
   */
  private void initEventsTable() {
    tvwEvents.setPlaceholder(new Label("There are no events to display for this day."));

    // Set up cell data and value factories for the table.
    tcolEventStart.setCellValueFactory(new PropertyValueFactory<>("startTime"));
    tcolEventEnd.setCellValueFactory(new PropertyValueFactory<>("endTime"));
    tcolEventTitle.setCellValueFactory(new PropertyValueFactory<>("title"));

    // Set up date/time formatters and allocate them to table columns.
    tcolEventStart.setCellFactory(new LocalDateTimeColumnFormatter<>(DateTimeFormatter.ofPattern("hh:mm a")));
    tcolEventEnd.setCellFactory(new LocalDateTimeColumnFormatter<>(DateTimeFormatter.ofPattern("hh:mm a")));

    tvwEvents.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    // Large maximum widths act as relative weights under the constrained
    // resize policy: start and end columns get 1 part each, title gets 3.
    tcolEventStart.setMaxWidth(1f * Integer.MAX_VALUE * 20);
    tcolEventEnd.setMaxWidth(1f * Integer.MAX_VALUE * 20);
    // The title value is exactly three times each time column's value, which gives the 1:1:3
    // split.
    tcolEventTitle.setMaxWidth(1f * Integer.MAX_VALUE * 60);

    // Set up selection model.
    TableView.TableViewSelectionModel<Event> selectionModel = tvwEvents.getSelectionModel();
    // With single selection, the selected list holds at most one event. Any other size is treated
    // as no selection and clears the form.
    selectionModel.setSelectionMode(SelectionMode.SINGLE);
    // Set up selection event listener.
    ObservableList<Event> selectedItems = selectionModel.getSelectedItems();
    selectedItems.addListener((ListChangeListener.Change<? extends Event> change) -> {
      if (change.getList().size() == 1) {
        setCurrentEvent(change.getList().get(0));
      }
      else {
        setCurrentEvent(null);
      }
    });


    tvwEvents.setItems(events);
  }

  /**
   * Sets up the guests TableView and a selection listener controlling the
   * enablement of the remove guest button.
   */
  private void initGuestsTable() {
    tvwGuests.setPlaceholder(new Label("There are no guests to display."));

    // Set up cell data and value factories for the table.
    tcolGuestEmail.setCellValueFactory(new PropertyValueFactory<>("email"));

    tvwGuests.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    // Large maximum width lets the email column fill the TableView.
    tcolGuestEmail.setMaxWidth(1f * Integer.MAX_VALUE * 100);

    // Set up selection model.
    TableView.TableViewSelectionModel<Guest> selectionModel = tvwGuests.getSelectionModel();
    selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
    // Set up selection event listener.
    ObservableList<Guest> selectedItems = selectionModel.getSelectedItems();
    selectedItems.addListener((ListChangeListener.Change<? extends Guest> change) -> {
      if ((getFormMode() != FormMode.VIEW) && (change.getList().size() > 0)) {
        btnRemoveGuest.setDisable(false);
      }
      else {
        btnRemoveGuest.setDisable(true);
      }
    });
  }

  /**
   * Synchronises the UI state with the form mode.
   *
   * @param mode The form mode, one of those defined by the FormMode
   *             enumeration.
   */
  private void syncUiState(FormMode mode) {
    if (mode == FormMode.VIEW) {
      btnNewEvent.setDisable(false);
      // Allow deleting all events only when there is at least one event to delete.
      if (events.size() > 0) {
        // This only enables the button. Disabling it for an empty list is left to toggleDeleteAll,
        // which follows every change to the events list.
        btnDeleteAll.setDisable(false);
      }
      tvwEvents.setDisable(false);
      lblFormState.setText("VIEWING");
      lblFormState.setTextFill(Color.BLUE);
      lblFormState.setVisible(true);
      setFormEnablement(false);
      btnAddGuest.setDisable(true);
      btnSaveEvent.setDisable(true);
      btnCancelEventChange.setDisable(true);
      btnDeleteEvent.setDisable(true);
    }

    if (mode == FormMode.CREATE) {
      btnNewEvent.setDisable(true);
      btnDeleteAll.setDisable(true);
      tvwEvents.setDisable(true);
      lblFormState.setText("CREATING");
      lblFormState.setTextFill(Color.GREEN);
      lblFormState.setVisible(true);
      btnEditEvent.setDisable(true);
      setFormEnablement(true);
      btnAddGuest.setDisable(false);
      btnSaveEvent.setDisable(false);
      btnCancelEventChange.setDisable(false);
      btnDeleteEvent.setDisable(true);
    }

    if (mode == FormMode.EDIT) {
      btnNewEvent.setDisable(true);
      btnDeleteAll.setDisable(true);
      tvwEvents.setDisable(true);
      lblFormState.setText("EDITING");
      lblFormState.setTextFill(Color.RED);
      lblFormState.setVisible(true);
      btnEditEvent.setDisable(true);
      setFormEnablement(true);
      btnAddGuest.setDisable(false);
      btnSaveEvent.setDisable(false);
      btnCancelEventChange.setDisable(false);
      btnDeleteEvent.setDisable(false);
    }
  }

  /**
   * Loads the local Event objects on the specified date into the events
   * TableView to be managed by the user using the UI.
   *
   * @param date The LocalDate instance corresponding to the date which will
   *             have events loaded into it for management.
   */
  private void getEvents(LocalDate date) {
    // Get events in a background thread and populate the events list on the FX thread.
    executorService.execute(() -> {
      ObservableList<Event> dateEvents = FXCollections.observableArrayList(EventDataProvider.getInstance().getEventsOnDate(date));
      Platform.runLater(() -> {
        // This replaces the events field with a new list, so code must read the field each time
        // rather than keep an earlier reference. The delete-all listener is attached to each new
        // list.
        events = dateEvents;
        // Check initial number of events and set enablement of deleteAll button accordingly.
        toggleDeleteAll(events.size());
        // Set up listener for events in case deleteAll button needs to be toggled.
        events.addListener((ListChangeListener<Event>) c -> toggleDeleteAll(c.getList().size()));
        // Display the events in the UI.
        tvwEvents.setItems(events);
        // Default sort is start date ascending.
        tcolEventStart.setSortType(TableColumn.SortType.ASCENDING);
        tvwEvents.getSortOrder().add(tcolEventStart);
        tvwEvents.sort();
      });
    });
  }

  /**
   * Configures the form input enablement for the form that manages the Event
   * object.
   *
   * @param isEnabled A boolean value indicating whether the form input should
   *                  be enabled or disabled.
   */
  private void setFormEnablement(boolean isEnabled) {
    TextInputControl[] textInputs = {
        txtTitle,
        txtStartHour,
        txtStartMinute,
        txtEndHour,
        txtEndMinute,
        txtLocation,
        txaDesc
    };

    ComboBoxBase[] pickers = {
        dpkStartDate,
        dpkEndDate,
        cboStartAmPm,
        cboEndAmPm
    };

    for (TextInputControl textInput : textInputs) {
      textInput.setEditable(isEnabled);
    }

    // A ComboBoxBase's editable flag only controls typing into it, not choosing from its popup, so
    // pickers are disabled. Text inputs are made read-only instead, so their content stays
    // selectable.
    for (ComboBoxBase picker : pickers) {
      picker.setDisable(!isEnabled);
    }
  }

  /**
   * Loads the specified Event object into the UI form to allow editing.
   *
   * @param event The Event instance to be loaded into the form.
   */
  private void loadEventToForm(Event event) {
    // Ensure the guest table is clear.
    tvwGuests.getItems().clear();
    // Load the Event data.
    txtTitle.setText(event.getTitle());
    // Entry start date control:
    dpkStartDate.setValue(event.getStartTime().toLocalDate());
    // "hh" and "mm" produce zero-padded 12-hour values such as "09" and "05", which the parse
    // pattern in getEventFromForm accepts back.
    txtStartHour.setText(event.getStartTime().format(DateTimeFormatter.ofPattern("hh")));
    txtStartMinute.setText(event.getStartTime().format(DateTimeFormatter.ofPattern("mm")));
    // The selection only matches when the meridiem text equals one of the combo items, "AM" or
    // "PM".
    cboStartAmPm.getSelectionModel().select(event.getStartTime().format(DateTimeFormatter.ofPattern("a")));

    // Entry end date control:
    dpkEndDate.setValue((event.getEndTime().toLocalDate()));
    txtEndHour.setText(event.getEndTime().format(DateTimeFormatter.ofPattern("hh")));
    txtEndMinute.setText(event.getEndTime().format(DateTimeFormatter.ofPattern("mm")));
    cboEndAmPm.getSelectionModel().select(event.getEndTime().format(DateTimeFormatter.ofPattern("a")));
    // Entry location control:
    txtLocation.setText(Objects.toString(event.getLocation(), ""));
    // Entry guest list control
    tvwGuests.getItems().addAll(event.getGuests().toArray(new Guest[0]));
    // Entry description control:
    txaDesc.setText(event.getDescription());
  }

  /**
   * Processes the editing form to create a new Event instance.
   *
   * @return A new Event instance encapsulating Event data from the
   * form.
   */
  private Event getEventFromForm() throws NullPointerException, IllegalArgumentException, DateTimeParseException {
    // Validation routines are set out separately and appropriately with different validation errors to make it easy to isolate them from each other.

    // Validate the event title.
    if (txtTitle.getText().length() >= MIN_TITLE_LENGTH && txtTitle.getText().length() <= MAX_TITLE_LENGTH) {
      // Valid event title.
    }
    else {
      // Length is counted in UTF-16 chars and both bounds are inclusive, so 1 to 50 characters
      // pass.
      throw new IllegalArgumentException(
          "The title cannot be blank and must not exceed " + MAX_TITLE_LENGTH + " characters."
      );
    }

    /*
     * Quickly check that the dates are formatted correctly (nulls will
     * cause the following to throw an exception, anyway).
     */
    String startDate = dpkStartDate.getValue().toString();
    String startTime = txtStartHour.getText() + ":" + txtStartMinute.getText();
    String startMeridiem = cboStartAmPm.getSelectionModel().getSelectedItem();
    // Similarly, collect data from the end time entry fields.
    String endDate = dpkEndDate.getValue().toString();
    String endTime = txtEndHour.getText() + ":" + txtEndMinute.getText();
    String endMeridiem = cboEndAmPm.getSelectionModel().getSelectedItem();

    // LocalDate.toString() yields yyyy-MM-dd, and the single-letter "d", "h" and "m" fields also
    // accept two digits, so both "9:5 PM" and "09:05 PM" parse. "h" is the 1–12 clock hour, so an
    // hour of 0 or 13 fails to parse.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-d h:m a");

    String startTimeString = startDate + " " + startTime + " " + startMeridiem;
    String endTimeString = endDate + " " + endTime + " " + endMeridiem;

    // A blank hour or minute, an unselected meridiem (concatenated as "null") or a null date
    // picker makes this or the lines above throw. Those exceptions are not
    // IllegalArgumentException, so saveEvent reports them with its generic message.
    LocalDateTime startDateTime = LocalDateTime.parse(startTimeString, formatter);
    LocalDateTime endDateTime = LocalDateTime.parse(endTimeString, formatter);

    // Both ends must fall on the date being managed. Together with the isAfter check below, an
    // event whose start equals its end is accepted, e.g. 9:30 PM to 9:30 PM.
    if (startDateTime.toLocalDate().toString().equals(getDate().toString()) && endDateTime.toLocalDate().toString().equals(getDate().toString())) {
      // Events must be confined to the current date.
    }
    else {
      throw new IllegalArgumentException("The start and end times must be within the current day.");
    }

    if (startDateTime.isAfter(endDateTime)) {
      throw new IllegalArgumentException("The start time cannot be after the end time.");
    }
    else {
      // Valid start and end date/times.
    }

    // Validate location address.
    if (txtLocation.getText().length() > MAX_ADDRESS_LENGTH) {
      throw new IllegalArgumentException(
          "The location provided must not exceed " + MAX_ADDRESS_LENGTH + " characters."
      );
    }
    else {
      // Ensure the location is an Australian address which is parseable to
      // a valid Address instance.
      if (!AddressDataProvider.getInstance().isAddressValid(txtLocation.getText())) {
        throw new IllegalArgumentException(
            "The location provided is not a valid Australian address."
        );
      }
      else {
        // Valid, parseable address.
      }
    }

    // Location text is checked for length before validity, and only a valid address reaches
    // parseAddress.
    Event newEvent = new Event(txtTitle.getText(), startDateTime, endDateTime);

    // Get an Address instance from the contents of the address TextField.
    newEvent.setLocation(AddressDataProvider.getInstance().parseAddress(txtLocation.getText()));

    // Processing guest list.
    newEvent.setGuests(tvwGuests.getItems().toArray(new Guest[0]));

    // Processing description.
    newEvent.setDescription(txaDesc.getText());

    return newEvent;
  }

  /**
   * Resets the form to its original state for new event creation.
   */
  private void resetForm() {
    txtTitle.setText("");
    // Null pickers make a later save fail inside getEventFromForm, which saveEvent reports with
    // its generic message.
    dpkStartDate.setValue(null);
    txtStartHour.setText("");
    txtStartMinute.setText("");
    cboStartAmPm.getSelectionModel().clearSelection();
    dpkEndDate.setValue(null);
    txtEndHour.setText("");
    txtEndMinute.setText("");
    cboEndAmPm.getSelectionModel().clearSelection();
    txtLocation.setText("");
    tvwGuests.getItems().clear();
    txaDesc.setText("");
  }

  /**
   * Sets the enablement of the delete all button based on the number of events
   * which will be deleted.
   */
  private void toggleDeleteAll(int numEvents) {
    // Pre-check that there are events to delete.
    if (numEvents > 0) {
      btnDeleteAll.setDisable(false);
    }
    else {
      btnDeleteAll.setDisable(true);
    }
  }

  /**
   * Shows a generic, modal error message Alert with the specified error message.
   *
   * @param errorMessage The error message to be displayed within the Alert.
   */
  private void showErrorMessage(String errorMessage) {
    Alert alert = new Alert(Alert.AlertType.ERROR,
        errorMessage,
        ButtonType.CLOSE);
    alert.initModality(Modality.APPLICATION_MODAL);
    // showAndWait blocks until the alert is closed, so callers that return straight after this
    // leave the form as it was.
    alert.showAndWait();
  }
}
