/*
 * Application base that owns the app-wide static state: the UserPreferences built in onCreate, the
 * API client, and the cached club logos. Static helpers read that state to build auto-login URLs,
 * choose the site domain, decide whether auto-sync may start, reset WebViews, and store club
 * branding from server JSON. onCreate must run before any static helper, because they dereference
 * instance and prefs. Last-sync times live in a separate preferences file, "VelratoApp.LastSync".
 */
package velrato.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.Session;
import com.facebook.SessionState;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import velrato.android.common.StringIds;
import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.net.NetUtils;
import fenterix.android.common.util.Logger;

public abstract class VelratoAppBase extends Application {
	/**
	 * Facebook permission names, kept as fixed-size lists built by Arrays.asList.
	 */
	public static final List<String> readPermissions = Arrays.asList("email", "user_birthday", "user_location");

	public static final List<String> publishPermissions = Arrays.asList("publish_actions");

	/**
	 * Assigned in onCreate; static helpers that use it throw before then.
	 */
	public static VelratoAppBase instance;

	public static UserPreferences prefs;

	/**
	 * Primary club logo (image)
	 */
	public static Drawable primaryClubLogo;

	/**
	 * Primary club logo-with-background.
	 */
	public static Drawable primaryClubLogoBg;

	public static AssetManager assets;

	public static ApiClient apiClient;

	private final String prefsName;

	private final String encryptionKey;

	/**
	 * The preferences name and key are used only when onCreate builds prefs.
	 */
	public VelratoAppBase(String prefsName, String encryptionKey) {
		this.prefsName = prefsName;
		this.encryptionKey = encryptionKey;
	}

	public static void clearPrimaryClub() {
		// Drops the cached logo drawables and every primary_club.* preference that
		// applyClubSettings can write.
		primaryClubLogo = primaryClubLogoBg = null;
		prefs.remove("primary_club.name");
		prefs.remove("primary_club.domain");
		prefs.remove("primary_club.classes_link");
		prefs.remove("primary_club.facebook_url");
		prefs.remove("primary_club.pro_link");
		prefs.remove("primary_club.logo");
		prefs.remove("primary_club.logo_bg");
		prefs.remove("primary_club.colour");
		prefs.remove("primary_club.gradient_start");
		prefs.remove("primary_club.gradient_end");
	} // END: VelratoAppBase.clearPrimaryClub

	public static String getAutoLoginUrl(Context context, String autologinUrl, String redirect) {
		// Credentials depend on the auth type. Basic auth sends encoded email and password as key,
		// Facebook sends the active session token, and any other type sends an empty string.
		String credentials = "";
		if ("authtype.basicauth".equals(VelratoAppBase.prefs.getAuthType())) {
			String encodedCreds = NetUtils.encodeCredentials(prefs.getEmail(), prefs.getPassword());
			credentials = "key=" + URLEncoder.encode(encodedCreds);
		}
		else
			if ("authtype.facebook".equals(VelratoAppBase.prefs.getAuthType())) {
				Session session = Session.getActiveSession();
				if (session != null) {
					credentials = "fb_access_token=" + URLEncoder.encode(session.getAccessToken());
				}
			}
		int resIdUrl;
		if (prefs.isTestMode()) {
			resIdUrl = StringIds.autologin_url_test;
		}
		else {
			resIdUrl = StringIds.autologin_url_live;
		}
		// The chosen string resource is formatted with three arguments: the target URL, the
		// credential query, and the URL-encoded redirect.
		return context.getString(resIdUrl, autologinUrl, credentials, URLEncoder.encode(redirect));
	}

	public static int getNetworkType() {
		ConnectivityManager cmgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ninfo = cmgr.getActiveNetworkInfo();
		if (ninfo != null && ninfo.isConnected()) {
			return ninfo.getType();
		}
		// -1 means no connected network; callers such as triggerAutoSync compare against it.
		return -1;
	}

	/**
	 * Domain of the primary club, or the default site domain.
	 */
	public static String getDomain() {
		// A stored club domain wins; otherwise the live site domain is used, since isTestMode is
		// always false.
		if (prefs.contains("primary_club.domain")) {
			return prefs.getString("primary_club.domain");
		}
		return prefs.isTestMode() ? "test.clubsite.example" : "clubsite.example";
	}

	public static CharSequence getRelativeDate(long millisDate) {
		CharSequence result;
		try {
			// Any Throwable from formatting gives an empty string instead of propagating.
			result = DateUtils.getRelativeDateTimeString(instance, millisDate, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_ALL);
		}
		catch (Throwable thr) {
			try {
				// formatted value is not used; the result falls back to an empty string
				new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(new Date(millisDate));
			}
			catch (Throwable thr2) {
				// ignore
			}
			result = "";
		}
		return result;
	}

	/**
	 * Get a string representing (relative to now) the date given.
	 * 
	 * @param localMillis Value for the date object being encoded, in _local time_ milliseconds.
	 * @param offset Timezone-offset value in milliseconds.
	 * @return String encoding the delta between the date given and the current time.
	 */
	public static CharSequence getRelativeTimeSpan(long localMillis, long offset) {
		CharSequence result;
		try {
			// Adds the offset to the local-time value before comparing with the current time at
			// one-second resolution.
			long millisDate = (localMillis + offset);
			result = DateUtils.getRelativeTimeSpanString(millisDate, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
		}
		catch (Throwable thr) {
			try {
				// formatted value is not used; the result falls back to an empty string
				new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(new Date(localMillis + offset));
			}
			catch (Throwable thr2) {
				// ignore
			}
			result = "";
		}
		return result;
	} // END: VelratoAppBase.getRelativeTimeSpan

	public static void openVisitSite(Activity source, String action) {
		String link;
		// Logged-in users get an auto-login URL with an empty redirect; others get the plain site
		// URL.
		if (VelratoAppBase.instance.isLoggedIn()) {
			link = getAutoLoginUrl(source, action, "");
		}
		else {
			link = source.getString(StringIds.visit_site_url);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		source.startActivity(intent);
	}

	/**
	 * <p>
	 * Utility for configuring _any_ WebView, with JavaScript enabled.
	 * Among other actions, this method will wipe all cached data from the view.
	 * 
	 * @param context Context used to initialize cookie syncing.
	 * @param webView {@link WebView} to reset.
	 */
	public static void resetWebView(Context context, WebView webView) {
		resetWebView(context, webView, true);
	}

	/**
	 * <p>
	 * Worker method for:
	 * <ul>
	 * <li>clearing a webview,
	 * <li>configuring its {@link WebSettings},
	 * <li>resetting cookies
	 * </ul>
	 * 
	 * @param context Context used to initialize cookie syncing.
	 * @param webView Webview instance to reconfigure.
	 * @param javaScript TRUE to enable JavaScript for the view.
	 */
	public static void resetWebView(Context context, WebView webView, boolean javaScript) {
		// wipe existing data
		webView.clearCache(true);

		// apply specialized settings
		WebSettings settings = webView.getSettings();
		// Runs after the cache is cleared, so the new settings apply to an empty view.
		settings.setJavaScriptEnabled(javaScript);

		// disable pop-ups / multiple windows
		settings.setSupportMultipleWindows(false);

		// The sync manager is created before CookieManager is used. All cookies are then removed
		// for every WebView, not only this one.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
	}

	/**
	 * Determine if conditions indicate we can auto-trigger the sync operation.
	 * 
	 * @return TRUE if conditions are DECENT to TRIGGER the sync.
	 */
	public static boolean triggerAutoSync() {
		// Checks run in order and stop at the first failure: sync enabled, a connected network, no
		// account-error flag, and the Wi-Fi rule. For example, a mobile connection with
		// sync.wifionly set returns false.
		boolean go = false;
		// 1: check that we're set-up for auto-sync
		if (prefs.getOrPutBoolean("sync.enabled", true) == false) {
			Logger.debug("VelratoAppBase", "triggerAutoSync: NO: autosync disabled by user");
		}
		else {
			Logger.debug("VelratoAppBase", "triggerAutoSync: autosync is enabled");

			// 2: check for existence of a network connection
			int ntwkType = getNetworkType();
			if (ntwkType == -1) {
				Logger.debug("VelratoAppBase", "triggerAutoSync: NO: no network connectivity");
			}
			else {
				Logger.debug("VelratoAppBase", "triggerAutoSync: have network connectivity");

				// 3: ensure the account-error flag isn't set
				boolean acctErr = prefs.getBoolean("acount_error");
				if (acctErr) {
					Logger.warn("VelratoAppBase", "triggerAutoSync: NO: account-error flag was set");
				}
				else {
					Logger.debug("VelratoAppBase", "triggerAutoSync: account error flag not set");

					// 4: check for WIFI connectivity, if the user has that configured
					boolean wifiRequired = prefs.getOrPutBoolean("sync.wifionly", false);
					boolean notWifi = (ntwkType != ConnectivityManager.TYPE_WIFI);
					if (wifiRequired && notWifi) {
						Logger.debug("VelratoAppBase", "triggerAutoSync: NO: WIFI-only is set, and network isn't WiFi.");
					}
					else {
						Logger.debug("VelratoAppBase", "triggerAutoSync: network is " + (notWifi ? "NOT " : "") + "WIFI, WIFI-only is " + (wifiRequired ? "ON" : "OFF"));
						go = true;
					}
				}
			} // END: network-type check (i.e. step 2)
		} // END: auto-sync-on check (i.e. step 1)
		return go;
	} // END: VelratoAppBase.triggerAutoSync

	public static void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
			String accessToken = session.getAccessToken();
			// The expiry is passed as epoch milliseconds.
			long expires = session.getExpirationDate().getTime();

			// Only OPENED and OPENED_TOKEN_UPDATED forward credentials; every other state is
			// ignored.
			VelratoAppBase.apiClient.setFacebookCredentials(accessToken, expires);
		} // END: session=opened check
	} // END: VelratoAppBase.onSessionStateChange

	/**
	 * Parse a club-profile data set into shared-preferences.
	 */
	public static void applyClubSettings(JSONObject club) {
		// Clears first, so a field missing from this club JSON does not keep the previous club's
		// value.
		clearPrimaryClub();
		primaryClubLogo = primaryClubLogoBg = null;

		putIfPresent(club, "primary_club.name", "name");
		putIfPresent(club, "primary_club.domain", "domain");
		putIfPresent(club, "primary_club.classes_link", "classes_link");
		putIfPresent(club, "primary_club.facebook_url", "fb_page");
		putIfPresent(club, "primary_club.pro_link", "pro_link");
		putIfPresent(club, "primary_club.logo", "logo");
		putIfPresent(club, "primary_club.logo_bg", "background");

		// parse and set the gradient colours
		if (club.has("color")) {
			// Colours arrive as hex text, for example "FF8800" gives 16746496. Non-hex text throws
			// NumberFormatException after the string fields are already saved.
			prefs.putInt("primary_club.colour", Integer.parseInt(JsonUtils.getString(club, "color"), 16));
		}
		if (club.has("gradient_light")) {
			prefs.putInt("primary_club.gradient_start", Integer.parseInt(JsonUtils.getString(club, "gradient_light"), 16));
		}
		if (club.has("gradient_dark")) {
			prefs.putInt("primary_club.gradient_end", Integer.parseInt(JsonUtils.getString(club, "gradient_dark"), 16));
		}
	} // END: VelratoAppBase.applyClubSettings

	/**
	 * Determine if user last authenticated via Facebook.
	 * 
	 * @return TRUE if the user is/was last authenticated vis Facebook.
	 */
	public static boolean isFacebookAuth() {
		return "authtype.facebook".equals(prefs.getAuthType());
	}

	public abstract String getApiHost();

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets instance and assets before prefs, and all three before any static helper runs.
		instance = this;
		assets = getAssets();

		prefs = new UserPreferences(getSharedPreferences(prefsName, MODE_PRIVATE), encryptionKey);
	}

	/**
	 * Remove a stored-preference by name.
	 * 
	 * @param prefName Name of the entry to remove from user's shared-prefs.
	 */
	@Deprecated
	public void removePref(String prefName) {
		prefs.remove(prefName);
	}

	private static void putIfPresent(JSONObject object, String prefName, String objPropName) {
		// Absent or null properties are skipped, so the value cleared by clearPrimaryClub stays
		// removed.
		if (JsonUtils.getString(object, objPropName) != null) {
			prefs.putString(prefName, JsonUtils.getString(object, objPropName));
		}
	}

	public String getEmail() {
		return prefs.getEmail();
	}

	public long getLastSyncTime(String timeName) {
		SharedPreferences dtPrefs = getSharedPreferences("VelratoApp.LastSync", MODE_PRIVATE);
		// Returns 0 when no sync time was stored under that name.
		return dtPrefs.getLong(timeName, 0);
	}

	public String getPassword() {
		return prefs.getPassword();
	}

	/**
	 * Get the stored user-id.
	 * 
	 * @return User-id int.
	 */
	public int getUserId() {
		// Unauthenticated users get 1. Authenticated users with no stored id also get 1, and it is
		// committed.
		return (prefs.isAuthenticated()) ? prefs.getOrPutInt("profile.userid", 1) : 1;
	}

	public boolean isLoggedIn() {
		return prefs.isAuthenticated();
	}

	public boolean isProUser() {
		return prefs.isProUser();
	}

	/**
	 * Clear any stored sync time for the specified named sync resource.
	 * 
	 * @param timeName Name of the saved sync time.
	 */
	public void clearLastSync(String timeName) {
		SharedPreferences dtPrefs = getSharedPreferences("VelratoApp.LastSync", MODE_PRIVATE);
		dtPrefs.edit().remove(timeName).commit();
	}

	public void setEmail(String email) {
		prefs.setEmail(email);
	}

	/**
	 * Initialize or reset the last-sync date for the given named source.
	 * 
	 * @param timeName Name of resource for saving the sync time under.
	 * @param syncTime (Synchronized) value for the sync time.
	 */
	public void setLastSyncTime(String timeName, long syncTime) {
		SharedPreferences dtPrefs = getSharedPreferences("VelratoApp.LastSync", MODE_PRIVATE);
		dtPrefs.edit().putLong(timeName, syncTime).commit();
	}

	public void setPassword(String password) {
		prefs.setPassword(password);
	}

	public void updateProfile(final JSONObject profile) {
		prefs.saveProfile(profile);
	}

	public boolean isTestMode() {
		return prefs.isTestMode();
	}
}
