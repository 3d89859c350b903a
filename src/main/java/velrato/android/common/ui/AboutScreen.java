/*
 * Shows a paged introduction whose title, images and texts depend on whether the user is logged
 * in. Its single action button leads logged-out users to LoginSignup and logged-in users to
 * SignupPro. onCreate only binds the layout and pager. The content is chosen again on every
 * onResume, so a login made while the screen was in the background changes the pages when it
 * returns. Both navigation paths finish this activity, so it does not stay on the back stack.
 */
package velrato.android.common.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import velrato.android.VelratoAppBase;
import velrato.android.TrackedActivity;
import velrato.android.common.AboutIds;
import velrato.android.common.LayoutIds;
import velrato.android.common.StringIds;
import velrato.android.common.ViewIds;

public class AboutScreen extends TrackedActivity {

    String[] texts;
    TypedArray imageResources;
    LayoutInflater layoutInflater;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.about);

        pager = (ViewPager) findViewById(ViewIds.pager);
        findViewById(ViewIds.sync_animation).setVisibility(View.GONE);

        layoutInflater = getLayoutInflater();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Resources res = getResources();

        // The array taken at the last resume goes back before a new one is taken.
        if (imageResources != null) {
            imageResources.recycle();
        }
        // Only the logged-in branch relabels the signup button; the free branch keeps whatever
        // label the layout gives it.
        if (VelratoAppBase.instance.isLoggedIn()) {
            ((TextView) findViewById(ViewIds.title)).setText(StringIds.register_pro_title);
            imageResources = res.obtainTypedArray(AboutIds.about_images_pro);
            texts = res.getStringArray(AboutIds.about_texts_pro);
            ((Button) findViewById(ViewIds.button_signup)).setText(getString(StringIds.signup_pro_title));
        } else {
            ((TextView) findViewById(ViewIds.title)).setText(StringIds.register_free_title);
            imageResources = res.obtainTypedArray(AboutIds.about_images);
            texts = res.getStringArray(AboutIds.about_texts);
        }

        // A fresh adapter is set on every resume, only after texts and imageResources hold the set
        // for the current login state.
        pager.setAdapter(new AboutPagerAdapter(this));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
        // The indicator is rebound to the new adapter, starting from the pager's current page.
        indicator.setViewPager(pager, pager.getCurrentItem());
    }

    protected void navigateToLogin() {
        startActivity(new Intent(this, LoginSignup.class));
        finish();
    }

    protected void navigateToSignupPro() {
        startActivity(new Intent(this, SignupPro.class));
        finish();
    }

    public void onClickedRemindLater(View v) {
        finish();
    }

    /**
     * The same button means sign in for logged-out users and upgrade to pro for logged-in users.
     */
    public void onClickedSignin(View v) {
        if (!VelratoAppBase.instance.isLoggedIn()) {
            navigateToLogin();
        } else {
            navigateToSignupPro();
        }
    }
}
