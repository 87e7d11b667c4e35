/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, not served by any
 * registry here). Written from the app's calls: CropImage.activity(uri)[.setCropShape(..)]
 * .start(activity) opens CropImageActivity for CROP_IMAGE_ACTIVITY_REQUEST_CODE; the activity
 * answers RESULT_OK with the Uri of the cropped JPEG, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
 * getActivityResult(data) reads that answer.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /** Request code of the crop activity; a constant, as the app uses it as a switch label. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code the crop activity answers when the image cannot be loaded or saved. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE_URI = "com.theartofdev.edmodo.cropper.SOURCE_URI";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop activity's answer, or null when there is no result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** The crop window is a rectangle, the only shape the app asks for. */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image file's Uri (null after an error). */
        public Uri getUri() {
            return uri;
        }
    }
}
