package com.jalsavan.datausagemonitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalsavan.datausagemonitor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AsyncTaskServiceTest extends AppTestBase {

    private void start(int type) {
        Intent intent = new Intent(app, AsyncTaskService.class)
                .putExtra("SESSION_ID", "7").putExtra("NETWORK_TYPE", "Mobile").putExtra("DATA_USED", 2.5).putExtra("TYPE", type);
        Robolectric.buildService(AsyncTaskService.class, intent).create().startCommand(0, 1);
    }

    private Notification notice() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5162);
    }

    @Test
    public void typeZeroRecordsBaselinesAndTypeOneTheGrowthWithANotice() throws Exception {
        install("com.example.browser", "Browser", 10001, true);
        install("com.example.mail", "Mail", 10002, true);
        traffic(10001, 10);
        traffic(10002, 4);

        start(0);
        // Browser, Mail and this app itself.
        idleUntil(() -> rows("TempAppUsageInSession") == 3);
        assertNull(notice());

        traffic(10001, 11.5);
        start(1);
        idleUntil(() -> notice() != null);

        assertEquals("Internet disconnected: Data Usage in this Session : 2.5 MB",
                notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Cursor apps = db.getAllAppFromSession("7");
        assertEquals(1, apps.getCount());
        apps.moveToFirst();
        assertEquals("Browser", apps.getString(1));
        assertEquals(1.5, apps.getDouble(3), 1e-9);
        assertEquals("Mobile", apps.getString(4));
    }
}
