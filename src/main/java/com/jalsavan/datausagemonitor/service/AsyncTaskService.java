/*
 * Runs the per-app usage scan off the main thread as a started service, taking the session id,
 * network type, session total and scan type from intent extras. Each start launches an AsyncTask
 * that walks Internet-requesting apps the same way as the receiver's scan: type 0 saves per-app
 * baselines, and type 1 stores per-app deltas for the session and then posts a notice with the
 * session total. When its scan ends, each task calls stopSelf with the start id captured when it
 * was created.
 */
package com.jalsavan.datausagemonitor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.activity.DashboardActivity;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.util.Constant;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.List;

public class AsyncTaskService extends Service {
    /**
     * Extras of the latest start; each task copies them in its constructor, so a later start
     * cannot change a scan already running.
     */
    String sessionId;
    String networkType;
    Context context;
    double dataUsed;
    int type;
    /**
     * Id of the latest onStart, read by each new task in its field initializer.
     */
    int startId;
    /**
     * Created once in onCreate and shared by every task this service instance launches.
     */
    DatabaseHandler databaseHandler;

    public AsyncTaskService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        databaseHandler = new DatabaseHandler(context);
    }

    /**
     * Launches one scan per start; a missing TYPE extra defaults to 1 (session close) and a
     * missing DATA_USED extra defaults to 0.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // Must be set before the task below is constructed, because the task copies it at
        // construction.
        this.startId = startId;
        // A sticky restart after the process was killed hands in no intent: nothing to scan.
        if (intent == null) {
            stopSelf(startId);
            return;
        }
        sessionId = intent.getStringExtra("SESSION_ID");
        networkType = intent.getStringExtra("NETWORK_TYPE");
        dataUsed = intent.getDoubleExtra("DATA_USED", 0);
        type = intent.getIntExtra("TYPE", 1);
        // AsyncTask.execute runs tasks one after another on a shared background thread, so scans
        // from several starts never overlap.
        new getApplicationUsageInSession(context, sessionId, networkType, dataUsed, type).execute();
    }

    /**
     * Same MiB conversion as the receiver: 2097152 bytes received plus 524288 sent give 2.0 + 0.5
     * = 2.5.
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
     * Unlike the receiver's version, this always posts the notice, whatever activity is showing.
     * It uses the platform builder and, on Android O and later, creates the app-named channel only
     * if it does not exist yet. Tapping the notice opens the dashboard with SESSION_ID set.
     */
    public void sendNotification(Context context, String msg, String sessionID) {

        Intent notificationIntent = new Intent(context, DashboardActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("SESSION_ID", sessionID);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName() + ".ANDROID";
        CharSequence name = context.getString(R.string.app_name);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new Notification.Builder(context, channelId);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        // The fixed ID is shared with NetworkChangeReceiver, so either class's notice
        // replaces the other's.
        mNotificationManager.notify(Constant.NOTIFICATION_ID,
                notificationBuilder
                        .setAutoCancel(true)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(msg))
                        .setTicker(context.getResources().getString(R.string.app_name))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentIntent(pendingIntent)
                        .build()
        );

    }

    /**
     * Background scan for a single start. doInBackground does all the work, including notifying
     * and stopping the service, so it returns null and nothing runs on the main thread afterwards.
     */
    public class getApplicationUsageInSession extends AsyncTask<String, String, String> {
        double dataUsageWhenConnectionDisconnected;
        Context context;
        String sessionId;
        String network;
        int type;
        // The start this run serves: the service stops after the run of its latest start.
        int startId = AsyncTaskService.this.startId;

        public getApplicationUsageInSession(Context context, String sessionId, String network, double dataUsageWhenConnectionDisconnected, int type) {
            this.context = context;
            this.sessionId = sessionId;
            this.network = network;
            this.dataUsageWhenConnectionDisconnected = dataUsageWhenConnectionDisconnected;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... params) {

            // Fetch all installed applications and saving every app detail to database for future use.
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo applicationInfo : applications) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                    // Null for packages requesting no permissions; the loop then throws and the
                    // NullPointerException catch skips the package.
                    String[] requestedPermissions = packageInfo.requestedPermissions;

                    for (String permission : requestedPermissions) { // get only those application which uses Internet on Device
                        if (permission.equals("android.permission.INTERNET")) {
                            ApplicationInfo app = packageInfo.applicationInfo;
                            AppObject appObject = new AppObject();

                            appObject.appDrawable = context.getPackageManager().getApplicationIcon(app);
                            appObject.appName = context.getPackageManager().getApplicationLabel(app).toString();
                            appObject.appPackageName = app.packageName;
                            // The network type comes from the NETWORK_TYPE extra rather than user
                            // defaults, so it stays fixed even if the connection changes during
                            // the scan.
                            appObject.networkType = network;

                            if (type == 0) // network is connected.
                            {
                                // To get Default app detail for future use.
                                appObject.dataUsage_total = getDataUsage(app);
                                databaseHandler.insertOrUpdateSessionAppTempDetail(appObject);
                            } else if (type == 1) {  // network is disconnected.
                                //To get difference of data usage between connected and disconnected time,
                                // to know how much an application consumed data when using Internet.
                                AppObject objectFromDB = databaseHandler.getSessionTempAppDetail(appObject);
                                // For example, a baseline of 8.0 and 9.25 now give 1.25, which is
                                // stored; a delta of 0 stores nothing.
                                appObject.dataUsage_total = getDataUsage(app) - objectFromDB.dataUsage_total;
                                if (appObject.dataUsage_total > 0)
                                    databaseHandler.insertSessionWiseAppDetail(sessionId, appObject);
                            }
                        }

                    }
                } catch (NullPointerException ne) {
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            Log.e("CONN_TYPE", "-:-:-" + type);

            // Only closing scans notify, and the message reports the DATA_USED total from the
            // extras, not the sum of the per-app deltas.
            if (type == 1)
                sendNotification(context, context.getResources().getString(R.string.notification_disconnected) + ": Data Usage in this Session : " + Utils.byteCount(dataUsageWhenConnectionDisconnected, true), sessionId);

            // Runs at the end of every scan, type 0 included, so each start finishes by offering
            // to stop the service.
            stopSelf(startId);
            return null;
        }
    }
}
