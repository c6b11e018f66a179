/*
 * Tests the two launch extras DashboardActivity reacts to. FROM=SPLASH raises a visit counter
 * before the Home page reads it, and SESSION_ID forwards to that session's app list.
 */
package com.jalsavan.datausagemonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardActivityTest extends AppTestBase {

    private Activity open(String extra, String value) {
        Intent intent = new Intent(app, DashboardActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    @Test
    public void visitsFromTheSplashAreCountedForHome() {
        // First splash visit with an empty database. Both tab titles show, Home shows the
        // first-time text and History the no-session text.
        List<String> shown = texts(open("FROM", "SPLASH").getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("Home", "History", app.getString(R.string.text_first_time), app.getString(R.string.text_no_session))));

        // A second splash visit raises the counter again, and Home now shows the no-apps text.
        shown = texts(open("FROM", "SPLASH").getWindow().getDecorView());
        assertTrue(shown.contains(app.getString(R.string.text_no_apps)));
    }

    @Test
    public void theNoticesSessionOpensItsApps() {
        // Any string id is forwarded. No session 12 needs to exist.
        Activity dashboard = open("SESSION_ID", "12");

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AppListInSessionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("SESSION_ID"));
    }
}
