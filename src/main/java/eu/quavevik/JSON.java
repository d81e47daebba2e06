/*
 * Wraps a value from org.json's tokener so that lookups can be chained without checks. Each step
 * returns a new wrapper, and a missing key, a wrong type or an out-of-range index carries null
 * forward. Only construction from text can throw; the reads never throw.
 */
package eu.quavevik;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Walks a parsed JSON document: key and index step into an object or an array, and a step that
 * finds nothing gives a JSON holding null, whose values read 0.
 */
public class JSON {

    /**
     * Holds whatever nextValue or opt returned: an object, array, string, number, Boolean, or null
     * after a step that found nothing.
     */
    private final Object mValue;

    public JSON(String text) {
        this(parse(text));
    }

    private JSON(Object value) {
        mValue = value;
    }

    private static Object parse(String text) {
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // Malformed text is rethrown as an unchecked exception that wraps the parse error, so
            // callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    public JSON key(String name) {
        return new JSON(mValue instanceof JSONObject ? ((JSONObject) mValue).opt(name) : null);
    }

    public JSON index(int index) {
        return new JSON(mValue instanceof JSONArray ? ((JSONArray) mValue).opt(index) : null);
    }

    /**
     * The number of entries of an array or an object; 0 for anything else.
     */
    public int count() {
        if (mValue instanceof JSONArray) {
            return ((JSONArray) mValue).length();
        }
        return mValue instanceof JSONObject ? ((JSONObject) mValue).length() : 0;
    }

    public int intValue() {
        // Values that are not numbers read 0, including a numeric string such as "5"; a double
        // such as 2.9 truncates to 2.
        return mValue instanceof Number ? ((Number) mValue).intValue() : 0;
    }

    public long longValue() {
        return mValue instanceof Number ? ((Number) mValue).longValue() : 0;
    }

    public double doubleValue() {
        return mValue instanceof Number ? ((Number) mValue).doubleValue() : 0;
    }
}
