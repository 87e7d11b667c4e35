/*
 * Shows the privacy policy screen from its layout and sets the toolbar up as an up-navigation bar
 * with an empty built-in title, so the title comes from a separate title view in the layout.
 * Tapping the navigation arrow calls onBackPressed. A task posted to the toolbar then resizes that
 * title view from the measured widths. Any exception during toolbar setup is printed and the
 * screen still opens.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrilor.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Toolbar failures, such as a missing view or action bar, are only printed so the page
        // content still shows.
        try {
            setToolbar();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception{
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        // Posting with zero delay reads the widths on a later pass of the main thread. If neither
        // view has been measured yet, both widths are 0, diff is 0 and nothing changes.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                int diff = toolbarWidth - titleWidth;

                if (diff > 0) {
                    // Example: a toolbar of 1000 and a title of 800 give diff 200 and newWidth
                    // 600.
                    int newWidth = toolbarWidth - (diff * 2);
                    mToolbarCustomTitle.setMinimumWidth(newWidth);
                    mToolbarCustomTitle.getLayoutParams().width = newWidth;
                }
            }
        }, 0);
    }
}
