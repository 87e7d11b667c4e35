/*
 * Shows one image in a crop view, lets the user crop it, and returns the final image URI to the
 * caller as the activity result. onCreate reads the path extra and sets up the toolbar. setWidgets
 * then finds the views, wires the listeners and loads the picture from the static imageFileUri;
 * imagePath only decides whether anything loads and whether the crop icon shows. Tapping the crop
 * icon switches to crop mode, Done saves the crop asynchronously, and the crop callback shows the
 * result and returns to send mode, where Send hands the shown URI back.
 */
package com.dorrilor.activities.drawerActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrilor.R;
import com.dorrilor.utils.Utilities;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class ImagePreviewChatActivity extends AppCompatActivity {

    /**
     * The same key names both the incoming path extra and the URI string put into the result
     * intent.
     */
    public static final String INTENT_IMAGE_PATH = "intent_image_path";
    /**
     * Static, so it must be set before this activity starts; setData builds the URI it loads from
     * this file, not from imagePath.
     */
    public static File imageFileUri;

    private String imagePath;

    private FloatingActionButton FabSend,FabDone;
    private CropImageView cropImageView;
    private ImageView ImgCrop;

    private Toolbar mToolbar;
    private RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview_chat);

        imagePath = getIntent().getStringExtra(INTENT_IMAGE_PATH);

        requestManager = Glide.with(this)
                .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder));
        requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(true));

        // Separate try blocks let the widgets still be set up when the toolbar setup fails.
        try
        {
            setToolbar();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try
        {
            setWidgets();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @SuppressLint("RestrictedApi")
    private void setToolbar() throws  Exception{
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Add back button in actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // The navigation arrow leaves through onBackPressed, the same way Send does.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setWidgets() throws Exception {

        ImgCrop = (ImageView)findViewById(R.id.ImgCrop);
        cropImageView = (CropImageView)findViewById(R.id.cropImageView);
        // Starts as a plain preview; the overlay appears only after the crop icon is tapped.
        cropImageView.setShowCropOverlay(false);
        FabSend = (FloatingActionButton)findViewById(R.id.FabSend);
        // Both buttons stay hidden until setData finds a path, so with no path the user can only
        // go back.
        FabSend.hide();

        FabDone = (FloatingActionButton)findViewById(R.id.FabDone);
        FabDone.hide();


        setListeners();
        setData();
    }

    private void setData() {
        if(imagePath != null)
        {
            cropImageView.setImageUriAsync(Uri.fromFile((imageFileUri)));

            // false means send mode: Send shown, Done hidden.
            showHideFab(false);
            hideShowCropFun(imagePath);
        }
    }

    private void setListeners() {

        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult cropResult) {

                // A null URI leaves the view in crop mode with Done still shown.
                final Uri imageUri = cropResult.getUri();

                if(imageUri != null)
                {
                    cropImageView.setImageUriAsync(imageUri);
                    cropImageView.setShowCropOverlay(false);
                    showHideFab(false);

                }
            }
        });

        FabSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 Intent intent = new Intent();
                 // getImageUri gives the URI last loaded into the view, so this is the cropped
                 // file after a crop and the original otherwise.
                 intent.putExtra(INTENT_IMAGE_PATH, cropImageView.getImageUri().toString());
                 setResult(RESULT_OK, intent);

                 onBackPressed();
            }
        });

        ImgCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imagePath != null)
                {
                    // Taps while already cropping are ignored, so the buttons are not toggled
                    // again.
                    if (!cropImageView.isShowCropOverlay())
                    {
                        cropImageView.setShowCropOverlay(true);
                        showHideFab(true);
                    }
                }
            }
        });


        FabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no output URI is available nothing is saved and crop mode stays on.
                Uri imageUri = Utilities.getOutputUri(ImagePreviewChatActivity.this);

                if(imageUri!= null)
                {
                    cropImageView.saveCroppedImageAsync(imageUri);
                }

            }
        });

    }

    private void showHideFab(Boolean b) {

        if(b)
        {
            FabSend.hide();
            FabDone.show();
        }else
        {
            FabSend.show();
            FabDone.hide();
        }
    }

    private void hideShowCropFun(String path){
        try
        {
            // Takes the text from the last dot, e.g. "clip.Gif" gives ".Gif" and hides the crop
            // icon; a path with no dot makes substring throw, which is caught and leaves the
            // icon's layout visibility unchanged.
            String extenstion = path.substring(path.lastIndexOf("."));

            if (!(extenstion.equals(".gif") ||  extenstion.equals(".GIF") ||  extenstion.equals(".Gif")))
            {
                ImgCrop.setVisibility(View.VISIBLE);
            }
            else
            {
                ImgCrop.setVisibility(View.GONE);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
