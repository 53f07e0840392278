/*
 * Checks that sorting the weekday short names to start on Monday gives MON to SUN with Sunday
 * last.
 */
package enums;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class DayInWeekTest {

    @Test
    void mondayFirstPutsSundayLast() {
        assertArrayEquals(
                new String[] {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"},
                DayInWeek.getSortedShortNames(DayInWeek.MONDAY));
    }
}
