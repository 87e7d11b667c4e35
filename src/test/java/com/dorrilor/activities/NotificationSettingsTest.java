/*
 * Tests the notification switches of NotificationDetailsActivity. Before each test a member is
 * logged in and all five switch preferences are set on. Each test then toggles switches, presses
 * save, and checks the server's stored flags (read back through login.php), the PrefData values
 * and what a reopened screen shows.
 */
package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;
import com.dorrilor.database.PrefData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notification switches (NotificationDetailsActivity) against the stub server. */
public class NotificationSettingsTest extends AppTestBase {

    /**
     * The application context that the PrefData reads and writes in these tests share.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Every switch on, as LoginActivity saves login.php's "notifications" for a new member. */
    static void allSwitchesOn(Context context) {
        // Sets the master switch and the four per-kind switches to true.
        for (String key : new String[]{PrefData.KEY_NOTIFICATION_STATUS, PrefData.KEY_NOTIFICATION_STATUS_PublicChatPosts,
                PrefData.KEY_NOTIFICATION_STATUS_PublicChatComments, PrefData.KEY_NOTIFICATION_STATUS_Events,
                PrefData.KEY_NOTIFICATION_STATUS_PrivateChat}) {
            PrefData.setBooleanPrefs(context, key, true);
        }
    }

    @Before
    public void logIn() {
        // Runs before every test, so each test starts logged in with every switch on.
        loginAs("nora");
        allSwitchesOn(context);
    }

    private static CompoundButton button(NotificationDetailsActivity activity, int id) {
        return (CompoundButton) activity.findViewById(id);
    }

    private static JSONObject serverSwitches(String username) throws Exception {
        // Logs in again with password "secret" only to read the notification flags the server
        // returns.
        return post("login.php", "username", username, "password", "secret").getJSONObject("data").getJSONObject("notifications");
    }

    @Test
    public void aSwitchTurnedOffIsSavedAndSurvivesReopening() throws Exception {
        ActivityController<NotificationDetailsActivity> controller =
                Robolectric.buildActivity(NotificationDetailsActivity.class).setup();
        NotificationDetailsActivity activity = controller.get();
        assertTrue(button(activity, R.id.SBEventPosts).isChecked());

        button(activity, R.id.SBEventPosts).performClick();
        activity.findViewById(R.id.btnNotiSave).performClick();
        // The screen finishes once the server has accepted the save.
        waitUntil(activity::isFinishing);

        // Only the events flag changed. The chat flag stays "1".
        assertEquals("0", serverSwitches("nora").getString("eventstatus"));
        assertEquals("1", serverSwitches("nora").getString("chatstatus"));
        // The default is true, so this passes only if false was actually stored.
        assertFalse(PrefData.getBooleanPrefs(context, PrefData.KEY_NOTIFICATION_STATUS_Events, true));
        controller.pause().stop().destroy();

        NotificationDetailsActivity reopened = Robolectric.buildActivity(NotificationDetailsActivity.class).setup().get();
        assertFalse(button(reopened, R.id.SBEventPosts).isChecked());
        // The reopened screen reads PrefData: events stays off while the master and private chat
        // switches stay on.
        assertTrue(button(reopened, R.id.SBAll).isChecked());
        assertTrue(button(reopened, R.id.SBPrivateChat).isChecked());
    }

    @Test
    public void allOffTurnsEverySwitchOffAndARefusedSaveKeepsThePreferences() throws Exception {
        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class).setup().get();
        // Turning the master switch off also unchecks all four per-kind switches.
        button(activity, R.id.SBAll).performClick();
        for (int id : new int[]{R.id.SBPublicChatPost, R.id.SBPublicChatComments, R.id.SBEventPosts, R.id.SBPrivateChat}) {
            assertFalse(button(activity, id).isChecked());
        }

        server.reset(); // the member is gone: NotificationOnOff.php refuses
        activity.findViewById(R.id.btnNotiSave).performClick();
        // A refused save shows a snackbar and keeps the screen open.
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertFalse(activity.isFinishing());
        // The default is false, so this passes only if the stored master flag is still true,
        // meaning the refusal left the preferences unchanged.
        assertTrue(PrefData.getBooleanPrefs(context, PrefData.KEY_NOTIFICATION_STATUS, false));
    }
}
