/*
 * Confirm button of the logout dialog. It resets the profile picture, clears the stored profile
 * and the asset cache, and redraws the settings screen through updateLoginState and refresh. It
 * then dismisses the dialog and closes the activity.
 */
package velrato.android.common.ui;

import android.content.DialogInterface;
import android.widget.ImageView;
import velrato.android.AssetLoader;
import velrato.android.VelratoAppBase;
import velrato.android.common.DrawableIds;
import velrato.android.common.ViewIds;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final SettingsBase activity;
    LogoutClickListener(SettingsBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        final ImageView imageView = (ImageView) activity.findViewById(ViewIds.profile_image);
        imageView.setImageResource(DrawableIds.profile_nopic_male);
        VelratoAppBase.prefs.clearProfile();
        AssetLoader.clearCache();
        activity.updateLoginState();
        activity.refresh();
        dialog.dismiss();
        activity.finish();
    }
}
