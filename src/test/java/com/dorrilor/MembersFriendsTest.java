/*
 * Exercises the member screens against the stub server: each test seeds members with register or
 * post, sets who is logged in with loginAs or switchTo, builds activities through Robolectric and
 * then waits until the list, label or dialog reflects the server's answer. Friendship is checked
 * both on screen and in the Firebase tree under Friends/<owner>/<other> through read. settle and
 * later cover two timing needs: giving a possible request real time to return before the looper is
 * drained, and moving the clock past the click guard between taps.
 */
package com.dorrilor;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.MemberDetailActivity;
import com.dorrilor.activities.MemberPhotosActivity;
import com.dorrilor.activities.ProfileViewersActivity;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.activities.drawerActivities.FriendRequestsActivity;
import com.dorrilor.activities.drawerActivities.FriendsActivity;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Members list and search, a member's profile, friend requests, friends, profile viewers. */
public class MembersFriendsTest extends AppTestBase {

    /** A date of birth the given number of years ago, less a day, as register.php takes it. */
    private static String bornYearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        // Subtracting the years and then one more day means the birthday has already passed, so
        // someone born 25 years and a day ago is exactly 25 today and falls inside a 20 to 30
        // search whatever the current date.
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Makes the member with this id the one logged in, as LoginActivity leaves the preferences. */
    private static void switchTo(String id) {
        UserInfo u = new UserInfo();
        // Only the id is set; every other field stays as a new UserInfo leaves it.
        u.setUserId(id);
        PrefData.saveUserInfoPref(RuntimeEnvironment.getApplication(), u);
    }

    /** Gives a request that might have gone out the time to come back, and delivers it. */
    private static void settle() {
        try {
            // The real sleep comes first so a background answer has time to be posted; idling
            // before it would find nothing to run.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets SClick's double-click guard pass again. */
    private static void later() {
        // Moves Robolectric's system clock forward without any real waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    private static List<String> texts(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // A RecyclerView binds no rows until measured and laid out, so a 1080 by 5000 px pass is
        // forced here; only rows that fit in those 5000 px become children, and each must hold a
        // TextView with textId.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static boolean showsText(View root, String text) {
        // Matches the whole text exactly, depth first, without regard to visibility.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The Members tab of the home screen, its list loaded. */
    private static Activity membersTab(int expected) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The clock is advanced before the tab click, as before the other guarded taps in these
        // tests.
        later();
        home.findViewById(R.id.LayMembers).performClick();
        // The list may be missing or unbound right after the tab switch, so all three checks are
        // needed; expected is the first page's size, e.g. 10 when 12 others exist.
        waitUntil(() -> home.findViewById(R.id.mRecyclerView) != null
                && ((RecyclerView) home.findViewById(R.id.mRecyclerView)).getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == expected);
        return home;
    }

    private static void search(Activity home, boolean women, String ageFrom, String ageTo) {
        // Passing false leaves the gender choice as it was rather than picking men.
        if (women) home.findViewById(R.id.LayWoman).performClick();
        ((EditText) home.findViewById(R.id.EdAgeFrom)).setText(ageFrom);
        ((EditText) home.findViewById(R.id.EdAgeTo)).setText(ageTo);
        home.findViewById(R.id.BtnSearch).performClick();
    }

    /** A member's profile as the members list opens it. */
    private static ActivityController<MemberDetailActivity> profile(String id) {
        FriendsModel model = new FriendsModel();
        model.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberDetailActivity.class)
                .putExtra("extra_intent_value", model).putExtra("intent_chat_button", true);
        // setup() runs create, start and resume, so the profile's loading has begun when the
        // controller is returned.
        return Robolectric.buildActivity(MemberDetailActivity.class, intent).setup();
    }

    private static Button friendButton(Activity profile, int label) {
        Button button = profile.findViewById(R.id.BtnAddFriend);
        // The label is resolved through the activity's resources, and contentEquals compares it
        // with whatever CharSequence the button holds.
        String text = profile.getString(label);
        // Waiting on both visibility and label means the friendship state has been loaded before
        // the caller clicks.
        waitUntil(() -> button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText()));
        return button;
    }

    @Test
    public void membersListShowsTheOthersAndSearchByGenderAndAgeNarrowsIt() {
        register("bob", "gender", "Male", "dob", bornYearsAgo(25));
        register("carol", "gender", "Female", "dob", bornYearsAgo(25));
        register("dora", "gender", "Female", "dob", bornYearsAgo(60));
        // Amy is logged in, so the list holds the other three members, not four.
        loginAs("amy", "gender", "Female", "dob", bornYearsAgo(30));

        Activity home = membersTab(3);
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        List<String> names = texts(list, R.id.TxtName);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Bob", "Carol", "Dora")));

        // Women aged 20 to 30: Carol (female, 25) matches, Bob is male and Dora is 60, so one row
        // remains.
        search(home, true, "20", "30");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Carol"), texts(list, R.id.TxtName));
        // The age field is empty after the answer arrives, showing that the search went out and
        // its answer was handled.
        assertEquals("", ((EditText) home.findViewById(R.id.EdAgeFrom)).getText().toString());
    }

    @Test
    public void pagesFollowWhileScrollingDown() {
        // Twelve members named membera to memberl; the first page shows ten of them.
        for (int i = 0; i < 12; i++) register("member" + (char) ('a' + i));
        loginAs("amy");
        Activity home = membersTab(10);
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        // A 400 px tall list lets a 10000 px scroll reach its end, which is what asks for the next
        // page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollBy(0, 10_000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void distanceSearchSendsTheLastKnownPosition() {
        // Bob is about 1.3 km from the simulated position (0.01 degree of latitude and of
        // longitude at 48.86 north), Dora thousands of kilometres away.
        register("bob", "Latitude", "48.85", "Longitude", "2.35");
        register("dora", "Latitude", "40.71", "Longitude", "-74.0");
        // Permission, provider and position are all set before the home screen is built, so its
        // last-known position is already there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.34);
        shadowOf(locations).simulateLocation(here);
        loginAs("amy");
        Activity home = membersTab(2);

        ((SeekBar) home.findViewById(R.id.seekbar)).setProgress(50);
        home.findViewById(R.id.BtnSearch).performClick();
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Bob"), texts(list, R.id.TxtName));
    }

    @Test
    public void anAgeRangeTheWrongWayRoundIsRefusedBeforeAnyRequest() {
        register("bob", "gender", "Male", "dob", bornYearsAgo(25));
        loginAs("amy");
        // The provider is enabled but no permission is granted, unlike the distance test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity home = membersTab(1);
        // Without the permission the screen asks for it.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(ACCESS_FINE_LOCATION));

        // From 40 to 20 is the wrong way round, which the screen refuses with a message.
        search(home, false, "40", "20");
        waitUntil(() -> showsText(home.getWindow().getDecorView(), home.getString(R.string.the_value_age_from_should_be)));
        // No search went out: its answer would have cleared the fields.
        settle();
        assertEquals("40", ((EditText) home.findViewById(R.id.EdAgeFrom)).getText().toString());
        // The list still shows the single row of the first load.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void openingAProfileShowsTheDetailsAndCountsAViewTheMemberSees() {
        String bob = register("bob", "gender", "Male", "city", "Paris", "country", "France",
                "maritalStatus", "Single").optString("id");
        // Setting country to "Only me" hides it from others, hence the empty TxtCountry asserted
        // below.
        post("saveSettings.php", "userid", bob, "country", "Only me");
        post("editProfile.php", "userid", bob, "Height", "180 cm");
        loginAs("amy");

        MemberDetailActivity profile = profile(bob).get();
        TextView city = profile.findViewById(R.id.TxtCity);
        waitUntil(() -> "Paris".contentEquals(city.getText()));
        assertEquals("Male", ((TextView) profile.findViewById(R.id.TxtGender)).getText().toString());
        assertEquals("Single", ((TextView) profile.findViewById(R.id.TxtMaritalStatus)).getText().toString());
        assertEquals("", ((TextView) profile.findViewById(R.id.TxtCountry)).getText().toString());
        // Waiting for the Add friend label ensures the profile has finished loading before the
        // detail button is tapped.
        friendButton(profile, R.string.add_friend);
        later();
        profile.findViewById(R.id.BtnViewModeDetail).performClick();
        RecyclerView more = ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
        // Only Height was filled in beyond the register fields, so the dialog lists that single
        // value.
        assertEquals(Collections.singletonList("180 cm"), texts(more, R.id.TxtStatus));

        switchTo(bob);
        ProfileViewersActivity viewers = Robolectric.buildActivity(ProfileViewersActivity.class).setup().get();
        RecyclerView list = viewers.findViewById(R.id.rv_viewersList);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The viewers list shows the username "amy", whereas the members and friends lists show
        // the capitalised name.
        assertEquals(Collections.singletonList("amy"), texts(list, R.id.TxtName));
    }

    @Test
    public void theProfilePictureOpensTheMembersPhotos() {
        String bob = register("bob").optString("id");
        // A four-byte body is posted as the photo file of Bob's album "Beach".
        postWithFile("album_create.php", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9},
                "userid", bob, "description", "Beach");
        loginAs("amy");
        MemberDetailActivity profile = profile(bob).get();
        // IcMenu turning visible is taken as the sign that Bob's profile has loaded.
        waitUntil(() -> profile.findViewById(R.id.IcMenu).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.ImgProfilePic).performClick();
        // The intent the picture tap started is handed on to build MemberPhotosActivity; its pager
        // has one page for the single album photo.
        Intent photos = shadowOf(profile).getNextStartedActivity();
        MemberPhotosActivity pager = Robolectric.buildActivity(MemberPhotosActivity.class, photos).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aRequestAcceptedInFriendRequestsMakesMirroredFriends() {
        String bob = register("bob").optString("id");
        String amy = loginAs("amy");
        MemberDetailActivity profile = profile(bob).get();
        friendButton(profile, R.string.add_friend).performClick();
        // The label turning into Cancel shows that Amy's request was sent.
        friendButton(profile, R.string.cancel);

        switchTo(bob);
        FriendRequestsActivity requests = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        RecyclerView list = requests.findViewById(R.id.mRecyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Amy"), texts(list, R.id.TxtTitle));
        list.getChildAt(0).findViewById(R.id.IcAccept).performClick();
        // The accepted request leaves the list and the empty-state text appears.
        waitUntil(() -> list.getAdapter().getItemCount() == 0
                && requests.findViewById(R.id.TxtNoMoreFriendRequests).getVisibility() == View.VISIBLE);
        // Amy's branch is waited on before both branches are read.
        waitUntil(() -> read("Friends/" + amy + "/" + bob) != null);
        Map<?, ?> mine = (Map<?, ?>) read("Friends/" + bob + "/" + amy);
        Map<?, ?> theirs = (Map<?, ?>) read("Friends/" + amy + "/" + bob);
        assertEquals("true", mine.get("FriendStatus"));
        // Each side's MessageRoomID begins with the owner of its branch: under Bob's branch it is
        // bob_amy, under Amy's amy_bob.
        assertEquals(bob + "_" + amy, mine.get("MessageRoomID"));
        assertEquals("true", theirs.get("FriendStatus"));
        assertEquals(amy + "_" + bob, theirs.get("MessageRoomID"));

        for (String[] pair : new String[][]{{bob, "Amy"}, {amy, "Bob"}}) {
            switchTo(pair[0]);
            FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
            RecyclerView friendList = friends.findViewById(R.id.mRecyclerFriends);
            // texts is called inside the wait so that each poll lays the list out again and sees
            // newly bound rows.
            waitUntil(() -> texts(friendList, R.id.TxtTitle).equals(Collections.singletonList(pair[1])));
        }
    }

    @Test
    public void cancelAndUnfriendUndoIt() {
        String bob = register("bob").optString("id");
        String amy = loginAs("amy");
        MemberDetailActivity profile = profile(bob).get();
        friendButton(profile, R.string.add_friend).performClick();
        // Cancel withdraws the request, and the next click sends a new one, so the friend state
        // goes through add, cancel and add again.
        friendButton(profile, R.string.cancel).performClick();
        friendButton(profile, R.string.add_friend).performClick();

        // Bob confirms on Amy's profile, then opens the chat from there.
        switchTo(bob);
        MemberDetailActivity amysProfile = profile(amy).get();
        friendButton(amysProfile, R.string.confirm).performClick();
        // The same BtnAddFriend view is returned for each label, so unfriend is clicked later,
        // once it reads Unfriend.
        Button unfriend = friendButton(amysProfile, R.string.un_friend);
        waitUntil(() -> "true".equals(read("Friends/" + amy + "/" + bob + "/FriendStatus")));
        amysProfile.findViewById(R.id.LayChat).performClick();
        waitUntil(() -> shadowOf(amysProfile).peekNextStartedActivity() != null);
        Intent chat = shadowOf(amysProfile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Bundle extras = chat.getBundleExtra("bundle");
        // The chat's room id is read from a Bundle nested under "bundle"; opened by Bob, it begins
        // with Bob's id.
        assertEquals(bob + "_" + amy, extras.getString("intent_key_room_id"));

        unfriend.performClick();
        friendButton(amysProfile, R.string.add_friend);
        // Unfriending sets FriendStatus to "false" in both branches and brings back the Add friend
        // label.
        waitUntil(() -> "false".equals(read("Friends/" + amy + "/" + bob + "/FriendStatus"))
                && "false".equals(read("Friends/" + bob + "/" + amy + "/FriendStatus")));
    }

    @Test
    public void aRequestDeclinedInFriendsLeavesNoFriendship() {
        String bob = register("bob").optString("id");
        String amy = loginAs("amy");
        // The request is sent straight to the server rather than through the profile screen.
        post("add_friend.php", "userid", amy, "otherid", bob);

        switchTo(bob);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        View requests = friends.findViewById(R.id.LayFriendRequests);
        waitUntil(() -> requests.getVisibility() == View.VISIBLE);
        RecyclerView list = friends.findViewById(R.id.mRecyclerViewRequests);
        // Called only for its layout, which binds the first request row so getChildAt(0) exists.
        texts(list, R.id.TxtTitle);
        list.getChildAt(0).findViewById(R.id.IcCancel).performClick();
        waitUntil(() -> requests.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.TxtNoFriends).getVisibility());
        // Amy's entry for Bob, which the decline writes last, says they are not friends.
        waitUntil(() -> read("Friends/" + amy + "/" + bob + "/FriendStatus") != null);
        // The value is read again after a settle, so a write arriving after the first non-null
        // value would still be caught.
        settle();
        assertEquals("false", read("Friends/" + amy + "/" + bob + "/FriendStatus"));
    }
}
