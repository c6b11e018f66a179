/*
 * Tests the receiver that closes and opens data sessions on connectivity broadcasts, boot and
 * shutdown. send sets the active network, broadcasts the action and idles the main looper so the
 * receiver runs. openWifiSession starts from Disconnected and lets a Wi-Fi change record
 * baselines. It then grows Browser by 2.5 MB, Offline by 10 MB and the total by 3 MB while Mail
 * stays flat, so a later close has known deltas.
 */
package com.jalsavan.datausagemonitor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.activity.DashboardActivity;
import com.jalsavan.datausagemonitor.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;

public class NetworkChangeReceiverTest extends AppTestBase {

    private void send(String action, int network) {
        network(network);
        // The network is set first, so the receiver sees the new state when it handles the intent.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void total(double megabytes) {
        // The value is cast to int bytes, so 103 MB is 108003328 bytes.
        ShadowTrafficStats.setTotalRxBytes((int) (megabytes * 1048576));
        // Sent bytes stay 0, so the total equals the received bytes.
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    /** Starts a Wi-Fi session from Disconnected with Browser and Mail at their baselines. */
    private void openWifiSession() {
        install("com.example.browser", styled("Browser"), 20001, true);
        install("com.example.mail", "Mail", 20002, true);
        install("com.example.offline", "Offline", 20003, false);
        traffic(20001, 10);
        traffic(20002, 4);
        traffic(20003, 50);
        total(100);
        // Starting from Disconnected makes the Wi-Fi broadcast a real change that opens a session.
        Utils.saveToUserDefaults(app, "current_network", "Disconnected");
        send(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_WIFI);
        // After the baselines: Browser gains 2.5 MB, Offline gains 10 MB, Mail is unchanged and
        // the total gains 3 MB.
        traffic(20001, 12.5);
        traffic(20003, 60);
        total(103);
    }

    @Test
    public void wifiToMobileRecordsTheSessionAndItsAppsThenOpensTheNext() {
        openWifiSession();
        assertEquals("Wi-Fi", Utils.getFromUserDefaults(app, "current_network"));
        // Browser, Mail and this app itself request INTERNET.
        assertEquals(3, rows("TempAppUsageInSession"));

        send(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_MOBILE);

        Cursor sessions = db.getSessionList();
        assertEquals(1, sessions.getCount());
        sessions.moveToFirst();
        // The session usage is 103 − 100 = 3 MB. Column 3 holds usage and column 4 the network.
        assertEquals(3.0, sessions.getDouble(3), 1e-9);
        assertEquals("Wi-Fi", sessions.getString(4));
        String id = sessions.getString(0);
        // Mail did not grow, Offline has no INTERNET: only Browser is recorded.
        assertOnlyApp(id, "Browser", 2.5, "Wi-Fi");
        // Reading each app's baseline must leave no cursor open.
        assertNoCursorLeftOpenBy("getSessionTempAppDetail");

        Notification notice = notice();
        assertEquals("Internet disconnected: Data Usage in this Session : 3.0 MB",
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notice sends its new session id to DashboardActivity, which passes it on to
        // the app list.
        assertEquals(id, shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("SESSION_ID"));

        assertEquals("Mobile", Utils.getFromUserDefaults(app, "current_network"));
        // The total at the switch, 103 MB, becomes the baseline of the Mobile session.
        assertEquals(103.0, Utils.getDoubleFromUserDefaults(app, "temp_data_usage"), 1e-9);

        // A later notice opens its own session, not the first one.
        total(113);
        // -1 means no network. 113 − 103 = 10 MB closes the Mobile session.
        send(ConnectivityManager.CONNECTIVITY_ACTION, -1);
        sessions = db.getSessionList();
        assertEquals(2, sessions.getCount());
        // The first row is the Mobile session, so the list puts the newest first.
        sessions.moveToFirst();
        assertEquals("Mobile", sessions.getString(4));
        assertEquals(sessions.getString(0), shadowOf(notice().contentIntent).getSavedIntent().getStringExtra("SESSION_ID"));
    }

    @Test
    public void anOpenDashboardIsRefreshedInsteadOfNotified() {
        openWifiSession();
        // A dashboard built and resumed before the disconnect arrives.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        send(ConnectivityManager.CONNECTIVITY_ACTION, -1);

        assertEquals(null, notice());
        // History's list now has 2 rows: a date header and the closed session.
        assertTrue(texts(dashboard.findViewById(R.id.llApps)).contains("Browser"));
        assertEquals(2, dashboard.<android.widget.ListView>findViewById(R.id.lvSession).getCount());
        assertEquals("Disconnected", Utils.getFromUserDefaults(app, "current_network"));
    }

    @Test
    public void noticesThatChangeNothingRecordNothing() {
        openWifiSession();
        long start = Utils.getLongFromUserDefaults(app, "session_start_time");
        // Wi-Fi again while already on Wi-Fi keeps the start time, so no new session begins.
        send(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_WIFI);
        assertEquals(start, Utils.getLongFromUserDefaults(app, "session_start_time"));

        send(ConnectivityManager.CONNECTIVITY_ACTION, -1);
        // A second disconnect while already disconnected stores nothing, leaving one session row.
        send(ConnectivityManager.CONNECTIVITY_ACTION, -1);
        assertEquals(1, rows("SessionWiseData"));
    }

    @Test
    public void bootClearsBaselinesAndShutdownClosesTheSessionSilently() {
        openWifiSession();
        // Shutdown closes the Wi-Fi session as a disconnect does, with Browser as its only app
        // row, but posts no notice.
        send(Intent.ACTION_SHUTDOWN, -1);

        assertEquals(1, rows("SessionWiseData"));
        assertEquals(1, rows("AppUsageInSession"));
        assertEquals(null, notice());
        assertEquals("Disconnected", Utils.getFromUserDefaults(app, "current_network"));

        total(7);
        // Booting on Mobile with a 7 MB total empties the per-app baselines, sets the network to
        // Mobile and takes 7 MB as the total baseline.
        send(Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, rows("TempAppUsageInSession"));
        assertEquals("Mobile", Utils.getFromUserDefaults(app, "current_network"));
        assertEquals(7.0, Utils.getDoubleFromUserDefaults(app, "temp_data_usage"), 1e-9);
    }
}
