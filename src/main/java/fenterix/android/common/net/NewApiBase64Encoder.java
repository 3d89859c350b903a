/*
 * Encodes bytes with the platform android.util.Base64 class; Base64Encoder picks this encoder on
 * Android 2.2 and later.
 */
package fenterix.android.common.net;

import android.annotation.SuppressLint;
import android.util.Base64;

@SuppressLint("NewApi")
public class NewApiBase64Encoder extends Base64Encoder {

    @Override
    protected String encodeToBase64(final byte[] input, final int flags) {
        return Base64.encodeToString(input, flags);
    }

}
