/*
 * Click listener that DialogBuilder.setButton installs for buttons with no action of their own; a
 * click only dismisses the builder's dialog and ignores the clicked view.
 */
package velrato.android.common.ui;

import android.view.View;

/**
 * View.OnClickListener that simply dismisses the dialog.
 * @see DialogBuilder
 */
class DialogDismissListener implements View.OnClickListener {

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        builder.dialog.dismiss();
    }

    /**
     *
     * @param builder the dialog builder which has this listener set
     */
    DialogDismissListener(final DialogBuilder builder) {
        this.builder = builder;
    }

    /** The builder parent. */
    final DialogBuilder builder;
}
