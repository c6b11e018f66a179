/*
 * Tests three helpers in util. Interstitial creates its ad object on a fixed click count.
 * ProgressHUD shows a centred dialog whose message line hides when it is empty and whose spinner
 * runs once the window gains focus. Utils.byteCount turns megabytes into a readable size.
 */
package com.jalsavan.datausagemonitor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalsavan.datausagemonitor.AppTestBase;
import com.jalsavan.datausagemonitor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UtilTest extends AppTestBase {

    @Test
    public void interstitialAsksForAnAdOnTheEighthClickThenEverySeventh() {
        Interstitial interstitial = new Interstitial(app);
        for (int i = 1; i <= 7; i++) {
            interstitial.click();
        }
        // Seven clicks are not enough, so no ad object exists yet.
        assertNull(interstitial.interstitialAd);
        interstitial.click();
        assertNotNull(interstitial.interstitialAd);

        // Clearing the field makes the next creation visible. It comes on the seventh click after
        // the eighth, the fifteenth in all, so the count did not start again from eight.
        interstitial.interstitialAd = null;
        for (int i = 1; i <= 6; i++) {
            interstitial.click();
        }
        assertNull(interstitial.interstitialAd);
        interstitial.click();
        assertNotNull(interstitial.interstitialAd);
    }

    @Test
    public void progressHudShowsACentredSpinnerWithItsMessage() {
        // A set-up Activity serves as the context the dialog is shown in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ProgressHUD hud = ProgressHUD.show(activity, "Loading", true, false);
        TextView message = hud.findViewById(R.id.message);
        assertTrue(hud.isShowing());
        assertEquals("Loading", message.getText().toString());
        assertEquals(Gravity.CENTER, hud.getWindow().getAttributes().gravity);
        // The spinner is checked only after this focus change, so the test expects its animation
        // to start here and not in show.
        hud.onWindowFocusChanged(true);
        assertTrue(((AnimationDrawable) hud.findViewById(R.id.spinnerImageView).getBackground()).isRunning());
        hud.setMessage("Saving");
        assertEquals("Saving", message.getText().toString());

        // With an empty message the text view starts out GONE, and setMessage with text makes it
        // VISIBLE again.
        hud = ProgressHUD.show(activity, "", true, true);
        assertEquals(View.GONE, hud.findViewById(R.id.message).getVisibility());
        hud.setMessage("Almost done");
        assertEquals(View.VISIBLE, hud.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void byteCountTakesMegabytesInSiOrBinaryUnits() {
        // The input is in megabytes. 1.5 MB is 1,500,000 bytes, and 1,500,000 / 1,048,576 ≈ 1.43,
        // which shows as 1.4 MiB. 0.0005 MB is 500 bytes, below one kilobyte, so it stays in B.
        assertEquals("1.5 MB", Utils.byteCount(1.5, true));
        assertEquals("1.4 MiB", Utils.byteCount(1.5, false));
        assertEquals("500 B", Utils.byteCount(0.0005, true));
    }
}
