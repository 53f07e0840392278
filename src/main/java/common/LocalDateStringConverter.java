package common;

import java.time.format.DateTimeFormatter;

/**
 * Converts dates to and from text with one pattern, for the date pickers. The work is done by
 * JavaFX's own converter, which uses the formatter for both directions.
 */
public class LocalDateStringConverter extends javafx.util.converter.LocalDateStringConverter {

    public LocalDateStringConverter(DateTimeFormatter formatter) {
        super(formatter, formatter);
    }
}
