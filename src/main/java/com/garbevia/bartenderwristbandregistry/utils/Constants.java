/*
 * Static configuration: login credentials, an app token, the action name for editing records, the
 * service and table addresses, scan prompts, and a hex flag.
 */
package com.garbevia.bartenderwristbandregistry.utils;

public class Constants {
	public static final String USERNAME = "user@registry.example";
	public static final String PASSWORD = "YOUR_PASSWORD";

	public static final String APP_TOKEN = "YOUR_APP_TOKEN";

	public static String ACTION_EDIT_RECORD = "API_EditRecord";

	/**
	 * Format string with two %s slots, filled in order with the username and then the password.
	 */
	public static String AUTHENTICATION_URL = "https://registry.example/db/main?a=API_Authenticate&username=%s&password=%s&hours=12";
	public static String BARTENDER_TABLE_URL = "https://registry.example/db/bnsn3hw3b";
	public static final String BAR_MANAGER_TABLE_URL = "https://registry.example/db/bnsn3hw29";

	/**
	 * Prompt texts, one for each weekend.
	 */
	public static String MSG_SCAN_WEEKEND_1 = "Scan for weekend 1";
	public static String MSG_SCAN_WEEKEND_2 = "Scan for weekend 2";

	public static final boolean REVERT_HEX = true;
}
