package velrato.android.common;

/**
 * This class contains reference constants to resource of type bool.
 */
public final class BoolIds {
	/** boolean resource */
	public static final int abc_action_bar_embed_tabs_pre_jb = 0x7f070000;
	/** boolean resource */
	public static final int abc_action_bar_expanded_action_views_exclusive = 0x7f070001;
	/** boolean resource */
	public static final int abc_config_actionMenuItemAllCaps = 0x7f070002;
	/** boolean resource */
	public static final int abc_config_allowActionMenuItemTextWithIcon=0x7f070003;
	/** boolean resource */
	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent=0x7f070004;
	/** boolean resource */
	public static final int abc_split_action_bar_is_narrow = 0x7f070005;
	
	/** boolean resource */
	public static final int default_circle_indicator_centered = 0x7f070006;
	/** boolean resource */
	public static final int default_circle_indicator_snap = 0x7f070007;
	/** boolean resource */
	public static final int default_line_indicator_centered = 0x7f070008;
	/** boolean resource */
	public static final int default_title_indicator_selected_bold = 0x7f070009;
	/** boolean resource */
	public static final int default_underline_indicator_fades = 0x7f07000a;

	/**
	 * Boolean flag that defines whether the HTTP client uses GZIP compression
	 *
	 */
	public static final int vitalence_http_use_gzip;

	/**
	 * Boolean flag that defines whether the HTTP client uses a proxy server.
	 *
	 */
	public static final int vitalence_http_use_proxy;

	static {
		// Unlike the fields above, these two are set in a static block, so they are not
		// compile-time constants. Callers read them at run time and cannot use them as switch case
		// labels. The initialized fields are copied into callers when those compile, so changing
		// one of them needs the callers rebuilt.
		vitalence_http_use_gzip = 0x7f07000f;
		vitalence_http_use_proxy = 0x7f070010;
	}
}
