package fenterix.android.common.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient accessors that return a fallback instead of throwing JSONException. Only getArray and
 * getObject(JSONArray, int) accept a null container; the others throw NullPointerException on
 * null.
 */
public class JsonUtils {

    /**
     * Get the value found under the given name, or (if not found or an error occurred) the default value.
     * 
     * @param object
     *            The json object.
     * @param name
     *            The name.
     * @param defaultValue
     *            The alternate value to return if the name/value was not found.
     * @return The float value using key 'name' from json, or the default value.
     */
    @Deprecated
    public static float getFloat(final JSONObject object, final String name, final float defaultValue) {
        float result = defaultValue;
        try {
            // Narrowing the parsed double to float can drop precision.
            result = (float) object.getDouble(name);
        } catch (final JSONException e) {
        }
        return result;
    }

    /**
     * Get the value found under the given name, or (if not found or an error occurred) the default value.
     * 
     * @param object
     *            The json object.
     * @param name
     *            The name.
     * @param defaultValue
     *            The alternate value to return if the name/value was not found.
     * @return The int value using key 'name' from json, or the default value.
     */
    @Deprecated
    public static int getInt(final JSONObject object, final String name, final int defaultValue) {
        int result = defaultValue;
        try {
            result = object.getInt(name);
        } catch (final JSONException e) {
        }
        return result;
    }

    /**
     * Get the value found under the given index, or (if not found or an error occurred) the default value.
     * 
     * @param array
     *            The json array.
     * @param index
     *            The array index.
     * @param defaultValue
     *            The alternate value to return if the value was not found.
     * @return The long value at 'index' in the array, or the default value.
     */
    @Deprecated
    public static long getLong(final JSONArray array, final int index, final int defaultValue) {
        // The int default is widened to long.
        long result = defaultValue;
        try {
            result = array.getLong(index);
        } catch (final JSONException e) {
        }
        return result;
    }

    /**
     * Get the value found under the given name, or (if not found or an error occurred) the default value.
     * 
     * @param object
     *            The json object.
     * @param name
     *            The name.
     * @param defaultValue
     *            The alternate value to return if the name/value was not found.
     * @return The long value using key 'name' from json, or the default value.
     */
    @Deprecated
    public static long getLong(final JSONObject object, final String name, final long defaultValue) {
        long result = defaultValue;
        try {
            result = object.getLong(name);
        } catch (final JSONException e) {
        }
        return result;
    }

    /**
     * Get the value found under the given name, or (if not found or an error occurred) the default value (null).
     * 
     * @param object
     *            The json object.
     * @param name
     *            The name.
     * @return The string value using key 'name' from json, or the default value (null).
     */
    @Deprecated
    public static String getString(final JSONObject object, final String name) {
        // Returns null when the key is missing.
        return getString(object, name, null);
    }

    /**
     * Get the object found under the given name, or null.
     * 
     * @param object
     *            The json object.
     * @param name
     *            The name.
     * @return The object using key 'name' from json.
     */
    public static Object getObject(final JSONObject object, final String name) {
        // A missing key gives null. An explicit JSON null comes back as JSONObject.NULL, not null.
        Object result = null;
        try {
            result = object.get(name);
        } catch (final JSONException e) {
        }
        return result;
    }

    /**
     * Get the array found under the given name, or an empty array.
     * 
     * @param object
     *            The JSON object to extract the array from.
     * @param name
     *            The name of the array to extract from the object.
     * @return Returns an array object of the specified object, or an empty array if the object is null.
     */
    public static JSONArray getArray(final JSONObject object, final String name) {
        // Never returns null. A null object, a missing key or a non-array value each give a new
        // empty array that is not attached to the object.
        JSONArray result = null;
        if (object == null) {
            result = new JSONArray();
        } else {
            try {
                result = object.getJSONArray(name);
            } catch (final JSONException e) {
                result = new JSONArray();
            }
        }
        return result;
    }

    /**
     * Get the JSONObject found under the given index, or an empty object.
     * 
     * @param array
     *            The JSONArray to extract the object from.
     * @param index
     *            The index denoting the placement of the object to extract from the array.
     * @return Returns a JSON object of the specified object, or an empty object if the array is null.
     */
    public static JSONObject getObject(final JSONArray array, final int index) {
        // Never returns null. A null array, an index out of range or a non-object element each
        // give a new detached empty object.
        JSONObject result = null;
        if (array == null) {
            result = new JSONObject();
        } else {
            try {
                result = array.getJSONObject(index);
            } catch (final JSONException e) {
                result = new JSONObject();
            }
        }
        return result;
    }

    /**
     * Get the value found under the given name, or (if not found or an error occurred) the default value.
     * 
     * @param object
     *            The json object.
     * @param name
     *            The name.
     * @param defaultValue
     *            The alternate value to return if the name/value was not found.
     * @return The string value using key 'name' from json, or the default value.
     */
    public static String getString(final JSONObject object, final String name, final String defaultValue) {
        String result = defaultValue;
        try {
            result = object.getString(name);
        } catch (final JSONException e) {
        }
        return result;
    }

    /**
     * Helper method to build JSON strings. The converter will take keys/values and generate valid JSON.
     * 
     * @param name
     *            The name.
     * @return A new JsonBuilder object.
     * @see JSONObject
     */
    public static JsonBuilder newBuilder(String name) {
        // With a name the builder starts as "name":{}. With null it starts as {}.
        final JsonBuilder builder = new JsonBuilder(null);
        builder.putObject(name);
        return builder;
    }

    public static JsonBuilder newBuilder() {
        return newBuilder(null);
    }
}
