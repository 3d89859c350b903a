/*
 * Ties a cursor's lifetime to the loader's start, stop and reset calls. Results flow from
 * loadInBackground into deliverResult, which swaps the kept cursor. onCanceled and onReset close
 * the cursors no listener will use.
 */
package fenterix.android.common.util.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor on a background thread and keeps it for its listener. Subclasses give
 * {@link #queryCursor()} and {@link #loadInBackground()} (which returns the cursor). A cursor that
 * is replaced, arrives after a cancel or reset, or is dropped on reset is closed here.
 * <p>
 * The result type is Object because subclasses declare {@code Object loadInBackground()}; the
 * results are cursors.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Object> {
    private Cursor cursor;

    public AsyncCursorLoader(final Context context) {
        super(context);
    }

    /**
     * Run the query; called on the background thread.
     * 
     * @return The cursor to deliver.
     */
    public abstract Cursor queryCursor();

    @Override
    public void deliverResult(final Object data) {
        final Cursor newCursor = (Cursor) data;
        // After reset no listener wants the result, so it is closed here rather than kept.
        if (isReset()) {
            closeCursor(newCursor);
            return;
        }
        final Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        // The new cursor is handed on before the old one is closed, so a started listener has
        // already switched when the old one closes. The check skips closing when onStartLoading
        // redelivers the same cursor.
        if (oldCursor != newCursor) {
            closeCursor(oldCursor);
        }
    }

    /** Each start hands on the kept cursor at once, then loads current rows. */
    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // forceLoad runs on every start, so a restarted loader requeries even when it already
        // holds a cursor.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final Object data) {
        closeCursor((Cursor) data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // The field is nulled after closing so a later start does not redeliver a closed cursor.
        closeCursor(cursor);
        cursor = null;
    }

    private static void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
