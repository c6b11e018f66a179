/*
 * Checks db.getTopApps for the range 1000 to 2000, and db.totalSum after each query. A session
 * counts only when both its start and its end fall inside the range, so the sessions starting at
 * 999 or ending at 2001 are left out. Usage is summed per app across sessions, an empty network
 * string takes every network, and the largest five come back first.
 */
package com.jalsavan.datausagemonitor.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.jalsavan.datausagemonitor.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DatabaseHandlerTest extends AppTestBase {

    /**
     * Joins the first three columns of each row into "name package usage", for example "X pkg.X
     * 5.0".
     */
    private List<String> top(String network) {
        List<String> apps = new ArrayList<>();
        Cursor cursor = db.getTopApps(1000, 2000, network);
        while (cursor.moveToNext()) {
            apps.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getDouble(2));
        }
        return apps;
    }

    @Test
    public void topAppsCountWholeSessionsInsideTheRangeForTheNetwork() {
        session(1000, 1500, 4, "Wi-Fi", "X", 3, "Y", 1);
        session(1600, 2000, 6, "Mobile", "X", 2, "Z", 4);
        session(999, 1500, 100, "Wi-Fi", "W", 100);
        session(1500, 2001, 100, "Mobile", "W", 100);

        // X has 3 on Wi-Fi plus 2 on Mobile, which gives 5.0 and puts it first.
        assertEquals(asList("X pkg.X 5.0", "Z pkg.Z 4.0", "Y pkg.Y 1.0"), top(""));
        assertEquals(10.0, db.totalSum(), 1e-9);
        assertEquals(asList("X pkg.X 3.0", "Y pkg.Y 1.0"), top("Wi-Fi"));
        assertEquals(4.0, db.totalSum(), 1e-9);
        assertEquals(asList("Z pkg.Z 4.0", "X pkg.X 2.0"), top("Mobile"));
        assertEquals(6.0, db.totalSum(), 1e-9);
    }

    @Test
    public void topAppsKeepTheFiveLargest() {
        session(1000, 2000, 91, "Wi-Fi", "a", 10, "b", 11, "c", 12, "d", 13, "e", 14, "f", 15, "g", 16);

        assertEquals(asList("g pkg.g 16.0", "f pkg.f 15.0", "e pkg.e 14.0", "d pkg.d 13.0", "c pkg.c 12.0"), top(""));
        // The total keeps all seven apps, 91, and not just the top five's 16+15+14+13+12 = 70.
        assertEquals(91.0, db.totalSum(), 1e-9);
    }
}
