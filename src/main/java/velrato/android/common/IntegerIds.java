/*
 * Holds integer resource ids as int constants. Most are compile-time constants that callers
 * inline; the five assigned in the static block are blank finals, so they are not inlined and are
 * read at runtime.
 */
package velrato.android.common;

public final class IntegerIds {

	/** integer resource */
	public static final int default_title_indicator_footer_indicator_style = 0x7f0b0002;
	
	/** integer resource */
	public static final int default_circle_indicator_orientation = 0x7f0b0001;
	
	/** integer resource */
	public static final int default_title_indicator_line_position = 0x7f0b0003;
	
	/** integer resource */
	public static final int default_underline_indicator_fade_delay = 0x7f0b0004;
	
	/** integer resource */
	public static final int default_underline_indicator_fade_length = 0x7f0b0005;
	
	/** integer resource */
	public static final int abc_max_action_buttons = 0x7f0b0000;
	
	/** integer resource */
	public static final int market_rate_remind_days = 0x7f0b000b;

	/** integer resource */
	public static final int google_play_services_version = 0x7f0b0007;

	
	/** integer resource */
	public static final int vitalence_connect_timeout;

	/** integer resource */
	public static final int vitalence_read_timeout;

	/** integer resource */
	public static final int vitalence_max_retry;

	/** integer resource */
	public static final int vitalence_retry_delay;

	/** integer resource */
	public static final int vitalence_http_proxy_port;

	static {
		// Each blank final must be assigned exactly once here, or the class fails to compile.
		vitalence_connect_timeout = 0x7f0b0010;
		vitalence_http_proxy_port = 0x7f0b0011;
		vitalence_max_retry = 0x7f0b0012;
		vitalence_read_timeout = 0x7f0b0013;
		vitalence_retry_delay = 0x7f0b0014;
	}
}
