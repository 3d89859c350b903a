/*
 * Robolectric shadow of the Android context implementation that keeps the platform's rule for
 * implicit service intents. An app targeting below Lollipop may start its services by action.
 */
package velrato.android;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses an implicit service intent only from apps that target Lollipop or later; the
 * app targets API 17 and starts its services by action. Robolectric refuses them always.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// The check reads the running app's target SDK. Raising it to Lollipop or later brings
		// back the refusal, and tests that start services by action would fail.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
