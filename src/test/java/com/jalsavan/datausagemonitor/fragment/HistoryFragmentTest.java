/*
 * Tests the History page's session list, which is built on a plain dashboard. Sessions from two
 * days must appear newest first, each day under its own date header. Tapping a session row must
 * open that session's apps. The test also checks that SessionsAdapter.addAll adds no headers.
 */
package com.jalsavan.datausagemonitor.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.activity.AppListInSessionActivity;
import com.jalsavan.datausagemonitor.activity.DashboardActivity;
import com.jalsavan.datausagemonitor.adapter.SessionsAdapter;
import com.jalsavan.datausagemonitor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryFragmentTest extends AppTestBase {

    @Test
    public void listsSessionsNewestFirstUnderADateHeaderEachDayAndOpensOne() {
        // One hour past midnight, so all of today's sessions fall on today's date.
        long today = startOfToday() + 3600 * 1000;
        long yesterday = today - DAY;
        session(yesterday, yesterday + 60000, 1.5, "Mobile");
        String first = session(today, today + 60000, 2, "Wi-Fi");
        session(today + 120000, today + 180000, 3.25, "Wi-Fi");

        // A dashboard with no extras. The pager also builds the page next to Home, so History's
        // list is already in the view tree.
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = dashboard.findViewById(R.id.lvSession);
        ListAdapter adapter = list.getAdapter();

        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh through getView and reduced to its visible texts.
            rows.add(texts(adapter.getView(i, null, list)));
        }
        String start = "Start: ", end = "End: ";
        // Five rows: a header, today's two sessions newest first, a header, then yesterday's
        // session. Usage shows two decimals, so 2 becomes "2.00 MB".
        assertEquals(asList(
                asList(Utils.getDateFromTimeStamp(app, today)),
                asList(start + Utils.getTimeFromTimeStamp(app, today + 120000), end + Utils.getTimeFromTimeStamp(app, today + 180000), "3.25 MB"),
                asList(start + Utils.getTimeFromTimeStamp(app, today), end + Utils.getTimeFromTimeStamp(app, today + 60000), "2.00 MB"),
                asList(Utils.getDateFromTimeStamp(app, yesterday)),
                asList(start + Utils.getTimeFromTimeStamp(app, yesterday), end + Utils.getTimeFromTimeStamp(app, yesterday + 60000), "1.50 MB")),
                rows);

        // Position 2 is the older of today's sessions (header at 0, newer session at 1), so its
        // stored id must arrive.
        adapter.getView(2, null, list).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AppListInSessionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getStringExtra("SESSION_ID"));

        // addAll replaces the rows with plain session rows.
        SessionsAdapter sessions = (SessionsAdapter) adapter;
        // Items 1 and 4 come from different days, yet no header is inserted between them.
        sessions.addAll(asList(sessions.getItem(1), sessions.getItem(4)));
        assertEquals(asList(0, 0), asList(sessions.getItemViewType(0), sessions.getItemViewType(1)));
    }
}
