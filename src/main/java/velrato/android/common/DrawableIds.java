/*
 * Static holder of two drawable resource ids for users who have no profile picture. The class is
 * final, and its only members are these fields, set once when the class loads.
 */
package velrato.android.common;

/**
 * This class contains reference constants to resources of type drawable. Because these are
 * assigned in a static block, they are not compile-time constants: callers are not given inlined
 * copies, and they cannot be switch case labels.
 */
public final class DrawableIds {
	/** Id of the profile picture shown for a female user without a picture */
	public static final int profile_nopic_female;
	/** Id of the profile picture shown for a male user without a picture */
	public static final int profile_nopic_male;

	static {
		profile_nopic_female = 0x7f020000;
		profile_nopic_male = 0x7f020001;
	}

}
