/*
 * Encodes bytes to Base64 in plain Java, following the flag meanings of android.util.Base64. The
 * flags choose the alphabet and whether to pad. Each 3-byte group then becomes four characters,
 * and the result is broken into lines unless NO_WRAP is set.
 */
package fenterix.android.common.net;

import android.util.Base64;

/**
 * Base64 for API levels below 8, where android.util.Base64 is missing. The flags mean what they
 * mean there: URL_SAFE uses '-' and '_' instead of '+' and '/', NO_PADDING drops the trailing
 * '=', and unless NO_WRAP is given every line of up to 76 characters ends with "\n" ("\r\n" with
 * CRLF). The flag constants are inlined at compile time, so they don't need the class at run time.
 */
public class LegacyBase64Encoder extends Base64Encoder {
    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    @Override
    protected String encodeToBase64(final byte[] input, final int flags) {
        final String alphabet = (flags & Base64.URL_SAFE) != 0 ? URL_SAFE : STANDARD;
        final boolean pad = (flags & Base64.NO_PADDING) == 0;
        final StringBuilder encoded = new StringBuilder((input.length + 2) / 3 * 4);

        for (int i = 0; i < input.length; i += 3) {
            final int remaining = input.length - i;
            // Masking with 0xff stops a negative byte from sign-extending into the upper bits.
            // Bytes missing from a short final group count as zero.
            int group = (input[i] & 0xff) << 16;
            if (remaining > 1) {
                group |= (input[i + 1] & 0xff) << 8;
            }
            if (remaining > 2) {
                group |= input[i + 2] & 0xff;
            }
            // Example: the single byte 0x4D gives group 0x4D0000, whose first two 6-bit values are
            // 19 and 16, so the output is "TQ==" with padding and "TQ" without.
            encoded.append(alphabet.charAt((group >> 18) & 0x3f)).append(alphabet.charAt((group >> 12) & 0x3f));
            if (remaining > 1) {
                encoded.append(alphabet.charAt((group >> 6) & 0x3f));
            } else if (pad) {
                encoded.append('=');
            }
            if (remaining > 2) {
                encoded.append(alphabet.charAt(group & 0x3f));
            } else if (pad) {
                encoded.append('=');
            }
        }

        if ((flags & Base64.NO_WRAP) != 0) {
            return encoded.toString();
        }
        final String lineEnd = (flags & Base64.CRLF) != 0 ? "\r\n" : "\n";
        // Each full 76-character line adds at most two line-end characters, hence length / 38,
        // plus two for the last shorter line. Every line, the last included, ends with lineEnd,
        // and empty input stays empty.
        final StringBuilder wrapped = new StringBuilder(encoded.length() + encoded.length() / 38 + 2);
        for (int start = 0; start < encoded.length(); start += 76) {
            wrapped.append(encoded, start, Math.min(start + 76, encoded.length())).append(lineEnd);
        }
        return wrapped.toString();
    }
}
