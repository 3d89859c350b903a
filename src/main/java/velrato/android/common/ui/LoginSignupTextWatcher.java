/*
 * A text watcher that asks the LoginSignup screen to refresh its submit button after every edit.
 * Only afterTextChanged is overridden; the other callbacks come from SimpleTextWatcher.
 */
package velrato.android.common.ui;

import android.text.Editable;

import fenterix.android.common.ui.SimpleTextWatcher;

/**
 * Notifies the login/signup screen whenever the text of an input field changes.
 */
class LoginSignupTextWatcher extends SimpleTextWatcher {
    @Override
    public void afterTextChanged(final Editable editable) {
        signup.updateSubmitButton();
    }

    /**
     *
     * @param signup the main login/signup screen
     */
    LoginSignupTextWatcher(final LoginSignup signup) {
        this.signup = signup;
    }

    /** The main login/signup screen. */
    final LoginSignup signup;
}
