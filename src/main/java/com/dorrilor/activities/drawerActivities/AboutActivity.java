/*
 * Shows the installed version name and two links: the privacy policy opens its own screen, and the
 * terms of use open WebViewActivity with a URL and title from string resources. onCreate
 * initialises mobile ads, then sets up the toolbar and the widgets in separate try blocks, so a
 * failure in one still lets the other run and the banner load.
 */
package com.dorrilor.activities.drawerActivities;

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
import com.dorrilor.activities.WebViewActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.PrivacyPolicyActivity;
import com.dorrilor.utils.Utilities;

/*
 * Class Name  : AboutActivity.java
 * Description : About the app, its version, the privacy policy and the terms of use.
 */
public class AboutActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private LinearLayout LayPrivacyPolicy, LayTermsOfUse;
    private TextView TxtAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Ads are initialised here, before loadBannerAds runs at the end of onCreate.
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

        Utilities.loadBannerAds(this);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // With the title empty, only the up arrow shows; its click calls onBackPressed, so it
        // behaves like the system Back.
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setWidgets() throws Exception {
        TxtAppVersion = (TextView) findViewById(R.id.TxtAppVersion);
        LayPrivacyPolicy = (LinearLayout) findViewById(R.id.LayPrivacyPolicy);
        LayTermsOfUse = (LinearLayout) findViewById(R.id.LayTermsOfUse);

        // If getPackageInfo throws, the exception reaches onCreate's catch, and the two click
        // listeners below are never set.
        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        // settings_version is a format string, and the version name fills its argument.
        TxtAppVersion.setText(getString(R.string.settings_version, versionName));

        LayPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, PrivacyPolicyActivity.class));
            }
        });

        LayTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                // Both the URL and the title come from string resources and are passed under
                // WebViewActivity's own extra keys.
                intent.putExtra(WebViewActivity.INTENT_URL_LINK, getString(R.string.settings_terms_url));
                intent.putExtra(WebViewActivity.INTENT_TITLE, getString(R.string.settings_terms_of_use));
                startActivity(intent);
            }
        });
    }
}
