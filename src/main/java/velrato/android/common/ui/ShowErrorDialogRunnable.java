/*
 * A Runnable that shows dialog 2007 of the LoginSignup screen, so that call can be posted as a
 * task.
 */
package velrato.android.common.ui;

class ShowErrorDialogRunnable implements Runnable {

    @Override
    public void run() {
        signup.showDialog(2007);
    }

    ShowErrorDialogRunnable(final LoginSignup signup) {
        this.signup = signup;
    }

    final LoginSignup signup;
}
