/*
 * Checks FirebaseChatUtils.updateUserStatus against the test database. The first call for a saved
 * user creates Users/<id> with the profile fields and online presence. A later call only changes
 * the presence.
 */
package com.dorrilor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dorrilor.AppTestBase;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class FirebaseChatUtilsTest extends AppTestBase {

    @Test
    public void createsTheUserOnFirstUseThenUpdatesPresence() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo me = new UserInfo();
        me.setUserId("801");
        me.setName("Ann");
        me.setEmail("ann@example.com");
        PrefData.saveUserInfoPref(context, me);

        FirebaseChatUtils.updateUserStatus(context, true);
        waitUntil(() -> "true".equals(read("Users/801/Status/isOnline")));
        Map<?, ?> user = (Map<?, ?>) read("Users/801");
        assertEquals("Ann", user.get("name"));
        assertEquals("ann@example.com", user.get("email"));
        // The first write stores an empty profilePicUrl, not a missing key.
        assertEquals("", user.get("profilePicUrl"));
        // The timestamp is stored as a string and is set to a real time rather than "0".
        assertNotEquals("0", read("Users/801/Status/timeStamp"));

        FirebaseChatUtils.updateUserStatus(context, false);
        // Going offline rewrites the presence but keeps the name written on first use.
        waitUntil(() -> "false".equals(read("Users/801/Status/isOnline")));
        assertEquals("Ann", read("Users/801/name"));
    }
}
