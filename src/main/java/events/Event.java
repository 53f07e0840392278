/*
 * Holds one calendar event. Title and times are fixed at construction, while id, location, guests
 * and description have setters, so an edit is made as a new event carrying the old internal id.
 */
package events;

import addresses.Address;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An event in the calendar. Each new instance gets its own internal id, which EventDataProvider
 * uses to find the stored copy of an edited event.
 */
public class Event {
    /**
     * A random UUID per instance; setInternalId replaces it when a new instance stands for a
     * stored one.
     */
    private String internalId = UUID.randomUUID().toString();
    private String title;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Address location;
    private List<Guest> guests = new ArrayList<>();
    private String description;

    public Event(String title, LocalDateTime startTime, LocalDateTime endTime) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getInternalId() { return this.internalId; }
    public void setInternalId(String internalId) { this.internalId = internalId; }
    public String getTitle() { return this.title; }
    public LocalDateTime getStartTime() { return this.startTime; }
    public LocalDateTime getEndTime() { return this.endTime; }
    public Address getLocation() { return this.location; }
    public void setLocation(Address location) { this.location = location; }
    public List<Guest> getGuests() { return this.guests; }
    /**
     * Copies into a new ArrayList, so the list from getGuests can grow or shrink, which a bare
     * Arrays.asList list could not.
     */
    public void setGuests(Guest[] guests) { this.guests = new ArrayList<>(Arrays.asList(guests)); }
    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }
}
