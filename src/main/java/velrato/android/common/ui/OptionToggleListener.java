/*
 * Checkbox listener attached by SettingsBase.bindOptionCheckBox. On each change it gives haptic
 * feedback and compares the new state with the stored option; only when they differ does it save
 * the value and tell the optional OnOptionChangedListener.
 */
package velrato.android.common.ui;

import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.widget.CompoundButton;
import velrato.android.VelratoAppBase;

class OptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsBase activity;
    final String optionName;
    final boolean defaultValue;
    final OnOptionChangedListener listener;
    OptionToggleListener(SettingsBase activity, String optionName, boolean defaultValue, OnOptionChangedListener listener) {
        this.activity = activity;
        this.optionName = optionName;
        this.defaultValue = defaultValue;
        this.listener = listener;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        
        // Reads the stored option with defaultValue as the fallback, so the first toggle of an
        // unset option is compared against that default.
        boolean currentValue = VelratoAppBase.prefs.getOrPutBoolean(optionName, defaultValue);
        if (currentValue != isChecked) {
            Log.d("SettingsBase", "onClick: switch option '" + optionName + "' to " + (isChecked ? "on" : "off"));
            
            VelratoAppBase.prefs.putBoolean(optionName, isChecked);
            
            // The listener may be null, because the shorter bindOptionCheckBox overload passes
            // null.
            if (listener != null) {
                listener.onOptionChanged(optionName, isChecked);
            }
        } else {
            Log.d("SettingsBase", "onClick: option '" + optionName + "' already " + (isChecked ? "on" : "off") + " - no change");
        }
    }
}
