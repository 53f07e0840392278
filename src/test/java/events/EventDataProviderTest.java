package events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class EventDataProviderTest {
    private final EventDataProvider provider = EventDataProvider.getInstance();

    private Event eventOn(LocalDate date, String title) {
        return new Event(title, date.atTime(9, 0), date.atTime(10, 0));
    }

    private int published(LocalDate date) {
        return provider.getNumEventsOnDateObserver(date).getValue();
    }

    @Test
    void addUpdateAndRemoveArePublishedAsTheDaysCount() {
        LocalDate date = LocalDate.of(2001, 2, 3);
        Event first = eventOn(date, "first");
        provider.addEvent(first);
        provider.addEvent(eventOn(date, "second"));
        assertEquals(2, published(date));

        Event edited = eventOn(date, "edited");
        edited.setInternalId(first.getInternalId());
        provider.updateEvent(edited);
        assertEquals(2, published(date));
        assertEquals(1, provider.getEventsOnDate(date).stream().filter(e -> e.getTitle().equals("edited")).count());
        assertEquals(0, provider.getEventsOnDate(date).stream().filter(e -> e.getTitle().equals("first")).count());

        provider.removeEvent(edited);
        assertEquals(1, published(date));
    }

    @Test
    void removeAllOnDateLeavesOtherDays() {
        LocalDate date = LocalDate.of(2001, 3, 4);
        LocalDate other = date.plusDays(1);
        provider.addEvent(eventOn(date, "a"));
        provider.addEvent(eventOn(date, "b"));
        provider.addEvent(eventOn(other, "c"));

        provider.removeAllEventsOnDate(date);
        assertEquals(0, published(date));
        assertEquals(1, published(other));
    }
}
