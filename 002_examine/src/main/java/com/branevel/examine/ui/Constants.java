package com.branevel.examine.ui;

/**
 * Style names handed to UI components. Some values repeat, such as "small" and "borderless", so
 * equal strings are not interchangeable constants.
 */
public final class Constants {

	public static final String TAB_STYLE_MINIMAL = "minimal";
	public static final String TAB_STYLE_BAR = "bar";
	public static final String TAB_STYLE_BORDERLESS = "borderless";
	public static final String STYLE_SMALL = "small";
	public static final String WINDOW_STYLE_LIGHT = "light";
	public static final String TABLE_STYLE_BORDERLESS = "borderless";
	public static final String OPT_INLINE = "inline";

	/**
	 * Use this constant as a style name to call that the SplitPanel should display small tabs separator.
	 */
	public static final String SPLITPANEL_SMALL = "small";

	private Constants() {
	}
}
