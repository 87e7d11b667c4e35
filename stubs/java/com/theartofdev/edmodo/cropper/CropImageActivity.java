/*
 * Stand-in for the crop screen of Android-Image-Cropper (not served by any registry here), started
 * by CropImage.ActivityBuilder.start. It shows the image with a movable, resizable crop window;
 * its button writes the cropped part as a JPEG into the cache directory and answers RESULT_OK with
 * that file's Uri (CropImage.getActivityResult), or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the
 * image cannot be loaded or saved. Back cancels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrilor.R;

import java.io.File;

public class CropImageActivity extends AppCompatActivity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_crop_image);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        if (source == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }

        cropImageView = (CropImageView) findViewById(R.id.stub_crop_image_view);
        cropImageView.setShowCropOverlay(true);
        cropImageView.setImageUriAsync(source);
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                if (result.getUri() != null) {
                    Intent data = new Intent();
                    data.putExtra(CropImage.EXTRA_RESULT_URI, result.getUri());
                    setResult(RESULT_OK, data);
                } else {
                    setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
                }
                finish();
            }
        });

        findViewById(R.id.stub_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
                cropImageView.saveCroppedImageAsync(Uri.fromFile(out));
            }
        });
    }
}
