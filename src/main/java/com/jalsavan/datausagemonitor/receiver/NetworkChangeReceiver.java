/*
 * Splits connectivity into sessions and records each session's data use, both overall and per app.
 * On a connectivity change it compares the live connection type with the "current_network" value
 * kept in user defaults. Leaving Wi-Fi or Mobile closes the open session; entering one opens a new
 * session by saving a total-usage baseline and a start time and snapshotting each Internet app's
 * traffic. Closing subtracts those baselines from fresh readings, stores the session and its
 * per-app deltas under the returned id, notifies, and marks the network "Disconnected". Boot
 * clears the per-app snapshot table and sets new baselines, while shutdown closes any open session
 * without notifying.
 */
package com.jalsavan.datausagemonitor.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.activity.DashboardActivity;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.object.Session;
import com.jalsavan.datausagemonitor.util.Constant;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Recreated on every onReceive, so the helper methods below must only run after onReceive has
     * set it.
     */
    DatabaseHandler databaseHandler;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(final Context context, Intent intent) {
        databaseHandler = new DatabaseHandler(context);
        // Only connectivity, boot and shutdown actions are handled; any other action falls through
        // and does nothing.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //code to deal with connectivity change

            String conn_type = Utils.getConnectionType(context);
            // A broadcast for the type already stored (for example Wi-Fi while current_network is
            // already Wi-Fi) matches neither inner branch, so repeated broadcasts do not split a
            // session.
            if (conn_type.equalsIgnoreCase("Wi-Fi")) {
                if (Utils.getFromUserDefaults(context, "current_network").equals("Disconnected")) {
                    connDisconnectedToWifi(context);
                } else if (Utils.getFromUserDefaults(context, "current_network").equals("Mobile")) {
                    // The old session must be closed first: connDisconnected reads current_network
                    // and temp_data_usage before connDisconnectedToWifi overwrites them. In the
                    // reverse order the closed session would be labelled Wi-Fi and show almost no
                    // usage.
                    connDisconnected(context);
                    connDisconnectedToWifi(context);
                }
            } else if (conn_type.equals("Mobile")) {
                if (Utils.getFromUserDefaults(context, "current_network").equals("Disconnected")) {
                    connDisconnectedToMobile(context);
                } else if (Utils.getFromUserDefaults(context, "current_network").equals("Wi-Fi")) {
                    // Same ordering as the Wi-Fi case: close the Wi-Fi session with its stored
                    // values before the mobile session replaces them.
                    connDisconnected(context);
                    connDisconnectedToMobile(context);
                }
            } else if (conn_type.equals("Disconnected")) {
                // A session is closed only if one is open, so a Disconnected broadcast while
                // already disconnected stores nothing and sends no notice.
                if (!Utils.getFromUserDefaults(context, "current_network").equals("Disconnected")) {
                    connDisconnected(context);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // Per-app baselines from before the reboot are dropped, since per-uid TrafficStats
            // counters restart from zero at boot.
            databaseHandler.deleteTable("TempAppUsageInSession");
            // Start a new session with the current network, data usage and time.
            Utils.saveToUserDefaults(context, "current_network", Utils.getConnectionType(context));
            Utils.saveDoubleToUserDefaults(context, "temp_data_usage", Utils.getTotalDataUsage());
            Utils.saveLongToUserDefaults(context, "session_start_time", System.currentTimeMillis());

        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {

            // Mirrors connDisconnected but sends no notice, since the device is going down; the
            // session is recorded only if a network was open.
            if (!Utils.getFromUserDefaults(context, "current_network").equals("Disconnected")) {
                Log.e("RECEIVER", "SHUT-DOWN");

                // get data usage and type of network(i.e. Wifi or mobile data...)
                double dataUsageTotal = Utils.getTotalDataUsage();
                // Usage since the session opened: for example, a baseline of 120.0 saved at
                // connect and 150.5 now give 30.5 for this session.
                double dataUsageWhenConnectionDisconnected = dataUsageTotal - Utils.getDoubleFromUserDefaults(context, "temp_data_usage");
                Session session = new Session();
                session.startTime = Utils.getLongFromUserDefaults(context, "session_start_time");//value of "session_start_time" variable when the network was connected.
                session.endTime = System.currentTimeMillis();
                session.dataUsage = dataUsageWhenConnectionDisconnected;
                session.networkType = Utils.getFromUserDefaults(context, "current_network");

                // The returned id links the per-app rows written next to this session.
                String sessionID = databaseHandler.insertSessionDetail(session);  // Insert session detail in the database.

                // get Applications details for each use of Internet with data usage time for each session.
                getApplicationUsageInSession(context, sessionID, 1);
                // assign default network i.e. DISCONNECTED
                Utils.saveToUserDefaults(context, "current_network", "Disconnected");

            }
        }
    }

    /**
     * While an activity is recorded in Constant.currentContext, no notice is shown: if that
     * activity is the dashboard it gets a REFRESH broadcast instead, and any other activity gets
     * nothing. Only when no activity is recorded does it build and post a notice whose tap opens
     * the dashboard with the session id as the SESSION_ID extra. Any exception is printed and
     * swallowed, so a failed notice does not stop the session recording that called it.
     */
    @SuppressLint("InlinedApi")
    public void sendNotification(Context context, String msg, String sessionID) {
        try {
            if (Constant.currentContext != null) {
                Log.e("CURRENT_CONTEXT", "" + Constant.currentContext.getLocalClassName());
                // getLocalClassName gives the class name relative to the app package, so this
                // matches the dashboard only while it sits in the activity package.
                if (Constant.currentContext.getLocalClassName().equals("activity.DashboardActivity")) {
                    Intent intent = new Intent();
                    intent.setAction("REFRESH");
                    context.sendBroadcast(intent);
                }
            } else {
                Intent notificationIntent = new Intent(context, DashboardActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra("SESSION_ID", sessionID);

                // FLAG_ONE_SHOT lets this intent open the dashboard only once; FLAG_UPDATE_CURRENT
                // gives each notice its own session's id.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = context.getPackageName() + ".ANDROID";
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setTicker(context.getResources().getString(R.string.app_name))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentIntent(pendingIntent);

                // Channels exist only from Android O on; creating one with an id that already
                // exists makes no duplicate, so doing this on every notice still leaves a single
                // channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
                // The fixed ID is shared with AsyncTaskService, so each new notice replaces
                // the previous one.
                mNotificationManager.notify(Constant.NOTIFICATION_ID, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package and acts on those requesting the INTERNET permission. Type 0
     * records each app's current traffic as its baseline in the temp table; type 1 subtracts that
     * baseline from fresh traffic and stores positive deltas under sessionId; any other type only
     * builds the app objects. The network type is read from current_network, so a type 1 scan must
     * run before that key is set to Disconnected, as connDisconnected does.
     */
    public void getApplicationUsageInSession(Context context, String sessionId, int type) {
        // Fetch all installed applications whose uses Internet and saving every app detail to database for future use.
        PackageManager pm = context.getPackageManager();
        // GET_META_DATA only adds meta-data; permissions are fetched per package below with
        // GET_PERMISSIONS.
        List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : applications) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;

                // requestedPermissions is null for a package that requests none; the
                // NullPointerException from this loop is caught below, which skips that package.
                for (String permission : requestedPermissions) {
                    // get only those application which uses Internet on Device
                    if (permission.equals("android.permission.INTERNET")) {
                        ApplicationInfo app = packageInfo.applicationInfo;
                        AppObject appObject = new AppObject();

                        appObject.appDrawable = context.getPackageManager().getApplicationIcon(app);
                        appObject.appName = context.getPackageManager().getApplicationLabel(app).toString();
                        appObject.appPackageName = app.packageName;
                        appObject.networkType = Utils.getFromUserDefaults(context, "current_network");

                        if (type == 0) {
                            appObject.dataUsage_total = getDataUsage(app);
                            databaseHandler.insertOrUpdateSessionAppTempDetail(appObject);
                        } else if (type == 1) {
                            AppObject objectFromDB = databaseHandler.getSessionTempAppDetail(appObject);
                            // For example, 10.0 MiB at connect and 14.5 now give 4.5, which is
                            // stored; an app with no new traffic gives 0 and nothing is written.
                            appObject.dataUsage_total = getDataUsage(app) - objectFromDB.dataUsage_total;
                            if (appObject.dataUsage_total > 0)
                                databaseHandler.insertSessionWiseAppDetail(sessionId, appObject);
                        }
                    }

                }
            } catch (NullPointerException ignored) {
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be looked up, such as one removed after the list was read,
                // is logged and skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums a uid's received and sent bytes since boot, converted to MiB: 3145728 received and
     * 1048576 sent give 3.0 + 1.0 = 4.0. Apps sharing one uid all report the same total.
     */
    public double getDataUsage(ApplicationInfo applicationInfo) {
        int uid = applicationInfo.uid;
        double rxBytes = TrafficStats.getUidRxBytes(uid);
        rxBytes = rxBytes / 1048576;
        double txBytes = TrafficStats.getUidTxBytes(uid);
        txBytes = txBytes / 1048576;
        return (rxBytes + txBytes);
    }

    /**
     * Closes the open session: computes usage since temp_data_usage, stores the session under the
     * type held in current_network, writes the per-app deltas, sends the notice, and only then
     * marks the network Disconnected, since every step before it reads the old value.
     */
    public void connDisconnected(final Context context) {
        Log.e("NETWORK", "DISCONNECTED");

        // get data usage and type of network(i.e.Wifi or mobile data...)
        double dataUsageTotal = Utils.getTotalDataUsage();
        double dataUsageWhenConnectionDisconnected = dataUsageTotal - Utils.getDoubleFromUserDefaults(context, "temp_data_usage");
        Session session = new Session();
        session.startTime = Utils.getLongFromUserDefaults(context, "session_start_time");//value of "session_start_time" variable when the network was connected.
        session.endTime = System.currentTimeMillis();
        session.dataUsage = dataUsageWhenConnectionDisconnected;
        session.networkType = Utils.getFromUserDefaults(context, "current_network");

        String sessionID = databaseHandler.insertSessionDetail(session);

        // get Applications details for each use of Internet with data usage time in each session.
        getApplicationUsageInSession(context, sessionID, 1);

        // send notification about disconnected internet to user with data usage in their current session.
        sendNotification(context, context.getResources().getString(R.string.notification_disconnected) + ": Data Usage in this Session : " + Utils.byteCount(dataUsageWhenConnectionDisconnected, true), sessionID);
        Utils.saveToUserDefaults(context, "current_network", "Disconnected");
    }

    /**
     * Opens a mobile session by saving the network, the total-usage baseline and the start time,
     * then snapshotting per-app baselines with type 0; the session id is empty because nothing is
     * stored per session yet.
     */
    public void connDisconnectedToMobile(final Context context) {
        Log.e("NETWORK", "MOBILE");
        Utils.saveToUserDefaults(context, "current_network", "Mobile");
        Utils.saveDoubleToUserDefaults(context, "temp_data_usage", Utils.getTotalDataUsage());
        Utils.saveLongToUserDefaults(context, "session_start_time", System.currentTimeMillis());
        getApplicationUsageInSession(context, "", 0);
    }

    /**
     * Same as connDisconnectedToMobile except that the session is labelled Wi-Fi.
     */
    public void connDisconnectedToWifi(final Context context) {
        Log.e("NETWORK", "WI-FI");
        Utils.saveToUserDefaults(context, "current_network", "Wi-Fi");
        Utils.saveDoubleToUserDefaults(context, "temp_data_usage", Utils.getTotalDataUsage());
        Utils.saveLongToUserDefaults(context, "session_start_time", System.currentTimeMillis());

        getApplicationUsageInSession(context, "", 0);
    }
}
