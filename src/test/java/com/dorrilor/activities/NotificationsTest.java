/*
 * Drives the notification feature end to end for one signed-in member. A second member's actions
 * create entries under that member's Notifications node. The tests then check those entries
 * through HomeActivity's badge, NotificationsActivity's list and MyFirebaseMessagingService's
 * handling of pushes. Each test starts from logIn, which signs in nora and turns every
 * notification switch on. ottoRequestsAndComments switches the session to otto and puts nora's
 * saved user info back at its end, so the screens built afterwards act for nora. notifications and
 * keyOf read the node directly, so assertions find entries by Type rather than by their generated
 * keys.
 */
package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.activities.drawerActivities.FriendsActivity;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.services.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The notification list with Home's badge, and push messages, against the stub server and the Firebase stand-in. */
public class NotificationsTest extends AppTestBase {

    /**
     * The application context, shared by PrefData calls, the system NotificationManager and the
     * broadcast registration.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private String me;
    private UserInfo meInfo;

    @Before
    public void logIn() {
        // nora's id as loginAs returns it; it names her Notifications node and prefixes the chat
        // room id checked in the last test.
        me = loginAs("nora");
        // Captured before otto logs in, so ottoRequestsAndComments can restore it afterwards.
        meInfo = PrefData.getSaveUserInfoPref(context);
        // Every switch starts on, so each test turns off only the one it checks.
        NotificationSettingsTest.allSwitchesOn(context);
    }

    /** Otto sends nora a friend request from her profile and comments on her topic, through the app. */
    private void ottoRequestsAndComments() throws Exception {
        // The topic is created directly on the server as nora, giving otto something of hers to
        // comment on.
        post("addPost.php", "userid", me, "title", "Picnic", "description", "<p>Sunday?</p>", "forum", "");
        // Row 0 of page 0 is taken to be the topic just added; its postid and date fill the model
        // the detail screen is opened with.
        JSONObject row = post("postListing.php", "page", "0", "userid", me).getJSONArray("data").getJSONObject(0);
        // From here on, the app's screens act as otto.
        loginAs("otto");

        FriendsModel nora = new FriendsModel();
        nora.setId(me);
        // The profile is opened with a model carrying only nora's id, the way a list would pass
        // it.
        MemberDetailActivity profile = Robolectric.buildActivity(MemberDetailActivity.class,
                new Intent(context, MemberDetailActivity.class).putExtra("extra_intent_value", nora)).setup().get();
        TextView addFriend = profile.findViewById(R.id.BtnAddFriend);
        // Clicking waits until the label reads add friend, that is, until the friendship status
        // has loaded as not yet friends.
        waitUntil(() -> addFriend.getText().toString().equals(profile.getString(R.string.add_friend)));
        addFriend.performClick();
        // The label turning to cancel confirms the request went through.
        waitUntil(() -> addFriend.getText().toString().equals(profile.getString(R.string.cancel)));

        // The topic model is rebuilt by hand with the fields of the row just read.
        PublicChatModel topic = new PublicChatModel();
        topic.setPostid(row.getString("postid"));
        topic.setUserid(me);
        topic.setTitle("Picnic");
        topic.setDescription("<p>Sunday?</p>");
        topic.setDate(row.getString("date"));
        topic.setUsername("nora");
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(context, TopicDetailActivity.class).putExtra("intent_model", topic)).setup().get();
        ((EditText) detail.findViewById(R.id.mEdTypeComment)).setText("Count me in");
        detail.findViewById(R.id.btnSend).performClick();
        // The wait is on the node itself: two entries, one for the friend request and one for the
        // comment.
        waitUntil(() -> notifications().size() == 2);
        // Restores nora so that later screens read her as the signed-in member.
        PrefData.saveUserInfoPref(context, meInfo);
    }

    /**
     * An absent node reads as an empty map, so size checks start from 0 instead of failing on
     * null.
     */
    private Map<String, Map<String, String>> notifications() {
        Object value = read("Notifications/" + me);
        return value == null ? new HashMap<>() : (Map<String, Map<String, String>>) value;
    }

    /**
     * Returns the key of the first entry whose Type matches; with several such entries, which one
     * comes back depends on map order.
     */
    private String keyOf(String type) {
        for (Map.Entry<String, Map<String, String>> e : notifications().entrySet()) {
            if (type.equals(e.getValue().get("Type"))) return e.getKey();
        }
        // No match fails the test with the missing type in the message.
        throw new AssertionError("no " + type);
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 4000 pixels, so the RecyclerView binds and
     * attaches rows without a real window.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order need not follow screen order, so the rows are sorted by their top edge.
        rows.sort(Comparator.comparingInt(View::getTop)); // as shown, top first
        return rows;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.mTxtDesc)).getText().toString();
    }

    @Test
    public void aFriendRequestAndACommentShowWithTheBadgeAndOpenTheirScreensMarkedRead() throws Exception {
        // Leaves nora with two unread entries.
        ottoRequestsAndComments();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.TxtNotificationCount);
        // The badge counts unread entries: 2 here.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));

        // SClick's guard holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past SClick's double-click guard
        home.findViewById(R.id.mRippleNotification).performClick();
        Intent toList = shadowOf(home).getNextStartedActivity();
        // Takes the next started intent when the first one names no component.
        if (toList.getComponent() == null) toList = shadowOf(home).getNextStartedActivity(); // after the location request
        assertEquals(NotificationsActivity.class.getName(), toList.getComponent().getClassName());
        // The list is built from the exact intent Home started, so any extras it carries reach the
        // screen.
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, toList).setup().get();
        RecyclerView recycler = list.findViewById(R.id.mRecyclerView);
        // The adapter fills asynchronously from the node.
        waitUntil(() -> recycler.getAdapter().getItemCount() == 2);
        List<View> rows = rows(recycler);
        // newest on top
        assertEquals("Otto commented on your post Picnic", text(rows.get(0)));
        assertEquals("Otto sent you a friend request", text(rows.get(1)));

        // Row 0 is the comment row.
        rows.get(0).performClick();
        Intent toTopic = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), toTopic.getComponent().getClassName());
        // The topic travels inside a "bundle" extra, not as a top-level extra.
        PublicChatModel topic = (PublicChatModel) toTopic.getBundleExtra("bundle").getSerializable("intent_model");
        assertEquals("Picnic", topic.getTitle());
        String commentKey = keyOf("PostComment");
        // Opening an entry marks only that entry read: the badge goes from 2 to 1 while the friend
        // request stays "false".
        waitUntil(() -> "true".equals(notifications().get(commentKey).get("isRead")));
        waitUntil(() -> badge.getText().toString().equals("1"));
        assertEquals("false", notifications().get(keyOf("FriendRequest")).get("isRead"));

        // The rows are laid out again before the click, since the adapter may have rebound after
        // the read flag changed.
        rows(recycler).get(1).performClick();
        assertEquals(FriendsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // At zero unread the badge becomes INVISIBLE, not GONE.
        waitUntil(() -> badge.getVisibility() == View.INVISIBLE);
    }

    /** FCM's delivery of the backend's push for a Notifications entry (its fields as data, plus its key). */
    private static int messages;

    /**
     * Builds the intent FCM delivers for an incoming message: the receive action, every entry
     * field as a string extra, and the node key.
     */
    private static Intent push(String key, Map<String, String> entry) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : entry.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        // The pre-increment makes the first id "m1".
        return intent.putExtra("nodeKey", key).putExtra("google.message_id", "m" + ++messages);
    }

    /**
     * Everything currently posted through the system NotificationManager, read from its
     * Robolectric shadow.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushPostsANotificationForAnAllowedTypeAndNoneForOneSwitchedOff() throws Exception {
        ottoRequestsAndComments();
        // Collects the userId extra of each NotificationsListener broadcast the service sends.
        List<String> senders = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                senders.add(intent.getStringExtra("userId"));
            }
        }, new IntentFilter("NotificationsListener"));
        // The service is created but not bound; each push is fed to handleIntent directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String commentKey = keyOf("PostComment");

        // With the comment switch off, the comment push posts nothing.
        PrefData.setBooleanPrefs(context, PrefData.KEY_NOTIFICATION_STATUS_PublicChatComments, false);
        service.handleIntent(push(commentKey, notifications().get(commentKey)));
        assertEquals(0, posted().size());

        PrefData.setBooleanPrefs(context, PrefData.KEY_NOTIFICATION_STATUS_PublicChatComments, true);
        // The same push with the switch back on posts exactly one notification.
        service.handleIntent(push(commentKey, notifications().get(commentKey)));
        assertEquals(1, posted().size());
        assertEquals("Otto commented on your post Picnic", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        String otto = notifications().get(commentKey).get("sendByUserId");
        // The list holds otto twice: the broadcast went out for the suppressed push as well, so it
        // does not depend on the switch.
        assertEquals(Arrays.asList(otto, otto), senders);

        // tapping it opens the topic, which marks the entry read
        Intent opened = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        // The tap target is TopicDetailActivity.
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Building the topic screen from that saved intent is what sets isRead in the node.
        Robolectric.buildActivity(TopicDetailActivity.class, opened).setup();
        waitUntil(() -> "true".equals(notifications().get(commentKey).get("isRead")));

        // cancelAll on the service's static manager empties the list posted reads, so both refer
        // to the same system NotificationManager.
        MyFirebaseMessagingService.notifManager.cancelAll();
        assertEquals(0, posted().size());
    }

    @Test
    public void aChatPushOpensTheRoomButNotWhileAChatScreenIsOpenAndNothingWithAllOff() {
        // The chat payload is built by hand; Data holds the other member's id, name and image as
        // JSON.
        Map<String, String> chat = new HashMap<>();
        chat.put("Type", "ChatNotification");
        chat.put("Title", "Otto sent you message");
        chat.put("Descriptions", "hi");
        chat.put("sendByUserId", "77");
        chat.put("Data", "{\"id\":\"77\",\"name\":\"Otto\",\"image\":\"\"}");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // While the chat-screen flag is set, a chat push posts nothing.
        PrefData.setBooleanPrefs(context, PrefData.KEY_IS_CHAT_NOTIFICATION_SCREEN_OPENED, true);
        service.handleIntent(push("k1", chat));
        assertEquals(0, posted().size());

        PrefData.setBooleanPrefs(context, PrefData.KEY_IS_CHAT_NOTIFICATION_SCREEN_OPENED, false);
        // With the flag cleared, the same payload under key k2 posts one notification.
        service.handleIntent(push("k2", chat));
        assertEquals(1, posted().size());
        Intent opened = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // The room id is the member's own id, an underscore and the sender's id: with me = "12" it
        // would be "12_77".
        assertEquals(me + "_77", opened.getBundleExtra("bundle").getString("intent_key_room_id"));
        // The push's node key is passed on to the chat screen.
        assertEquals("k2", opened.getBundleExtra("bundle").getString("intent_notif_key"));

        // With the master switch off, a FriendRequest push adds nothing: the count stays at the 1
        // already posted.
        PrefData.setBooleanPrefs(context, PrefData.KEY_NOTIFICATION_STATUS, false);
        chat.put("Type", "FriendRequest");
        service.handleIntent(push("k3", chat));
        assertEquals(1, posted().size());
    }
}
