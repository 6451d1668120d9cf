/*
 * Collects the shared names the app uses: SharedPreferences file and key strings, plus a few int
 * codes, limits and fixed strings. The class holds no state and has no methods; other classes read
 * its static finals directly. SessionFragmentActivity, for example, opens the file named by
 * PREFRENCES_NAME to read the passcode-lock flag, and writes a timestamp under the
 * SHOW_BUY_PREMIUM_DIALOG key. Because these are compile-time constants, Java copies their values
 * into each caller, so code that uses a changed value must be recompiled.
 */
package com.zalnorio.utils;

public class PreferencesConstants {

	/**
	 * Name of the SharedPreferences file, not a key inside it. Renaming it points readers at a
	 * new, empty file, and earlier settings are no longer found.
	 */
	public static final String PREFRENCES_NAME = "dm_preferences";
	/**
	 * The stored key is the string value, not the constant's name. Editing the value orphans
	 * counts already saved under the old spelling.
	 */
	public static final String NUMBER_OF_LAUNCHES = "number_of_lunches";
	public static final String SECURITY_MODE_PREFRENCES_NAME = "security_mode";
	/**
	 * Boolean key. SessionFragmentActivity reads it with a default of false, so a missing entry
	 * means the passcode screen is off.
	 */
	public static final String PASSCODE_LOCK_PREFRENCES_NAME = "passcodeLock";
	public static final String PASSCODE_LOCK_VALUE_PREFRENCES_NAME = "passcodeLockValue";
	public static final String PROTECTED_PASSCODE_LOCK_PREFRENCES_NAME = "protectedFolderPasscodeLock";
	public static final String PROTECTED_PASSCODE_LOCK_VALUE_PREFRENCES_NAME = "protectedFolderPasscodeLockValue";
	public static final String PRIVATE_MODE_PREFRENCES_NAME = "privateMode";
	public static final String VIBRATE_PREFRENCES_NAME = "vibrate";
	public static final String PORTRAIT_LOCK_PREFRENCES_NAME = "portrait_lock";
	public static final String NOTIFICATIONS_PREFRENCES_NAME = "notifications";
	public static final String SAVE_LAST_VISITED_DOMAIN_PREFRENCES_NAME = "saveLastVisitedDomaines";
	public static final String STORAGE_OPTION_PREFRENCES_NAME = "storage_option";
	public static final String LARGE_FILES_ON_WIFI_PREFRENCES_NAME = "largeFilesOnWifi";
	public static final String SIMULTANEOUS_DOWNLOADS_PREFRENCES_NAME = "simultaneousDownloads";
	public static final String SUBSCRIPTION_NAME_PREFS_NAME = "subscription_name_prefs_name";
	public static final String SUBSCRIPTION_TRANSACTION_ID = "subscription_transaction_id";
	public static final String YOUTUBE_REMAIND_PREFS_NAME = "youtube_remaind";
	public static final String SESSION_COUNT_PREFS_NAME = "SESSION_COUNT_PREFS_NAME";
	public static final String DOWNLOADS_COUNT_PREFS_NAME = "DOWNLOADS_COUNT_PREFS_NAME";
	public static final String LAUNCH_TIMES_PREFS_NAME = "launch_times_prefs_name";
	public static final String SHOW_ADDS_PREFS_NAME = "SHOW_ADDS_PREFS_NAME";
	/**
	 * Like the other keys, the constant name and the stored string differ; lookups go only by the
	 * string.
	 */
	public static final String FIKSU_REGISTRATION = "is_fiksu_registration_done";
	public static final String IS_PREMIUM_PREFS_NAME = "is_premium";
	public static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";
	public static final String RATING_DIALOG_FLAG = "rating_dialog_flag";
	public static final String RATING_DIALOG_INTERVAL = "rating_dialog_interval";
	
	public static final String REQUEST_DESKTOP_SITE = "request_desktop_site";
	public static final String REQUEST_PHONE_SITE = "request_phone_site";
	
	/**
	 * Whole minutes; a caller comparing this with millisecond times must convert it first, so 30
	 * becomes 1 800 000 ms.
	 */
	public static final int HOMEPAGE_INTERVAL_MINUTES = 30; // IN MINUTS
	
	/**
	 * Two flag values, 1 and 0, that go with the download state; they have no meaning beyond
	 * matching each other.
	 */
	public static final int FILES_HAVE_BEEN_DOWNLOADED = 1;
	public static final int NO_FILES_DOWNLOADED_YET = 0;
	
	public static final String PRODUCT_NAME_PREFS_NAME = "product_name";
	public static final String PRODUCT_DESCRIPTION_PREFS_NAME = "product_description";
	public static final String PRODUCT_PRICE_PREFS_NAME = "product_price";
	public static final String PRODUCT_DISCOUNT_PRICE_PREFS_NAME = "product_discount_price";
	
	public static final String GOOGLE_ANALYTICS_USERID = "google_analytics_userid";
	
	public static final String CANCEL_PURCHASE_COUNT = "cancel_purchase_count";
	
	/**
	 * The stored key is "show_sliding_banner" despite the constant's name. SessionFragmentActivity
	 * writes a millisecond timestamp under it on every pause.
	 */
	public static final String SHOW_BUY_PREMIUM_DIALOG = "show_sliding_banner";
	
	public static final String SHOW_DIALOG_INTERVAL_DURATION = "show_sliding_banner_or_dialog_interval_duration";
	
	public static final String SECRETE_QUESTION_PREFERENCES_NAME = "secerete_question";
	public static final String SECRETE_ANSWER_PREFERENCES_NAME = "secerete_answer";
	
	public static final String NO_THANKS_FOR_PREMIUM_PREFS_NAME = "no_thanks_for_premium_prefs_name";
	
	public static final String VIDEOPLAYER_INTERSTITIALS_VIDEOS = "videoplayer_interstitials_videos";
	
	/**
	 * Three distinct codes, 0 to 2. A new storage option needs a fresh number so that codes
	 * already saved keep their meaning.
	 */
	public static final int INTERNAL_PHONE_STORAGE_OPTION = 0;
	public static final int PRIMARY_SDCARD_STORAGE_OPTION = 1;
	public static final int SECONDARY_SDCARD_STORAGE_OPTION = 2;
	
	public static final String LOAD_ADS_URL = "load_ads_url";
	public static final String ADS_URL = "http://m.adhost.example/dpb";
	
	/**
	 * A plain count of 10. Nothing in this class enforces it.
	 */
	public static final int TABS_TOTAL_LIMIT = 10;
	
	public static final String LAST_UPGRADE_CHOICES_MODE = "last_upgrade_choices_mode";
	public static final String UPGRADE_CHOICES_MODE = "upgrade_choices_mode";
	
	public static final String VPN_APP_PACKAGENAME = "com.liquidum.rocketvpn";
	public static final String CLEANER_APP_PACKAGENAME = "com.liquidum.thecleaner";
	public static final String CASTBOX_APP_PACKAGENAME = "com.liquidum.castbox";
	
	public static final String AUDIOPLAYER_SHUFFLE_MODE_PREFRENCES_NAME = "shuffle_mode_prefrences_name";
	public static final String AUDIOPLAYER_REPEAT_MODE_PREFRENCES_NAME = "audioplayer_repeat_mode_prefrences_name";
	
	/**
	 * Repeat modes coded 0, 1 and 2; they must stay distinct for a stored mode to decode back to
	 * the same choice.
	 */
	public static final int AUDIOPLAYER_REPEAT_MODE_NOREPEAT = 0;
	public static final int AUDIOPLAYER_REPEAT_MODE_REPEAT = 1;
	public static final int AUDIOPLAYER_REPEAT_MODE_REPEAT_ONE = 2;
	
	public static final String FIRST_DOWNLOAD = "FIRST_DOWNLOAD";
	
}
