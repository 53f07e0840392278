/*
 * Drives the day's event manager window through TestFX: opening it for a fixed date, filling and
 * saving the event form, editing, cancelling, deleting, and the error alerts for bad input. Each
 * test starts with that date emptied in the provider, then checks both the table on screen and the
 * count the provider publishes, so the view and the stored data are seen to agree.
 */
package ui.datemanagerview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import addresses.AddressDataProvider;

import events.Event;
import events.EventDataProvider;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

@ExtendWith(ApplicationExtension.class)
class DateManagerViewControllerTest {
  private static final LocalDate DATE = LocalDate.of(2030, 5, 6);
  private static final String ADDRESS = "George Street, Surry Hills NSW 2010";
  private final EventDataProvider provider = EventDataProvider.getInstance();

  @AfterEach
  void closeWindows() throws Exception {
    FxToolkit.cleanupStages();
  }

  @Start
  void start(Stage primaryStage) throws IOException {
    // Removes events left on DATE, so each test starts from an empty day in the provider.
    provider.removeAllEventsOnDate(DATE);
  }

  /** Opens the day's manager as CalendarCell does. */
  private DateManagerViewController open(FxRobot robot) {
    // One-slot array, since the lambda can't assign a local variable.
    DateManagerViewController[] controller = new DateManagerViewController[1];
    // interact runs the block on the FX thread and waits for it, so the controller is set by the
    // time it is returned.
    robot.interact(() -> {
      FXMLLoader loader = new FXMLLoader(DateManagerViewController.getFxmlUrl());
      try {
        loader.load();
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
      controller[0] = loader.getController();
      controller[0].setDate(DATE);
      controller[0].getStage().show();
    });
    return controller[0];
  }

  private TextInputControl text(FxRobot robot, String query) {
    return robot.lookup(query).queryTextInputControl();
  }

  /** Fills the form of a new event; "h:m AM/PM" times, both on the given day. */
  private void fill(FxRobot robot, String title, LocalDate day, String start, String end, String location) {
    robot.clickOn("#btnNewEvent");
    robot.interact(() -> {
      text(robot, "#txtTitle").setText(title);
      // Splitting on colon or space gives six parts: "12:30 PM 01:45 PM" becomes 12, 30, PM, 01,
      // 45, PM, so side i reads parts 3i to 3i+2.
      String[] times = (start + " " + end).split("[: ]");
      for (int i = 0; i < 2; i++) {
        String side = i == 0 ? "Start" : "End";
        robot.lookup("#dpk" + side + "Date").queryAs(DatePicker.class).setValue(day);
        text(robot, "#txt" + side + "Hour").setText(times[3 * i]);
        text(robot, "#txt" + side + "Minute").setText(times[3 * i + 1]);
        // The AM/PM box is selected by its text, so the strings must match its items.
        robot.lookup("#cbo" + side + "AmPm").queryAs(ComboBox.class).getSelectionModel().select(times[3 * i + 2]);
      }
      text(robot, "#txtLocation").setText(location);
      text(robot, "#txaDesc").setText(title + " notes");
    });
  }

  private void save(FxRobot robot, String title, String start, String end) {
    fill(robot, title, DATE, start, end, ADDRESS);
    robot.clickOn("#btnSaveEvent");
  }

  private List<String> titles(FxRobot robot) {
    // Reads the rows now in the table, in displayed order.
    TableView<Event> table = robot.lookup("#tvwEvents").queryTableView();
    return table.getItems().stream().map(Event::getTitle).collect(Collectors.toList());
  }

  private int published() {
    // The count the provider publishes for DATE, read directly rather than through the view.
    return provider.getNumEventsOnDateObserver(DATE).getValue();
  }

  private String formState(FxRobot robot) {
    // The form state label text, such as CREATING or VIEWING.
    return robot.lookup("#lblFormState").queryAs(Label.class).getText();
  }

  /** Answers the open alert that has the given button, and returns its message. */
  private String answer(FxRobot robot, ButtonType button) {
    // Several dialogs can be open at once, such as an error alert over the guest dialog, so the
    // pane is chosen by its buttons.
    DialogPane pane = robot.lookup(".dialog-pane").queryAllAs(DialogPane.class).stream()
        .filter(p -> p.getButtonTypes().contains(button)).findFirst().get();
    String message = pane.getContentText();
    robot.clickOn(pane.lookupButton(button));
    return message;
  }

  @Test
  void listsTheDaysEventsByStartTime(FxRobot robot) throws TimeoutException {
    Event late = new Event("Late", DATE.atTime(15, 0), DATE.atTime(16, 0));
    Event early = new Event("Early", DATE.atTime(9, 0), DATE.atTime(10, 0));
    // Late has no location, as one imported with a short location text.
    early.setLocation(AddressDataProvider.getInstance().parseAddress(ADDRESS));
    for (Event event : new Event[] {late, early}) {
      provider.addEvent(event);
    }
    DateManagerViewController controller = open(robot);
    // The events are read on a pool thread.
    WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> titles(robot).size() == 2);
    assertEquals(List.of("Early", "Late"), titles(robot));

    // The list the pool thread reads is put into the table on the FX thread.
    TableView<Event> table = robot.lookup("#tvwEvents").queryTableView();
    // Thread-safe list, as the listener adds to it on the FX thread while this thread polls it.
    List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
    robot.interact(() -> {
      table.itemsProperty().addListener((property, oldItems, newItems) -> onFxThread.add(Platform.isFxApplicationThread()));
      // Setting the date again reloads the table, which fires the listener.
      controller.setDate(DATE);
    });
    WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !onFxThread.isEmpty());
    // Exactly one replacement of the items, made on the FX thread.
    assertEquals(List.of(true), onFxThread);

    // Selecting a row is what enables the edit button.
    robot.clickOn("Late");
    assertFalse(robot.lookup("#btnEditEvent").query().isDisabled());
  }

  @Test
  void createSavesTheEventWithItsGuests(FxRobot robot) {
    open(robot);
    fill(robot, "Lunch", DATE, "12:30 PM", "01:45 PM", ADDRESS);
    // The guest dialog's text field takes the email; OK adds the guest to the form.
    robot.clickOn("#btnAddGuest").clickOn(".dialog-pane .text-field").write("sam@example.com").clickOn("OK");
    robot.clickOn("#btnSaveEvent");

    assertEquals(List.of("Lunch"), titles(robot));
    // Saving a new event leaves the form showing it in the VIEWING state.
    assertEquals("VIEWING", formState(robot));
    assertEquals(1, published());
    Event saved = provider.getEventsOnDate(DATE).get(0);
    assertEquals(DATE.atTime(12, 30), saved.getStartTime());
    // 01:45 PM on the form becomes 13:45, so the leading zero is accepted.
    assertEquals(DATE.atTime(13, 45), saved.getEndTime());
    assertEquals("sam@example.com", saved.getGuests().get(0).getEmail());
    assertEquals("GEORGE STREET, SURRY HILLS NSW 2010", saved.getLocation().toString());

    // A second save starts from the viewing state via the new-event button in fill.
    save(robot, "Breakfast", "8:00 AM", "9:00 AM");
    assertEquals(2, published());
  }

  @Test
  void editReplacesTheEventAndCancelRestoresIt(FxRobot robot) {
    open(robot);
    save(robot, "Lunch", "12:30 PM", "1:30 PM");
    robot.clickOn("#btnEditEvent");
    robot.interact(() -> text(robot, "#txtTitle").setText("Dinner"));
    robot.clickOn("#btnSaveEvent");
    assertEquals(List.of("Dinner"), titles(robot));
    assertEquals(List.of("Dinner"), provider.getEventsOnDate(DATE).stream().map(Event::getTitle).collect(Collectors.toList()));

    robot.clickOn("#btnEditEvent");
    robot.interact(() -> text(robot, "#txtTitle").setText("Supper"));
    robot.clickOn("#btnCancelEventChange");
    // YES confirms dropping the edit, so the saved title comes back.
    answer(robot, ButtonType.YES);
    assertEquals("Dinner", text(robot, "#txtTitle").getText());
    assertEquals("VIEWING", formState(robot));
  }

  @Test
  void deleteRemovesOnlyTheCurrentEvent(FxRobot robot) {
    open(robot);
    save(robot, "Lunch", "12:30 PM", "1:30 PM");
    save(robot, "Dinner", "6:00 PM", "7:00 PM");
    // Dinner is the event on the form after its save, so only it is edited and deleted.
    robot.clickOn("#btnEditEvent").clickOn("#btnDeleteEvent");
    answer(robot, ButtonType.YES);
    assertEquals(List.of("Lunch"), titles(robot));
    assertEquals(1, published());
  }

  @Test
  void deleteAllEmptiesTheDay(FxRobot robot) {
    open(robot);
    save(robot, "Lunch", "12:30 PM", "1:30 PM");
    save(robot, "Dinner", "6:00 PM", "7:00 PM");
    robot.clickOn("#btnDeleteAll");
    answer(robot, ButtonType.YES);
    assertEquals(List.of(), titles(robot));
    assertEquals(0, published());
    // With the day empty, Delete All is disabled.
    assertTrue(robot.lookup("#btnDeleteAll").query().isDisabled());
  }

  @Test
  void invalidFormsShowTheirErrorAndKeepTheForm(FxRobot robot) {
    open(robot);
    // Each row: title, start, end, location, and a part of the expected error; 13:00 AM is an hour
    // outside the 12-hour clock.
    String[][] cases = {
        {"", "9:00 AM", "10:00 AM", ADDRESS, "The title cannot be blank"},
        {"Late", "10:00 AM", "9:00 AM", ADDRESS, "The start time cannot be after the end time."},
        {"Nowhere", "9:00 AM", "10:00 AM", "George Street, Nowhere NSW 2010", "not a valid Australian address"},
        {"Abbreviated", "9:00 AM", "10:00 AM", "George St, Surry Hills NSW 2010", "not a valid Australian address"},
        {"Hour", "13:00 AM", "10:00 AM", ADDRESS, "Please check that all input fields"},
    };
    for (String[] c : cases) {
      fill(robot, c[0], DATE, c[1], c[2], c[3]);
      robot.clickOn("#btnSaveEvent");
      String message = answer(robot, ButtonType.CLOSE);
      assertTrue(message.contains(c[4]), message);
      // A failed save keeps the form in CREATING with its input.
      assertEquals("CREATING", formState(robot));
      // Cancel and confirm to clear the form before the next case.
      robot.clickOn("#btnCancelEventChange");
      answer(robot, ButtonType.YES);
    }
    // Both times fall on the next day, which the day's manager refuses.
    fill(robot, "Tomorrow", DATE.plusDays(1), "9:00 AM", "10:00 AM", ADDRESS);
    robot.clickOn("#btnSaveEvent");
    assertTrue(answer(robot, ButtonType.CLOSE).contains("within the current day"));
    // None of the invalid forms stored an event.
    assertEquals(0, published());
  }

  @Test
  void invalidGuestEmailKeepsTheGuestDialogOpen(FxRobot robot) {
    open(robot);
    robot.clickOn("#btnNewEvent").clickOn("#btnAddGuest").clickOn(".dialog-pane .text-field").write("not-an-email").clickOn("OK");
    // A bad email opens an error alert on top of the guest dialog, which stays open.
    assertEquals("The email address entered is invalid.", answer(robot, ButtonType.CLOSE));
    // Cancelling the still-open guest dialog leaves the guest table empty.
    answer(robot, ButtonType.CANCEL);
    assertTrue(robot.lookup("#tvwGuests").queryTableView().getItems().isEmpty());
  }
}
