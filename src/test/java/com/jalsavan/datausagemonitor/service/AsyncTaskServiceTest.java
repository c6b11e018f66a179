/*
 * Runs AsyncTaskService under Robolectric with start intents that carry a session id, a network
 * type, a data figure and a TYPE that picks the step. A TYPE 0 start must record one row per app
 * in TempAppUsageInSession and post no notice. A later TYPE 1 start must post a notice with the
 * intent's data figure and keep only the app whose traffic grew. The test also checks which
 * session a later notice opens, and a sticky restart with no intent.
 */
package com.jalsavan.datausagemonitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.jalsavan.datausagemonitor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AsyncTaskServiceTest extends AppTestBase {

    /**
     * Every start sends Mobile and 2.5 as the data used, so only TYPE and SESSION_ID change
     * between calls; the service is created and then gets a single start command with start id 1.
     */
    private void start(int type, String sessionId) {
        Intent intent = new Intent(app, AsyncTaskService.class)
                .putExtra("SESSION_ID", sessionId).putExtra("NETWORK_TYPE", "Mobile").putExtra("DATA_USED", 2.5).putExtra("TYPE", type);
        Robolectric.buildService(AsyncTaskService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void typeZeroRecordsBaselinesAndTypeOneTheGrowthWithANotice() throws Exception {
        install("com.example.browser", styled("Browser"), 20001, true);
        install("com.example.mail", "Mail", 20002, true);
        traffic(20001, 10);
        traffic(20002, 4);

        start(0, "7");
        // Browser, Mail and this app itself.
        idleUntil(() -> rows("TempAppUsageInSession") == 3);
        assertNull(notice());

        traffic(20001, 11.5);
        start(1, "7");
        idleUntil(() -> notice() != null);

        assertEquals("Internet disconnected: Data Usage in this Session : 2.5 MB",
                notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Browser went from 10 to 11.5, which gives the 1.5 expected, while Mail stayed at 4, so
        // Browser is expected to be the only app.
        assertOnlyApp("7", "Browser", 1.5, "Mobile");

        // A later notice opens its own session, not the first one.
        Notification first = notice();
        start(1, "8");
        // The check compares against the first notice by identity, because a plain non-null check
        // would already pass before the second start has been handled.
        idleUntil(() -> notice() != first);
        assertEquals("8", shadowOf(notice().contentIntent).getSavedIntent().getStringExtra("SESSION_ID"));

        // A sticky restart after the process was killed hands in no intent.
        Robolectric.setupService(AsyncTaskService.class).onStartCommand(null, 0, 1);
    }
}
