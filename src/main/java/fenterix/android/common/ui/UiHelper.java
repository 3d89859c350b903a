package fenterix.android.common.ui;

import android.app.Activity;
import android.widget.TextView;

/**
 * View helpers for activities.
 */
public class UiHelper {

    /**
     * Set the text of the activity's text view with the given id.
     * 
     * @param activity
     *            The activity holding the view.
     * @param viewId
     *            The id of a {@link TextView}.
     * @param stringResId
     *            The string resource to show.
     */
    public static void setViewText(final Activity activity, final int viewId, final int stringResId) {
        ((TextView) activity.findViewById(viewId)).setText(stringResId);
    }

    /**
     * Set the text of the activity's text view with the given id.
     * 
     * @param activity
     *            The activity holding the view.
     * @param viewId
     *            The id of a {@link TextView}.
     * @param text
     *            The text to show.
     */
    public static void setViewText(final Activity activity, final int viewId, final CharSequence text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }
}
