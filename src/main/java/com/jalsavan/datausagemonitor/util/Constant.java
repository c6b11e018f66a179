/*
 * Collects shared constants: keys for the app's single SharedPreferences file, labels for the
 * network a session used, a notification id and a date pattern. It also holds a static slot for an
 * Activity reference that any class can read or replace.
 */
package com.jalsavan.datausagemonitor.util;

import android.app.Activity;

public class Constant {

    public static final int NOTIFICATION_ID = 5162;

    public static final String INSTALLATION_DATE = "installation_date";
    public static final String TEMP_DATA_USAGE = "temp_data_usage";
    public static final String CURRENT_NETWORK = "current_network";

    public static final String SESSION_START_TIME = "session_start_time";
    public static final String SESSION_END_TIME = "session_end_time";

    /**
     * Utils.getConnectionType returns these labels, session rows store them, and
     * DatabaseHandler.getTopApps matches on them. Changing a value stops saved rows from matching
     * the filter.
     */
    public static final String WI_FI = "Wi-Fi";
    public static final String MOBILE = "Mobile";
    public static final String DISCONNECTED = "Disconnected";

    public static final String APP_FIRST_VISIT = "app_first_visit";

    public static final String DEVICE_BOOT = "device_boot";
    public static final String DATA_USAGE_AFTER_BOOT = "data_usage_after_boot";

    public static final String APP_CLICK = "app_click";
    public static final String TIPS_HOME = "show_tips_home";

    public static final String IS_FIRST_TIME = "is_first_time";

    public static final String APP_DEFAULTS = "DataMonitor";

    public static String SIMPLE_DATE_FORMAT = "dd/MM/yyyy HH:mm:sss";

    public static Activity currentContext;
}
