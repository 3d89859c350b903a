/*
 * Base settings screen. onCreate sets the layout and version text, and each onResume calls
 * updateLoginState, which shows the login or logout button, user section, totals and unit toggles
 * according to whether the app reports a logged-in user. Logout goes through dialog 1005, whose
 * confirm listener clears the profile and calls back into updateLoginState and refresh. Subclasses
 * implement refresh and bind checkboxes to boolean preferences with bindOptionCheckBox. The unit
 * toggle handlers save the chosen unit and reselect the matching toggle of each pair.
 */
package velrato.android.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import velrato.android.AssetLoader;
import velrato.android.VelratoAppBase;
import velrato.android.TrackedActivity;
import velrato.android.UnitConverter;
import velrato.android.common.DrawableIds;
import velrato.android.common.LayoutIds;
import velrato.android.common.StringIds;
import velrato.android.common.ViewIds;
import fenterix.android.common.ui.UiHelper;
import fenterix.android.common.util.AppVersion;

public abstract class SettingsBase extends TrackedActivity {
    
    public SettingsBase() {
        super();
    }
    
    /**
     * Only id 1005, shown by onClickedLogout, is built here: a confirmation whose yes button runs
     * LogoutClickListener and whose cancel button just dismisses. Any other id goes to the
     * platform default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // confirm logout
            case 1005: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringIds.profile_delete_confirm)
                    .setMessage(StringIds.profile_delete_confirm_text)
                    .setPositiveButton(StringIds.profile_delete_yes, new LogoutClickListener(this))
                    .setNegativeButton(StringIds.profile_delete_cancel, new DismissClickListener(this));
                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * Package-visible so LogoutClickListener can rerun it after clearing the profile. The auth
     * status text is first reset to the logged-out string. updateUserSection replaces it only for
     * the basic auth and facebook types, so any other type keeps that text.
     */
    final void updateLoginState() {
        boolean isLoggedIn = VelratoAppBase.instance.isLoggedIn();
        
        // make sure the buttons reflect the user's logged in/out status
        findViewById(ViewIds.button_login).setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        findViewById(ViewIds.button_logout).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        
        UiHelper.setViewText(this, ViewIds.user_authstatus, StringIds.settings_not_logged_in);

        // update user section (name, username, authtype), shown when logged in
        updateUserSection(isLoggedIn);
        
        // update totals, shown when logged in
        updateTotals(isLoggedIn);

        // update unit toggles, shown when logged in
        if (isLoggedIn) {
            // The unit toggles are set only when logged in; when logged out, their selection is
            // left as it was.
            updateLengthUnit(VelratoAppBase.prefs.isLengthUsesMetric());
            updateWeightUnit(VelratoAppBase.prefs.isWeightUsesMetric());            
        }
    }

    /**
     * When logged out, hides the name, username and profile image and returns. Otherwise it fills
     * in the last sync time, name, username, auth status and avatar.
     */
    private void updateUserSection(boolean isLoggedIn) {
        findViewById(ViewIds.user_name).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.user_username).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.profile_image).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        if (!isLoggedIn) {
            return;
        }
        
        long lastSyncTime = VelratoAppBase.instance.getLastSyncTime("lastsync");
        CharSequence dateDescription;
        // A sync time of zero or less shows as "-" inside the sync_last text.
        if (lastSyncTime > 0) {
            dateDescription = VelratoAppBase.getRelativeDate(lastSyncTime);
        } else {
            dateDescription = "-";
        }
        String syncTimeDescription = getString(StringIds.sync_last, dateDescription);
        UiHelper.setViewText(this, ViewIds.lastsync, syncTimeDescription);
        
        // update profile with user info
        UiHelper.setViewText(this, ViewIds.user_name, VelratoAppBase.prefs.getString("profile.fullname"));
        
        String username = VelratoAppBase.prefs.getString("profile.username");
        // If no username is stored, the view keeps whatever text it already had.
        if (username != null) {
            UiHelper.setViewText(this, ViewIds.user_username, "(" + username + ")");
        }
        
        String authtype = VelratoAppBase.prefs.getAuthType();
        if ("authtype.basicauth".equals(authtype)) {
            UiHelper.setViewText(this, ViewIds.user_authstatus, StringIds.settings_logged_in_basicauth);
        } else if ("authtype.facebook".equals(authtype)) {
            UiHelper.setViewText(this, ViewIds.user_authstatus, StringIds.settings_logged_in_facebook);
        }
        
        // profile image
        ImageView imageView = (ImageView) findViewById(ViewIds.profile_image);
        imageView.setVisibility(View.VISIBLE);

        Bitmap bitmap = AssetLoader.loadBitmap(VelratoAppBase.prefs.getString("profile.avatar"));
        // Falls back to a default drawable chosen by the stored gender when loadBitmap returns
        // null.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // no avatar available: show the default image
            imageView.setImageResource(VelratoAppBase.prefs.isMale() ? DrawableIds.profile_nopic_male : DrawableIds.profile_nopic_female);
        }
        
        // A new listener is set on every call, replacing the previous one.
        imageView.setOnClickListener(new AvatarClickListener(this));
    }

    /**
     * Exactly one toggle of the pair is selected: metric when the flag is true, imperial
     * otherwise.
     */
    private void updateLengthUnit(boolean isLengthMetric) {
        View toggle_metric = findViewById(ViewIds.toggle_length_metric);
        View toggle_imperial = findViewById(ViewIds.toggle_length_imperial);
        toggle_metric.setSelected(isLengthMetric);
        toggle_imperial.setSelected(!isLengthMetric);
    }
    
    private void updateWeightUnit(boolean isWeightMetric) {
        View toggle_metric = findViewById(ViewIds.toggle_weight_metric);
        View toggle_imperial = findViewById(ViewIds.toggle_weight_imperial);
        toggle_metric.setSelected(isWeightMetric);
        toggle_imperial.setSelected(!isWeightMetric);
    }
    
    /**
     * Binds the checkbox with no change listener.
     */
    protected void bindOptionCheckBox(int id, String optionName, boolean defaultValue) {
        bindOptionCheckBox(id, optionName, defaultValue, null);
    }
    
    /**
     * Sets the checked state before attaching the listener, so this initial setChecked does not
     * reach OptionToggleListener.
     */
    protected void bindOptionCheckBox(int id, String optionName, boolean defaultValue, OnOptionChangedListener optionChangedListener) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(VelratoAppBase.prefs.getOrPutBoolean(optionName, defaultValue));
        checkBox.setOnCheckedChangeListener(new OptionToggleListener(this, optionName, defaultValue, optionChangedListener));
    }
    
    public abstract void refresh();

    /**
     * A total of -1 or below, which is also the fallback for a missing key, displays as "-".
     * Distance is stored in km and converted with kmToMiles when the length preference is not
     * metric. The method is protected, so subclasses may override it.
     */
    protected void updateTotals(boolean isLoggedIn) {
        findViewById(ViewIds.profile_totals).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        
        if (!isLoggedIn) {
            return;
        }
        
        long totalkcal = VelratoAppBase.prefs.getLong("profile.total_kcal", -1);
        UiHelper.setViewText(this, ViewIds.totalcalories_amount, (totalkcal >= 0) ? UnitConverter.formatNumber(totalkcal, true) : "-");
        
        long totalkm = VelratoAppBase.prefs.getLong("profile.total_km", -1);
        UiHelper.setViewText(this, ViewIds.totaldistance_amount, (totalkm >= 0) ? UnitConverter.formatNumber((VelratoAppBase.prefs.isLengthUsesMetric()) ? totalkm : UnitConverter.kmToMiles(totalkm), true) : "-");
        
        long totalmin = VelratoAppBase.prefs.getLong("profile.total_min", -1);
        UiHelper.setViewText(this, ViewIds.totalminutes_amount, (totalmin >= 0) ? UnitConverter.formatNumber(totalmin, true) : "-");

        long fitnesspoints = VelratoAppBase.prefs.getLong("profile.fitnesspoints", -1);
        UiHelper.setViewText(this, ViewIds.fitnesspoints_amount, (fitnesspoints >= 0) ? UnitConverter.formatNumber(fitnesspoints, true) : "-");
    }

    /**
     * Handles clicks on both length toggles: the view id decides the unit, and any id other than
     * toggle_length_metric means imperial. The totals are not redrawn here, so the distance total
     * keeps its old unit until updateLoginState runs again.
     */
    public void clickedToggleLengthUnit(View view) {
        boolean lengthMetric = (view.getId() == ViewIds.toggle_length_metric);
        VelratoAppBase.prefs.setLengthUsesMetric(lengthMetric);
        updateLengthUnit(lengthMetric);
    }
    
    /**
     * Same scheme as the length toggles, using the weight toggle ids and the weight preference.
     */
    public void clickedToggleWeightUnit(View view) {
        boolean weightMetric = (view.getId() == ViewIds.toggle_weight_metric);
        VelratoAppBase.prefs.setWeightUsesMetric(weightMetric);
        updateWeightUnit(weightMetric);
    }
    
    public void onClickedLogout(View view) {
        // Dialog id 1005 is created in onCreateDialog.
        showDialog(1005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.appsettings);
        TextView viewVersion = (TextView) findViewById(ViewIds.appversion);
        // The version view is optional in the layout; if no version name is found, the text is set
        // to null.
        if (viewVersion != null) {
            final String versionName = AppVersion.getVersionName(this);
            viewVersion.setText(versionName != null ? "version " + versionName : null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen reflects the current login state and stored values
        // each time it comes to the front.
        updateLoginState();
    }    
    
}
