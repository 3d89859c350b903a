/*
 * Caches bitmaps by string key in an access-ordered LinkedHashMap. When the map is full it trims
 * in one batch, dropping many entries at once instead of one per put.
 */
package fenterix.android.common.util;

import android.graphics.Bitmap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A bounded bitmap cache kept in order of last use. Once it holds more than maxSize bitmaps, the
 * least recently used ones are dropped until minSize remain.
 */
public class TimestampedLruMap {
    private final int minSize;
    private final int maxSize;
    private final LinkedHashMap<String, Bitmap> map;

    /**
     * @param minSize
     *            The number of entries kept after a trim.
     * @param maxSize
     *            The number of entries that may be held before a trim.
     */
    public TimestampedLruMap(final int minSize, final int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        // true selects access order, so iteration starts at the least recently used entry. The
        // capacity maxSize + 1 holds the extra entry that triggers a trim.
        this.map = new LinkedHashMap<String, Bitmap>(maxSize + 1, 0.75f, true);
    }

    /**
     * Store the bitmap under the key, replacing any older one, and trim the map when it is full.
     * 
     * @param key
     *            The key.
     * @param bitmap
     *            The bitmap.
     */
    public synchronized void put(final String key, final Bitmap bitmap) {
        map.put(key, bitmap);
        if (map.size() > maxSize) {
            final Iterator<String> eldest = map.keySet().iterator();
            // Example with minSize 2 and maxSize 4: the fifth put gives size 5, and the loop
            // removes the three eldest entries, leaving the two most recent.
            while (map.size() > minSize) {
                eldest.next();
                eldest.remove();
            }
        }
    }
}
