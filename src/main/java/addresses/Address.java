/*
 * Holds a street name, street type and Postcode exactly as given. toString upper-cases them as
 * "NAME TYPE, LOCALITY STATE POSTCODE", the layout AddressDataProvider.parseAddress reads back,
 * and it throws if any field is null.
 */
package addresses;

public class Address {
    private String streetName;
    private String streetType;
    private Postcode postcode;

    public Address(String streetName, String streetType, Postcode postcode) {
        this.streetName = streetName;
        this.streetType = streetType;
        this.postcode = postcode;
    }

    public String getStreetName() { return this.streetName; }
    public String getStreetType() { return this.streetType; }
    public Postcode getPostcode() { return this.postcode; }

    @Override
    public String toString() {
        return this.streetName.toUpperCase() + " " + this.streetType.toUpperCase() + ", " + this.postcode.toString();
    }
}
