/*
 * Tests the screen that shows one stored session and its apps, opened with a SESSION_ID extra. One
 * test checks the visible texts in order, the Wi-Fi icon, closed cursors and the hidden banner.
 * The other checks the empty state of a Mobile session that has no apps.
 */
package com.jalsavan.datausagemonitor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppListInSessionActivityTest extends AppTestBase {

    private Activity open(String sessionId) {
        Intent intent = new Intent(app, AppListInSessionActivity.class).putExtra("SESSION_ID", sessionId);
        Activity activity = Robolectric.buildActivity(AppListInSessionActivity.class, intent).setup().get();
        // setup ends at resume. Idling runs work posted during it, so the screen is filled before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheSessionAndItsAppsLargestFirst() {
        long start = startOfToday() + 3600 * 1000;
        // Apps are stored out of order (1.5, 12.5, 2.5), so the expected order proves they are
        // sorted by usage.
        String id = session(start, start + 60000, 16.5, "Wi-Fi", "Mail", 1.5, "Browser", 12.5, "Maps", 2.5);

        Activity activity = open(id);

        // The session total shows two decimals (16.50 MB), while each app row shows one (12.5 MB).
        assertEquals(asList(Utils.getDateFromTimeStamp(app, start), "Start: " + Utils.getTimeFromTimeStamp(app, start),
                "End: " + Utils.getTimeFromTimeStamp(app, start + 60000), "16.50 MB", "Browser", "12.5 MB", "Maps", "2.5 MB", "Mail", "1.5 MB"),
                texts(activity.getWindow().getDecorView()));
        assertEquals(R.drawable.ic_wifi_activated, icon(activity, R.id.ivNetworkType));
        // Fails if a cursor opened inside DatabaseHandler.getAppIcon while the rows were built is
        // still open.
        assertNoCursorLeftOpenBy("getAppIcon");
        // No ad loads here, so the banner hides.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aSessionWithoutAppsShowsTheNoAppsText() {
        // A Mobile session with zero usage and no app pairs.
        Activity activity = open(session(1000, 2000, 0, "Mobile"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoApps).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvApps)).getAdapter().getItemCount());
        assertEquals(R.drawable.ic_mobile_activated, icon(activity, R.id.ivNetworkType));
    }
}
