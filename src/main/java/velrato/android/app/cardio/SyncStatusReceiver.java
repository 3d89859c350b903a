/*
 * Shows sync progress on a status icon by listening for three local broadcast actions. A start
 * action sets the sync image and plays the sync animation. A completion action clears the stored
 * account-error flag and resets the icon. An error action records the error code and plays the
 * error animation. The receiver only gets broadcasts between register() and unregister(), and
 * getErrorMessage() later turns the last recorded code into a localized message, setting the
 * account-error preference for some HTTP codes.
 */
package velrato.android.app.cardio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import velrato.android.ApiClient;
import velrato.android.VelratoAppBase;

/**
 * A simple broadcast receiver that's pretty much tailored to a specific icon/animation combo.
 */
public class SyncStatusReceiver extends BroadcastReceiver {

    private final ImageView statusIcon;
    private final Animation syncAnimation;
    private final Animation errorAnimation;

    private final IntentFilter filter;

    /**
     * Last code passed to showError(); it stays 0 until an error broadcast arrives, and
     * resetIcon() does not clear it.
     */
    private int errorCode;

    /**
     * True from an error broadcast until resetIcon() runs, which a completion broadcast also
     * triggers.
     */
    private boolean hasError;
    
    public SyncStatusReceiver(ImageView statusIcon, Animation syncAnimation, Animation errorAnimation) {

        this.statusIcon = statusIcon;

        this.syncAnimation = syncAnimation;

        this.errorAnimation = errorAnimation;

        // Built once and reused by register(), so the receiver only sees these three actions.
        filter = new IntentFilter();
        filter.addAction("velrato.android.sync.COMPLETED");
        filter.addAction("velrato.android.sync.STARTED");
        filter.addAction("velrato.android.sync.ERROR");
    }

    public boolean isError() {
        return this.hasError;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("velrato.android.sync.STARTED".equals(intent.getAction())) {

            statusIcon.setImageResource(R.drawable.sync_icon);

            statusIcon.startAnimation(syncAnimation);

        } else if ("velrato.android.sync.COMPLETED".equals(intent.getAction())) {

            // A successful sync clears the account-error flag that getErrorMessage() sets for 401,
            // 403 and 450.
            VelratoAppBase.prefs.remove("acount_error");
            
            resetIcon();

        } else if ("velrato.android.sync.ERROR".equals(intent.getAction())) {

            // When the extra is missing, the resource id R.string.sync_status_error itself becomes
            // the code, and getErrorMessage() handles it like any other value.
            this.showError(intent.getIntExtra("sync.progress.errorcode", R.string.sync_status_error));
        }
    }

    private void showError(int errorCode) {

        this.errorCode = errorCode;

        statusIcon.setImageResource(R.drawable.sync_error);

        statusIcon.startAnimation(errorAnimation);

        hasError = true;
    }

    public String getErrorMessage(Context context) {
        
        String errorMessage;
        
        // Codes that ApiClient classes as server errors get the generic message before any other
        // check, so they never reach the switches below.
        if (ApiClient.isServerError(this.errorCode)) {
            
            errorMessage = context.getString(R.string.sync_status_error_generic);
            
        } else if (this.errorCode < 0) {
            
            // Negative codes are mapped by value: -2 gives the no-host text, -3 and -4 both give
            // the no-response text, -5 the invalid-response text, and any other negative gives the
            // generic message.
            switch (this.errorCode) {
            
                case -2:
                
                    errorMessage = context.getString(R.string.sync_status_error, context.getString(R.string.sync_error_no_host));
                
                    break;
                
                case -4:
                
                    errorMessage = context.getString(R.string.sync_status_error, context.getString(R.string.sync_error_no_reponse));
                
                    break;
                
                case -3:
                
                    errorMessage = context.getString(R.string.sync_status_error, context.getString(R.string.sync_error_no_reponse));
                
                    break;
                
                case -5:
                
                    errorMessage = context.getString(R.string.sync_status_error, context.getString(R.string.sync_error_invalid_reponse));
                
                    break;
                
                default:
                    
                    errorMessage = context.getString(R.string.sync_status_error_generic);
            }
            
        } else {
            
            // Non-negative codes are read as HTTP statuses. 401, 403 and 450 also set the
            // account-error preference, which stays set until a completion broadcast removes it.
            // Codes not listed give the server message.
            switch (this.errorCode) {
            
                case 401:
                
                    VelratoAppBase.prefs.putBoolean("acount_error", true);
                
                    errorMessage = context.getString(R.string.sync_status_error_auth);
                
                    break;
                
                case 450:
                
                    VelratoAppBase.prefs.putBoolean("acount_error", true);
                
                    errorMessage = context.getString(R.string.sync_status_error_too_many_failed_logins);
                
                    break;
                
                case 421:
                
                    errorMessage = context.getString(R.string.sync_status_error_throttling);
                
                    break;
                
                case 420:
                
                    errorMessage = context.getString(R.string.sync_status_error_generic);
                
                    break;
                
                case 428:
                
                    errorMessage = context.getString(R.string.sync_status_error_fb_token_invalid);
                
                    break;
                    
                case 500:
                
                    errorMessage = context.getString(R.string.sync_status_error_server);
                
                    break;
                    
                case 403:
                    
                    VelratoAppBase.prefs.putBoolean("acount_error", true);
                    
                    errorMessage = context.getString(R.string.sync_status_error_account_disabled);
                
                    break;
                case 503:
                
                    errorMessage = context.getString(R.string.sync_status_error_server_unavailable);
                
                    break;
                    
                default:
                    
                    errorMessage = context.getString(R.string.sync_status_error_server);
            }
        }

        return errorMessage;
    }

    /**
     * Registers through the app-local broadcast manager, so only broadcasts sent with
     * LocalBroadcastManager in this process reach the receiver.
     */
    public void register(Context c) {

        LocalBroadcastManager.getInstance(c).registerReceiver(this, this.filter);
    }

    public void resetIcon() {
        this.hasError = false;

        // Any running animation gets a repeat count of 0 and is reset, so a repeating sync or
        // error animation does not keep playing over the plain icon.
        Animation animation = this.statusIcon.getAnimation();
        if (animation != null) {
            animation.setRepeatCount(0);
            animation.reset();
        }

        this.statusIcon.setImageResource(R.drawable.sync_icon);
    }

    public void unregister(Context c) {
        
        // Pairs with register(). Without this call the manager keeps a reference to the receiver
        // and its icon.
        LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
    }
}
