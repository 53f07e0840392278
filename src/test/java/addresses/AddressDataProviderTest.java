/*
 * Checks address parsing and validation: a full street type with a known locality passes, while an
 * abbreviated type, an unknown locality, a wrong state and too few parts fail.
 */
package addresses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AddressDataProviderTest {
    private final AddressDataProvider provider = AddressDataProvider.getInstance();

    @Test
    void fullStreetTypeAndKnownLocalityParseAndValidate() {
        Address address = provider.parseAddress("George Street, Surry Hills NSW 2010");
        // Parsing upper-cases the text but keeps its layout.
        assertEquals("GEORGE STREET, SURRY HILLS NSW 2010", address.toString());
        assertTrue(provider.isAddressValid("George Street, Surry Hills NSW 2010"));
        // The parsed form must validate again, so formatting and validation stay in step.
        assertTrue(provider.isAddressValid(address.toString()));
    }

    @Test
    void abbreviatedTypeUnknownLocalityAndTooFewPartsAreInvalid() {
        // "St" is not a full type name, so it is read as part of the locality.
        assertEquals("", provider.parseAddress("George St, Surry Hills NSW 2010").getStreetType());
        assertFalse(provider.isAddressValid("George St, Surry Hills NSW 2010"));
        assertFalse(provider.isAddressValid("George Street, Nowhere NSW 2010"));
        // Surry Hills passes above, but not with this state.
        assertFalse(provider.isAddressValid("George Street, Surry Hills VIC 2010"));
        // Without the street part before the comma, parsing gives null.
        assertNull(provider.parseAddress("Surry Hills NSW 2010"));
        assertFalse(provider.isAddressValid("Surry Hills NSW 2010"));
    }
}
