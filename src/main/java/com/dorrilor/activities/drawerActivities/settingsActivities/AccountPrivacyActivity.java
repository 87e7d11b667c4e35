/*
 * Shows an account-settings screen with a toolbar that navigates back, a banner ad, and two rows
 * that each open a further settings screen. onCreate inflates the layout, initializes the ads SDK,
 * then sets up the toolbar and the rows. Each setup step is wrapped so that an exception is only
 * logged and the screen still opens.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.settingsActivities.accountSettings.GeneralInfoAccSettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.accountSettings.MoreProfileInfoAccSettingsActivity;
import com.dorrilor.utils.Utilities;

public class AccountPrivacyActivity extends AppCompatActivity {

    //widgets
    private LinearLayout LayGeneralInfo, LayMoreProfileInfo;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the setup methods below, or they
        // would find no views.
        setContentView(R.layout.activity_account_privacy);

        //init AdMob
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));

        try {
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Banner Ad
        Utilities.loadBannerAds(this);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {

        //toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // getSupportActionBar returns the action bar backed by the toolbar installed just above,
        // so these calls must come after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = findViewById(R.id.toolbar_title);

        // Posting the runnable defers it until the views have been laid out, since widths read
        // earlier are zero.
        mToolbar.postDelayed(new Runnable() {
            public void run() {
                int titleSize = mToolbar.getWidth();
                final int diff = titleSize - mToolbarCustomTitle.getWidth();

                if (diff > 0)
                {
                    // The difference is subtracted twice from the toolbar width. For example, a
                    // 1080 px toolbar and a 600 px title give a diff of 480 and a new width of
                    // 1080 − 960 = 120 px.
                    titleSize = titleSize - diff * 2;

                    mToolbarCustomTitle.setMinimumWidth(titleSize);
                    mToolbarCustomTitle.getLayoutParams().width = titleSize;
                }
            }
        }, 0);

    }

    private void setWidgets() throws Exception{
        LayGeneralInfo = findViewById(R.id.LayGeneralInfo);
        LayMoreProfileInfo = findViewById(R.id.LayMoreProfileInfo);
        // Listeners are attached only after both rows are looked up, because the rows are null
        // until then.
        setListeners();
    }

    private void setListeners() {
        LayGeneralInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountPrivacyActivity.this, GeneralInfoAccSettingsActivity.class);
                startActivity(intent);
            }
        });

        LayMoreProfileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountPrivacyActivity.this, MoreProfileInfoAccSettingsActivity.class);
                startActivity(intent);
            }
        });
    }
}
