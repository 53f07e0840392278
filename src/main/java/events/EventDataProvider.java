/*
 * Keeps the app's events in memory in one shared instance, grouped by the date each event starts,
 * and publishes each date's event count through a per-date BehaviorSubject so views can follow
 * changes. Adding, removing and updating go through private helpers that validate the event, edit
 * the list for its start date and, if asked, push the new count. CSV import builds events from
 * rows and adds them one at a time; export writes every event back in a form the import can read.
 */
package events;

import addresses.AddressDataProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class EventDataProvider {
    private static EventDataProvider instance = null;
    /**
     * Keyed by LocalDate.toString of the start time (yyyy-MM-dd), so an event is listed only under
     * the day it starts.
     */
    private HashMap<String, ArrayList<Event>> events = new HashMap<>();
    /**
     * Subjects are created on first request and then kept. A BehaviorSubject hands its latest
     * count to each new subscriber, so a view that subscribes late still gets the last count
     * published.
     */
    private HashMap<String, BehaviorSubject<Integer>> observers = new HashMap<>();

    private EventDataProvider() {}

    public static EventDataProvider getInstance() {
        if (instance == null) {
            instance = new EventDataProvider();
        }
        return instance;
    }

    /**
     * Returns a read-only snapshot copy, so callers may change the store while looping over it.
     * Dates come out in HashMap order, not sorted by date.
     */
    public List<Event> getAllEvents () {
        ArrayList<Event> allEvents = new ArrayList<>();
        for (ArrayList<Event> eventList : this.events.values()) {
            allEvents.addAll(eventList);
        }
        return Collections.unmodifiableList(allEvents);
    }

    public List<Event> getEventsOnDate(LocalDate date) {
        String dateString = date.toString();
        if (!this.events.containsKey(dateString)) {
            return Collections.unmodifiableList(new ArrayList<>());
        }
        // This is a read-only view of the live list, so later adds and removes on that date show
        // through it.
        return Collections.unmodifiableList(this.events.get(dateString));
    }

    public int getNumberOfEventsOnDate (LocalDate date) {
        return this.getEventsOnDate(date).size();
    }

    public BehaviorSubject<Integer> getNumEventsOnDateObserver(LocalDate date) {
        return getNumEventsOnDateObserver(date.toString());
    }

    public BehaviorSubject<Integer> getNumEventsOnDateObserver(String dateString) {
        if (!this.observers.containsKey(dateString)) {
            BehaviorSubject<Integer> subject = BehaviorSubject.createDefault(0);
            observers.put(dateString, subject);
            return subject;
        }
        return this.observers.get(dateString);
    }

    public void addEvent(Event event) throws IllegalArgumentException {
        this.addEvent(event, true);
    }

    /**
     * Remove and add run without notifying, then a single count is published. A copy stored under
     * another date, before the start date changed, is removed too and that date's count published.
     */
    public void updateEvent(Event event) throws IllegalArgumentException {
        this.removeEvent(event, false);
        // getAllEvents returns a copy, so removing matches from the live lists inside this loop
        // does not disturb the iteration.
        for (Event storedEvent : this.getAllEvents()) {
            if (storedEvent.getInternalId().equals(event.getInternalId())) {
                this.removeEvent(storedEvent, true);
            }
        }
        this.addEvent(event, false);
        LocalDate eventDate = event.getStartTime().toLocalDate();
        this.getNumEventsOnDateObserver(eventDate).onNext(this.getNumberOfEventsOnDate(eventDate));
    }

    public void removeEvent(Event event) throws IllegalArgumentException {
        this.removeEvent(event, true);
    }

    /**
     * There is no duplicate check here: adding the same event twice stores it twice.
     */
    private void addEvent(Event event, boolean updatesObserver) throws IllegalArgumentException {
        this.validateEvent(event);

        String key = event.getStartTime().toLocalDate().toString();
        ArrayList<Event> eventArrayList;
        if (!this.events.containsKey(key)) {
            eventArrayList = new ArrayList<Event>();
            this.events.put(key, eventArrayList);
        } else {
            eventArrayList = this.events.get(key);
        }
        eventArrayList.add(event);

        if (updatesObserver) {
            this.getNumEventsOnDateObserver(key).onNext(
                    this.getNumberOfEventsOnDate(event.getStartTime().toLocalDate())
            );
        }
    }

    /**
     * Looks only in the list for the event's current start date and drops every entry with its
     * internal id; an unknown date returns without publishing.
     */
    private void removeEvent(Event event, boolean updatesObserver) throws IllegalArgumentException {
        this.validateEvent(event);

        String key = event.getStartTime().toLocalDate().toString();
        if (!this.events.containsKey(key)) {
            return;
        }
        ArrayList<Event> eventArrayList = this.events.get(key);
        eventArrayList.removeIf(currEvent -> currEvent.getInternalId().equals(event.getInternalId()));

        if (updatesObserver) {
            this.getNumEventsOnDateObserver(key).onNext(
                    this.getNumberOfEventsOnDate(event.getStartTime().toLocalDate())
            );
        }
    }

    /**
     * Leaves an empty list under the date rather than removing the key, and always publishes 0 for
     * that date.
     */
    public void removeAllEventsOnDate(LocalDate date) {
        String key = date.toString();
        this.events.remove(key);
        this.events.put(key, new ArrayList<Event>());
        this.getNumEventsOnDateObserver(key).onNext(
                this.getNumberOfEventsOnDate(date)
        );
    }

    /**
     * Rows are read by header name, so column order does not matter. A bad time or any other
     * failing row throws out of the loop; rows added before it stay in the store, each having
     * already published its date's count.
     */
    public void importEventData (File csvFile) throws IOException {
        try (FileReader fileReader = new FileReader(csvFile);
             CSVParser csvParser = CSVFormat.EXCEL.withFirstRecordAsHeader().parse(fileReader)) {
            for (CSVRecord record : csvParser) {
                Event importedEvent = new Event(
                        record.get("Title"),
                        LocalDateTime.parse(
                                record.get("Start Time"),
                                DateTimeFormatter.ISO_DATE_TIME
                        ),
                        LocalDateTime.parse(
                                record.get("End Time"),
                                DateTimeFormatter.ISO_DATE_TIME
                        )
                );
                // Guests are stored as a JSON array
                String guestsJSONString = record.get("Guests");

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Guest>>(){}.getType();
                ArrayList<Guest> guests = gson.fromJson(guestsJSONString, type);

                // A Location cell with fewer than five words, including an empty cell, gives a
                // null location.
                importedEvent.setLocation(
                        AddressDataProvider.getInstance().parseAddress(record.get("Location"))
                );
                // An empty cell or a JSON null gives no list, and the event keeps no guests.
                if (guests != null) {
                    importedEvent.setGuests(guests.toArray(new Guest[] {}));
                }
                importedEvent.setDescription(record.get("Description"));
                this.addEvent(importedEvent);
            }
        }
    }

    public String exportEventData () throws IOException {
        List<Event> allEvents = this.getAllEvents();
        StringWriter stringWriter = new StringWriter();
        CSVPrinter csvPrinter = new CSVPrinter(
                stringWriter,
                CSVFormat.EXCEL.withHeader(
                        "Start Time",
                        "End Time",
                        "Title",
                        "Location",
                        "Guests",
                        "Description"
                )
        );
        // Times are printed through LocalDateTime.toString, which ISO_DATE_TIME parses back. A
        // location is printed as Address.toString, the layout parseAddress reads, and a missing
        // location becomes an empty cell.
        for (Event event : allEvents) {
            csvPrinter.printRecord(
                    event.getStartTime(),
                    event.getEndTime(),
                    event.getTitle(),
                    Objects.toString(event.getLocation(), ""),
                    new Gson().toJson(event.getGuests()),
                    event.getDescription()
            );
        }
        return stringWriter.toString();
    }

    /**
     * Every add and remove path reaches this check before touching the map, so a null event or
     * start time fails at once with IllegalArgumentException.
     */
    private void validateEvent (Event event) {
        if (event == null || event.getStartTime() == null) {
            throw new IllegalArgumentException("Event is null or does not have a start time.");
        }
    }

}
