package com.dorrilor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrilor.AppTestBase;
import com.dorrilor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Log in, sign up, forgotten and changed password, log out and account deletion. */
public class AccountsTest extends AppTestBase {

    @Test
    public void forgottenPasswordReturnsTheEmail() {
        register("ann");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.EdEmail, "ann@example.org");
        forgot.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(forgot::isFinishing);
        Intent result = shadowOf(forgot).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        assertEquals("ann@example.org", result.getStringExtra("email"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        loginAs("ann");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.EdOldPassword, "wrong");
        type(screen, R.id.EdNewPassword, "better");
        type(screen, R.id.EdConfirmNewPassword, "better");
        screen.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(() -> "Your old password is not correct".equals(snackbar(screen)));

        type(screen, R.id.EdOldPassword, "secret");
        screen.findViewById(R.id.BtnSubmit).performClick();
        waitUntil(() -> "Your password has been changed".equals(snackbar(screen)));
        assertEquals(1, post("login.php", "userid", "ann", "password", "better").getInt("success"));
        assertEquals(0, post("login.php", "userid", "ann", "password", "secret").getInt("success"));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String snackbar(Activity a) {
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }
}
