/*
 * Gathers static helpers used across the app. They cover network type detection for labeling
 * sessions, typed read and write wrappers over the one SharedPreferences file named by
 * Constant.APP_DEFAULTS, device-wide traffic totals from TrafficStats, timestamp formatting, and a
 * size formatter. Every preference write uses commit, and every read falls back to a fixed default
 * when the key is missing.
 */
package com.jalsavan.datausagemonitor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Wi-Fi, Mobile or Disconnected. An active network that is neither Wi-Fi nor mobile, Ethernet
     * for example, is also reported as Disconnected.
     */
    public static String getConnectionType(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return Constant.WI_FI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return Constant.MOBILE;
            }
        }

        return Constant.DISCONNECTED;
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        // commit writes synchronously, so the value is readable as soon as this returns.
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        editor.putString(key, value);
        editor.commit();
        Log.e("Saved:", key + "-" + value);
    }

    public static String getFromUserDefaults(Context context, String key) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        return userPref.getString(key, "");
    }

    public static void saveIntToUserDefaults(Context context, String key, int value) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        editor.putInt(key, value);
        editor.commit();
        Log.e("Saved:", key + "-" + value);
    }

    public static int getIntFromUserDefaults(Context context, String key) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        return userPref.getInt(key, 0);
    }

    public static void saveDoubleToUserDefaults(Context context, String key, double value) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        // SharedPreferences has no double type, so the value is stored as its raw 64-bit pattern
        // in a long. getDoubleFromUserDefaults reverses this, and a missing key reads back as 0.0.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.commit();
        Log.e("Saved:", key + "-" + value);
    }

    public static double getDoubleFromUserDefaults(Context context, String key) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        return Double.longBitsToDouble(userPref.getLong(key, 0));
    }

    public static void saveLongToUserDefaults(Context context, String key, long value) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        editor.putLong(key, value);
        editor.commit();
        Log.e("Saved:", key + "-" + value);
    }

    public static long getLongFromUserDefaults(Context context, String key) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        return userPref.getLong(key, 0);
    }

    public static void clearUserDefaults(Activity context) {
        SharedPreferences userPref = context.getSharedPreferences(Constant.APP_DEFAULTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPref.edit();
        // Removes every key in the app's preference file, including keys such as APP_CLICK and
        // IS_FIRST_TIME.
        editor.clear();
        editor.commit();
    }

    public static double getTotalDataUsage() {
        // Adds received and sent bytes for all interfaces since boot, each divided by 1048576, so
        // the result is in mebibytes; 524288 received plus 524288 sent gives 1.0.
        double total = ((double) TrafficStats.getTotalRxBytes() / 1048576L) + ((double) TrafficStats.getTotalTxBytes() / 1048576L);
        Log.e("TOTAL_DATA_USAGE", total + "");
        return total;
    }

    public static String getDateFromTimeStamp(Context context, long timestamp) {
        // The pattern comes from the device's date settings, so the order of day, month and year
        // follows the user's locale.
        String dateFormat = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern();
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        Log.e("PATTERN", dateFormat + "");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return format.format(calendar.getTime());
    }

    public static String getTimeFromTimeStamp(Context context, long timestamp) {
        // Uses a 12-hour clock with an AM/PM marker, in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
        Date date = new Date(timestamp);
        return formatter.format(date);
    }

    public static String getOnlyDateFromTimeStamp(long timestamp){
        Date date = new Date(timestamp);
        Log.e("DATE***", android.text.format.DateFormat.format("dd",date)+"");
        // Returns only the two-digit day of the month.
        return (String) android.text.format.DateFormat.format("dd",date);
    }

    public static String fullDate(long timestamp){
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM,yyyy");
        return formatter.format(date);
    }

    public static String getDateWithFormatFromTimeStamp(long timestamp, String format) {
        SimpleDateFormat formatDate = new SimpleDateFormat(format);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return formatDate.format(calendar.getTime());
    }

    public static String removeSecondsFromDate(String date) {

        // Parses with a 12-hour hh field and outputs time first, then day and month. When parsing
        // fails it prints the stack trace and returns null, so callers must check for null.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:sss");
        SimpleDateFormat outPutFormat = new SimpleDateFormat("hh:mm aa, dd/MM");

        try {
            Date dte = inputFormat.parse(date);
            date = outPutFormat.format(dte);

        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return date;
    }

    public static String byteCount(double bytes, boolean si) {

        // The input is multiplied by one million before formatting, so 1.5 becomes 1500000 bytes.
        long byt = (long) (bytes * 1000000);
        int unit = si ? 1000 : 1024;
        // Below one unit the count is printed as whole bytes; 0.0005 gives 500 B.
        if (byt < unit) return byt + " B";
        // exp is the largest power of unit not above byt. With si true, 1500000 gives exp 2,
        // prefix M and 1.5 MB; with si false it also gives exp 2, prefix Mi and 1.4 MiB.
        int exp = (int) (Math.log(byt) / Math.log(unit));
        // exp indexes the prefix letters from 1, so K is 1, M is 2 and so on; binary units add i.
        String pre = "KMGTPE".charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", byt / Math.pow(unit, exp), pre);

    }
}
