package events;

/**
 * A guest of an event. Gson writes and reads its fields in the CSV "Guests" column.
 */
public class Guest {
    private String name;
    private String email;
    private String phone;

    public Guest(String name, String email, String phone) {
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getEmail() { return this.email; }
}
