/*
 * End-to-end Robolectric tests that play up to three members on one device and drive the real chat
 * screens. Tests switch the member with use(), which saves that member as the current user in
 * PrefData; a screen must be opened after the right use() call. Results are checked in the
 * database tree through read() and messages(). Each sender writes a copy of the message into two
 * rooms, Messages/<owner>_<other> for each side. Asynchronous work is awaited with until(), which
 * idles the main looper on every poll so that listeners and frames can run.
 */
package com.dorrilor.activities.drawerActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.MemberDetailActivity;
import com.dorrilor.activities.chat.ShareFileChatActivity;
import com.dorrilor.backgroundThreads.AddFriendFirebaseThread;
import com.dorrilor.backgroundThreads.UpdateChatStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.fragment.MessagesFragment;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.services.FirebaseChatUtils;
import com.theartofdev.edmodo.cropper.CropImageView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/**
 * The chat as two members in turn: text and image messages through the chat screen, the
 * conversation list, deleting, blocking and sharing an image from another app.
 */
public class ChatTest extends AppTestBase {

    /**
     * Both are created again before each test by members(). Bob is created last, so he is the
     * saved user when a test begins.
     */
    private UserInfo alice, bob;

    @Before
    public void members() throws Exception {
        // The permissions are granted up front so that screens checking camera or storage access
        // find them granted and go on with the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        alice = member("alice");
        bob = member("bob");
    }

    @Test
    public void textMessageReachesFriendsChatAndConversationList() {
        ChatActivity chat = openChatFromProfile(alice, bob);
        // Bob's member() call set his presence to online, so Alice's chat shows "online" once its
        // status listener fires.
        until(() -> "online".equals(text(chat, R.id.TxtStatus)));
        use(bob);
        // Bob's status is set to offline while the saved user is Bob; Alice's open chat should
        // then switch to a last-seen line.
        FirebaseChatUtils.updateUserStatus(RuntimeEnvironment.getApplication(), false);
        until(() -> text(chat, R.id.TxtStatus).startsWith("last seen today at "));
        // The saved user is still Bob here, yet the senderID check below expects Alice. The open
        // chat therefore sends as the member it was opened for.
        send(chat, "Hello Bob");
        // The test waits for both Bob's copy in the database and the row in Alice's list, since
        // the two arrive independently.
        until(() -> messages(bob, alice).size() == 1 && recycler(chat).getChildCount() == 1);
        Map<?, ?> copy = messages(alice, bob).values().iterator().next();
        assertEquals("Hello Bob", copy.get("text"));
        assertEquals(alice.getUserId(), copy.get("senderID"));
        // A text message stores an empty string under "image" rather than leaving the key out.
        assertEquals("", copy.get("image"));
        // The two TreeMap copies are equal only if both rooms hold the same keys with the same
        // fields, which shows one message key is written to both rooms.
        assertEquals(messages(alice, bob), messages(bob, alice));
        until(() -> read("Notifications/" + bob.getUserId()) != null);
        // Bob's Friends entry for Alice now has ChatStatus "true"; compare emptyMessageIsNotSent,
        // where Alice's entry stays "false" when nothing is sent.
        assertEquals("true", read("Friends/" + bob.getUserId() + "/" + alice.getUserId() + "/ChatStatus"));

        // Bob's conversation list shows Alice with the last message; the search keeps or hides her.
        MessagesFragment list = openConversations(bob);
        // The fragment's list fills asynchronously, so its row count and text are polled rather
        // than read at once.
        RecyclerView rows = list.getView().findViewById(R.id.mRecyclerView);
        until(() -> rows.getChildCount() == 1 && "Hello Bob".equals(text(rows.getChildAt(0), R.id.TxtMessage)));
        assertEquals("Alice", text(rows.getChildAt(0), R.id.TxtName));
        ((EditText) list.getView().findViewById(R.id.mEditTextSearch)).setText("zed");
        until(() -> rows.getChildCount() == 0);
        ((EditText) list.getView().findViewById(R.id.mEditTextSearch)).setText("ali");
        until(() -> rows.getChildCount() == 1);

        // A tap opens Bob's chat, which shows the message and marks it read in both rooms.
        rows.getChildAt(0).performClick();
        // startedChat takes the intent the tap started from the hosting HomeActivity and builds
        // Bob's ChatActivity from it.
        ChatActivity bobsChat = startedChat(list.getActivity());
        until(() -> "Hello Bob".equals(text(recycler(bobsChat).getChildAt(0), R.id.textContentFriend)));
        // The read flag is the string "true", and it is set in Alice's room as well as Bob's once
        // Bob's chat shows the message.
        until(() -> "true".equals(messages(alice, bob).values().iterator().next().get("isRead")));
        assertEquals("true", messages(bob, alice).values().iterator().next().get("isRead"));
    }

    @Test
    public void emptyMessageIsNotSent() {
        ChatActivity chat = openChatFromProfile(alice, bob);
        // Three spaces count as empty: no message is written and the Friends ChatStatus stays
        // "false".
        send(chat, "   ");
        idle();
        assertTrue(messages(alice, bob).isEmpty());
        assertEquals("false", read("Friends/" + alice.getUserId() + "/" + bob.getUserId() + "/ChatStatus"));
    }

    @Test
    public void imageMessageCarriesTheUploadedUrl() throws Exception {
        ChatActivity chat = openChatFromProfile(alice, bob);
        chat.findViewById(R.id.IcAttachFile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.TxtGallery).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = png("picked");
        Uri picked = Uri.fromFile(photo);
        // The shadow content resolver returns the file's bytes for this URI, so the chat can read
        // the picked picture as if it came from a picker.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(photo));
        // receiveResult hands the intent to the chat's onActivityResult, just as the picker would
        // on return.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // The preview screen crops the picture and sends it back; the chat uploads it and writes the message.
        Intent previewIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImagePreviewChatActivity preview = Robolectric.buildActivity(ImagePreviewChatActivity.class, previewIntent).setup().get();
        CropImageView crop = preview.findViewById(R.id.cropImageView);
        Uri original = crop.getImageUri();
        until(() -> ((ImageView) crop.getChildAt(0)).getDrawable() != null); // the picture is shown before it is cropped
        // ImgCrop and then FabDone crop the image. The wait below ends once the crop view holds a
        // new URI and its overlay is hidden.
        preview.findViewById(R.id.ImgCrop).performClick();
        preview.findViewById(R.id.FabDone).performClick();
        until(() -> !original.equals(crop.getImageUri()) && !crop.isShowCropOverlay());
        preview.findViewById(R.id.FabSend).performClick();
        // The preview's result intent is passed back to the chat by hand, standing for the preview
        // finishing with RESULT_OK.
        shadowOf(chat).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        until(() -> messages(bob, alice).size() == 1);
        String url = (String) messages(alice, bob).values().iterator().next().get("image");
        assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith(".jpg")); // the JPEG crop, not the PNG
        assertEquals(url, messages(bob, alice).values().iterator().next().get("image"));
        // An image message stores an empty string under "text", the mirror of the text case above.
        assertEquals("", messages(bob, alice).values().iterator().next().get("text"));

        // A tap on the picture opens it full size.
        until(() -> recycler(chat).getChildCount() == 1);
        recycler(chat).getChildAt(0).findViewById(R.id.mImageViewHolder1).performClick();
        // The full-size viewer gets the uploaded URL, not the local file, as its "path" extra.
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImagePreviewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(url, full.getStringExtra("path"));
    }

    @Test
    public void deleteForEveryoneLeavesBothRoomsDeleteForMeOne() {
        ChatActivity chat = openChatFromProfile(alice, bob);
        // The test waits for each send in turn, so both messages exist in both rooms and as rows
        // before the long press.
        send(chat, "first");
        until(() -> messages(bob, alice).size() == 1);
        send(chat, "second");
        until(() -> messages(bob, alice).size() == 2 && recycler(chat).getChildCount() == 2);

        // Alice's own messages use the textContentUser view; the long press goes to the row's
        // contentHolder.
        longPressRow(chat, R.id.textContentUser, "first");
        ShadowDialog.getLatestDialog().findViewById(R.id.TxtDeleteForEveryone).performClick();
        // Delete for everyone removes the message from both rooms and from the list, leaving one
        // of each.
        until(() -> messages(alice, bob).size() == 1 && messages(bob, alice).size() == 1 && recycler(chat).getChildCount() == 1);
        assertEquals("second", messages(bob, alice).values().iterator().next().get("text"));

        // Bob may delete Alice's message only for himself.
        ChatActivity bobsChat = openChat(bob, alice);
        until(() -> recycler(bobsChat).getChildCount() == 1);
        // Bob's row for Alice's message uses textContentFriend. For a message he did not send, the
        // sheet hides delete-for-everyone.
        longPressRow(bobsChat, R.id.textContentFriend, "second");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.TxtDeleteForEveryone).getVisibility());
        sheet.findViewById(R.id.TxtDeleteForMe).performClick();
        until(() -> messages(bob, alice).isEmpty() && recycler(bobsChat).getChildCount() == 0);
        // Delete for me emptied only Bob's room; Alice's copy remains.
        assertEquals(1, messages(alice, bob).size());
    }

    @Test
    public void afterABlockNeitherCanSend() {
        ChatActivity chat = openChatFromProfile(alice, bob);
        // The block flag is stored as a Boolean under Alice's MessagesRoomInfo for room alice_bob,
        // unlike the string flags used elsewhere.
        chat.findViewById(R.id.img_block_unblock).performClick();
        until(() -> Boolean.TRUE.equals(read("MessagesRoomInfo/" + alice.getUserId() + "/" + alice.getUserId() + "_" + bob.getUserId() + "/Blocked")));
        send(chat, "hi");
        // With the block set, a send shows a dialog naming the blocked friend instead of writing a
        // message.
        assertEquals("Please unblock Bob to send messages.", dialogMessage());

        // Bob's chat reads the block set on Alice's side and refuses to send, naming the one who
        // blocked him.
        ChatActivity bobsChat = openChatFromProfile(bob, alice);
        send(bobsChat, "hello?");
        assertEquals("You have been blocked by Alice", dialogMessage());
        // Idling once more lets any write that was posted land before the rooms are checked as
        // empty.
        idle();
        assertTrue(messages(alice, bob).isEmpty());
        assertTrue(messages(bob, alice).isEmpty());
    }

    @Test
    public void deletingTheConversationEmptiesIt() {
        ChatActivity chat = openChatFromProfile(alice, bob);
        send(chat, "see you");
        until(() -> messages(bob, alice).size() == 1);

        // The drawer's Messages screen lists the chat; a long press deletes it.
        use(bob);
        // This is the drawer's standalone Messages screen rather than the Home fragment used by
        // openConversations.
        MessagesActivity list = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        until(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> messages(bob, alice).isEmpty() && list.findViewById(R.id.LayNoMessages).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getChildCount());
        // Deleting the conversation empties Bob's room and sets his ChatStatus back to "false",
        // while Alice's room keeps its message.
        assertEquals("false", read("Friends/" + bob.getUserId() + "/" + alice.getUserId() + "/ChatStatus"));
        assertEquals(1, messages(alice, bob).size());
    }

    @Test
    public void sharedImageReachesEachChosenFriend() throws Exception {
        UserInfo carol = member("carol");
        for (UserInfo friend : new UserInfo[]{bob, carol}) {
            // member("carol") left Carol as the saved user. AddFriendFirebaseThread writes under
            // the saved user's id, as AddFriendFirebaseThreadTest shows, so Alice is restored on
            // every pass.
            use(alice);
            new AddFriendFirebaseThread(RuntimeEnvironment.getApplication(), friendOf(friend), true).run();
            // Idling lets the Friends writes land before UpdateChatStatus, which takes both ids
            // explicitly, works on them.
            idle();
            new UpdateChatStatus(alice.getUserId(), friend.getUserId()).run();
        }
        use(alice);
        // The share screen checks key_is_login; with it false it opens Login, as
        // shareWhenLoggedOutGoesToLogin shows.
        PrefData.setBooleanPrefs(RuntimeEnvironment.getApplication(), "key_is_login", true);
        // Another app shares one of its pictures.
        Gallery.path = png("shared").getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Uri shared = Uri.parse("content://gallery.test/images/1");

        // The image URI goes in the intent's data rather than an extra, and the authority resolves
        // to the Gallery provider above.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").setData(shared);
        ShareFileChatActivity share = Robolectric.buildActivity(ShareFileChatActivity.class, send).setup().get();
        RecyclerView rows = share.findViewById(R.id.mRecyclerView);
        // Bob and Carol give two rows, and Done stays disabled until at least one is chosen.
        until(() -> rows.getChildCount() == 2);
        assertFalse(share.findViewById(R.id.txtDone).isEnabled());
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        share.findViewById(R.id.txtDone).performClick();

        until(share::isFinishing);
        // Every room of both friends ends up with the same URL, so the picture is uploaded once
        // and the URL is reused for each friend.
        until(() -> messages(carol, alice).size() == 1 && messages(bob, alice).size() == 1);
        String url = (String) messages(alice, bob).values().iterator().next().get("image");
        assertTrue(url, url.startsWith(server.baseUrl()));
        assertEquals(url, messages(alice, carol).values().iterator().next().get("image"));
        assertEquals(url, messages(carol, alice).values().iterator().next().get("image"));
    }

    @Test
    public void shareWhenLoggedOutGoesToLogin() {
        PrefData.setBooleanPrefs(RuntimeEnvironment.getApplication(), "key_is_login", false);
        // The logged-out case needs no data on the intent: the screen starts Login and finishes
        // before looking at the share.
        ShareFileChatActivity share = Robolectric.buildActivity(ShareFileChatActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        assertEquals("com.dorrilor.activities.LoginActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** A picture app's provider: one row whose media DATA column is the picture's file. */
    public static class Gallery extends ContentProvider {
        /**
         * A static field lets the test pass the file path to an instance that Robolectric
         * constructs.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the URI, projection and selection and returns one row whose DATA
            // column holds the picture's file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The write methods do nothing, so the provider is read-only.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A member with a Users node and presence, as HomeActivity makes them. */
    private UserInfo member(String name) {
        // loginAs saves the member as the current user, which is why the next line can read the
        // member back from PrefData.
        loginAs(name);
        UserInfo user = PrefData.getSaveUserInfoPref(RuntimeEnvironment.getApplication());
        FirebaseChatUtils.updateUserStatus(RuntimeEnvironment.getApplication(), true);
        // Presence is written asynchronously. The test waits for the timestamp so that later
        // checks of "online" do not race the write.
        until(() -> read("Users/" + user.getUserId() + "/Status/timeStamp") != null);
        return user;
    }

    /**
     * Every screen opened after this call, and every helper that reads the current user, acts as
     * this member.
     */
    private static void use(UserInfo user) {
        PrefData.saveUserInfoPref(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * The model carries only id, name and an empty image, enough for the profile screen and
     * AddFriendFirebaseThread.
     */
    private static FriendsModel friendOf(UserInfo user) {
        FriendsModel model = new FriendsModel();
        model.setId(user.getUserId());
        model.setName(user.getName());
        model.setImage("");
        return model;
    }

    /** The chat button of the friend's profile: the Friends entries are made and the chat opens. */
    private ChatActivity openChatFromProfile(UserInfo me, UserInfo friend) {
        use(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberDetailActivity.class)
                .putExtra(MemberDetailActivity.EXTRA_INTENT_VALUE, friendOf(friend))
                .putExtra(MemberDetailActivity.INTENT_SHOW_CHAT_BUTTON, true);
        MemberDetailActivity profile = Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
        profile.findViewById(R.id.LayChat).performClick();
        until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        return startedChat(profile);
    }

    /** The chat with friend as the conversation list opens it. */
    private ChatActivity openChat(UserInfo me, UserInfo friend) {
        MessagesFragment list = openConversations(me);
        RecyclerView rows = list.getView().findViewById(R.id.mRecyclerView);
        until(() -> rows.getChildCount() > 0);
        // Every row whose name matches is clicked. If none matches, nothing is started and
        // startedChat fails on the missing intent.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (friend.getName().equals(text(rows.getChildAt(i), R.id.TxtName))) rows.getChildAt(i).performClick();
        }
        return startedChat(list.getActivity());
    }

    private ChatActivity startedChat(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started chat can be
        // collected only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // One idle lets the chat's first frame and its initial database listeners run before the
        // test goes on.
        idle();
        return chat;
    }

    /** The Messages tab of Home. */
    private MessagesFragment openConversations(UserInfo me) {
        use(me);
        // HomeActivity is opened with the login flag set, as the launch flow would leave it.
        PrefData.setBooleanPrefs(RuntimeEnvironment.getApplication(), "key_is_login", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        home.findViewById(R.id.LayMessages).performClick();
        // The fragment is tagged with its class name, which is how the test finds it once the tab
        // click has added it.
        until(() -> home.getSupportFragmentManager().findFragmentByTag(MessagesFragment.class.getName()) != null);
        return (MessagesFragment) home.getSupportFragmentManager().findFragmentByTag(MessagesFragment.class.getName());
    }

    private static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.editWriteMessage)).setText(message);
        chat.findViewById(R.id.btnSend).performClick();
    }

    private static void longPressRow(ChatActivity chat, int textId, String message) {
        RecyclerView recycler = recycler(chat);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (message.equals(text(recycler.getChildAt(i), textId))) {
                recycler.getChildAt(i).findViewById(R.id.contentHolder).performLongClick();
                return;
            }
        }
        // Only rows already laid out in the RecyclerView are searched, so a message that is not
        // yet shown fails here.
        throw new AssertionError("no row " + message);
    }

    private static RecyclerView recycler(ChatActivity chat) {
        return chat.findViewById(R.id.recyclerChat);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        // A row or view that is missing gives null. The until() conditions compare with
        // "x".equals(...) so that a null is simply not yet a match.
        TextView view = row == null ? null : row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String dialogMessage() {
        // Idling first gives the dialog a chance to show before the latest dialog is read.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The messages of the room <owner>_<other>, by key (empty when there are none). */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<?, ?>> messages(UserInfo owner, UserInfo other) {
        Object room = read("Messages/" + owner.getUserId() + "_" + other.getUserId());
        return room == null ? new java.util.TreeMap<>() : new java.util.TreeMap<>((Map<String, Map<?, ?>>) room);
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        // Each poll first runs 20 ms of main-looper work, so conditions that depend on posted
        // callbacks can become true; the timeout comes from waitUntil.
        waitUntil(() -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /** Runs what is due on the main looper, frames included. */
    private static void idle() {
        // Only 20 ms of looper time passes per call, so longer delays, such as the 1 s guard in
        // openConversations, need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static File png(String name) throws Exception {
        // Each call writes a fresh 8×8 PNG temp file that is deleted when the JVM exits. Being a
        // real file, it can be reached through a file URI or the Gallery DATA path.
        File file = File.createTempFile(name, ".png");
        file.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
