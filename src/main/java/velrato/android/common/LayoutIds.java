/*
 * Static holder of six layout resource ids: the about screen and its pages, settings, a two-button
 * dialog, and the login and sign-up screens. The class is final and holds nothing but these
 * fields.
 */
package velrato.android.common;

/**
 * This class contains reference constants to resources of type layout. Because these are assigned
 * in a static block, they are not compile-time constants: callers are not given inlined copies,
 * and they cannot be switch case labels.
 */
public final class LayoutIds {
	/** Id of the about screen layout */
	public static final int about;
	/** Id of the layout of one about page */
	public static final int about_page;
	/** Id of the settings screen layout */
	public static final int appsettings;
	/** Id of the dialog layout with a text and two buttons */
	public static final int dialog_two_buttons;
	/** Id of the pro sign-up screen layout */
	public static final int signup_pro;
	/** Id of the login and sign-up screen layout */
	public static final int signuplogin;

	static {
		// All six fields are set together in this block, and the first read of any field runs it,
		// so no field is ever seen before it has its value.
		about = 0x7f030000;
		about_page = 0x7f030001;
		appsettings = 0x7f030002;
		dialog_two_buttons = 0x7f030003;
		signup_pro = 0x7f030004;
		signuplogin = 0x7f030005;
	}

}
