/*
 * Base class for Robolectric tests that resets a simulated phone before each test and offers
 * helpers to set it up and read it back. The @Before method takes the application, opens a
 * DatabaseHandler on it, clears Constant.currentContext and empties the per-UID byte map that
 * UidTrafficShadow reads. Setup helpers install packages into the shadow package manager, set
 * traffic and the active network, and store sessions with their apps through the same
 * DatabaseHandler the app uses. Inspection helpers read the notification, table sizes, icons and
 * visible texts, and idleUntil polls with short sleeps until a condition holds.
 */
package com.jalsavan.datausagemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavan.datausagemonitor.object.AppObject;
import com.jalsavan.datausagemonitor.object.Session;
import com.jalsavan.datausagemonitor.util.Constant;
import com.jalsavan.datausagemonitor.util.DatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone's state for the tests: network, installed apps, per-app traffic, stored sessions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * 86,400,000 ms. The last factor is long, so the product is computed as a long. Days are
     * treated as fixed 24-hour steps.
     */
    protected static final long DAY = 24 * 3600 * 1000L;
    protected Application app;
    protected DatabaseHandler db;

    @Before
    public void resetPhone() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(app);
        // Static state outlives a single test, so it is reset here together with the traffic map.
        Constant.currentContext = null;
        UidTrafficShadow.RX_BYTES.clear();
    }

    /**
     * An installed app; only those that request INTERNET are tracked. Use UIDs from 20000 up:
     * Robolectric gives this app itself a random UID from 10000 to 19999.
     */
    protected void install(String packageName, CharSequence label, int uid, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // PackageManager returns nonLocalizedLabel as the label when it is set, so a CharSequence
        // with spans reaches the app unchanged.
        info.applicationInfo.nonLocalizedLabel = label;
        if (internet) {
            // Without this line requestedPermissions stays null, as for an app that asks for
            // nothing.
            info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A label in bold, as some apps have: styled text, not a String. */
    protected static CharSequence styled(String label) {
        SpannableString styled = new SpannableString(label);
        // The span runs from 0 to the full length, so every character is bold.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        return styled;
    }

    /** Asserts that no cursor opened in this DatabaseHandler method is left open. */
    protected static void assertNoCursorLeftOpenBy(String method) {
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                // Fails and names the frame when a stack frame of any unclosed resource reported
                // by the close guard belongs to the given DatabaseHandler method. Frames from
                // other methods are ignored.
                assertFalse(frame.toString(), frame.getClassName().equals(DatabaseHandler.class.getName()) && frame.getMethodName().equals(method));
            }
        }
    }

    protected static void traffic(int uid, double megabytes) {
        // 1048576 bytes per MB, so 2.5 becomes 2621440 bytes. The cast drops any fraction of a
        // byte.
        UidTrafficShadow.RX_BYTES.put(uid, (long) (megabytes * 1048576));
    }

    /** ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no network. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models no connection. Any other type gives a connected, available
        // network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until background work shows its result. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        boolean shown = done.getAsBoolean();
        // Up to 500 rounds of a 10 ms sleep and a looper idle, roughly 5 seconds, before the
        // assertion fails. A condition that is already true returns without idling.
        for (int i = 0; i < 500 && !shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = done.getAsBoolean();
        }
        assertTrue(shown);
    }

    protected static long startOfToday() {
        // Local midnight of the current day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Stores a closed session with its apps, given as name, usage in MB, name, usage, ... */
    protected String session(long start, long end, double megabytes, String network, Object... apps) {
        Session session = new Session();
        session.startTime = start;
        session.endTime = end;
        session.dataUsage = megabytes;
        session.networkType = network;
        String id = db.insertSessionDetail(session);
        // Reads the arguments two at a time, so apps must hold name and usage pairs.
        for (int i = 0; i < apps.length; i += 2) {
            AppObject appObject = new AppObject();
            appObject.appName = (String) apps[i];
            // The package name comes from the app name, for example "Mail" gives "pkg.Mail".
            appObject.appPackageName = "pkg." + apps[i];
            // Any Number is accepted, so both 50 and 2.5 work.
            appObject.dataUsage_total = ((Number) apps[i + 1]).doubleValue();
            appObject.networkType = network;
            // A 4x4 bitmap gives each stored app a real drawable to save as its icon.
            appObject.appDrawable = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            db.insertSessionWiseAppDetail(id, appObject);
        }
        return id;
    }

    /** The disconnect notice the app shows, or null. */
    protected Notification notice() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Constant.NOTIFICATION_ID);
    }

    /** Asserts that the session holds only this app, with this usage and network. */
    protected void assertOnlyApp(String sessionId, String name, double megabytes, String network) {
        Cursor apps = db.getAllAppFromSession(sessionId);
        assertEquals(1, apps.getCount());
        apps.moveToFirst();
        // Columns are read by position: 1 is the name, 3 the usage, 4 the network.
        assertEquals(name, apps.getString(1));
        assertEquals(megabytes, apps.getDouble(3), 1e-9);
        assertEquals(network, apps.getString(4));
    }

    protected long rows(String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    /** The drawable resource an ImageView of the screen shows. */
    protected static int icon(Activity activity, int id) {
        // Gives the resource id that the ImageView's current drawable was created from, for
        // comparison with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The texts a user sees under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is invisible or gone is skipped along with all of its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Subclasses of TextView, such as buttons, are collected too.
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Depth-first, so each parent's text comes before its children's texts, in
                    // child order.
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
