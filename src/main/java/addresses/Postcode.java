/*
 * Keeps a locality, state and postcode string exactly as passed. toString upper-cases them and
 * joins them with spaces, so "Springfield", "vic", "3000" gives "SPRINGFIELD VIC 3000", the tail
 * of an Address string.
 */
package addresses;

public class Postcode {
    private String locality;
    private String state;
    private String postcode;

    public Postcode(String locality, String state, String postcode) {
        this.locality = locality;
        this.state = state;
        this.postcode = postcode;
    }

    public String getLocality() { return this.locality; }
    public String getState() { return this.state; }
    public String getPostcodeString() { return this.postcode; }
    @Override
    public String toString() {
        return this.locality.toUpperCase() + " " + this.state.toUpperCase() + " " + this.postcode.toUpperCase();
    }
}
