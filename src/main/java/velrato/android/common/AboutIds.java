package velrato.android.common;

/**
 * Because these are assigned in a static block, they are not compile-time constants: callers are
 * not given inlined copies, and they cannot be switch case labels.
 */
public final class AboutIds {
	/** Id of about image resource */
	public static final int about_images;
	/** Id of advanced about image resource */
	public static final int about_images_pro;
	/** Id of about texts resource */
	public static final int about_texts;
	/** Id of advanced about texts resource */
	public static final int about_texts_pro;

	static {
		about_images = 0x7f060000;
		about_images_pro = 0x7f060001;
		about_texts = 0x7f060002;
		about_texts_pro = 0x7f060003;
	}

}
