/*
 * Keeps request state in the "easyimage" SharedPreferences rather than in fields. The open methods
 * store the caller's type and, for the camera, the target file path, and handleActivityResult
 * reads them back, so that state survives the activity being recreated. Every file handed to the
 * callbacks lies in the EasyImage folder of the app cache, named by newCacheFile. The
 * multiple-pick setting is stored as well, so it holds for every later openGallery call until
 * changed.
 */
package com.dorrilor.easyImage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Vendored image picker (in the style of the EasyImage library, whose copy here held only
 * DefaultCallback and ExtendedFileProvider). openCameraForImage and openGallery start the camera
 * or the gallery; the activity passes its onActivityResult to handleActivityResult, which hands the
 * pictures to the Callbacks as files: the camera writes into a cache file shared through
 * ExtendedFileProvider, and gallery content is copied into cache files.
 */
public class EasyImage {

    /**
     * Tells the callbacks which path produced the result.
     */
    public enum ImageSource {
        GALLERY, CAMERA_IMAGE
    }

    /**
     * handleActivityResult calls onCanceled for a result other than OK, and onImagesPicked
     * otherwise. If anything in its try block throws, the callback included, it calls
     * onImagePickerError instead.
     */
    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** Authority of ExtendedFileProvider in the manifest: package name + this suffix. */
    private static final String AUTHORITY_SUFFIX = ".easyimage.fileprovider";
    /** Cache sub-folder of the pictures; res/xml/easyimage_file_paths.xml shares it. */
    private static final String FOLDER = "EasyImage";

    /**
     * Results with any other request code pass through handleActivityResult untouched, so the host
     * activity's own codes must differ from these two.
     */
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 7424;
    private static final int REQ_TAKE_PICTURE = 7425;

    private static final String PREFS = "easyimage";
    private static final String KEY_LAST_CAMERA_PHOTO = "last_camera_photo";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ALLOW_MULTIPLE = "allow_multiple";

    /**
     * Holds only the application context. Each setter writes straight to preferences, so the
     * instance can be thrown away.
     */
    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            // Keeps the application context, not the context passed in.
            this.context = context.getApplicationContext();
        }

        /** Lets the gallery return several pictures at once. */
        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            // apply writes to disk later, but the in-memory preferences change at once, so an
            // openGallery call right after sees the new value.
            prefs(context).edit().putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple).apply();
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    /** Starts the camera writing into a new cache file; type comes back in the callbacks. */
    public static void openCameraForImage(Activity activity, int type) {
        try {
            // The file is created before launch so that its path can be stored and found again in
            // the result.
            File photo = newCacheFile(activity, "jpg");
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, photo);
            prefs(activity).edit()
                    .putString(KEY_LAST_CAMERA_PHOTO, photo.getAbsolutePath())
                    .putInt(KEY_TYPE, type)
                    .apply();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The ClipData carries the uri so that the read and write grant flags reach the camera
            // app.
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Starts the gallery; type comes back in the callbacks. */
    public static void openGallery(Activity activity, int type) {
        // Overwrites the type of any earlier request; a stored camera path is left in place.
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs(activity).getBoolean(KEY_ALLOW_MULTIPLE, false));
        try {
            activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Handles the results of the two requests above; other request codes are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_TAKE_PICTURE && requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        // Falls back to 0 when no type was stored.
        int type = prefs(activity).getInt(KEY_TYPE, 0);
        ImageSource source = requestCode == REQ_TAKE_PICTURE ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        // On cancel the stored camera path is kept, and lastlyTakenButCanceledPhoto can still
        // return that file.
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            if (source == ImageSource.CAMERA_IMAGE) {
                String path = prefs(activity).getString(KEY_LAST_CAMERA_PHOTO, null);
                File photo = path == null ? null : new File(path);
                // File.length is 0 both for an empty file and for a missing one, so either case
                // counts as no picture.
                if (photo == null || photo.length() == 0) {
                    throw new IOException("The camera returned no picture");
                }
                // Cleared on success, so lastlyTakenButCanceledPhoto returns null afterwards.
                prefs(activity).edit().remove(KEY_LAST_CAMERA_PHOTO).apply();
                files.add(photo);
            } else {
                // A multiple pick arrives as ClipData and a single pick as getData. When ClipData
                // is present, getData is not read.
                if (data != null && data.getClipData() != null) {
                    ClipData clip = data.getClipData();
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        // One failed copy aborts the whole batch with onImagePickerError; files
                        // copied before it stay in the cache.
                        files.add(copyToCache(activity, clip.getItemAt(i).getUri()));
                    }
                } else if (data != null && data.getData() != null) {
                    files.add(copyToCache(activity, data.getData()));
                }
                if (files.isEmpty()) {
                    throw new IOException("The gallery returned no picture");
                }
            }
            callbacks.onImagesPicked(files, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    /** The file of the last camera request that did not deliver a picture, or null. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        // Reading the path also clears it, so a second call returns null. A path whose file no
        // longer exists gives null too.
        String path = prefs(context).getString(KEY_LAST_CAMERA_PHOTO, null);
        if (path == null) {
            return null;
        }
        prefs(context).edit().remove(KEY_LAST_CAMERA_PHOTO).apply();
        File photo = new File(path);
        return photo.exists() ? photo : null;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        // The extension comes from the content's MIME type, for example "image/png" gives "png".
        // An unknown type falls back to "jpg".
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = newCacheFile(context, extension != null ? extension : "jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        // Commons IO closes the input stream once the copy ends.
        FileUtils.copyInputStreamToFile(in, file);
        return file;
    }

    private static File newCacheFile(Context context, String extension) throws IOException {
        File folder = new File(context.getCacheDir(), FOLDER);
        // mkdirs runs only when the folder is missing, and a failure stops the pick with an
        // IOException.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // createTempFile adds random digits after the prefix, giving names like
        // IMG_<millis>_<digits>.jpg, so two calls in the same millisecond still get different
        // files.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", "." + extension, folder);
    }

    private static SharedPreferences prefs(Context context) {
        // One private preferences file holds every key used above.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
