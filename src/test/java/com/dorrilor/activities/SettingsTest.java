/*
 * Exercises a member's profile editing, per-field privacy, photo album, profile picture, about
 * pages, membership, ad banners and account deletion. Each test logs in mia with a fixed profile
 * and checks results in PrefData, in the server's replies and in the Firebase database. Many tests
 * then log in noah and open mia's profile to see what another member sees. Screens are chained by
 * building each activity from the intent its host recorded (start, startedForResult, pickAndCrop)
 * and handing results back with receiveResult, since Robolectric records started activities
 * without launching them. frame advances the main looper's clock for delayed work and click
 * guards, and the qualifier gives a tall 360 by 1000 dp screen.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.AboutActivity;
import com.dorrilor.activities.drawerActivities.SettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.AccountPrivacyActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.GeneralInfoSettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.MoreProfileInfoSettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.MyProfileActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.PrivacyPolicyActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.accountSettings.GeneralInfoAccSettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.accountSettings.MoreProfileInfoAccSettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities.MyPhotoViewerActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities.MyPhotosActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities.MyPhotosDescActivity;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.utils.Utilities;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;


/** My profile, its privacy, my photos, settings, about and membership, against the stub server. */
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest extends AppTestBase {

    /**
     * The application context, used for every PrefData read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * mia's profile as loginAs registers it; the tests check later edits against these values,
     * Paris for the city and France for the country.
     */
    private String loginMia() {
        return loginAs("mia", "dob", "1990-05-01", "gender", "Female", "maritalStatus", "Single",
                "lokkingFor", "Man", "country", "France", "city", "Paris");
    }

    @Test
    public void editedNameCityAndHeightAreSavedReadBackAndSeenByAnotherMember() {
        String mia = loginMia();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The click only records the started intent; start then builds that screen.
        profile.findViewById(R.id.LayGeneralInfo).performClick();
        GeneralInfoSettingsActivity general = start(profile, GeneralInfoSettingsActivity.class);
        // The pencil switches the form into edit mode before fields are changed.
        general.findViewById(R.id.IcEditPencil).performClick();
        ((EditText) general.findViewById(R.id.EdName)).setText("Mia Rose");
        ((EditText) general.findViewById(R.id.EdCity)).setText("Lyon");
        general.findViewById(R.id.BtnSaveChanges).performClick();
        // A save is awaited in two places: the city in the saved user info and the name in
        // Firebase's Users node.
        waitUntil(() -> "Lyon".equals(PrefData.getSaveUserInfoPref(context).getCity()));
        waitUntil(() -> "Mia Rose".equals(firebase("Users/" + mia + "/name")));

        profile.findViewById(R.id.LayMoreProfileInfo).performClick();
        MoreProfileInfoSettingsActivity more = start(profile, MoreProfileInfoSettingsActivity.class);
        more.findViewById(R.id.IcEditPencil).performClick();
        ((EditText) more.findViewById(R.id.EdHeight)).setText("170 cm");
        more.findViewById(R.id.BtnSaveChanges).performClick();
        waitUntil(() -> "170 cm".equals(PrefData.getSaveUserInfoPref(context).getHeight()));

        // Fresh instances read the saved data, not the edited screens, so this checks persistence.
        MyProfileActivity reopened = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Mia Rose", text(reopened, R.id.TxtName));
        // The details line shows the city followed by the country.
        assertTrue(text(reopened, R.id.TxtDetails).contains("Lyon, France"));
        GeneralInfoSettingsActivity generalAgain = Robolectric.buildActivity(GeneralInfoSettingsActivity.class).setup().get();
        assertEquals("Lyon", text(generalAgain, R.id.EdCity));
        assertEquals("Mia Rose", text(generalAgain, R.id.EdName));
        assertEquals("170 cm", text(Robolectric.buildActivity(MoreProfileInfoSettingsActivity.class).setup().get(), R.id.EdHeight));

        // From here on the app acts as noah.
        loginAs("noah");
        MemberDetailActivity seen = memberDetail(mia);
        // The city loads asynchronously, so its arrival marks the profile as loaded.
        waitUntil(() -> "Lyon".equals(text(seen, R.id.TxtCity)));
        seen.findViewById(R.id.BtnViewModeDetail).performClick();
        // Height is not on the main profile; it shows in the dialog the view-more button opens.
        waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "170 cm"));
    }

    @Test
    public void anEmptyFieldOrARefusalLeavesTheSavedProfileAsItWas() {
        loginMia();
        GeneralInfoSettingsActivity general = Robolectric.buildActivity(GeneralInfoSettingsActivity.class).setup().get();
        general.findViewById(R.id.IcEditPencil).performClick();
        ((EditText) general.findViewById(R.id.EdCity)).setText("");
        general.findViewById(R.id.BtnSaveChanges).performClick();
        // An emptied city is refused on the screen with the fill-all-fields message.
        waitUntil(() -> general.getString(R.string.please_fill_all_the_fields).equals(snackbar(general)));

        // The server refuses the next edit.
        server.reset(); // the member is gone: editProfile.php refuses
        ((EditText) general.findViewById(R.id.EdCity)).setText("Lyon");
        general.findViewById(R.id.BtnSaveChanges).performClick();
        // Any other snackbar text counts as the server's refusal having arrived.
        waitUntil(() -> !general.getString(R.string.please_fill_all_the_fields).equals(snackbar(general)));
        // The saved city is still loginMia's Paris.
        assertEquals("Paris", PrefData.getSaveUserInfoPref(context).getCity());
    }

    @Test
    public void aFieldMadeOnlyMeIsHiddenFromAnotherMember() {
        String mia = loginMia();
        AccountPrivacyActivity privacy = Robolectric.buildActivity(AccountPrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.LayGeneralInfo).performClick();
        GeneralInfoAccSettingsActivity general = start(privacy, GeneralInfoAccSettingsActivity.class);
        RecyclerView rows = general.findViewById(R.id.mRecyclerView);
        // frame sits inside the condition so the clock moves on each poll and rows can bind; row 4
        // is Marital Status, as the next assert confirms.
        waitUntil(() -> frame() && rows.getChildCount() > 4);
        View maritalRow = rows.getChildAt(4);
        assertTrue(shows(maritalRow, "Marital Status"));
        maritalRow.performClick();
        // Picks "Only Me" from the popup the row opened.
        choosePopupItem("Only Me");
        general.findViewById(R.id.BtnSaveChanges).performClick();
        // The choice is saved into the profile settings prefs.
        waitUntil(() -> "Only Me".equals(PrefData.getSaveProfileSettingsPref(context).getMaritalStatus()));
        privacy.findViewById(R.id.LayMoreProfileInfo).performClick();
        RecyclerView moreRows = start(privacy, MoreProfileInfoAccSettingsActivity.class).findViewById(R.id.mRecyclerView);
        // The more-info privacy screen lists eight fields.
        assertEquals(8, moreRows.getAdapter().getItemCount());

        loginAs("noah");
        MemberDetailActivity seen = memberDetail(mia);
        waitUntil(() -> "Paris".equals(text(seen, R.id.TxtCity)));
        // noah sees the city but an empty marital status.
        assertEquals("", text(seen, R.id.TxtMaritalStatus));
    }

    @Test
    public void aPhotoAddedWithADescriptionIsShownToMeAndOthersUntilDeleted() throws Exception {
        String mia = loginMia();
        // Kept so mia can be restored after noah's check.
        UserInfo miaInfo = PrefData.getSaveUserInfoPref(context);
        MyPhotosActivity photos = Robolectric.buildActivity(MyPhotosActivity.class).setup().get();
        // The empty-state layout shows before any photo exists.
        waitUntil(() -> photos.findViewById(R.id.LayNoPhotos).getVisibility() == View.VISIBLE);
        // Permissions are granted first, so the add flow reaches the gallery without a prompt.
        grantPermissions();
        photos.findViewById(R.id.fabAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LayGallery).performClick();
        // After the crop, MyPhotosActivity starts the description screen.
        Intent cropped = pickAndCrop(photos);
        assertEquals(MyPhotosDescActivity.class.getName(), cropped.getComponent().getClassName());
        MyPhotosDescActivity desc = Robolectric.buildActivity(MyPhotosDescActivity.class, cropped).setup().get();
        ((EditText) desc.findViewById(R.id.EdDescription)).setText("At the lake");
        // Lets the clock move on before the upload click.
        frame();
        desc.findViewById(R.id.BtnUpload).performClick();
        // The description screen finishing marks the upload as done.
        waitUntil(desc::isFinishing);
        // Its result goes back to the album, which then reloads.
        shadowOf(photos).receiveResult(cropped, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        RecyclerView list = photos.findViewById(R.id.mRecyclerView);
        waitUntil(() -> frame() && list.getChildCount() == 1);
        // The server's album holds the description.
        assertEquals("At the lake", post("album_list.php", "userid", mia).getJSONArray("data").getJSONObject(0).getString("description"));

        loginAs("noah");
        MemberDetailActivity seen = memberDetail(mia);
        waitUntil(() -> "Paris".equals(text(seen, R.id.TxtCity)));
        // Tapping noah's view of mia's picture opens a pager listing her one photo.
        seen.findViewById(R.id.ImgProfilePic).performClick();
        Intent pager = shadowOf(seen).getNextStartedActivity();
        assertEquals(1, ((List<?>) pager.getExtras().getSerializable("intent_key_list")).size());

        // mia is restored so the album screen acts for her again.
        PrefData.saveUserInfoPref(context, miaInfo);
        list.getChildAt(0).performClick();
        Intent viewing = shadowOf(photos).getNextStartedActivityForResult().intent;
        MyPhotoViewerActivity viewer = Robolectric.buildActivity(MyPhotoViewerActivity.class, viewing).setup().get();
        // The toolbar shows position over count: "1/1".
        assertEquals("1/1", text(viewer, R.id.toolbar_title));
        viewer.findViewById(R.id.ImgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(viewer::isFinishing);
        // The viewer's result goes back to the album, which becomes empty here and on the server.
        shadowOf(photos).receiveResult(viewing, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitUntil(() -> photos.findViewById(R.id.LayNoPhotos).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, post("album_list.php", "userid", mia).getJSONArray("data").length());
    }

    @Test
    public void aNewProfilePictureReachesFirebaseAndTheDrawerHeader() throws Exception {
        String mia = loginMia();
        grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        frame();
        home.findViewById(R.id.LayNavMyProfile).performClick();
        // A one-slot array lets the lambda store the found intent.
        Intent[] opened = {null};
        // Each poll advances the clock and skips permission requests until Home starts
        // MyProfileActivity for a result.
        waitUntil(() -> frame() && (opened[0] = startedForResult(home, MyProfileActivity.class)) != null);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, opened[0]).setup().get();
        profile.findViewById(R.id.ImgChangePic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.TxtGallery).performClick();
        Intent cropped = pickAndCrop(profile);
        // null: after the crop the profile screen starts nothing further and handles the upload
        // itself.
        assertNull(cropped);
        // A URL starting with http marks the upload as finished and saved.
        waitUntil(() -> PrefData.getStringPrefs(context, PrefData.KEY_USER_INFO_PROFILE_PICTURE, "").startsWith("http"));
        String url = PrefData.getStringPrefs(context, PrefData.KEY_USER_INFO_PROFILE_PICTURE, "");
        // The server's record of mia, fetched with herself as the friend, carries the same image
        // URL.
        assertEquals(url, post("friendsData.php", "userid", mia, "friendid", mia).getJSONObject("FriendData").getString("image"));
        waitUntil(() -> url.equals(firebase("Users/" + mia + "/profilePicUrl")));

        profile.onBackPressed();
        // Going back returns status true, which tells Home to refresh.
        assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("status", false));
        shadowOf(home).receiveResult(opened[0], shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // The drawer header's Glide model becomes the new URL.
        waitUntil(() -> url.equals(lastGlideModel(home.findViewById(R.id.profile_image))));
    }

    @Test
    public void aboutOpensThePrivacyPolicyAndTheTerms() {
        loginMia();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.LayPrivacyPolicy).performClick();
        PrivacyPolicyActivity policy = start(about, PrivacyPolicyActivity.class);
        // The policy is checked by text it contains.
        assertTrue(shows(policy.getWindow().getDecorView(), "Account privacy"));
        about.findViewById(R.id.LayTermsOfUse).performClick();
        WebViewActivity terms = start(about, WebViewActivity.class);
        assertEquals(about.getString(R.string.settings_terms_of_use), text(terms, R.id.toolbar_title));
        // Terms load from a file bundled in the app's assets.
        assertEquals("file:///android_asset/terms_of_use.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void membershipShowsAsNotBoughtAndAPurchaseAttemptDoesNotGrantIt() throws Exception {
        String mia = loginMia();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.settings_membership_not_bought), text(settings, R.id.TxtMembershipStatus));
        // Lets the clock move on before the click.
        frame();
        settings.findViewById(R.id.BtnBuyMembership).performClick();
        // The purchase attempt ends in the unavailable snackbar.
        waitUntil(() -> settings.getString(R.string.settings_membership_unavailable).equals(snackbar(settings)));
        // Nothing is granted, neither in prefs nor on the server, and the buy button stays
        // visible.
        assertFalse(PrefData.getBooleanPrefs(context, PrefData.KEY_SUBSCRIPTON));
        assertEquals(0, post("getSubscription.php", "userid", mia).getInt("success"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.BtnBuyMembership).getVisibility());
    }

    @Test
    public void aCurrentServerSubscriptionTurnsTheBannersOffAndItsAbsenceOn() throws Exception {
        String mia = loginMia();
        // The subscription runs from today to ten days ahead, so it is current.
        post("saveSubscription.php", "userid", mia, "startdate", Utilities.getCurrentDate(), "enddate",
                Utilities.addDaysInDate(new Date(), 10), "type", "basic");
        // Home fetches the subscription and stores the flag.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> PrefData.getBooleanPrefs(context, PrefData.KEY_SUBSCRIPTON));
        // With the flag set, About's ad container is hidden and empty.
        ViewGroup ads = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.LayAdView);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.settings_membership_active), text(settings, R.id.TxtMembershipStatus));

        loginAs("noah");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The default true means the wait only ends once the flag has been written false for noah.
        waitUntil(() -> !PrefData.getBooleanPrefs(context, PrefData.KEY_SUBSCRIPTON, true));
        ViewGroup banner = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.LayAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Without a subscription the container shows, with an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void deletingTheAccountRemovesItAndReturnsToLogin() throws Exception {
        loginMia();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.LayDeleteAccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(settings::isFinishing);
        // The screen finishes into LoginActivity with the login flag cleared.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefData.getBooleanPrefs(context, PrefData.KEY_IS_LOGIN));
        // A login as mia now returns success 0.
        assertEquals(0, post("login.php", "username", "mia", "password", "secret").getInt("success"));
    }

    // ---- helpers ----

    /** Answers the gallery request the host just made with a picture, then crops it; gives what the host starts next. */
    private static Intent pickAndCrop(Activity host) throws Exception {
        // The gallery request the host just started for a result.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        // A 40 by 30 solid-colour JPEG is written to the cache so the cropper has a real file to
        // decode.
        File picked = new File(host.getCacheDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery's answer: RESULT_OK with the file's Uri.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The host reacts by starting the cropper for a result.
        Intent cropRequest = shadowOf(host).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // Done is clicked only once the crop view shows a drawable.
        waitUntil(() -> showsImage(crop.findViewById(R.id.stub_crop_image_view)));
        crop.findViewById(R.id.stub_crop_done).performClick();
        waitUntil(crop::isFinishing);
        // The crop result goes back to the host.
        shadowOf(host).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // null when the host starts nothing more for a result.
        return next == null ? null : next.intent;
    }

    /** The next activity the host started for a result that is of the type, skipping others (permission requests). */
    private static Intent startedForResult(Activity host, Class<?> type) {
        // The loop drains the queue; intents that do not match, including ones without a
        // component, are consumed and lost.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) return next.intent;
        }
        return null;
    }

    private static void grantPermissions() {
        // Grants camera, storage and location up front, so screens skip their runtime prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets 1.1 s of the main looper's clock pass: drawing frames, delayed posts, the double-tap guard. */
    private static boolean frame() {
        // Always returns true, so it can sit inside waitUntil conditions joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return true;
    }

    /** What Glide was last asked to load into the view. */
    private static Object lastGlideModel(View view) {
        try {
            // Reads Glide's request from the view's tag and its private model field by reflection;
            // a missing tag or field fails the test.
            Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The value at path in the Firebase stand-in, as a string (null if none). */
    private static String firebase(String path) {
        final String[] value = {null};
        // The path may contain slashes; child resolves them as nested nodes.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // toString makes numbers and strings compare alike as text.
                value[0] = snapshot.getValue() == null ? null : snapshot.getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs queued main-looper work; if the listener has not fired by then, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }


    /** The activity the host just started, created and shown. */
    private static <T extends Activity> T start(Activity host, Class<T> type) {
        // A missing start fails on assertNotNull before the class name is compared.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Another member's profile as the logged-in member opens it from a list. */
    private static MemberDetailActivity memberDetail(String memberId) {
        // Carries only the id, under the same extra key the profile screen reads elsewhere.
        FriendsModel model = new FriendsModel();
        model.setId(memberId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberDetailActivity.class);
        intent.putExtra("extra_intent_value", model);
        return Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the activity shows, "" if none. */
    private static String snackbar(Activity activity) {
        // snackbar_text is the Material Snackbar's message view, found by id in the activity's
        // views.
        TextView bar = activity.findViewById(R.id.snackbar_text);
        return bar == null ? "" : bar.getText().toString();
    }

    private static boolean showsImage(View view) {
        // Depth-first search for any ImageView with a drawable.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsImage(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        // Substring match, searched depth-first, so a partial text such as "170 cm" in a longer
        // line counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
