/*
 * Callback told when a settings checkbox changes a stored boolean option.
 */
package velrato.android.common.ui;

public interface OnOptionChangedListener {
    void onOptionChanged(String optionName, boolean newValue);
}
