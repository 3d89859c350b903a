/*
 * Wraps a button's own listener so that the owning builder's dialog is dismissed after that
 * listener has run.
 */
package velrato.android.common.ui;

import android.view.View;

/**
 * The <code>DialogButtonListener</code> executes action when a button is clicked and dismisses
 * the dialog.
 */
class DialogButtonListener implements View.OnClickListener {

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        // The wrapped listener runs first, while the dialog is still showing; if it throws, the
        // dismiss below is skipped.
        listener.onClick(view);
        builder.dialog.dismiss();
    }

    /**
     *
     * @param builder the <code>DialogBuilder</code> owning this listener
     * @param listener the listener of the button
     */
    DialogButtonListener(final DialogBuilder builder, final View.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    /** The builder parent. */
    final DialogBuilder builder;

    /** The actual listener. */
    final View.OnClickListener listener;
}
