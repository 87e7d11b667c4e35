/*
 * Stand-in for hk.ids.gws.android.sclick.SClick (a double-click guard library, not served by any
 * registry here). Written from the app's calls: check(tag) before acting on a click. It answers
 * false for a second call under the same tag within CLICK_INTERVAL_MS of the last accepted one,
 * true otherwise (also when the clock reads earlier than that call, as after a reboot). Time is
 * read from SystemClock.elapsedRealtime().
 */
package hk.ids.gws.android.sclick;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SClick {

    public static final long CLICK_INTERVAL_MS = 1000;

    private static final Map<String, Long> lastAccepted = new HashMap<>();

    public static synchronized boolean check(String tag) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastAccepted.get(tag);
        if (last != null && now >= last && now - last < CLICK_INTERVAL_MS) {
            return false;
        }
        lastAccepted.put(tag, now);
        return true;
    }
}
