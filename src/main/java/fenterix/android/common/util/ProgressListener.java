package fenterix.android.common.util;

/**
 * Told how far a copy has got (see {@link IOUtils#copyStream}).
 */
public interface ProgressListener {

    /**
     * @param bytesCopied
     *            The number of bytes copied so far.
     */
    void onProgress(long bytesCopied);
}
