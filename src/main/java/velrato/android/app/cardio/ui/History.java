/*
 * Shows past workouts in a paged view with a title strip, plus a sync status icon driven by a
 * SyncStatusReceiver. onCreate wires the receiver to the icon and two animations, and wires the
 * pager to a HistoryPagerAdapter. onResume and onPause pair up: one arms the sync timer and
 * registers the receiver, the other cancels the timer and unregisters it. clickedSync shows the
 * error dialog 1001 when the receiver reports an error, shows the no-network dialog 1002 when
 * there is no network, and otherwise starts the sync service with a START_SYNC intent.
 */
package velrato.android.app.cardio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import velrato.android.VelratoAppBase;
import velrato.android.TrackedFragmentActivity;
import velrato.android.app.cardio.CardioApplication;
import velrato.android.app.cardio.R;
import velrato.android.app.cardio.SyncStatusReceiver;

import fenterix.android.common.util.NetworkUtils;

/**
 * History screen, displays the list of past workouts.
 */
public class History extends TrackedFragmentActivity {
	SyncStatusReceiver syncIndicator;

    private HistoryPagerAdapter pagerAdapter;
    private ViewPager pager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history);
        ((TextView) findViewById(R.id.title)).setText(R.string.history_title);

		// The receiver gets the icon and both animations from R.anim.sync and R.anim.sync_error.
		// It is kept in a field because onResume, onPause, onCreateDialog and clickedSync all use
		// it.
		syncIndicator = new SyncStatusReceiver(
			(ImageView) findViewById(R.id.sync_animation),
			AnimationUtils.loadAnimation(this, R.anim.sync),
			AnimationUtils.loadAnimation(this, R.anim.sync_error)
		);

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), getResources());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(pager);
    }

    @Override
    protected void onResume() {
    	super.onResume();

		CardioApplication.armSyncTimer();
		// Paired with unregister in onPause, so each foreground period registers it exactly once.
		syncIndicator.register(this);
		// Login state is checked again on each resume, so the icon stays hidden for users who are
		// not logged in.
		findViewById(R.id.sync_animation).setVisibility(VelratoAppBase.instance.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
	protected void onPause() {
    	super.onPause();

		CardioApplication.cancelSyncTimer();
		syncIndicator.unregister(this);

		// will stop animation
		Animation syncAnimation = findViewById(R.id.sync_animation).getAnimation();
		// getAnimation returns null when no animation is set on the view, hence the check. A
		// repeat count of 0 lets the current cycle finish instead of looping.
		if (syncAnimation!=null) syncAnimation.setRepeatCount(0);
	}

    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;

    	if (id==1002) {
        	// When network settings can be opened, the button uses the settings label and the
        	// listener gets true; otherwise it is a plain close button.
        	boolean wifiConfigOption = NetworkUtils.canOpenNetworkSettings(this);

			dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sync_error_title)
                .setMessage(R.string.network_unavailable)
                .setNeutralButton(
                		 wifiConfigOption ? R.string.dialog_check_inet_settings : R.string.dialog_close,
                		 new NetworkSettingsListener(this, wifiConfigOption)
                 )
                .create();

    	} else if (id==1001) {
        	// The message is read from syncIndicator when the dialog is created, which is why
        	// clickedSync removes dialog 1001 before showing it.
        	dialog = new AlertDialog.Builder(this)
        				.setTitle(R.string.sync_error_title)
        				.setMessage(syncIndicator.getErrorMessage(this))
        				.setNeutralButton(R.string.dialog_close, new SyncErrorDismissListener(this))
        				.create();

    	} else {
    		dialog = super.onCreateDialog(id);
    	}

    	return dialog;
    }

	public void clickedSync(View v) {
		if (syncIndicator.isError()) {
			// built afresh, so it shows this error's message
			removeDialog(1001);
			showDialog(1001);

		} else {
			int networkType = VelratoAppBase.getNetworkType();
			// A network type of -1 is treated as no connection, so dialog 1002 is shown and the
			// sync service is not started.
			if (networkType==-1) {
				showDialog(1002);
				
			} else {
				Intent syncIntent = new Intent("velrato.android.cardio.sync.START_SYNC");
				startService(syncIntent);
			}
		}
	}
}
