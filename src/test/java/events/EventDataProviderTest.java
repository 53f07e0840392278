/*
 * Exercises EventDataProvider: adding, editing, moving and removing events, the per-date count it
 * publishes, and a CSV round trip through a file. Each test works on its own date, and the export
 * test empties the store first so the export holds only its own events.
 */
package events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import addresses.AddressDataProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventDataProviderTest {
    private final EventDataProvider provider = EventDataProvider.getInstance();

    /**
     * A one-hour event, nine to ten on the given day.
     */
    private Event eventOn(LocalDate date, String title) {
        return new Event(title, date.atTime(9, 0), date.atTime(10, 0));
    }

    private int published(LocalDate date) {
        // The count the provider's observer holds for the date, which should follow every add,
        // update and remove.
        return provider.getNumEventsOnDateObserver(date).getValue();
    }

    @Test
    void addUpdateAndRemoveArePublishedAsTheDaysCount() {
        LocalDate date = LocalDate.of(2001, 2, 3);
        Event first = eventOn(date, "first");
        provider.addEvent(first);
        Event second = eventOn(date, "second");
        provider.addEvent(second);
        assertEquals(2, published(date));

        Event edited = eventOn(date, "edited");
        // Sharing first's internal id makes the update replace first rather than add a third
        // event, so the count stays at 2.
        edited.setInternalId(first.getInternalId());
        provider.updateEvent(edited);
        assertEquals(2, published(date));
        assertEquals(1, provider.getEventsOnDate(date).stream().filter(e -> e.getTitle().equals("edited")).count());
        assertEquals(0, provider.getEventsOnDate(date).stream().filter(e -> e.getTitle().equals("first")).count());

        provider.removeEvent(edited);
        assertEquals(1, published(date));

        // Moving an event to another day takes it off the old one.
        Event moved = eventOn(date.plusDays(1), "moved");
        // second keeps its id but now starts the next day, so the update must drop it from the old
        // date's list.
        moved.setInternalId(second.getInternalId());
        provider.updateEvent(moved);
        assertEquals(0, published(date));
        assertEquals(List.of(moved), provider.getEventsOnDate(date.plusDays(1)));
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

    @Test
    void exportThenImportGivesTheSameEvents(@TempDir Path dir) throws IOException {
        // Removing everything first means getAllEvents below returns exactly this test's two
        // events.
        provider.getAllEvents().forEach(provider::removeEvent);
        LocalDate date = LocalDate.of(2001, 4, 5);
        // The comma in one title, and the quotes and line break in the description, make the round
        // trip cover CSV quoting.
        for (String title : new String[] {"Lunch", "Dinner, late"}) {
            Event event = eventOn(date, title);
            event.setLocation(AddressDataProvider.getInstance().parseAddress("George Street, Surry Hills NSW 2010"));
            event.setGuests(new Guest[] {new Guest(null, "a@example.com", null), new Guest(null, "b@example.com", null)});
            event.setDescription("Bring \"notes\"\nand pens");
            provider.addEvent(event);
        }
        File file = dir.resolve("events.csv").toFile();
        Files.writeString(file.toPath(), provider.exportEventData());
        List<Event> exported = provider.getAllEvents();
        // Clear the exported events so the count after import comes from the file alone.
        exported.forEach(provider::removeEvent);

        provider.importEventData(file);
        List<Event> imported = provider.getEventsOnDate(date);
        assertEquals(2, published(date));
        for (int i = 0; i < 2; i++) {
            // Pairs are matched by position, so import must keep the exported order.
            Event before = exported.get(i), after = imported.get(i);
            assertEquals(before.getTitle(), after.getTitle());
            assertEquals(before.getStartTime(), after.getStartTime());
            assertEquals(before.getEndTime(), after.getEndTime());
            assertEquals(before.getLocation().toString(), after.getLocation().toString());
            assertEquals("b@example.com", after.getGuests().get(1).getEmail());
            assertEquals(before.getDescription(), after.getDescription());
        }
    }

    @Test
    void rowsWithoutGuestsOrAFullLocationImportAndExportAgain(@TempDir Path dir) throws IOException {
        File file = dir.resolve("short.csv").toFile();
        // Neither location is a full address, the first row has an empty Guests field and the
        // second has the text null.
        Files.writeString(file.toPath(), "Start Time,End Time,Title,Location,Guests,Description\r\n"
                + "2001-06-07T09:00,2001-06-07T10:00,Walk,Park,,\r\n"
                + "2001-06-07T11:00,2001-06-07T12:00,Talk,Hall,null,\r\n");
        provider.importEventData(file);
        List<Event> imported = provider.getEventsOnDate(LocalDate.of(2001, 6, 7));
        assertEquals(2, imported.size());
        // A null Guests value imports as an empty guest list.
        assertEquals(List.of(), imported.get(1).getGuests());
        // On export the short location comes out empty and the empty guest list as [].
        assertTrue(provider.exportEventData().contains("2001-06-07T09:00,2001-06-07T10:00,Walk,,[],"));
    }
}
