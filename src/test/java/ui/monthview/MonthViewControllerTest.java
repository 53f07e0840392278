/*
 * Drives the month calendar window through TestFX: moving between months, the January 1900 and
 * December 2100 limits, the jump form's checks, the first-day-of-week setting, and opening a day's
 * event manager. Each test loads a fresh window from the FXML, and the opened windows are closed
 * after each test.
 */
package ui.monthview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

@ExtendWith(ApplicationExtension.class)
class MonthViewControllerTest
{
    /**
     * Set in start from the loader, so tests can read and set the month directly.
     */
    private MonthViewController controller;

    @AfterEach
    void closeWindows() throws Exception
    {
        FxToolkit.cleanupStages();
    }

    @Start
    void start(Stage primaryStage) throws IOException
    {
        FXMLLoader loader = new FXMLLoader(MonthViewController.getFxmlUrl());
        loader.load();
        this.controller = loader.getController();
        this.controller.getStage().show();
    }

    private boolean isDisabled(FxRobot robot, String query)
    {
        return robot.lookup(query).queryAs(Button.class).isDisabled();
    }

    private <T> T firstChild(FxRobot robot, String gridQuery, Class<T> type)
    {
        // The first child of the given type in the grid's child list.
        return robot.lookup(gridQuery).queryAs(GridPane.class).getChildren().stream()
                .filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Test
    void navigationMovesTheMonthAndStopsAtTheBounds(FxRobot robot)
    {
        // Two forward and one back leave the view one month past the current one.
        robot.clickOn("#btnNextMonth").clickOn("#btnNextMonth").clickOn("#btnPrevMonth");
        YearMonth next = YearMonth.now().plusMonths(1);
        assertEquals(next, this.controller.getCurrentYearMonth());
        // The window title names the month in upper case, as Month's toString gives it, followed
        // by the year.
        assertEquals("My Calendar - " + next.getMonth() + " " + next.getYear(), this.controller.getStage().getTitle());
        robot.clickOn("#btnThisMonth");
        assertEquals(YearMonth.now(), this.controller.getCurrentYearMonth());

        robot.interact(() -> this.controller.setCurrentYearMonth(YearMonth.of(1900, 2)));
        // From February 1900 one step back reaches January 1900, the earliest month, so back is
        // disabled.
        robot.clickOn("#btnPrevMonth");
        assertTrue(this.isDisabled(robot, "#btnPrevMonth"));
        robot.interact(() -> this.controller.setCurrentYearMonth(YearMonth.of(2100, 11)));
        robot.clickOn("#btnNextMonth");
        // December 2100 is the last month: forward is now disabled while back stays enabled.
        assertEquals(YearMonth.of(2100, 12), this.controller.getCurrentYearMonth());
        assertTrue(this.isDisabled(robot, "#btnNextMonth"));
        assertFalse(this.isDisabled(robot, "#btnPrevMonth"));
    }

    @Test
    void enterOnAFocusedButtonActsOnce(FxRobot robot)
    {
        // Focus is set directly so ENTER goes to this button; one press must move by one month,
        // not two.
        robot.interact(() -> robot.lookup("#btnNextMonth").queryButton().requestFocus());
        robot.type(KeyCode.ENTER);
        assertEquals(YearMonth.now().plusMonths(1), this.controller.getCurrentYearMonth());
    }

    @Test
    void jumpNeedsARealMonthAndAYearInRange(FxRobot robot)
    {
        ComboBox<?> months = robot.lookup("#cboMonth").queryComboBox();
        // Index 0 is not a month: index 3 below jumps to March, so the months start at index 1.
        robot.interact(() -> months.getSelectionModel().select(0));
        robot.clickOn("#txfYear").write("2030");
        assertTrue(this.isDisabled(robot, "#btnJump"));

        robot.interact(() -> months.getSelectionModel().select(3));
        assertFalse(this.isDisabled(robot, "#btnJump"));
        // A non-number, a year before 1900 and one after 2100 each disable the jump.
        for (String year : new String[] {"abcd", "1899", "2101"}) {
            robot.interact(() -> robot.lookup("#txfYear").queryTextInputControl().setText(year));
            assertTrue(this.isDisabled(robot, "#btnJump"), year);
        }

        robot.interact(() -> robot.lookup("#txfYear").queryTextInputControl().setText("2030"));
        robot.clickOn("#btnJump");
        assertEquals(YearMonth.of(2030, 3), this.controller.getCurrentYearMonth());
    }

    @Test
    void mondayFirstReordersHeadersAndGrid(FxRobot robot)
    {
        robot.clickOn("First Day of Week").clickOn("Monday");
        Text firstHeader = this.firstChild(robot, "#headerGrid", Text.class);
        assertEquals("MON", firstHeader.getText());
        CalendarCell firstCell = this.firstChild(robot, "#calendarGrid", CalendarCell.class);
        // The first cell in the grid now falls on a Monday.
        assertEquals(DayOfWeek.MONDAY, firstCell.getDate().getDayOfWeek());
    }

    @Test
    void clickingADayOpensItsEventManager(FxRobot robot)
    {
        CalendarCell firstCell = this.firstChild(robot, "#calendarGrid", CalendarCell.class);
        robot.clickOn(firstCell);
        // The manager's window title gives the clicked date as day/month/year.
        String title = "My Calendar - Manage Events for " + firstCell.getDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Any open Stage with that title counts, since the manager opens in a window of its own.
        assertTrue(robot.listWindows().stream().anyMatch(window -> window instanceof Stage && title.equals(((Stage) window).getTitle())));
    }
}
