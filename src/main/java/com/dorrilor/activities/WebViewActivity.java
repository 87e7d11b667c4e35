/*
 * Shows a web page in an AdvancedWebView, with its title in the toolbar and ads around it; the URL
 * and title both come from the starting intent's extras. onCreate initialises Mobile Ads, reads
 * the two extras, then builds the toolbar and the web view. Each of those two steps prints its own
 * exceptions, so a failure in one does not stop the other. The listener shows the progress bar
 * while a page loads, and onDestroy passes destruction on to the web view.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.utils.Utilities;

import im.delight.android.webview.AdvancedWebView;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Extra keys callers set on the intent. A missing extra makes getStringExtra return null,
     * replacing the empty defaults.
     */
    public static final String INTENT_URL_LINK = "intent_url_link";
    public static final String INTENT_TITLE = "intent_title";

    private String url = "", title = "";
    private AdvancedWebView mWebView;
    private ProgressBar progressBar;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        // Mobile Ads is initialised before the interstitial and banner loads that follow.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);
        url = getIntent().getStringExtra(INTENT_URL_LINK);
        title = getIntent().getStringExtra(INTENT_TITLE);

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

    @Override
    protected void onDestroy() {
        // The null check covers setWidgets failing before it assigned the view.
        if (mWebView != null) mWebView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // The built-in title is blanked so only the custom toolbar_title view shows the text.
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarCustomTitle.setText(title);

        // Posted so it runs later on the main thread, once both views have widths. With toolbar
        // 1000 and title 800, the spare 200 is taken off both sides, giving the title a width of
        // 1000 - 400 = 600. The width is left alone when there is no spare width.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxAllowedWidth = mToolbar.getWidth() - (mToolbarCustomTitle.getWidth());
                if (maxAllowedWidth > 0) {
                    maxAllowedWidth = mToolbar.getWidth() - (maxAllowedWidth * 2);
                    mToolbarCustomTitle.setMinimumWidth(maxAllowedWidth);
                    mToolbarCustomTitle.getLayoutParams().width = maxAllowedWidth;
                }
            }
        }, 0);
    }

    private void setWidgets() throws Exception {
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The progress bar stays visible from page start until finish or error. Download and
        // external page requests are ignored.
        mWebView.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(String url) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

            }

            @Override
            public void onExternalPageRequest(String url) {

            }

        });

        // Loads whatever the intent supplied, which stays null if the extra was missing.
        mWebView.loadUrl(url);
    }
}
