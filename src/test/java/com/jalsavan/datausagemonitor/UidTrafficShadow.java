/*
 * Replaces TrafficStats's per-UID counters in tests: received bytes come from the static RX_BYTES
 * map, 0 for a UID not in it, and sent bytes are always 0.
 */
package com.jalsavan.datausagemonitor;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/** Per-app traffic for the tests: Robolectric's own shadow answers -1 for every UID. */
@Implements(TrafficStats.class)
public class UidTrafficShadow extends ShadowTrafficStats {

    /**
     * AppTestBase empties this map before each test and fills it through traffic().
     */
    static final Map<Integer, Long> RX_BYTES = new HashMap<>();

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return RX_BYTES.getOrDefault(uid, 0L);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return 0;
    }
}
