/*
 * Wraps one SharedPreferences file holding the signed-in user's profile, credentials and flags.
 * Every setter commits synchronously. Email and password are encrypted with the key supplied at
 * construction. Several getters also write: getAuthType, isAuthenticated, getOrPutBoolean and
 * getOrPutInt persist defaults for missing keys. saveProfile fills the profile keys from a server
 * JSON object, and clearProfile removes them and closes any active Facebook session.
 */
package velrato.android;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.Session;

import java.security.GeneralSecurityException;

import org.json.JSONArray;
import org.json.JSONObject;

import fenterix.android.common.net.JsonUtils;
import fenterix.android.common.util.CipherHelper;
import fenterix.android.common.util.TextCodec;

public class UserPreferences {
	private final SharedPreferences prefs;

	/**
	 * A null key makes putEncryptedString store plaintext and getEncryptedString return the stored
	 * text unchanged.
	 */
	private final String encryptionKey;

	public UserPreferences(final SharedPreferences prefs, final String encryptionKey) {
		this.prefs = prefs;
		this.encryptionKey = encryptionKey;
	}

	public boolean isProUser() {
		// Requires authentication, the stored pro flag, and a profile saved by saveProfile within
		// the last 30 days.
		return isAuthenticated() && getBoolean("profile.prouser") && isProfileFresh();
	}

	private boolean isProfileFresh() {
		// The window is 2,592,000,000 ms; the long literal keeps the product from overflowing int.
		// A missing lastupdate reads as 0, so the profile counts as stale.
		return System.currentTimeMillis() - getLong("profile.lastupdate", 0) < 30L * 24 * 60 * 60 * 1000;
	}

	public void clearProfile() {
		// Removes the profile and credential keys in one commit and resets initialsyncdone to
		// false.
		prefs.edit().remove("profile.email").remove("profile.password").remove("credentials.timestamp").remove("profile.authtype").remove("profile.fullname")
				.remove("profile.username").remove("profile.userid").remove("profile.avatar").remove("profile.clubs").remove("profile.prouser").remove("profile.language")
				.remove("profile.gender").remove("profile.length").remove("profile.weight").remove("profile.birthdate").remove("profile.activated")
				.remove("profile.lastupdate").remove("profile.length_uses_metric").remove("profile.weight_uses_metric").remove("profile.primary_club")
				.remove("profile.fitnesspoints").remove("profile.total_kcal").remove("profile.total_km").remove("profile.total_min").putBoolean("initialsyncdone", false)
				.commit();

		Session fbSession = Session.getActiveSession();
		if (fbSession != null) {
			// close any open Facebook session and clear its token
			fbSession.closeAndClearTokenInformation();
		}
	}

	public String getAuthType() {
		final String result;
		// A missing key is written as authtype.none. If this runs before isAuthenticated,
		// isAuthenticated then finds the key set and does not infer basicauth from a stored email
		// and password.
		if (prefs.contains("profile.authtype")) {
			result = prefs.getString("profile.authtype", "authtype.none");
		} else {
			prefs.edit().putString("profile.authtype", "authtype.none").commit();
			result = "authtype.none";
		}
		return result;
	}

	public boolean isLengthUsesMetric() {
		return prefs.getBoolean("profile.length_uses_metric", true);
	}

	public boolean isWeightUsesMetric() {
		return prefs.getBoolean("profile.weight_uses_metric", true);
	}

	public boolean isTestMode() {
		// Always false, so every test-mode branch in VelratoAppBase takes its live path.
		return false;
	}

	public boolean getBoolean(String pref) {
		return prefs.getBoolean(pref, false);
	}

	public boolean getOrPutBoolean(String key, boolean defaultValue) {
		// The default is committed on first read, so later reads return it even if the caller
		// passes a different default.
		if (prefs.contains(key) == false) {
			prefs.edit().putBoolean(key, defaultValue).commit();
			return defaultValue;
		}
		else {
			return prefs.getBoolean(key, false);
		}
	}

	public String getEmail() {
		return getEncryptedString("profile.email");
	}

	public String getEncryptedString(String key) {
		final String encryptedPrefValue = prefs.getString(key, null);
		// Without a stored value or a key, the raw stored string (possibly null) is returned.
		if (encryptedPrefValue != null && encryptionKey != null) {
			try {
				byte[] plainText = CipherHelper.decryptPbe(encryptionKey, TextCodec.toBytes(encryptedPrefValue));
				String unencryptedPrefValue = new String(plainText);
				if (unencryptedPrefValue != null) {
					return unencryptedPrefValue;
				}
			} catch (Exception e) {
				try {
					// Fall back to the alternate decryption and re-store the value in the current format
					byte[] plainText = CipherHelper.decryptAes(encryptionKey, TextCodec.toBytes(encryptedPrefValue));
					String unencryptedPrefValue = new String(plainText);
					putEncryptedString(key, unencryptedPrefValue);
					return unencryptedPrefValue;
				} catch (GeneralSecurityException e2) {
					// When both decryptions fail, the stored text is returned as if it were
					// plaintext.
					Log.e("VelratoPrefs", "getEncryptedString: error decrypting value, assume non-encrypted", e);
				}
			}
		}
		return encryptedPrefValue;
	}

	public int getOrPutInt(String key, int defaultValue) {
		// Like getOrPutBoolean, the first read commits the default.
		if (prefs.contains(key) == false) {
			prefs.edit().putInt(key, defaultValue).commit();
			return defaultValue;
		}
		else {
			return prefs.getInt(key, 0);
		}
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public String getPassword() {
		return getEncryptedString("profile.password");
	}

	public long getPrimaryClubId() {
		return prefs.getLong("profile.primary_club", 0);
	}

	public String getString(final String key) {
		return prefs.getString(key, null);
	}

	public float getWeight() {
		float weight = prefs.getFloat("profile.weight", 0f);
		// A stored 0 means unset and gives 75 kg. Otherwise imperial values are converted, for
		// example 165 lb to about 74.8 kg.
		if (weight == 0) {
			weight = 75;
		} else {
			if (isWeightUsesMetric() == false) {
				weight = UnitConverter.poundsToKg(weight);
			}
		}
		return weight;
	}

	public boolean hasPrimaryClub() {
		return prefs.contains("profile.primary_club");
	}

	public boolean isAuthenticated() {
		// Migrates a missing auth type: basicauth when both email and password are stored,
		// otherwise none.
		if (prefs.contains("profile.authtype") == false) {
			if (prefs.contains("profile.email") && prefs.contains("profile.password")) {
				prefs.edit().putString("profile.authtype", "authtype.basicauth").commit();
			}
			else {
				prefs.edit().putString("profile.authtype", "authtype.none").commit();
			}
		}
		// Any stored type other than authtype.none counts as authenticated.
		return "authtype.none".equals(prefs.getString("profile.authtype", "authtype.none")) == false;
	}

	public boolean hasUserId() {
		return prefs.getInt("profile.userid", 0) > 0;
	}

	public boolean isMale() {
		// Reads through the global VelratoAppBase.prefs rather than this instance. Only "f" or "F"
		// means female, so null and the "-" default count as male.
		String gender = VelratoAppBase.prefs.getString("profile.gender");
		return !"f".equals(gender) && !"F".equals(gender);
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public void putBoolean(final String key, final boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setEmail(String email) {
		putEncryptedString("profile.email", email);
		// Records when the credentials were last changed; setPassword does the same.
		prefs.edit().putLong("credentials.timestamp", System.currentTimeMillis()).commit();
	}

	public void putEncryptedString(String key, String unencryptedPrefValue) {
		try {
			if (encryptionKey != null) {
				byte[] cipherText = CipherHelper.encryptPbe(encryptionKey, unencryptedPrefValue);
				unencryptedPrefValue = TextCodec.toText(cipherText);
			}
		} catch (Exception e) {
			// On failure, the unencrypted value is stored as-is.
			Log.w("VelratoPrefs", "setEncryptedString: error encrypting value, falling back to plaintext", e);
		}
		prefs.edit().putString(key, unencryptedPrefValue).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void setPassword(String password) {
		putEncryptedString("profile.password", password);
		prefs.edit().putLong("credentials.timestamp", System.currentTimeMillis()).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void saveProfile(final JSONObject profile) {
		// All profile keys go into one editor and a single commit, so other readers see the whole
		// profile update at once. Fields missing from the JSON get the listed defaults.
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("profile.prouser", JsonUtils.getInt(profile, "pro", 0) != 0);
		edit.putInt("profile.userid", JsonUtils.getInt(profile, "id", 0));
		edit.putString("profile.fullname", JsonUtils.getString(profile, "name", "-"));
		edit.putString("profile.username", JsonUtils.getString(profile, "username", "-"));
		edit.putLong("profile.lastupdate", System.currentTimeMillis());
		// Defaults to the current time in seconds when the server sends no edit timestamp.
		edit.putLong("profile.lastmodified", JsonUtils.getLong(profile, "timestamp_edit", System.currentTimeMillis() / 1000));
		edit.putBoolean("profile.length_uses_metric", "cm".equals(JsonUtils.getString(profile, "length_unit", "cm")));
		edit.putBoolean("profile.weight_uses_metric", "kg".equals(JsonUtils.getString(profile, "weight_unit", "kg")));
		edit.putBoolean("profile.activated", JsonUtils.getInt(profile, "activated", 0) == 1);
		edit.putString("profile.language", JsonUtils.getString(profile, "language", "en"));
		edit.putString("profile.gender", JsonUtils.getString(profile, "gender", "-"));
		edit.putFloat("profile.length", JsonUtils.getFloat(profile, "length", 0F));
		edit.putFloat("profile.weight", JsonUtils.getFloat(profile, "weight", 0F));
		edit.putString("profile.birthdate", JsonUtils.getString(profile, "birthday", "-"));
		edit.putLong("profile.total_min", JsonUtils.getLong(profile, "total_min", 0));
		edit.putLong("profile.total_km", JsonUtils.getLong(profile, "total_km", 0));
		edit.putLong("profile.total_kcal", JsonUtils.getLong(profile, "total_kcal", 0));
		edit.putLong("profile.fitnesspoints", JsonUtils.getLong(profile, "fitness_points", 0));
		// Club keys are cleared first and written again only when the first club id is positive;
		// for example, club_ids [12,5] gives primary_club 12 and clubs "[12,5]".
		edit.remove("profile.primary_club");
		edit.remove("profile.clubs");
		final JSONArray clubIds = JsonUtils.getArray(profile, "club_ids");
		if (clubIds.length() > 0 && JsonUtils.getLong(clubIds, 0, -1) > 0) {
			edit.putLong("profile.primary_club", JsonUtils.getLong(clubIds, 0, -1));
			edit.putString("profile.clubs", clubIds.toString());
		}

		// The avatar is kept only when it contains non-whitespace text; otherwise the key stays
		// removed.
		edit.remove("profile.avatar");

		final String avatar = JsonUtils.getString(profile, "user_avatar");
		if (TextUtils.isEmpty(avatar) == false && TextUtils.getTrimmedLength(avatar) > 0) {
			edit.putString("profile.avatar", avatar);
		}

		edit.commit();

	} // END: UserPreferences.saveProfile

	public void setLengthUsesMetric(boolean value) {
		// Also stamps lastmodified with the current time in milliseconds.
		prefs.edit().putBoolean("profile.length_uses_metric", value).putLong("profile.lastmodified", System.currentTimeMillis()).commit();
	}

	public void setWeightUsesMetric(boolean value) {
		prefs.edit().putBoolean("profile.weight_uses_metric", value).putLong("profile.lastmodified", System.currentTimeMillis()).commit();
	}
}
