/*
 * Collects a username, email, password and its confirmation as the first signup step, and passes
 * the first three to SignupActivity2 once the form passes two checks. onCreate sets up the toolbar
 * and then the widgets, each in its own try block so a failure in one is logged and the other
 * still runs. The Next button's listener runs the checks, shows a snackbar for the first one that
 * fails, and otherwise starts the next step with a slide animation; back navigation plays the
 * reverse animation.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dorrilor.R;
import com.dorrilor.utils.Utilities;

public class SignupActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private EditText EdUserName,EdEmail, EdPassword, EdPasswordConfirm;
    private Button BtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // A failed toolbar setup only logs, so the form fields and Next button are still wired.
        try {
            setToolbar();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            setWidgets();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setWidgets() throws Exception{
        EdUserName = (EditText) findViewById(R.id.EdUserName);
        EdEmail = (EditText) findViewById(R.id.EdEmail);
        EdPassword = (EditText) findViewById(R.id.EdPassword);
        EdPasswordConfirm = (EditText) findViewById(R.id.EdPasswordConfirm);
        BtnNext = (Button) findViewById(R.id.BtnNext);
        // Must follow the field lookups above, because the click listener reads all four
        // EditTexts.
        setListeners();
    }

    private void setListeners() {
        BtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = EdUserName.getText().toString();
                String Email = EdEmail.getText().toString();
                String password = EdPassword.getText().toString();
                String cPassword = EdPasswordConfirm.getText().toString();
                // Lengths are not trimmed, so a field holding only spaces passes; emptiness is
                // checked before the match, so an empty confirmation reports the missing field,
                // not a mismatch.
                if (userName.length() == 0 || Email.length() == 0 || password.length() == 0 || cPassword.length() == 0){
                    CoordinatorLayout snack_coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
                    Utilities.showSnackBar(snack_coordinator, getString(R.string.please_fill_all_the_fields));
                }else if (!password.equals(cPassword)){
                    CoordinatorLayout snack_coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
                    Utilities.showSnackBar(snack_coordinator, getString(R.string.password_does_not_match));
                } else {
                    // The confirmation is not forwarded; only the three values that passed the
                    // checks go to the next step.
                    Intent nextActivity = new Intent(SignupActivity.this, SignupActivity2.class);
                    nextActivity.putExtra("intent_extra_username", userName);
                    nextActivity.putExtra("intent_extra_email", Email);
                    nextActivity.putExtra("intent_extra_password", password);
                    startActivity(nextActivity);
                    // Called right after startActivity so the custom enter and exit animations
                    // replace the default transition.
                    overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed so the reverse slide replaces the default closing
        // transition; the toolbar's navigation icon also comes through here.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        // Applies the same width calculation to the custom title as the profile viewers screen,
        // once the views have been laid out.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                int margin = toolbarWidth - titleWidth;
                if (margin > 0) {
                    margin = toolbarWidth - margin * 2;
                    mToolbarCustomTitle.setMinimumWidth(margin);
                    ViewGroup.LayoutParams lp = mToolbarCustomTitle.getLayoutParams();
                    lp.width = margin;
                }
            }
        }, 0);
    }

    /**
     * Hands this activity and the given view to Utilities.hideKeyboard.
     */
    public void hideKeyboard(View view) {
        Utilities.hideKeyboard(SignupActivity.this, view);
    }
}
