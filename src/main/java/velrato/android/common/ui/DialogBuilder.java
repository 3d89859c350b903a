/*
 * Builds a themed android.app.Dialog with a transparent window background; its content comes from
 * a layout id or from a given view. setMessage and setButtonWithListener inflate the two-button
 * layout on demand when no content is set yet, then look up the text view or button in it, so any
 * custom content must contain those ids. Each configured button is made visible and labelled, and
 * it is wrapped so that a click runs its listener and then dismisses the dialog. create() adds a
 * default OK button on button1 only if no button was configured.
 */
package velrato.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velrato.android.common.LayoutIds;
import velrato.android.common.ViewIds;

/**
 * The <code>DialogBuilder</code> works like Android's <code>AlertDialog.Builder</code>
 * (more or less), but is implemented to support custom Dialogs and is based on
 * <code>android.app.Dialog</code> (not <code>AlertDialog</code>).
 *
 */
public class DialogBuilder {

    /**
     * @param layoutId id of the layout to use for the <code>DialogBuilder</code>'s
     * {@link android.app.Dialog}.
     * @return the builder
     */
    public DialogBuilder setContentViewId(final int layoutId) {
        final LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent. It replaces any earlier content view, so calling
        // this after setMessage or setButton discards what they set.
        contentView = inflater.inflate(layoutId, null);
        dialog.setContentView(contentView);
        return this;
    }

    /**
     * @param view <code>View</code> to use for the <code>DialogBuilder</code>'s
     * {@link android.app.Dialog}.
     * @return the builder
     */
    public DialogBuilder setContentView(final View view) {
        contentView = view;
        dialog.setContentView(view);
        return this;
    }

    /**
     * @param resourceId resource id of the message text
     * @return the builder
     */
    public DialogBuilder setMessage(final int resourceId) {
        if (contentView == null) {
            setContentViewId(LayoutIds.dialog_two_buttons);
        }
        // findViewById returns null when the content has no ViewIds.text, and the setText call
        // then throws.
        final TextView textView = (TextView)contentView.findViewById(ViewIds.text);
        textView.setText(resourceId);
        return this;
    }

    /**
     * @param which id of the button's {@link android.widget.Button}
     * @param labelId resource id of the button's label
     * @return the builder
     */
    public DialogBuilder setButton(final int which, final int labelId) {
        // The dismiss-only listener is still wrapped by setButtonWithListener, so a click
        // dismisses through that listener and then again through the wrapper.
        setButtonWithListener(which, labelId, new DialogDismissListener(this));
        return this;
    }

    /**
     * @param which id of the button's {@link android.widget.Button}
     * @param labelId resource id of the button's label
     * @param listener <code>OnClickListener</code> to set on the button
     * @return the builder
     */
    public DialogBuilder setButtonWithListener(
        final int which, final int labelId, final View.OnClickListener listener) {
        if (contentView == null) {
            setContentViewId(LayoutIds.dialog_two_buttons);
        }
        final Button button = (Button)contentView.findViewById(which);
        // VISIBLE is set explicitly, so layout buttons that are never configured keep the
        // visibility the layout gives them.
        button.setVisibility(View.VISIBLE);
        button.setText(labelId);
        button.setOnClickListener(new DialogButtonListener(this, listener));
        buttonsSet = true;
        return this;
    }

    /**
     * @return the <code>DialogBuilder</code>'s {@link android.app.Dialog}
     */
    public Dialog create() {
        // For example, new DialogBuilder(ctx).setMessage(id).create() sets no button, so this adds
        // button1 labelled OK that only dismisses. A second create() adds nothing more, because
        // buttonsSet is true by then, and it returns the same dialog.
        if (!buttonsSet) {
            setButton(button1Id, android.R.string.ok);
        }
        return dialog;
    }

    /**
     * @param context <code>Context</code> to use for the <code>DialogBuilder</code>'s
     * {@link android.app.Dialog}.
     */
    public DialogBuilder(final Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Dialog);
        // The transparent window background lets the content layout's own background show instead
        // of the theme's frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The id for the first button. */
    public static final int button1Id = ViewIds.button1;
    /** The id for the second button. */
    public static final int button2Id = ViewIds.button2;

    /** The encapsulated {@link android.app.Dialog}. */
    final Dialog dialog;

    /** Views for the <code>Dialog</code>'s content. */
    private View contentView;

    /** set to true when any button has been set, making it suppress the default 'OK' button. */
    private boolean buttonsSet;
}
