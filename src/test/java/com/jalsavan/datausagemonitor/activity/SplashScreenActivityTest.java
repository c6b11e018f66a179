/*
 * Tests SplashScreenActivity, the launcher activity, on a first and a later start. A first start,
 * with the first-visit flag unset, records the network, the total byte baseline and per-app
 * baselines, then opens the dashboard with FROM=SPLASH. A later start only waits and opens the
 * dashboard, storing no baselines.
 */
package com.jalsavan.datausagemonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.util.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;

public class SplashScreenActivityTest extends AppTestBase {

    private Intent next;

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks that the manifest names the splash screen as the launcher.
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
    }

    @Test
    public void firstLaunchSeedsTheSessionRecordsAppsAndOpensTheDashboard() throws Exception {
        install("com.example.browser", styled("Browser"), 20001, true);
        install("com.example.offline", "Offline", 20002, false);
        traffic(20001, 10);
        // The total baseline is received plus sent: 5 MB + 1 MB = 6 MB, asserted below as
        // temp_data_usage.
        ShadowTrafficStats.setTotalRxBytes(5 * 1048576);
        ShadowTrafficStats.setTotalTxBytes(1048576);
        network(ConnectivityManager.TYPE_WIFI);

        launch();
        // The first start finishes its work later, so the test polls until an activity is started.
        idleUntil(() -> (next = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SPLASH", next.getStringExtra("FROM"));
        assertEquals("1", Utils.getFromUserDefaults(app, "app_first_visit"));
        assertEquals("Wi-Fi", Utils.getFromUserDefaults(app, "current_network"));
        assertEquals(6.0, Utils.getDoubleFromUserDefaults(app, "temp_data_usage"), 1e-9);
        // Session start and installation date are both set at this first start, so they differ by
        // at most 1000 ms.
        assertEquals(Utils.getLongFromUserDefaults(app, "installation_date"), Utils.getLongFromUserDefaults(app, "session_start_time"), 1000);
        AppObject browser = new AppObject();
        browser.appPackageName = "com.example.browser";
        // Browser's baseline is the 10 MB set by traffic(). Sent bytes add nothing, since
        // UidTrafficShadow returns 0 for them.
        assertEquals(10.0, db.getSessionTempAppDetail(browser).dataUsage_total, 1e-9);
        // Browser and this app itself; Offline requests no INTERNET.
        assertEquals(2, rows("TempAppUsageInSession"));
    }

    @Test
    public void laterLaunchesOpenTheDashboardAfterThreeSeconds() {
        // A stored "1" marks the start as a later launch.
        Utils.saveToUserDefaults(app, "app_first_visit", "1");
        launch();

        // 2900 ms is still before the delay. Adding 100 more reaches 3000 ms exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A later launch records no per-app baselines.
        assertEquals(0, rows("TempAppUsageInSession"));
    }
}
