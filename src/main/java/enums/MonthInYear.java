/*
 * Lists the twelve months in calendar order with upper-case full names and derives three-letter
 * short names, singly or as an ordered array.
 */
package enums;

import java.util.stream.Stream;

public enum MonthInYear {
    JANUARY ("JANUARY"),
    FEBRUARY ("FEBRUARY"),
    MARCH ("MARCH"),
    APRIL ("APRIL"),
    MAY ("MAY"),
    JUNE ("JUNE"),
    JULY ("JULY"),
    AUGUST ("AUGUST"),
    SEPTEMBER ("SEPTEMBER"),
    OCTOBER ("OCTOBER"),
    NOVEMBER ("NOVEMBER"),
    DECEMBER ("DECEMBER");

    /**
     * Short names take its first three characters, so every name must be at least three long.
     */
    private String value;

    MonthInYear (String value) {
        this.value = value;
    }

    public String getShortName () {
        // "JANUARY" becomes "JAN".
        return this.value.substring(0, 3);
    }

    public static String[] getAllShortNames () {
        // values() is in calendar order, so index 0 is JAN.
        return Stream.of(MonthInYear.values())
                .map(MonthInYear::getShortName)
                .toArray(String[]::new);
    }
}
