package apps.free.jokes.in.commons;

import apps.free.jokes.in.marketing.common.MarketingCommon;

/**
 * Values shared by the screens. APP_NAME and PACKAGE_NAME are set at start; the reading style
 * (FONT_*, LINE_SPACING, TEXT_ALIGNMENT) is changed by the settings dialogs of the detail screens.
 */
public class ConstStrings {
	public static String APP_NAME = "";
	public static String PACKAGE_NAME = "apps.free.jokes.in";
	public static int CURRENT_TAB = 0;

	public static final String ALL_CATEGORY_URL = "http://jokes.example/jokes/AllCategory.xml";
	public static final String STORE_NAME = "Google Play";
	public static final String THUMBNAIL_PIC = "thumbnail.png";
	public static final String FACEBOOK_SHARE_LINK = "http://play.google.com/store/apps/details?id=apps.free.jokes.in";
	public static final String[] GOAL_MAIL_FEEDBACK = MarketingCommon.GOAL_MAIL_FEEDBACK;

	// The settings dialogs compare these with ==, so they hold literals only.
	public static String FONT_FAMILY = "default";
	public static int FONT_SIZE = 16;
	public static String FONT_WEIGHT = "normal";
	public static double LINE_SPACING = 1.5;
	public static String TEXT_ALIGNMENT = "left";
}
