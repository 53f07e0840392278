/*
 * Names the seven weekdays from Sunday, each with a zero-based order. getSortedShortNames returns
 * the three-letter names, starting from any chosen day.
 */
package enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

public enum DayInWeek {
    SUNDAY ("SUNDAY", 0),
    MONDAY ("MONDAY", 1),
    TUESDAY ("TUESDAY", 2),
    WEDNESDAY ("WEDNESDAY", 3),
    THURSDAY ("THURSDAY", 4),
    FRIDAY ("FRIDAY", 5),
    SATURDAY ("SATURDAY", 6);

    private String value;
    private int order;

    DayInWeek (String value, int order) {
        this.value = value;
        this.order = order;
    }

    public String getShortName () {
        return this.value.substring(0, 3);
    }

    public String getFullName () {
        return this.value;
    }

    public static String[] getSortedShortNames () {
        return DayInWeek.getSortedShortNames(SUNDAY);
    }

    public static String[] getSortedShortNames (DayInWeek firstDayInWeek) {
        int offset = firstDayInWeek.order;
        DayInWeek[] days = DayInWeek.values();
        // values() returns a new array, and Arrays.asList writes through to it, so rotating left
        // by the order shifts that array itself. For MONDAY, order 1, it becomes MON, TUE, WED,
        // THU, FRI, SAT, SUN.
        Collections.rotate(Arrays.asList(days), -(offset));
        return Stream.of(days)
                .map(DayInWeek::getShortName)
                .toArray(String[]::new);
    }
}
