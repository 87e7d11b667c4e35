/*
 * Shows one image full screen under a toolbar whose up arrow acts as Back, loading it with Glide
 * from the intent's extras and showing the placeholder while loading and on failure.
 */
package com.dorrilor.activities.drawerActivities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorrilor.R;

import java.io.File;

/**
 * Full-screen view of one image. Extra "path" is the image; with "isDownloadUrl" true it is a URL
 * (or URI string), otherwise a path on the device.
 */
public class ChatImagePreviewActivity extends AppCompatActivity {

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_preview);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String path = getIntent().getStringExtra("path");
        boolean isDownloadUrl = getIntent().getBooleanExtra("isDownloadUrl", false);
        // With no path extra, nothing is loaded and the view keeps whatever the layout gives it.
        if (path != null) {
            Object image = isDownloadUrl ? path : Uri.fromFile(new File(path));
            Glide.with(this).load(image)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_placeholder)
                            .error(R.drawable.img_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into((ImageView) findViewById(R.id.ImgPreview));
        }
    }
}
