// Stand-in for the app's backend and upload host, for local runs and tests:
// decodes a 17-character VIN (check digit, model year, maker, model) against the seed tables.
package telmevik.backend;

import org.json.JSONException;
import org.json.JSONObject;

final class Vin {

    /** Model-year codes at position 10, in order from 1980 (or 2010). */
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";
    /** Transliteration of A..Z; '.' marks the letters I, O and Q, which a VIN never uses. */
    private static final String LETTER_VALUES = "12345678.12345.7.923456789";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    private Vin() {
    }

    private static int value(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'A' && c <= 'Z' && LETTER_VALUES.charAt(c - 'A') != '.') return LETTER_VALUES.charAt(c - 'A') - '0';
        return -1;
    }

    /** The check digit ('0'..'9' or 'X') that position 9 of this 17-character VIN should hold. */
    static char checkDigit(String vin) {
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += value(vin.charAt(i)) * WEIGHTS[i];
        int r = sum % 11;
        return r == 10 ? 'X' : (char) ('0' + r);
    }

    /**
     * Returns the record {make, model, year, year_make_model_id}, or throws IllegalArgumentException
     * whose message is meant for the user. wmi maps the first 3 characters to a maker; models maps
     * WMI + positions 4-8 to {model, model_id}.
     */
    static JSONObject decode(String raw, JSONObject wmi, JSONObject models) {
        String vin = raw == null ? "" : raw.trim().toUpperCase();
        if (vin.length() != 17) throw new IllegalArgumentException("Invalid VIN: it must have 17 characters.");
        for (int i = 0; i < 17; i++) {
            if (value(vin.charAt(i)) < 0) throw new IllegalArgumentException("Invalid VIN: only digits and letters other than I, O and Q are allowed.");
        }
        if (vin.charAt(8) != checkDigit(vin)) throw new IllegalArgumentException("Invalid VIN: check digit mismatch.");
        int yearIndex = YEAR_CODES.indexOf(vin.charAt(9));
        if (yearIndex < 0) throw new IllegalArgumentException("Invalid VIN: unknown model year code.");
        // Passenger cars: a letter at position 7 means the 2010-2039 cycle, a digit the 1980-2009 one.
        int year = 1980 + yearIndex + (Character.isLetter(vin.charAt(6)) ? 30 : 0);
        String make = wmi.optString(vin.substring(0, 3), "");
        if (make.isEmpty()) throw new IllegalArgumentException("Unknown VIN: manufacturer not found.");
        JSONObject model = models.optJSONObject(vin.substring(0, 8));
        if (model == null) throw new IllegalArgumentException("Unknown VIN: model not found.");
        try {
            JSONObject record = new JSONObject();
            record.put("vin", vin);
            record.put("make", make);
            record.put("model", model.getString("model"));
            record.put("year", String.valueOf(year));
            record.put("year_make_model_id", String.valueOf(year * 10000L + model.getInt("model_id")));
            return record;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unknown VIN: bad model table entry.");
        }
    }
}
