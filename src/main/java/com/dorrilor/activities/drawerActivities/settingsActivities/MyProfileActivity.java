/*
 * Shows the signed-in member's profile from the saved preferences and lets them replace the
 * profile picture. A tap on the picture or its edit icon opens a camera or gallery sheet.
 * Permissions are checked first, EasyImage returns a file, the cropper crops it, and the crop
 * result is compressed to JPEG and posted as a multipart upload. The Volley success callback hands
 * the raw body to the handler field, which saves the new URL to the preferences and Firebase chat
 * and redraws. Edit rows open screens whose saved changes onResume reads back, and back returns
 * whether the name or picture changed.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.activities.ProfileViewersActivity;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.easyImage.DefaultCallback;
import com.dorrilor.easyImage.EasyImage;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.VolleyMultipartRequest;
import com.dorrilor.services.FirebaseChatUtils;
import com.dorrilor.utils.Utilities;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;

/*
 * Class Name  : MyProfileActivity.java
 * Description : The logged-in member's own profile: details from the preferences, a new profile
 *               picture (camera or gallery, cropped, uploaded), and the screens that edit the
 *               profile or list its viewers. Answers HomeActivity with "status" true when the
 *               name or picture changed, so the drawer header is refreshed.
 */
public class MyProfileActivity extends AppCompatActivity {

    /**
     * Request codes for the permission prompt; onRequestPermissionsResult uses them to decide
     * whether the camera or the gallery opens once everything is granted.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1001, REQUEST_GALLERY_PERMISSION_CODE = 1002;

    private Toolbar mToolbar;
    private CircleImageView ImgProfilePic;
    private ImageView ImgChangePic;
    private TextView TxtName, TxtUsername, TxtEmail, TxtDetails;
    private LinearLayout LayGeneralInfo, LayMoreProfileInfo, LayProfileViewers;
    /**
     * Progress dialog whose title text is set by showDialog; it is shown while an upload runs and
     * closed by hideDialog on the success, failure and error paths.
     */
    private Dialog dialogWithTitle;

    /**
     * Snapshot of the saved member details, reloaded in onResume and read by setData and by the
     * upload's userid form field.
     */
    private UserInfo userInfo;
    /** Name and picture when the screen opened, to tell the caller whether they changed. */
    private String openedName, openedPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        // Read before the two fields below are set, so openedName and openedPicture hold the
        // values at open, the baseline that onBackPressed compares against.
        userInfo = PrefData.getSaveUserInfoPref(this);
        openedName = userInfo.getName();
        openedPicture = userInfo.getProfilePic();

        // Each setup step is guarded on its own, so a failure in the toolbar does not stop the
        // widgets and listeners from being bound.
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
    protected void onResume() {
        super.onResume();
        // The edit screens save into the preferences; show what they saved.
        userInfo = PrefData.getSaveUserInfoPref(this);
        try {
            // Fills the views bound in onCreate; because onResume also runs right after the first
            // onCreate, this is also the first fill of the screen.
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        UserInfo current = PrefData.getSaveUserInfoPref(this);
        Intent intent = new Intent();
        // True when either the name or the picture URL differs, e.g. opened with picture "a.jpg"
        // and an upload that stored "b.jpg"; the result code is RESULT_OK either way and the flag
        // carries the change.
        intent.putExtra("status", !current.getName().equals(openedName) || !current.getProfilePic().equals(openedPicture));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Routing the up arrow through onBackPressed sets the result the same way as the system
        // back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setWidgets() throws Exception {
        ImgProfilePic = (CircleImageView) findViewById(R.id.ImgProfilePic);
        ImgChangePic = (ImageView) findViewById(R.id.ImgChangePic);
        TxtName = (TextView) findViewById(R.id.TxtName);
        TxtUsername = (TextView) findViewById(R.id.TxtUsername);
        TxtEmail = (TextView) findViewById(R.id.TxtEmail);
        TxtDetails = (TextView) findViewById(R.id.TxtDetails);
        LayGeneralInfo = (LinearLayout) findViewById(R.id.LayGeneralInfo);
        LayMoreProfileInfo = (LinearLayout) findViewById(R.id.LayMoreProfileInfo);
        LayProfileViewers = (LinearLayout) findViewById(R.id.LayProfileViewers);
        setListeners();
    }

    private void setData() throws Exception {
        TxtName.setText(userInfo.getName());
        TxtUsername.setText(userInfo.getUsername());
        TxtEmail.setText(userInfo.getEmail());
        // e.g. "Female · 01/Jan/1990 · Single\nParis, France"; empty parts are left out.
        StringBuilder details = new StringBuilder();
        // Only non-empty parts are joined, e.g. gender "", date "01/Jan/1990" and status "Single"
        // give "01/Jan/1990 · Single" with no leading separator.
        for (String part : new String[]{userInfo.getGender(), userInfo.getDob(), userInfo.getMaterialStatus()}) {
            if (part.length() > 0) details.append(details.length() > 0 ? " · " : "").append(part);
        }
        // The comma is used only when both city and country are present; with one of them, e.g.
        // city "Paris" and country "", plain concatenation yields just "Paris".
        String place = userInfo.getCity().length() > 0 && userInfo.getSelectCountry().length() > 0
                ? userInfo.getCity() + ", " + userInfo.getSelectCountry() : userInfo.getCity() + userInfo.getSelectCountry();
        // The place goes on a second line only when the first line has text; otherwise it stands
        // alone.
        if (place.length() > 0) details.append(details.length() > 0 ? "\n" : "").append(place);
        TxtDetails.setText(details.toString());
        loadPicture(userInfo.getProfilePic());
    }

    /**
     * A null or empty URL shows the placeholder directly; otherwise Glide shows the same
     * placeholder while loading and if loading fails.
     */
    private void loadPicture(String url) {
        if (url != null && url.length() > 0) {
            Glide.with(this).load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.img_placeholder_profile).error(R.drawable.img_placeholder_profile))
                    .into(ImgProfilePic);
        } else {
            ImgProfilePic.setImageResource(R.drawable.img_placeholder_profile);
        }
    }

    private void setListeners() {
        // One listener serves both the picture and the edit icon. Each picker opens at once only
        // if checkAndRequestPermissions returns true; otherwise the prompt is shown and
        // onRequestPermissionsResult opens the picker later.
        View.OnClickListener changePicture = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showBottomSheetImagePicker(MyProfileActivity.this, new Utilities.bottomSheetImagePickerListener() {
                    @Override
                    public void setOnCameraImagePickerListener() {
                        if (checkAndRequestPermissions(REQUEST_CAMERA_PERMISSION_CODE)) {
                            EasyImage.openCameraForImage(MyProfileActivity.this, 0);
                        }
                    }

                    @Override
                    public void setOnGalleryImagePickerListener() {
                        if (checkAndRequestPermissions(REQUEST_GALLERY_PERMISSION_CODE)) {
                            EasyImage.openGallery(MyProfileActivity.this, 0);
                        }
                    }
                });
            }
        };
        ImgProfilePic.setOnClickListener(changePicture);
        ImgChangePic.setOnClickListener(changePicture);

        // The edit screens write to the preferences; their changes appear here through onResume,
        // and a name change is caught by the comparison in onBackPressed.
        LayGeneralInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfileActivity.this, GeneralInfoSettingsActivity.class));
            }
        });

        LayMoreProfileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfileActivity.this, MoreProfileInfoSettingsActivity.class));
            }
        });

        LayProfileViewers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfileActivity.this, ProfileViewersActivity.class));
            }
        });
    }

    /** Camera needs the camera and storage permissions, the gallery storage only; asks for what is missing. */
    private boolean checkAndRequestPermissions(int requestCode) {
        // Collects only the permissions not yet granted, so the prompt asks for those alone; e.g.
        // the gallery code with read storage already granted asks for write storage only.
        List<String> needed = new ArrayList<>();
        List<String> permissions = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (!needed.isEmpty()) {
            // The request code is passed through so the result callback knows which picker to
            // open; false tells the caller not to open it now.
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform gives when the request is interrupted, opens
        // nothing.
        if (grantResults.length == 0) return;
        // One denial ends the flow without a message; the picker opens only when every requested
        // permission was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
            EasyImage.openCameraForImage(this, 0);
        } else if (requestCode == REQUEST_GALLERY_PERMISSION_CODE) {
            EasyImage.openGallery(this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to EasyImage first; a picked file starts the cropper, whose
        // result comes back through this method again with the cropper's request code.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.unable_select_photo_msg));
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is cropped; the cropper returns to this activity with
                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(imageFiles.get(0)))
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .start(MyProfileActivity.this);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // When the camera is cancelled, the photo file prepared for it is deleted; a
                // gallery cancel has no such file.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MyProfileActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The cropped image is decoded to a bitmap and compressed to JPEG at quality 70,
                // so the multipart body carries the compressed bytes rather than the cropped file.
                Bitmap bitmap = Utilities.uriToBitmap(this, CropImage.getActivityResult(data).getUri());
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    try {
                        uploadProfilePictureApi(out.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here skips the failure message below, which is reached only when
                    // the crop failed or produced no bitmap.
                    return;
                }
            }
            // A user cancel is silent; an OK crop that gave no bitmap, or any other result code,
            // shows the selection error.
            if (resultCode != RESULT_CANCELED) {
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.unable_select_photo_msg));
            }
        }
    }

    private void showDialog(String message) {
        if (dialogWithTitle != null) {
            ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(message);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }

    /**
     * When offline, only a toast is shown and no dialog opens; otherwise the dialog stays up until
     * the handler or the error listener hides it.
     */
    private void uploadProfilePictureApi(final byte[] imageByteArray) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                APIConstants.Upload_Profile_Picture_API_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is handed to the handler as a string under "Response" with what
                        // = 1, the only message kind the handler processes.
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        dataBundle.putString("Response", new String(response.data));
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                // Starts as "Unknown error" and keeps that text for any case not matched below,
                // e.g. a 403 status or an error class other than timeout or no connection.
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String message = "";
                    // If the body is not JSON or lacks "message", message stays empty, so a 400
                    // shows " Check your inputs" with a leading space; with {"message":"Token
                    // expired"} a 401 shows "Token expired Please login again".
                    try {
                        JSONObject response = new JSONObject(new String(networkResponse.data));
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (networkResponse.statusCode == 404) {
                        errorMessage = "Resource not found";
                    } else if (networkResponse.statusCode == 401) {
                        errorMessage = message + " Please login again";
                    } else if (networkResponse.statusCode == 400) {
                        errorMessage = message + " Check your inputs";
                    } else if (networkResponse.statusCode == 500) {
                        errorMessage = message + " Something is getting wrong";
                    }
                }
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The member id from the snapshot goes as the form field "userid" beside the image
                // part.
                params.put("userid", userInfo.getUserId());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file name carries the current time in milliseconds, e.g.
                // profile_<millis>.jpg, so names differ from one upload to the next.
                params.put("uploadedfile", new DataPart("profile_" + System.currentTimeMillis() + ".jpg", imageByteArray, "image/jpeg"));
                return params;
            }
        };
        // Each attempt may take up to 30000 ms for the image body; the retry count and backoff
        // keep Volley's defaults.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest, "uploadProfilePicture");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Response:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the new URL is written to the preferences first, so onBackPressed
                    // sees the changed picture; it is then pushed to Firebase chat and the
                    // in-memory snapshot, and drawn.
                    if (jsonObject.getInt("success") == 1) {
                        String imageUrl = jsonObject.getString("ImageName");
                        PrefData.setStringPrefs(MyProfileActivity.this, PrefData.KEY_USER_INFO_PROFILE_PICTURE, imageUrl);
                        FirebaseChatUtils.updateProfilePicture(MyProfileActivity.this, imageUrl);
                        userInfo.setProfilePic(imageUrl);
                        loadPicture(imageUrl);
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.settings_picture_updated));
                    } else {
                        // A failure reply carries its text under "msg"; a missing key or a body
                        // that is not JSON falls into the catch and shows "Unknown error".
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), "Unknown error");
                } finally {
                    // Closes the progress dialog whatever the reply held.
                    hideDialog();
                }
            }
        }
    };
}
