/*
 * Builds JSON text in a StringBuilder by inserting each key and value just before the last
 * character, which is normally the closing brace of the object begun by putObject.
 * JsonUtils.newBuilder starts it, and build returns the text so far.
 */
package fenterix.android.common.net;

import org.json.JSONObject;

public class JsonBuilder {
    private StringBuilder builder;

    JsonBuilder(final StringBuilder builder) {
        this.builder = builder == null ? new StringBuilder() : builder;
    }

    public String build() {
        return builder.toString();
    }

    /**
     * Inserts a comma before the closing character unless the text is still "{}" or the character
     * ahead of it is '{' or '['; for example {"a":"x"} becomes {"a":"x",}.
     */
    private void ensureComma() {
        if (builder.length() > 2 && builder.charAt(builder.length() - 2) != '{'
                && builder.charAt(builder.length() - 2) != '[') {
            builder.insert(builder.length() - 1, ',');
        }
    }

    public JsonBuilder put(final String name, final String value) {
        // A null value writes nothing, not even its key.
        if (value != null) {
            if (name != null) {
                writeKey(name);
            }
            writeString(value);
        }

        return this;
    }

    public JsonBuilder put(final String name, final double value) {
        if (name != null) {
            writeKey(name);
        }
        builder.insert(builder.length() - 1, value);
        return this;
    }

    public JsonBuilder put(final String name, final long value) {
        if (name != null) {
            writeKey(name);
        }
        builder.insert(builder.length() - 1, value);
        return this;
    }

    final JsonBuilder putObject(String name) {
        if (name != null) {
            writeKey(name);
        }
        builder.append("{}");
        return this;
    }

    private JsonBuilder writeKey(final String name) {
        ensureComma();
        boolean atStart = builder.length() == 0;
        writeString(name);
        // For an empty builder, as in newBuilder("root"), the key and colon go at the end, giving
        // "root": before putObject appends {}.
        builder.insert(builder.length() - (atStart ? 0 : 1), ':');
        return this;
    }

    private JsonBuilder writeString(final String value) {
        boolean atStart = builder.length() == 0;
        // quote escapes quotes, backslashes and control characters
        builder.insert(builder.length() - (atStart ? 0 : 1), JSONObject.quote(value));
        return this;
    }
}
