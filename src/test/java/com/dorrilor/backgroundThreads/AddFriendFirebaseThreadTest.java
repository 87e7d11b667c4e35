/*
 * Runs AddFriendFirebaseThread synchronously on the test thread and reads the Friends nodes right
 * after, with no waiting. It checks that adding a friend writes mirrored entries for both members,
 * each with a room id of owner_other. It checks that unfriending only flips FriendStatus, and that
 * other data already under the friend's node does not change the ids written.
 */
package com.dorrilor.backgroundThreads;

import static com.dorrilor.AppTestBase.read;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddFriendFirebaseThreadTest {

    @Test
    public void writesMirroredEntriesThenMarksThemUnfriended() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo me = new UserInfo();
        me.setUserId("701");
        // The thread takes "my" id from the saved user, so 701 is written as the owner of the
        // first entry.
        PrefData.saveUserInfoPref(context, me);
        FriendsModel friend = new FriendsModel();
        friend.setId("702");

        new AddFriendFirebaseThread(context, friend, true).run();
        Map<?, ?> mine = (Map<?, ?>) read("Friends/701/702");
        Map<?, ?> theirs = (Map<?, ?>) read("Friends/702/701");
        assertEquals("702", mine.get("UserID"));
        assertEquals("701_702", mine.get("MessageRoomID"));
        assertEquals("false", mine.get("ChatStatus"));
        assertEquals("true", mine.get("FriendStatus"));
        assertEquals("701", theirs.get("UserID"));
        assertEquals("702_701", theirs.get("MessageRoomID"));
        assertEquals("true", theirs.get("FriendStatus"));

        // Passing false sets FriendStatus to "false" on both sides and leaves MessageRoomID as it
        // was.
        new AddFriendFirebaseThread(context, friend, false).run();
        assertEquals("false", read("Friends/701/702/FriendStatus"));
        assertEquals("false", read("Friends/702/701/FriendStatus"));
        assertEquals("701_702", read("Friends/701/702/MessageRoomID"));

        // Data already under 703 for another member does not change what is written: the new pair
        // still gets 701_703 and 703_701.
        FirebaseDatabase.getInstance().getReference().child("Friends/703/704/FriendStatus").setValue("true");
        FriendsModel another = new FriendsModel();
        another.setId("703");
        new AddFriendFirebaseThread(context, another, true).run();
        assertEquals("701_703", read("Friends/701/703/MessageRoomID"));
        assertEquals("703_701", read("Friends/703/701/MessageRoomID"));
    }

}
