package fenterix.android.common.net;

import android.os.Build;

/**
 * The implementation is picked once at class load by API level. The instance is set before
 * encodeBase64 can run.
 */
public abstract class Base64Encoder {
    protected static Base64Encoder instance;

    /**
     * Encode the given input.
     * 
     * @param input
     *            The input bytes.
     * @param flags
     *            See {@link android.util.Base64}.
     * @return The base64 String value.
     */
    public static String encodeBase64(byte[] input, int flags) {
        return instance.encodeToBase64(input, flags);
    }

    /**
     * @param input
     *            The input bytes.
     * @param flags
     *            See {@link android.util.Base64}.
     * @return The base64 String value.
     */
    protected abstract String encodeToBase64(byte[] input, int flags);

    static {
        // Build.VERSION.SDK is a string and is parsed here. android.util.Base64 only exists from
        // API 8 (FROYO).
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // use our own implementation for Android < v2.2
            instance = new LegacyBase64Encoder();
        } else {
            instance = new NewApiBase64Encoder();
        }
    }

}
