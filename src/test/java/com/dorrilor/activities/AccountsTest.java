package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;
import com.dorrilor.database.PrefData;
import com.dorrilor.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Log in, sign up, forgotten and changed password, log out (account deletion: SettingsTest). */
public class AccountsTest extends AppTestBase {

    @Test
    public void signUpThenLogInLandsOnHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.TxtSignUp).performClick();
        SignupActivity step1 = Robolectric.buildActivity(SignupActivity.class, next(login, SignupActivity.class)).setup().get();
        type(step1, R.id.EdUserName, "bob");
        type(step1, R.id.EdEmail, "bob@example.org");
        type(step1, R.id.EdPassword, "pw1");
        type(step1, R.id.EdPasswordConfirm, "pw1");
        step1.findViewById(R.id.BtnNext).performClick();
        Location oslo = new Location(LocationManager.NETWORK_PROVIDER);
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        LocationManager locations = (LocationManager) step1.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, oslo);
        shadowOf(step1.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignupActivity2 step2 = Robolectric.buildActivity(SignupActivity2.class, next(step1, SignupActivity2.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        type(step2, R.id.EdName, "Bob Stone");
        type(step2, R.id.TxtDateOfBirth, "05/Mar/1990");
        step2.findViewById(R.id.LayMale).performClick();
        type(step2, R.id.TextMaritalStatus, Constants.arrMaritalStatus[0]);
        type(step2, R.id.TxtLookingFora, Constants.arrLookingFora[0]);
        type(step2, R.id.TxtSelectCountry, Constants.arrCountries[0]);
        type(step2, R.id.EdCity, "Oslo");
        step2.findViewById(R.id.BtnSubmit).performClick();
        Intent back = next(step2, LoginActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // registered with the device's position: a search 10 miles around Oslo finds bob
        String cy = register("cy").optString("id");
        assertEquals("bob", post("searchMember.php", "userid", cy, "lat", "59.9", "long", "10.7", "miles", "10")
                .getJSONArray("data").getJSONObject(0).getString("username"));

        LoginActivity again = logIn("bob", "pw1");
        Intent toHome = next(again, HomeActivity.class);
        assertTrue(PrefData.getBooleanPrefs(again, PrefData.KEY_IS_LOGIN));
        String id = PrefData.getSaveUserInfoPref(again).getUserId();
        assertEquals("Bob Stone", PrefData.getSaveUserInfoPref(again).getName());
        assertEquals("1990-03-05", PrefData.getSaveUserInfoPref(again).getDob());
        assertEquals("Everyone", PrefData.getSaveProfileSettingsPref(again).getCity());
        assertTrue(PrefData.getBooleanPrefs(again, PrefData.KEY_NOTIFICATION_STATUS_Events));
        assertEquals("Bob Stone", read("Users/" + id + "/name"));
        assertEquals("bob@example.org", read("Users/" + id + "/email"));
        Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        waitUntil(() -> "true".equals(read("Users/" + id + "/Status/isOnline")));
    }

    @Test
    public void wrongPasswordKeepsLoginWithTheServersMessage() {
        register("ann");
        LoginActivity login = logIn("ann", "nope");
        waitUntil(() -> "Invalid username or password".equals(snackbar(login)));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(PrefData.getBooleanPrefs(login, PrefData.KEY_IS_LOGIN));
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = logIn("ann", "");
        assertEquals(login.getString(R.string.please_fill_all_the_fields), snackbar(login));
        assertNull(ShadowDialog.getLatestDialog());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.EdUserName, "bob");
        type(signup, R.id.EdEmail, "bob@example.org");
        type(signup, R.id.EdPassword, "pw1");
        type(signup, R.id.EdPasswordConfirm, "pw2");
        letSnackbarTimeOut();
        signup.findViewById(R.id.BtnNext).performClick();
        assertEquals(signup.getString(R.string.password_does_not_match), snackbar(signup));
        assertNull(shadowOf(signup).peekNextStartedActivity());

        SignupActivity2 step2 = Robolectric.buildActivity(SignupActivity2.class, new Intent()
                .putExtra("intent_extra_username", "bob").putExtra("intent_extra_email", "bob@example.org")
                .putExtra("intent_extra_password", "pw1")).setup().get();
        letSnackbarTimeOut();
        step2.findViewById(R.id.BtnSubmit).performClick();
        assertEquals(step2.getString(R.string.please_fill_all_the_fields), snackbar(step2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgottenPasswordReturnsTheEmailToLogin() {
        register("ann");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.TxtForgotPassword).performClick();
        Intent toForgot = next(login, ForgotPasswordActivity.class);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
        type(forgot, R.id.EdEmail, "nobody");
        forgot.findViewById(R.id.BtnSubmit).performClick();
        assertEquals(forgot.getString(R.string.please_enter_the_valid_email_address), snackbar(forgot));
        letSnackbarTimeOut();
        type(forgot, R.id.EdEmail, "nobody@example.org");
        forgot.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(() -> "No account uses this e-mail address".equals(snackbar(forgot)));

        type(forgot, R.id.EdEmail, "ann@example.org");
        forgot.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        shadowOf(login).receiveResult(toForgot, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        assertEquals("ann@example.org", text(login, R.id.EdUserName));
    }

    @Test
    public void changePasswordNeedsTheOldOneThenTheNewOneLogsIn() {
        loginAs("ann");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.EdOldPassword, "wrong");
        type(screen, R.id.EdNewPassword, "better");
        type(screen, R.id.EdConfirmNewPassword, "better");
        screen.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(() -> "Your old password is not correct".equals(snackbar(screen)));
        letSnackbarTimeOut();

        type(screen, R.id.EdOldPassword, "secret");
        screen.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(() -> "Your password has been changed".equals(snackbar(screen)));
        assertEquals("", text(screen, R.id.EdOldPassword));
        letSnackbarTimeOut();

        PrefData.clearWholePreference(screen);
        LoginActivity old = logIn("ann", "secret");
        waitUntil(() -> "Invalid username or password".equals(snackbar(old)));
        LoginActivity login = logIn("ann@example.org", "better");
        next(login, HomeActivity.class);
    }

    @Test
    public void logoutClearsTheLoginStateAndShowsLogin() {
        String id = loginAs("ann");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> "true".equals(read("Users/" + id + "/Status/isOnline")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past SClick's guard of Home's first tab
        home.findViewById(R.id.LayNavLogout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(PrefData.getBooleanPrefs(home, PrefData.KEY_IS_LOGIN));
        assertEquals("", PrefData.getSaveUserInfoPref(home).getUserId());
        waitUntil(() -> "false".equals(read("Users/" + id + "/Status/isOnline")));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens LoginActivity, fills the form and taps Log in. */
    static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.EdUserName, user);
        type(login, R.id.EdPassword, password);
        login.findViewById(R.id.BtnLogin).performClick();
        return login;
    }

    /** Waits for the next activity a starts (permission requests aside), which must be of class c. */
    static Intent next(Activity a, Class<?> c) {
        Intent[] found = {null};
        waitUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) found[0] = i;
            }
            return found[0] != null;
        });
        assertEquals(c.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** Taps Yes on the confirmation dialog showing. */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }
}
