/*
 * Hosts every login and signup route on one screen: a ViewSwitcher whose child 0 holds the options
 * and child 1 the email form. Email login and email signup share that form, and the signupMode
 * flag tells them apart. Text watchers on both inputs keep the submit button enabled only while
 * both lengths are in range. Submitting starts RegisterBasicAuthTask or BasicAuthLoginTask.
 * Facebook login opens a Session, and states arriving through handleSessionState start
 * LoginFacebookTask or show the Facebook error. Progress and result dialogs are built by numeric
 * id through the deprecated managed-dialog API, with the signup failure text filled in just before
 * display.
 */
package velrato.android.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.n;

import velrato.android.VelratoAppBase;
import velrato.android.TrackedActivity;
import velrato.android.common.LayoutIds;
import velrato.android.common.StringIds;
import velrato.android.common.ViewIds;

/**
 * Single screen for a multitude of options:
 * <ul>
 * <li>Log in with email</li>
 * <li>Log in with Facebook</li>
 * <li>Sign up with email</li>
 * <li>Remind me later</li>
 * <li>Show more</li>
 * </ul>
 */
public class LoginSignup extends TrackedActivity {

	private ViewSwitcher viewSwitcher;
	private Button submitButton;
	/**
	 * Set by showEmailForm and read when the form is submitted; false means login.
	 */
	private boolean signupMode;
	EditText loginInput;
	EditText passwordInput;
	/**
	 * Text shown by dialog 1004; onPrepareDialog reads it, so it must be set before that dialog is
	 * shown.
	 */
	String signupErrorMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.signuplogin);
		
		viewSwitcher = (ViewSwitcher)findViewById(ViewIds.switcher);
        loginInput = (EditText)findViewById(ViewIds.input_login);
        passwordInput = (EditText)findViewById(ViewIds.input_password);
        submitButton = (Button)findViewById(ViewIds.button_email_signup_login);
		
		// One watcher serves both fields, since a change in either can move the button across a
		// length limit.
		LoginSignupTextWatcher textWatcher = new LoginSignupTextWatcher(this);
		loginInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		
		// Run once here so the button starts disabled while both fields are still empty.
		updateSubmitButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// We have to process the code from facebook, so we need the facebook SDK function:
		Session session = Session.getActiveSession();
		// With no active session no Facebook login is in progress, so only the superclass handles
		// the result.
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// If the email signup form is active, the back button should go back to the login/signup options
		if (viewSwitcher.getDisplayedChild() == 0) {
			super.onBackPressed();
		} else {
			viewSwitcher.setDisplayedChild(0);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Each id is built once and then reused by the framework; anything that changes per show
		// belongs in onPrepareDialog.
		switch (id) {
			// logging in
			case 2001:
			// Both login ids share the same cancellable progress dialog; cancelling it hands
			// control to LoginSignupCancelListener.
			case 2008:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setTitle(StringIds.signuplogin_logging_in);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(StringIds.signuplogin_logging_in_message));
				progressDialog.setOnCancelListener(new LoginSignupCancelListener(this));
				break;
			}
			// login failed
			case 2003: {
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.signuplogin_login_error)
						.setMessage(StringIds.signuplogin_login_error_message)
						.setPositiveButton(StringIds.signuplogin_error_button, new DismissDialog2003Listener(this))
						.create();
				
				break;
			}
			// too many failed logins
			case 2004: {
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.signuplogin_login_error)
						.setMessage(StringIds.sync_status_error_too_many_failed_logins)
						.setPositiveButton(StringIds.signuplogin_error_button, new DismissDialog2004Listener(this))
						.create();
				
				break;
			}
			// network error
			case 2005: {
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.signuplogin_error_network)
						.setMessage(StringIds.signuplogin_error_network_message)
						.setPositiveButton(StringIds.signuplogin_error_button, new DismissDialog2005Listener(this))
						.create();
				
				break;
			}
			// facebook login failed
			case 2007: {
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.signuplogin_login_error)
						.setMessage(StringIds.signuplogin_login_facebook_error_message)
						.setPositiveButton(StringIds.signuplogin_error_button, new DismissDialog2007Listener(this))
						.create();
				
				break;
			}
			// registering
			case 1002: {
				
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;	
				// Unlike the login progress dialog, the registration progress dialog cannot be
				// cancelled by the user.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(StringIds.signuplogin_registering));
				
				break;
			}
			// registering succeeded
			case 1003: {
				
				AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(StringIds.signuplogin_success) 
					.setMessage(StringIds.signuplogin_signup_success)
					.create();	
				dialog = alertDialog;
				// The button is added after create() because FinishSignupListener needs the dialog
				// itself; 2002 and 2006 use the same pattern.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.signuplogin_success_button_ok), new FinishSignupListener(this, alertDialog));
				
				break;
			}
			// registering failed
			case 1004: {
				
				// The message given here is only a placeholder; onPrepareDialog replaces it with
				// signupErrorMessage.
				dialog = new AlertDialog.Builder(this)
					.setTitle(StringIds.signuplogin_signup_error) 
					.setMessage(StringIds.signuplogin_signup_error) // will be changed to an actual error message
					.setPositiveButton(StringIds.signuplogin_success_button_ok, new DismissDialog1004Listener(this))
					.create();	
				break;
			}
			// login succeeded
			case 2002:
			case 2006: {
				
				AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(StringIds.signuplogin_success) 
					.setMessage(StringIds.signuplogin_success_message)
					.create();	
				dialog = alertDialog;
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.signuplogin_success_button_ok), new FinishLoginListener(this, alertDialog));
				
				break;
			}
			// Unknown ids fall through to the platform default, which returns null.
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		switch (id) {
			// Runs on every show of 1004, so a second failure shows its own text rather than the
			// first one's.
			case 1004: {
				( (AlertDialog) dialog ).setMessage(signupErrorMessage);
				break;
			}
			default: {
				super.onPrepareDialog(id, dialog);
				break;
			}
		}
	}

	@Override
	protected void handleSessionState(Session session, SessionState state, Exception exception) {
	    switch (state) {
	        // authorized
	    case OPENED:
	    // Both an opened session and a refreshed token lead to the Facebook login task.
	    case OPENED_TOKEN_UPDATED:
	        new LoginFacebookTask(this).execute();
	        break;
	        // unauthorized
	    case CLOSED_LOGIN_FAILED:
	    // A failed or closed session logs an event, shows the error dialog through runOnUiThread,
	    // which runs at once on the UI thread and posts otherwise, and stores the acount_error
	    // flag.
	    case CLOSED:
	        n.b().a("LoginFacebook", "LoginFacebookAuthError", null, 0L);
	        runOnUiThread(new ShowErrorDialogRunnable(this));
	        VelratoAppBase.prefs.putBoolean("acount_error", true);
	        break;

	    default:
	        break;
	    }
	}
	
	final void updateSubmitButton() {
		int loginLength = loginInput.getText().length();
		int passwordLength = passwordInput.getText().length();
		
		// Example: a 3-character login with a 5-character password stays disabled; a 6-character
		// password enables it, and a 31-character one disables it again.
		submitButton.setEnabled(loginLength >= 3 && loginLength <= 50 && passwordLength >= 6 && passwordLength <= 30);
	}

	private void showEmailForm(boolean signupMode) {
		// Shows the email form; onBackPressed returns to child 0.
		viewSwitcher.setDisplayedChild(1);
		this.signupMode = signupMode;

		submitButton.setText(signupMode ? StringIds.signuplogin_button_signup : StringIds.signuplogin_button_login);
		// The forgot-password link is offered only in login mode.
		findViewById(ViewIds.signuplogin_forgot_password).setVisibility(signupMode ? View.GONE : View.VISIBLE);
		loginInput.requestFocus();

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it, since focusing the field alone
		// may not open it.
		imm.showSoftInput(loginInput, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public Session openFacebookSession(Activity context) {

		Session session = Session.getActiveSession();  
		// A missing or closed session is replaced by a new active one, built on the application
		// context rather than on this activity.
		if ( session == null || session.getState().isClosed() ) {  
			session = new Session(VelratoAppBase.instance.getApplicationContext());  
			Session.setActiveSession(session);
		}

		if (session.isOpened() || session.isClosed()) {
			sessionCallback.call(session, SessionState.OPENED, null);
		} else if ( SessionState.CREATED_TOKEN_LOADED == session.getState() ) {  
			// Reopen with the cached token
			session.openForRead(null);
		} else if (SessionState.OPENING != session.getState() && context != null) {  
			// If we get here, show the login dialog and authenticate
			session.openForRead(new Session.OpenRequest(this).setPermissions(VelratoAppBase.readPermissions).setCallback(sessionCallback));
		}  	

		// The returned session may still be opening; its progress is reported through
		// sessionCallback and the result in onActivityResult.
		return session;
	}
	
	public void onClickedForgotPassword(View v) {
		// The reset page is the reset_password_url string formatted with the current domain and
		// opened with ACTION_VIEW.
		startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.reset_password_url, VelratoAppBase.getDomain())))		
		);
	}
	
	public void onClickedLearnMore(View v) {
		// finish() keeps this screen off the back stack, and AboutScreen's sign-in button can lead
		// back here.
		startActivity(new Intent(this, AboutScreen.class));
		finish();	
	}
	
	public void onClickedLoginEmail(View v) {
		showEmailForm(false);
	}

	public void onClickedLoginFacebook(View v) {
		// Start Facebook activity
		n.b().a("LoginFacebook", "LoginFacebookStart", null, 0L);
		
		
		openFacebookSession(this);
	}

	public void onClickedRemindLater(View v) {
		finish();	
	}

	public void onClickedShowPassword(View v) {
		// Only the password variation flag differs between the two branches, so the no-suggestions
		// flag stays set whether the text is shown or hidden.
		boolean checked = ((CheckBox) v).isChecked();
		if (checked) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}

	public void onClickedSignupEmail(View v) {
		showEmailForm(true);
	}
	
	public void onClickedSignupLoginEmail(View v) {	
		// The same submit button starts registration in signup mode and login otherwise.
		if (signupMode) {
			new RegisterBasicAuthTask(this).execute();
		} else {
			new BasicAuthLoginTask(this).execute();
		}
	}
	
}
