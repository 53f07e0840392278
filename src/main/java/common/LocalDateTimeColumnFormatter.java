package common;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory for table columns that hold date-times. The column type is not checked at run
 * time, so any java.time value in the cell is shown with the formatter. Empty rows show nothing.
 */
public class LocalDateTimeColumnFormatter<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
    private final DateTimeFormatter formatter;

    public LocalDateTimeColumnFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public TableCell<S, T> call(TableColumn<S, T> column) {
        return new TableCell<S, T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    this.setText(null);
                } else {
                    this.setText(formatter.format((TemporalAccessor) item));
                }
            }
        };
    }
}
