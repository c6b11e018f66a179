/*
 * Tests the Home page built by a plain dashboard: the top-apps list, the pie chart slices, the
 * network filter icons and the start and end date pickers. Sessions with their apps are stored
 * before the screen opens. shownApps reads the texts under the apps container. slices reads each
 * pie entry as its label plus its value rounded to a whole number.
 */
package com.jalsavan.datausagemonitor.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.R;
import com.jalsavan.datausagemonitor.activity.DashboardActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends AppTestBase {

    private Activity home;

    private Activity openHome() {
        home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        return home;
    }

    private List<String> shownApps() {
        return texts(home.findViewById(R.id.llApps));
    }

    private List<String> slices() {
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : ((PieChart) home.findViewById(R.id.pieChart)).getData().getDataSet().getEntries()) {
            // Slice values are percentages, and rounding turns 51.02 into 51.
            slices.add(entry.getLabel() + " " + Math.round(entry.getValue()));
        }
        return slices;
    }

    @Test
    public void showsTheFiveTopAppsAndTheirSlices() {
        long today = startOfToday();
        // Six apps across Wi-Fi and Mobile sessions. F, at 4 MB the sixth largest, is neither
        // listed nor sliced.
        session(today + 1000, today + 2000, 98, "Wi-Fi", "A", 50, "B", 20, "C", 10, "D", 8);
        session(today + 3000, today + 4000, 98, "Mobile", "E", 6, "F", 4);
        openHome();

        // Usage shows one decimal, so 50 becomes "50.0 MB". For the slices, 50 of 98 MB is 51.02%,
        // shown as 51.
        assertEquals(asList("A", "50.0 MB", "B", "20.0 MB", "C", "10.0 MB", "D", "8.0 MB", "E", "6.0 MB"), shownApps());
        // All five pass 5% of the total, so no "Others" slice is drawn.
        assertEquals(asList("A 51", "B 20", "C 10", "D 8", "E 6"), slices());
    }

    @Test
    public void appsAtOrUnderFivePercentFoldIntoOthers() {
        long today = startOfToday();
        // C is exactly 5% of 100 MB and still folds into Others, so the bound is inclusive.
        session(today + 1000, today + 2000, 100, "Wi-Fi", "A", 80, "B", 15, "C", 5);
        openHome();

        assertEquals(asList("A 80", "B 15", "Others 5"), slices());
    }

    @Test
    public void networkIconsFilterTheListAndShowWhichIsActive() {
        long today = startOfToday();
        session(today + 1000, today + 2000, 30, "Wi-Fi", "Browser", 10);
        session(today + 3000, today + 4000, 20, "Mobile", "Maps", 20);
        openHome();
        // Before any filter is picked, both networks' apps are listed, largest first.
        assertEquals(asList("Maps", "20.0 MB", "Browser", "10.0 MB"), shownApps());

        // The list is read right after the click with no idle, so filtering takes effect at once.
        home.findViewById(R.id.ivMobile).performClick();
        assertEquals(asList("Maps", "20.0 MB"), shownApps());
        // Only the picked filter's icon uses the activated drawable. The other two are
        // deactivated.
        assertEquals(asList(R.drawable.ic_wifi_deactivated, R.drawable.ic_mobile_activated, R.drawable.ic_all_deactivated),
                asList(icon(home, R.id.ivWifi), icon(home, R.id.ivMobile), icon(home, R.id.ivAll)));

        home.findViewById(R.id.ivWifi).performClick();
        assertEquals(asList("Browser", "10.0 MB"), shownApps());

        home.findViewById(R.id.ivAll).performClick();
        assertEquals(asList("Maps", "20.0 MB", "Browser", "10.0 MB"), shownApps());
        assertEquals(asList(R.drawable.ic_wifi_deactivated, R.drawable.ic_mobile_deactivated, R.drawable.ic_all_activated),
                asList(icon(home, R.id.ivWifi), icon(home, R.id.ivMobile), icon(home, R.id.ivAll)));
    }

    private void pickDate(int viewId, long daysAgo) {
        home.findViewById(viewId).performClick();
        // The click opens a DatePickerDialog, taken here as the latest dialog shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A date daysAgo whole days before now, so 41 falls before the session 40 days back.
        day.setTimeInMillis(System.currentTimeMillis() - daysAgo * DAY);
        // MONTH is zero-based in both Calendar and DatePickerDialog, so it passes straight
        // through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the OK button takes the same path a user does. Idling lets the reload finish
        // before the list is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datePickersChangeTheRange() {
        long today = startOfToday();
        session(today + 1000, today + 2000, 1, "Wi-Fi", "Today", 1);
        // Outside the range shown when the page opens, which holds only today's session.
        session(today - 40 * DAY, today - 40 * DAY + 1000, 2, "Wi-Fi", "Earlier", 2);
        openHome();
        assertEquals(asList("Today", "1.0 MB"), shownApps());

        // Moving the start 41 days back brings the earlier session into the list.
        pickDate(R.id.tvStartDate, 41);
        assertEquals(asList("Earlier", "2.0 MB", "Today", "1.0 MB"), shownApps());

        // Moving the end 39 days back drops today's session and keeps the one from 40 days back.
        pickDate(R.id.tvEndDate, 39);
        assertEquals(asList("Earlier", "2.0 MB"), shownApps());
    }
}
