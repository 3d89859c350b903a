/*
 * Click handler for the profile image in SettingsBase: opens the site for the app's domain through
 * VelratoAppBase.openVisitSite, with the settings activity as context.
 */
package velrato.android.common.ui;

import android.view.View;
import velrato.android.VelratoAppBase;

class AvatarClickListener implements View.OnClickListener {
    final SettingsBase activity;
    AvatarClickListener(SettingsBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // visit member's profile page
        VelratoAppBase.openVisitSite(activity, VelratoAppBase.getDomain());
    }
}
