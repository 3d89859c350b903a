/*
 * Converts between bytes and single-line Base64 strings with android.util.Base64. toText and
 * toBytes use the same NO_WRAP flag, so text made by one decodes with the other.
 */
package fenterix.android.common.util;

import android.util.Base64;

/**
 * Turns bytes into text that can be stored as a string (Base64 on one line) and back.
 */
public class TextCodec {

    /**
     * @param text
     *            Text made by {@link #toText(byte[])}.
     * @return The bytes; text that is not Base64 (such as a value stored before it was encrypted)
     *         gives an empty array, which no cipher accepts.
     */
    public static byte[] toBytes(final String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Passed to CipherHelper.decryptPbe, the empty array fails the length check with
            // IllegalBlockSizeException rather than raising a decode error here.
            return new byte[0];
        }
    }

    /**
     * @param bytes
     *            The bytes.
     * @return The bytes as Base64 text, without line breaks.
     */
    public static String toText(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
