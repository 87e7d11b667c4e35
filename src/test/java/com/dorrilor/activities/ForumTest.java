/*
 * Robolectric tests that drive the forum screens against the stub server, using the AppTestBase
 * helpers to register, log in and post. Each test seeds members, topics and comments straight on
 * the server, builds HomeActivity, AddPostActivity, TopicDetailActivity or
 * ShowAllCommentsActivity, clicks views and polls with waitUntil until the screen matches the
 * server. An activity that another one starts is built from the captured intent, and its result
 * goes back to the starter through receiveResult. Posted work and timed delays run only when the
 * main looper is idled or its clock is moved on, which the later and idle calls do.
 */
package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.AboutActivity;
import com.dorrilor.activities.drawerActivities.ChatImagePreviewActivity;
import com.dorrilor.activities.drawerActivities.FriendsActivity;
import com.dorrilor.activities.drawerActivities.MessagesActivity;
import com.dorrilor.activities.drawerActivities.SettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.MyProfileActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities.MyPhotosActivity;
import com.dorrilor.fragment.EventsFragment;
import com.dorrilor.fragment.MembersFragment;
import com.dorrilor.fragment.MessagesFragment;
import com.dorrilor.fragment.PublicChatFragment;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.onegravity.rteditor.RTEditText;
import com.dorrilor.widgets.ClickableWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** The forum: the list on Home, posting, a topic with its comments. */
public class ForumTest extends AppTestBase {

    /**
     * Adds a topic with an empty forum and asserts success is 1, then returns the postid of the
     * first listed entry. That is the new topic only because the listing puts the newest first, as
     * the first test shows.
     */
    private static String topic(String userId, String title) throws Exception {
        assertEquals(1, post("addPost.php", "userid", userId, "title", title, "description", "<p>" + title + "</p>", "forum", "").getInt("success"));
        return topics(userId).getJSONObject(0).getString("postid");
    }

    /**
     * Only page 0 comes back, so length() counts at most one page of topics (ten, judging by the
     * paging test).
     */
    private static JSONArray topics(String userId) throws Exception {
        return post("postListing.php", "userid", userId, "page", "0").getJSONArray("data");
    }

    private static HomeActivity home() {
        // setup() runs create, start, resume and visible, but the list view only exists once the
        // forum fragment is attached, hence the wait.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.mRecyclerView) != null);
        return home;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The laid-out row whose view id shows text, or null. */
    private static View row(RecyclerView list, int id, String text) {
        // Only looks at laid-out children, so a row scrolled out of view is not found. The first
        // matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The titles of all rows, each bound as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        // Binds every adapter position into a new holder of view type 0, so titles come back even
        // for rows that are not laid out. This relies on view type 0 having a TxtTopicName view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(text(holder.itemView, R.id.TxtTopicName));
        }
        return titles;
    }

    private static String likes(RecyclerView comments, String comment) {
        View row = row(comments, R.id.TxtComment, comment);
        // Returns "" while the row is missing or its progress bar shows, so a waitUntil on a count
        // only matches once the like request has finished.
        return row == null || row.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE ? "" : text(row, R.id.TxtLikeCount);
    }

    private static void later(long millis) {
        // Moves the main looper's clock on by millis and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Chooses entry index of the popup menu on screen. */
    private static void choosePopupEntry(Activity activity, int index) {
        // The popup is the window added last to the shadow window manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = find(views.get(views.size() - 1), ListView.class);
        // Clicks the entry using the view the menu's own adapter builds for that index. The idle
        // that follows runs whatever the click posts.
        menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, menu.getAdapter().getItemId(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fails with ClassCastException if the latest dialog is not an appcompat AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOpensOnTheForumListingTheServersTopics() throws Exception {
        // Bob posts while alice looks, so the listing is not limited to the viewer's own topics.
        String bob = register("bob").getString("id");
        topic(bob, "First topic");
        topic(bob, "Second topic");
        loginAs("alice");
        HomeActivity home = home();
        RecyclerView list = list(home, R.id.mRecyclerView);
        waitUntil(() -> list.getChildCount() == 2);
        // The second topic sits in row 0 because the listing shows the newest first.
        assertEquals("Second topic", text(list.getChildAt(0), R.id.TxtTopicName));
        assertEquals("0 Comments", text(list.getChildAt(0), R.id.TxtCommentCount));
        assertEquals(View.GONE, home.findViewById(R.id.LayNoPosts).getVisibility());
    }

    @Test
    public void theListPagesFiltersByDistanceAndShowsTheCacheOffline() throws Exception {
        // Bob is registered in London and carol in New York, so a distance filter around London
        // can leave carol's topic out.
        String bob = register("bob", "Latitude", "51.5074", "Longitude", "-0.1278").getString("id");
        String carol = register("carol", "Latitude", "40.7128", "Longitude", "-74.0060").getString("id");
        // The subscription lets bob's eleven topics be accepted, each of which topic() asserts.
        post("saveSubscription.php", "userid", bob, "startdate", "2020-01-01", "enddate", "2999-12-31", "type", "basic");
        for (int i = 1; i <= 11; i++) topic(bob, "London topic " + i);
        topic(carol, "New York topic");
        loginAs("alice");
        // Grants permission, enables both providers and sets a last known network fix at (51.5,
        // -0.1), close to bob.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.1);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        HomeActivity home = home();
        RecyclerView list = list(home, R.id.mRecyclerView);
        // The first page holds 10 of the 12 topics. Scrolling to the end loads the other 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        home.findViewById(R.id.mRippleSearch).performClick();
        ((SeekBar) home.findViewById(R.id.seekbar)).setProgress(50);
        assertEquals("50 M", ((TextView) home.findViewById(R.id.tvSeekbarProgress)).getText().toString());
        home.findViewById(R.id.BtnSearch).performClick();
        // Filtered to bob's 11 London topics, the first page of 10 runs from "London topic 11"
        // down to "London topic 2", newest first.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("London topic 11", titles(list).get(0));
        assertEquals("London topic 2", titles(list).get(9));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a new HomeActivity can only fill its list from what the earlier
        // runs stored, which here is the filtered first page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity offline = home();
        RecyclerView cached = list(offline, R.id.mRecyclerView);
        waitUntil(() -> cached.getAdapter().getItemCount() == 10);
        assertEquals("London topic 11", titles(cached).get(0));
    }

    @Test
    public void theDrawerAndTheTabsOpenWhatTheyNameAndPresenceFollowsTheScreen() throws Exception {
        String alice = loginAs("alice");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals("Alice", ((TextView) home.findViewById(R.id.TxtCurrentUserName)).getText().toString());
        // Opening Home marks the member online at the stored path. Destroying the activity at the
        // end sets it back to "false".
        waitUntil(() -> "true".equals(read("Users/" + alice + "/Status/isOnline")));

        int[] items = {R.id.LayNavMyProfile, R.id.LayNavMessages, R.id.LayNavFriends, R.id.LayNavMyPhotos, R.id.LayNavAbout, R.id.LayNavSettings};
        Class<?>[] screens = {MyProfileActivity.class, MessagesActivity.class, FriendsActivity.class, MyPhotosActivity.class, AboutActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Every drawer and tab click in this test comes after 1.1 s of looper time, and each
            // start is checked after a further 300 ms.
            later(1100);
            home.findViewById(items[i]).performClick();
            later(300);
            // Each started activity is taken off the queue, so the next check sees only the next
            // click's start.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        later(1100);
        home.findViewById(R.id.LayNavReports).performClick();
        later(300);
        // Reports opens a chooser rather than a screen of the app. Rate this app opens the store's
        // market URI.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        later(1100);
        home.findViewById(R.id.LayNavRateThisApp).performClick();
        later(300);
        assertEquals("market://details?id=com.dorrilor", shadowOf(home).getNextStartedActivity().getDataString());

        int[] tabs = {R.id.LayEvents, R.id.LayMembers, R.id.LayMessages};
        Class<?>[] fragments = {EventsFragment.class, MembersFragment.class, MessagesFragment.class};
        // The search button shows on the Events and Members tabs and is hidden on Messages.
        int[] search = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < tabs.length; i++) {
            later(1100);
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each tab puts its fragment in under the fragment's class name as tag.
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag(fragments[i].getName()));
            assertEquals(search[i], home.findViewById(R.id.mRippleSearch).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.container).getVisibility());

        // Runs the rest of the lifecycle so that the offline status gets written.
        controller.pause().stop().destroy();
        waitUntil(() -> "false".equals(read("Users/" + alice + "/Status/isOnline")));
    }

    @Test
    public void theSecondTabPostsATopicThatTheFirstTabThenLists() throws Exception {
        String alice = loginAs("alice");
        HomeActivity home = home();
        later(1100);
        home.findViewById(R.id.LayPostTopic).performClick();
        waitUntil(() -> home.findViewById(R.id.BtnSubmit) != null);
        assertEquals(View.GONE, home.findViewById(R.id.mRippleSearch).getVisibility());
        // Submitting the empty form sends nothing: after 500 ms the server still has no topic for
        // alice.
        home.findViewById(R.id.BtnSubmit).performClick();
        later(500);
        assertEquals(0, topics(alice).length());

        ((EditText) home.findViewById(R.id.EdTopicTitle)).setText("From the tab");
        ((EditText) home.findViewById(R.id.rtEditText_1)).setText("Tab body");
        home.findViewById(R.id.LayForum).performClick();
        // choosePopupItem, from AppTestBase, picks the forum by its text.
        choosePopupItem("Travel");
        home.findViewById(R.id.BtnSubmit).performClick();
        // A cleared title field is the sign that the post succeeded.
        waitUntil(() -> ((EditText) home.findViewById(R.id.EdTopicTitle)).length() == 0);
        assertTrue(topics(alice).getJSONObject(0).getString("description").contains("Tab body"));
        assertEquals("Travel", topics(alice).getJSONObject(0).getString("forum"));

        later(1100);
        home.findViewById(R.id.LayPublicChat).performClick();
        // Back on the forum tab, the new topic is the only row.
        waitUntil(() -> list(home, R.id.mRecyclerView) != null && list(home, R.id.mRecyclerView).getChildCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mRippleSearch).getVisibility());
    }

    @Test
    public void aTopicWithAnImageIsPostedAndListedWithTheUploadedImage() throws Exception {
        String alice = loginAs("alice");
        HomeActivity home = home();
        // The no-posts layout shows once the empty listing has loaded.
        waitUntil(() -> home.findViewById(R.id.LayNoPosts).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.mFabAdd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Builds the add screen from the very intent Home started, so its result can be sent back
        // under the same request code.
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.EdTopicTitle)).setText("Sunset");
        RTEditText editor = add.findViewById(R.id.rtEditText_1);
        editor.setText("Look ");
        editor.setSelection(editor.length());
        File picture = new File(add.getCacheDir(), "sunset.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 20×20 JPEG so that the editor can insert it and the upload has a file
            // to send.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        editor.insertImage(picture.getAbsolutePath());
        add.findViewById(R.id.LayForum).performClick();
        choosePopupItem("Travel");
        add.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(() -> ((EditText) add.findViewById(R.id.EdTopicTitle)).length() == 0);
        assertEquals("Travel", topics(alice).getJSONObject(0).getString("forum"));

        String html = topics(alice).getJSONObject(0).getString("description");
        // The image was uploaded and its local path in the HTML replaced by a server URL, so the
        // stored description has no file path left in it.
        assertTrue(html, html.contains("<img src=\"" + server.baseUrl()));
        assertFalse(html, html.contains(picture.getAbsolutePath()));

        add.onBackPressed();
        assertEquals(PublicChatFragment.REQUEST_CODE_CREATE_NEW_TOPIC, started.requestCode);
        // Hands the add screen's result back to Home as if the started activity had returned. Home
        // then reloads its list.
        shadowOf(home).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = list(home, R.id.mRecyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        TextView description = list.getChildAt(0).findViewById(R.id.TxtDesc);
        // The row shows the description as HTML, and the image becomes an ImageSpan whose source
        // is on the server.
        ImageSpan[] images = ((Spanned) description.getText()).getSpans(0, description.length(), ImageSpan.class);
        assertTrue(images[0].getSource().startsWith(server.baseUrl()));
    }

    @Test
    public void anEmptyTitleIsRefusedBeforeAnyRequest() throws Exception {
        String alice = loginAs("alice");
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.rtEditText_1)).setText("Only a body");
        add.findViewById(R.id.BtnSubmit).performClick();
        later(500);
        // The title is checked before anything else: the field shows an error, no progress dialog
        // opens and no topic reaches the server.
        assertEquals(add.getString(R.string.please_enter_the_topic_title), ((EditText) add.findViewById(R.id.EdTopicTitle)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, topics(alice).length());
    }

    @Test
    public void pastThePostLimitTheMembershipDialogLeadsToSettings() throws Exception {
        String alice = loginAs("alice");
        // Alice posts five topics straight to the server, so the next post through the screen is
        // over the limit.
        for (int i = 0; i < 5; i++) topic(alice, "Topic " + i);
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.EdTopicTitle)).setText("One more");
        ((EditText) add.findViewById(R.id.rtEditText_1)).setText("Body");
        add.findViewById(R.id.BtnSubmit).performClick();
        // The membership dialog only shows after a server round trip, so the test waits for it to
        // be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy Membership", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirmDialog();
        assertTrue(add.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // The refused sixth post was never stored.
        assertEquals(5, topics(alice).length());
    }

    @Test
    public void theOwnerCommentsLikesAndDeletesTheirCommentAndTopic() throws Exception {
        String bob = register("bob").getString("id");
        String alice = loginAs("alice");
        String postId = topic(alice, "My topic");
        // Bob's comment lets the test check that the owner of the topic cannot delete someone
        // else's comment.
        post("addPostComment.php", "userid", bob, "postid", postId, "comment", "Nice one");

        HomeActivity home = home();
        RecyclerView topicList = list(home, R.id.mRecyclerView);
        waitUntil(() -> topicList.getChildCount() == 1);
        // Clicking the row's parent layout opens the topic for result under
        // REQUEST_CODE_TOPIC_DETAIL.
        topicList.getChildAt(0).findViewById(R.id.LayParent).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PublicChatFragment.REQUEST_CODE_TOPIC_DETAIL, started.requestCode);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, started.intent).setup().get();
        RecyclerView comments = list(detail, R.id.mRecyclerViewPublicComments);
        waitUntil(() -> comments.getChildCount() == 1);
        assertEquals("My topic", ((TextView) detail.findViewById(R.id.TxtTopicName)).getText().toString());
        // The owner gets the menu and no report button. The other member's test checks the
        // opposite.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.IcMenu).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.IcReport).getVisibility());
        assertEquals(View.GONE, row(comments, R.id.TxtComment, "Nice one").findViewById(R.id.IcDelete).getVisibility());

        detail.findViewById(R.id.LayWriteComment).performClick();
        ((EditText) detail.findViewById(R.id.mEdTypeComment)).setText("Thanks");
        // The written comment is added to the list and shown under alice's name.
        detail.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> comments.getChildCount() == 2);
        assertEquals("Alice", text(row(comments, R.id.TxtComment, "Thanks"), R.id.TxtTitle));

        row(comments, R.id.TxtComment, "Nice one").findViewById(R.id.LayLike).performClick();
        // Liking and then unliking brings the count back to 0. likes() hides the count while the
        // request is pending.
        waitUntil(() -> likes(comments, "Nice one").equals("1"));
        row(comments, R.id.TxtComment, "Nice one").findViewById(R.id.LayLike).performClick();
        waitUntil(() -> likes(comments, "Nice one").equals("0"));
        // The server's comment list is read as well, so the unlike is known to have reached the
        // server and not just the row.
        assertEquals(0, post("PostCommentList.php", "postid", postId, "userid", alice, "page", "0")
                .getJSONArray("data").getJSONObject(1).getInt("LikeCount"));

        View mine = row(comments, R.id.TxtComment, "Thanks").findViewById(R.id.IcDelete);
        // Only alice's own comment has a delete icon.
        assertEquals(View.VISIBLE, mine.getVisibility());
        mine.performClick();
        // The delete icon opens a popup whose first entry asks for confirmation. Confirming
        // removes the comment.
        choosePopupEntry(detail, 0);
        confirmDialog();
        waitUntil(() -> comments.getChildCount() == 1);

        detail.findViewById(R.id.IcMenu).performClick();
        // The topic menu's first entry deletes the whole topic after confirmation.
        choosePopupEntry(detail, 0);
        confirmDialog();
        waitUntil(() -> "Post is deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        later(300);
        // After the success toast and 300 ms, the screen finishes with status=true, which tells
        // the caller the topic is gone.
        assertTrue(detail.isFinishing());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("status", false));
        assertEquals(0, topics(alice).length());
    }

    @Test
    public void anotherMemberSeesNoDeleteMenuAndMayReportTheAuthor() throws Exception {
        String alice = register("alice").getString("id");
        String postId = topic(alice, "Alice's topic");
        post("addPostComment.php", "userid", alice, "postid", postId, "comment", "By the author");
        loginAs("bob");
        JSONObject row = topics(alice).getJSONObject(0);
        // The model is built by hand from the server row and passed as INTENT_MODEL, so bob opens
        // alice's topic without going through Home.
        PublicChatModel model = new PublicChatModel();
        model.setPostid(postId);
        model.setUserid(alice);
        model.setTitle(row.getString("title"));
        model.setDescription(row.getString("description"));
        model.setPostStatus(0);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra(TopicDetailActivity.INTENT_MODEL, model)).setup().get();
        RecyclerView comments = list(detail, R.id.mRecyclerViewPublicComments);
        waitUntil(() -> comments.getChildCount() == 1);
        assertEquals(View.GONE, detail.findViewById(R.id.IcMenu).getVisibility());
        assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.IcDelete).getVisibility());

        // Report opens a dialog. Confirming it starts a chooser.
        detail.findViewById(R.id.IcReport).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        confirmDialog();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void tappingAnImageOfTheTopicOpensItFullScreen() throws Exception {
        String alice = loginAs("alice");
        topic(alice, "Pictures");
        HomeActivity home = home();
        RecyclerView list = list(home, R.id.mRecyclerView);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ClickableWebView page = detail.findViewById(R.id.webview);
        String url = server.baseUrl() + "uploads/a.jpg";
        // The web view reports an image at url for the next hit test.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // A down and an up at the same point 10 ms apart make a tap, which ClickableWebView turns
        // into a preview start.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(url, preview.getStringExtra("path"));
        // isDownloadUrl tells the preview that path is a URL to download rather than a local file.
        assertTrue(preview.getBooleanExtra("isDownloadUrl", false));
        ChatImagePreviewActivity shown = Robolectric.buildActivity(ChatImagePreviewActivity.class, preview).setup().get();
        assertNotNull(shown.findViewById(R.id.ImgPreview));
    }

    @Test
    public void allCommentsArePagedAndOneMayBeAddedThere() throws Exception {
        String alice = loginAs("alice");
        String postId = topic(alice, "Busy topic");
        for (int i = 1; i <= 12; i++) post("addPostComment.php", "userid", alice, "postid", postId, "comment", "Comment " + i);
        HomeActivity home = home();
        RecyclerView topicList = list(home, R.id.mRecyclerView);
        waitUntil(() -> topicList.getChildCount() == 1);
        // The topic row counts all 12 comments, while the detail screen shows a view-all link.
        assertEquals("12 Comments", text(topicList.getChildAt(0), R.id.TxtCommentCount));
        topicList.getChildAt(0).performClick();
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> detail.findViewById(R.id.TxtViewAllComments).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.TxtViewAllComments).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        ShowAllCommentsActivity all = Robolectric.buildActivity(ShowAllCommentsActivity.class, started.intent).setup().get();
        RecyclerView comments = list(all, R.id.mRecyclerView);
        // The full list loads 10 comments first. Scrolling up, with a negative delta, loads the
        // remaining 2.
        waitUntil(() -> comments.getAdapter().getItemCount() == 10);
        comments.scrollBy(0, -10000);
        waitUntil(() -> comments.getAdapter().getItemCount() == 12);

        ((EditText) all.findViewById(R.id.mEdTypeComment)).setText("Late reply");
        all.findViewById(R.id.btnSend).performClick();
        // After a send the list reloads its first page, so the count drops back to 10 with the new
        // comment at position 0.
        waitUntil(() -> comments.getAdapter().getItemCount() == 10 && comments.findViewHolderForAdapterPosition(0) != null
                && text(comments.findViewHolderForAdapterPosition(0).itemView, R.id.TxtComment).equals("Late reply"));
        all.onBackPressed();
        // The result goes back to the detail screen, which then shows the new comment in its own
        // list.
        shadowOf(detail).receiveResult(started.intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        waitUntil(() -> row(list(detail, R.id.mRecyclerViewPublicComments), R.id.TxtComment, "Late reply") != null);
    }
}
