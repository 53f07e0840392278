/*
 * Parses and validates street addresses against two CSV tables bundled as resources. getInstance
 * builds one shared instance, and its constructor fills the postcode and street-type maps once.
 * parseAddress splits a text address using the street-type names, and isAddressValid checks the
 * postcode, state and locality against the loaded postcode rows. If either table fails to load, an
 * error alert is queued on the JavaFX thread, and the process exits once the alert is dismissed.
 */
package addresses;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class AddressDataProvider {
    private static AddressDataProvider instance;
    private HashMap<String, ArrayList<Postcode>> postcodes = new HashMap<>(); // Postcodes can have multiple localities and states!
    /**
     * Keys and values are upper-cased by readStreetTypeData. parseAddress looks tokens up here by
     * key, so a word ends the locality scan only if it matches a full street-type name from the
     * table.
     */
    private HashMap<String, String> streetTypesFullToAbbr = new HashMap<>();
    private HashMap<String, String> streetTypesAbbrToFull = new HashMap<>();

    private AddressDataProvider() {
        try {
            this.readPostcodeData();
            this.readStreetTypeData();
        } catch (Exception e) {
            // The alert has to be built on the FX thread, so it is queued here. The constructor
            // itself returns, and any rows read before the failure stay in the maps.
            Platform.runLater(() -> {
                Alert alert = new Alert(
                        Alert.AlertType.ERROR,
                        "There was an error importing the data required for address validation. The app will now close.",
                        ButtonType.CLOSE
                );
                alert.initModality(Modality.APPLICATION_MODAL);
                alert.showAndWait();
                System.exit(1);
            });
        }
    }

    public static AddressDataProvider getInstance() {
        if (instance == null) {
            instance = new AddressDataProvider();
        }
        return instance;
    }

    /**
     * Looks up the exact postcode string, then returns true only if one of its rows has the same
     * state and locality, ignoring case; the stored values are trimmed first. A null address or an
     * unknown postcode gives false.
     */
    public boolean isAddressValid(Address address) {

        if (address != null) {
            if (postcodes.containsKey(address.getPostcode().getPostcodeString())) {
                ArrayList<Postcode> matchingPostcodes = postcodes.get(address.getPostcode().getPostcodeString());
                String state = address.getPostcode().getState().toLowerCase();
                String locality = address.getPostcode().getLocality().toLowerCase();
                for (Postcode postcode : matchingPostcodes) {
                    String currState = postcode.getState().trim().toLowerCase();
                    String currLocality = postcode.getLocality().trim().toLowerCase();
                    if (currState.equals(state) && currLocality.equals(locality)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public boolean isAddressValid(String addressString) {
        Address address = this.parseAddress(addressString);
        if (address == null) {
            return false;
        }
        return this.isAddressValid(address);
    }

    // Parse address strings with the following format:
    // {streetName} {streetType}, {suburb/locality} {state} {postcode}
    public Address parseAddress(String addressString) {
        addressString = addressString.replace(",", " ");
        String[] components = addressString.split("\\s+");
        // Five tokens is the fewest that can fill name, type, locality, state and postcode, as in
        // "Main Street Springfield VIC 3000".
        if (components.length < 5) {
            return null;
        }
        String postcode = components[components.length - 1].toUpperCase();
        String state = components[components.length - 2].toUpperCase();
        StringBuilder locality = new StringBuilder(components[components.length - 3].toUpperCase());
        String streetType = "";
        StringBuilder streetName = new StringBuilder();
        int lastIndex = -1;
        // Walks left from the token before the locality's last word, prepending words to the
        // locality until one is a street type; lastIndex stops just left of that type. For "1 Main
        // Street West End VIC 3000", locality becomes "West END", the type "STREET" and lastIndex
        // 1. If no type is found, the scan reaches token 0, so every word before the state joins
        // the locality, lastIndex is -1, and name and type stay empty.
        for (int i = 4; components.length - i >= 0; i++) {
            lastIndex = components.length - i - 1;
            if (streetTypesFullToAbbr.containsKey(components[components.length - i].toUpperCase())) {
                streetType = components[components.length - i].toUpperCase();
                break;
            }
            locality.insert(0, " ").insert(0, components[components.length - i]);
        }
        // Rejoins tokens 0 to lastIndex in their original case with single spaces, giving "1 Main"
        // in the example above.
        for (int i = lastIndex; i >= 0; i--) {
            if (!streetName.toString().equals("")) {
                streetName.insert(0, components[i] + " ");
            } else {
                streetName.insert(0, components[i]);
            }
        }
        Postcode parsedPostcode = new Postcode(
                locality.toString(),
                state,
                postcode
        );
        return new Address(
                streetName.toString(),
                streetType,
                parsedPostcode
        );
    }

    /**
     * getResourceAsStream returns null when the file is absent, so the reader constructor throws
     * the declared NullPointerException, which the constructor's catch turns into the exit alert.
     * Each row becomes one Postcode, grouped under its postcode column in file order.
     */
    private void readPostcodeData () throws IOException, NullPointerException {
        InputStreamReader inputStreamReader = new InputStreamReader(
                this.getClass().getResourceAsStream("/assets/data/postcode.csv")
        );
        CSVParser csvParser = CSVFormat.EXCEL.withFirstRecordAsHeader().parse(inputStreamReader);
        for (CSVRecord record : csvParser) {
            String postcode = record.get("postcode");
            Postcode postcodeObj = new Postcode(
                    record.get("locality"),
                    record.get("state"),
                    postcode
            );
            if (!postcodes.containsKey(postcode)) {
                postcodes.put(postcode, new ArrayList<>());
            }
            postcodes.get(postcode).add(postcodeObj);
        }
        csvParser.close();
    }

    private void readStreetTypeData() throws IOException, NullPointerException {
        InputStreamReader inputStreamReader = new InputStreamReader(
                this.getClass().getResourceAsStream("/assets/data/street_type.csv")
        );
        CSVParser csvParser = CSVFormat.EXCEL.withFirstRecordAsHeader().parse(inputStreamReader);
        for (CSVRecord record : csvParser) {
            String streetTypeFull = record.get("street_type");
            String streetTypeAbbr = record.get("abbreviation");
            // Both directions are stored upper-cased; if a key repeats, the last row's value wins.
            streetTypesFullToAbbr.put(streetTypeFull.toUpperCase(), streetTypeAbbr.toUpperCase());
            streetTypesAbbrToFull.put(streetTypeAbbr.toUpperCase(), streetTypeFull.toUpperCase());
        }
        csvParser.close();
    }


}
