/*
 * Lets a signed-in user fill in an event form, attach one cropped photo, and post it as a
 * multipart request to the create-event endpoint. Setup in onCreate binds the views and listeners
 * and defaults the price choice to free. The photo comes from the camera or the gallery, after
 * runtime permission checks on API 23+, passes through the cropper, and lands in resultUri and
 * decoded. Submit validates the form, and hitAPI sends it only when both photo fields are set. The
 * server reply travels through a Handler, which either offers to reset the form or shows a
 * membership dialog, and the back result tells the caller whether an event was created.
 */
package com.dorrilor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.SettingsActivity;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.dialogs.ImagePickerDialog;
import com.dorrilor.easyImage.DefaultCallback;
import com.dorrilor.easyImage.EasyImage;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.VolleyMultipartRequest;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateEventActivity extends AppCompatActivity {

    /**
     * onActivityResult sends a RESULT_OK carrying this code to onCaptureImageResult, which crops
     * the fixed camera file.
     */
    private final Integer REQUEST_CAMERA = 10001;
    /**
     * Request code for the gallery pick started by galleryIntent; its result goes to
     * onSelectFromGalleryResult.
     */
    private final Integer SELECT_FILE = 10002;
    /**
     * Separate permission request codes let onRequestPermissionsResult resume either the camera or
     * the gallery once the grant arrives.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1001;
    private static final int REQUEST_GALLERY_PERMISSION_CODE = 1002;
    /**
     * Base name of the camera file, which sits in the external storage root with a ".jpg" suffix;
     * onCaptureImageResult crops it and onDestroy deletes it.
     */
    protected final String CAMERA_IMAGE_NAME = "dorriLorTempCameraPic";

    private Toolbar mToolbar;
    private NestedScrollView nestedScroll;
    private LinearLayout LayFree, LaySetValue, LayEnableRegistrationEvent, LayCountry;
    private RelativeLayout LaySelectedPic;
    private ImageView ImgRadioFree, ImgRadioSetValues, ImgUploadPic, IcCancelSelectedPic, IcEnableRegistrationEvent;
    private TextView TxtCountry, TxtEventStartTime, TxtEventEndTime, TxtEventStartDate, TxtEventEndDate;
    private Button BtnUploadPhoto, BtnSubmit;
    private EditText EdLocationName, EdAddress, EdCityTown, EdState, EdZipCode, EdDressCode,
            EdEventDetail, EdBookingName, EdDescription, EdEnterPrice, EdTotalSpace;
    private ExpandableLayout ExpandLaySetValue;
    /**
     * Loading dialog from Utilities; showDialog writes the title into its TxtTitle view and
     * hideDialog dismisses it.
     */
    private Dialog dialogWithTitle;

    private ImagePickerDialog imagePickerDialog = null;
    /**
     * Becomes true only after the server reports success 1, and onBackPressed hands it back as the
     * "status" extra.
     */
    private Boolean wantRunAPI = false;

    /**
     * Rebuilt on every permission check, so it holds only the permissions still missing from the
     * latest check.
     */
    private ArrayList<String> listpermissionsNeeded = null;
    /**
     * Date the date picker opens at, with a zero-based month; set to today in onCreate and
     * overwritten by each parsed field date.
     */
    private int mYear, mMonth, mDay;


    /**
     * Toggled by the registration row; the only other use is choosing which checkbox icon to show.
     */
    private Boolean isEnableRegistrationEvent = false;
    /**
     * Uri of the cropped image; hitAPI needs it together with decoded, and its last path segment
     * becomes the upload file name.
     */
    private Uri resultUri = null;
    /**
     * Snapshot of the form taken on submit; getParams reads these fields when Volley builds the
     * request body, not when the request is created.
     */
    private String LocationName = "", address = "", city = "", state = "", zip = "", country = "";
    private String startTime = "", endTime = "", startDate = "", endDate = "", dressCode = "", eventDetail = "";
    private String BookingName = "", BookingDesc = "", BookingPrice = "", TotalSpace = "";
    /**
     * Preview bitmap made from the cropped image after a JPEG recompression at quality 70;
     * setEventPhoto(false, ...) clears it.
     */
    private Bitmap decoded = null;
    /**
     * JPEG bytes filled in createEventAPI and read by getByteData as the "uploadedfile" part.
     */
    byte[] imageByteArray = null;

    private UserInfo userInfo = null;

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK; the caller tells the cases apart only by the boolean
        // "status" extra.
        Intent intent = new Intent();
        intent.putExtra("status", wantRunAPI);
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_event);

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // The dialog is built once here and reused for every request so that hideDialog can
        // dismiss the same instance.
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(this);

        try {
            imagePickerDialog = new ImagePickerDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Splits today's date to seed the date picker; a month of "03" becomes 2, because the
        // picker counts months from zero.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String []dateTime = sdf.format(new Date()).split("-");
            mYear =  Integer.parseInt(dateTime[0]);
            mMonth = Integer.parseInt(dateTime[1])-1;
            mDay =  Integer.parseInt(dateTime[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each setup step has its own try, so a failure in the toolbar does not stop the widgets
        // from being bound.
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
        super.onDestroy();

        try {
            // Removes the camera file so that a later capture does not find a stale image at the
            // same path; the log records whether delete succeeded.
            String root = Environment.getExternalStorageDirectory().getPath();
            File imageFile = new File(root, CAMERA_IMAGE_NAME + ".jpg");
            if (imageFile.exists()) {
                Log.e("Is Image deleted: ", "" + imageFile.delete());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // The default title is blanked because a custom title TextView in the layout takes its
        // place.
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow goes through onBackPressed, so it returns the same
                // "status" result as the back key.
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle =  findViewById(R.id.toolbar_title);
        // Posting defers the width reading until the queue runs, which normally falls after the
        // first layout pass, when getWidth returns measured sizes instead of 0.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int remainingSpace = toolbarWidth - mToolbarCustomTitle.getWidth();

                // The title's width is changed only when the toolbar is wider than the title;
                // otherwise the layout is left untouched.
                if (remainingSpace > 0) {
                    int eachSideWidth = remainingSpace * 2;
                    int finalWidth = toolbarWidth - eachSideWidth;

                    mToolbarCustomTitle.setMinimumWidth(finalWidth);
                    mToolbarCustomTitle.getLayoutParams().width = finalWidth;
                }
            }
        }, 0);
    }

    private void setWidgets() throws Exception {
        nestedScroll = findViewById(R.id.nestedScroll);
        LayFree = findViewById(R.id.LayFree);
        LaySetValue = findViewById(R.id.LaySetValue);
        LayEnableRegistrationEvent = findViewById(R.id.LayEnableRegistrationEvent);
        LayCountry = findViewById(R.id.LayCountry);
        LaySelectedPic = findViewById(R.id.LaySelectedPic);

        ImgRadioFree = findViewById(R.id.ImgRadioFree);
        ImgRadioSetValues = findViewById(R.id.ImgRadioSetValues);
        ImgUploadPic = findViewById(R.id.ImgUploadPic);
        IcCancelSelectedPic = findViewById(R.id.IcCancelSelectedPic);
        IcEnableRegistrationEvent = findViewById(R.id.IcEnableRegistrationEvent);

        TxtEventStartTime = findViewById(R.id.TxtEventStartTime);
        TxtEventEndTime = findViewById(R.id.TxtEventEndTime);
        TxtEventStartDate = findViewById(R.id.TxtEventStartDate);
        TxtEventEndDate = findViewById(R.id.TxtEventEndDate);
        TxtCountry = findViewById(R.id.TxtCountry);

        EdLocationName = findViewById(R.id.EdLocationName);
        EdAddress = findViewById(R.id.EdAddress);
        EdCityTown = findViewById(R.id.EdCityTown);
        EdState = findViewById(R.id.EdState);
        EdZipCode = findViewById(R.id.EdZipCode);
        EdDressCode = findViewById(R.id.EdDressCode);
        EdEventDetail = findViewById(R.id.EdEventDetail);
        EdBookingName = findViewById(R.id.EdBookingName);
        EdDescription = findViewById(R.id.EdDescription);
        EdEnterPrice = findViewById(R.id.EdEnterPrice);
        EdTotalSpace = findViewById(R.id.EdTotalSpace);

        ExpandLaySetValue = findViewById(R.id.ExpandLaySetValue);

        BtnUploadPhoto = findViewById(R.id.BtnUploadPhoto);
        BtnSubmit = findViewById(R.id.BtnSubmit);

        // setListeners must run after every findViewById above, because it uses these fields and
        // ends by clicking LayFree, which reaches the radio images and ExpandLaySetValue.
        setListeners();
    }

    private void setListeners() {
        // Price: Free
        LayFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePriceSelection(true);
            }
        });

        // Price: Set Values
        LaySetValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePriceSelection(false);
            }
        });

        // Enable Registration
        LayEnableRegistrationEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and swaps the checkbox icon so that the two always agree.
                if (!isEnableRegistrationEvent) {
                    IcEnableRegistrationEvent.setImageResource(R.drawable.ic_checkbox_checked);
                    isEnableRegistrationEvent = true;
                } else {
                    IcEnableRegistrationEvent.setImageResource(R.drawable.ic_checkbox_unchecked);
                    isEnableRegistrationEvent = false;
                }
            }
        });

        IcCancelSelectedPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false clears the preview and both resultUri and decoded, so submitting
                // afterwards asks for a photo again.
                setEventPhoto(false, null);
            }
        });

        // Upload Photo
        BtnUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker listener is attached on every click, replacing the earlier one;
                // type 1 means camera and type 2 means gallery.
                imagePickerDialog.showImagePicker();
                imagePickerDialog.setOnImagePickerListener(new ImagePickerDialog.onImagePickerListener() {
                    @Override
                    public void setOnImagePickerListener(int type) {
                        if (type == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // When a permission is still missing, the check asks for it and
                                // returns false; the camera then opens from
                                // onRequestPermissionsResult once every permission is granted.
                                if (checkAndRequestPermissionsCamera()) {
                                    try {
                                        cameraIntent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    cameraIntent();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type == 2) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkAndRequestPermissionsGallery()) {
                                    try {
                                        galleryIntent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    galleryIntent();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is read again on each submit, so values converted by an earlier
                // attempt never carry over.
                LocationName = EdLocationName.getText().toString();
                address = EdAddress.getText().toString();
                city = EdCityTown.getText().toString();
                state = EdState.getText().toString();
                zip = EdZipCode.getText().toString();
                country = TxtCountry.getText().toString();

                startTime = TxtEventStartTime.getText().toString();
                endTime = TxtEventEndTime.getText().toString();
                startDate = TxtEventStartDate.getText().toString();
                endDate = TxtEventEndDate.getText().toString();

                dressCode = EdDressCode.getText().toString();
                eventDetail = EdEventDetail.getText().toString();

                // Booking name and description are always sent empty, whatever EdBookingName and
                // EdDescription contain.
                BookingName = "";
                BookingDesc = "";
                BookingPrice = EdEnterPrice.getText().toString();
                TotalSpace = EdTotalSpace.getText().toString();

                // Validating fields
                if (LocationName.length() == 0 || address.length() == 0 || city.length() == 0 ||
                        state.length() == 0 || zip.length() == 0 || country.equals(getResources().getString(R.string.select_country)) ||
                        startTime.equals("hh:mm") || endTime.equals("hh:mm") || startDate.equals(getResources().getString(R.string.create_event_date_format)) ||
                        endDate.equals(getResources().getString(R.string.create_event_date_format)) ||
                        dressCode.length() == 0 || eventDetail.length() == 0 || TotalSpace.length() == 0) {

                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getResources().getString(R.string.please_fill_all_the_fields));
                } else {

                    // Dates go from the shown format into the server format through
                    // Utilities.getChangedDate2 before hitAPI sends them.
                    startDate = Utilities.getChangedDate2(startDate);
                    endDate = Utilities.getChangedDate2(endDate);

                    // A price is demanded only when the set-value section is expanded; a free
                    // event posts whatever the price box holds.
                    if (ExpandLaySetValue.isExpanded()) {
                        if (BookingPrice.length() == 0) {
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getResources().getString(R.string.please_enter_price_and_total_space));
                        } else {
                            // Field validation comes first; hitAPI then refuses to send without a
                            // photo.
                            hitAPI();
                        }
                    } else {
                        hitAPI();
                    }
                }
            }
        });

        // Update Event Start Time
        TxtEventStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    handleTimePicker(TxtEventStartTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Update Event End Time
        TxtEventEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    handleTimePicker(TxtEventEndTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Update Event Start Date
        TxtEventStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The minimum is one second before now, so today can still be chosen as the
                    // start date.
                    handleDatePickerWithDisablePast(TxtEventStartDate, System.currentTimeMillis() - 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Update Event End Date
        TxtEventEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end date needs a start date, because the start date's millis, from
                // Utilities.getLongFromDate, become the earliest date the end date picker allows.
                String EventStartDate = TxtEventStartDate.getText().toString();
                if (EventStartDate.equals(getResources().getString(R.string.create_event_date_format))) {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                            getResources().getString(R.string.please_select_event_start_date));
                } else {
                    try {
                        handleDatePickerWithDisablePast(TxtEventEndDate, Utilities.getLongFromDate(EventStartDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Country
        LayCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The popup fills TxtCountry from Constants.arrCountries; submit then compares
                    // that text with the select_country placeholder.
                    Utilities.popupMenu(view, CreateEventActivity.this, TxtCountry, Constants.arrCountries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Default Selected
        LayFree.performClick();
    }

    /**
     * Switches the two radio images and expands or collapses the price section, touching the
     * section only when it is not already in the target state.
     */
    private void handlePriceSelection(Boolean isFree) {
        if (isFree) {
            ImgRadioFree.setBackgroundResource(R.drawable.drawable_active_radio_btn);
            ImgRadioSetValues.setBackgroundResource(R.drawable.circle_white_with_blue);
            if (ExpandLaySetValue.isExpanded()) {
                ExpandLaySetValue.collapse();
            }
        } else {
            ImgRadioFree.setBackgroundResource(R.drawable.circle_white_with_blue);
            ImgRadioSetValues.setBackgroundResource(R.drawable.drawable_active_radio_btn);
            if (!ExpandLaySetValue.isExpanded()) {
                ExpandLaySetValue.expand();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage handles the results of its own camera launch; the request-code checks below
        // cover gallery picks and the cropper.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                if (imageFiles != null) {
                    // Only the first picked file is used; it goes to the cropper, whose result
                    // returns through this method under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    Log.e("imageFiles ", "" + imageFiles.get(0));
                    CropImage.activity(Uri.fromFile(imageFiles.get(0))).start(CreateEventActivity.this);
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A capture cancelled after the photo was taken leaves a file behind, and this
                // deletes it.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(CreateEventActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });


        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }

        // The crop result is checked on its own, apart from the RESULT_OK block above, so that the
        // cropper's error result code also reaches the snackbar below.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                resultUri = result.getUri();
                Log.e("resultUri ", "" + resultUri);

                try {
                    // The cropped image is compressed to JPEG at quality 70 and decoded again, so
                    // the preview and the later upload start from the compressed pixels.
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The preview appears only when a bitmap was produced; an IOException while
                // loading leaves the preview unchanged.
                if (decoded != null) {
                    setEventPhoto(true, decoded);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.unable_select_photo_msg));
            }
        }
    }

    //    For Selecting Image from gallery
    private void onSelectFromGalleryResult(Intent data) {
        // A null intent, which can come back from some pickers, is ignored, so no crop starts.
        if (data != null) {
            Uri selectedImageUri = data.getData();
            try {
                CropImage.activity(selectedImageUri).start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //    For Camera Captured Image
    private void onCaptureImageResult(Intent data) {
        // The intent data is not read; the image is expected at the fixed camera path in the
        // external storage root.
        String root = Environment.getExternalStorageDirectory().getPath();
        File imageFile = new File(root, CAMERA_IMAGE_NAME + ".jpg");
        Uri uri = Uri.fromFile(imageFile);

        if (uri != null) {
            CropImage.activity(uri).start(this);
        }
    }

    /**
     * Returns the text after the last dot, e.g. "photo.jpg" gives "jpg". With no dot, lastIndexOf
     * gives -1, so the whole name comes back.
     */
    public static String getFileExt(String name) {
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    @TargetApi(23)
    public boolean checkAndRequestPermissionsCamera() {
        // Collects each of the three permissions not yet granted, requests them all in one call,
        // and returns false; it returns true only when nothing is missing.
        listpermissionsNeeded = new ArrayList<>();
        listpermissionsNeeded.clear();
        int permSendSms = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permSendSms != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (permWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]),
                    REQUEST_CAMERA_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    @TargetApi(23)
    public boolean checkAndRequestPermissionsGallery() {
        // Same pattern as the camera check, but only the two storage permissions are needed for a
        // gallery pick.
        listpermissionsNeeded = new ArrayList<>();
        listpermissionsNeeded.clear();
        int permWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]),
                    REQUEST_GALLERY_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    //    %%%%%%%%%% Permission Handling %%%%%%%%%%
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Msg ", "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE: {
                // The map starts with every needed permission marked granted, because the request
                // named only the missing ones; real results then overwrite those entries.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result array, as when the request is interrupted, leaves things as they
                // are; a denial also opens nothing, and the user must tap again.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check that all requested permissions are granted
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");
                        try {
                            cameraIntent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;

            case REQUEST_GALLERY_PERMISSION_CODE: {
                // Gallery permission results follow the same seeding, so only the storage
                // permissions asked for in this request can block the gallery.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check for both permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");
                        try {
                            galleryIntent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
    }

    private void cameraIntent() {
        // EasyImage launches the camera itself; its result returns through
        // EasyImage.handleActivityResult in onActivityResult.
        EasyImage.openCameraForImage(this, 0);
    }

    private void galleryIntent() {
        // Opens a picker over the external images collection; the chosen item's Uri comes back
        // under SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_FILE);
    }

    /**
     * Showing sets the preview bitmap; hiding hides the frame, puts in the given bitmap (null from
     * both callers here), and drops resultUri and decoded so a cleared photo cannot be uploaded.
     */
    private void setEventPhoto(Boolean isShow, Bitmap bitmap) {
        if (isShow) {
            LaySelectedPic.setVisibility(View.VISIBLE);
            ImgUploadPic.setImageBitmap(bitmap);
        } else {
            LaySelectedPic.setVisibility(View.GONE);
            ImgUploadPic.setImageBitmap(bitmap);
            resultUri = null;
            decoded = null;
        }
    }

    private void handleTimePicker(TextView textView) throws Exception {
        // An empty label opens no picker. For the placeholder the picker starts at the current
        // time, otherwise at the shown time.
        String eventTime = textView.getText().toString();
        if (eventTime.length() > 0) {
            if (eventTime.equals("hh:mm")) { // Set Current Time
                // A time text such as "07:45 PM" splits at ':' into "07" and "45 PM", and the
                // split at the space removes the marker, giving hour 7 and minute 45.
                String[] currentTime = Utilities.getCurrentTime().split(":");
                String hr = currentTime[0];
                String min = currentTime[1].split(" ")[0];

                try {
                    Utilities.showTimePicker(Integer.parseInt(hr), Integer.parseInt(min), textView, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // Set Selected Time
                String[] eventTimeSplit = eventTime.split(":");
                String hr = eventTimeSplit[0];
                String min = eventTimeSplit[1].split(" ")[0];

                try {
                    Utilities.showTimePicker(Integer.parseInt(hr), Integer.parseInt(min), textView, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the date picker with earlier dates blocked before minDateTime, starting at the field's
     * own date when one is set.
     */
    private void handleDatePickerWithDisablePast(TextView textView, long minDateTime) throws Exception {
        try {
            String eventDate = textView.getText().toString();
            if (eventDate.equals(getResources().getString(R.string.create_event_date_format))) {
                // For the placeholder the picker starts at mYear, mMonth and mDay, which the two
                // date fields share, so they may hold the date last opened in the other field
                // rather than today.
                Utilities.showDatePickerDisablePast(mYear, mMonth, mDay, textView, this, minDateTime);
            } else {
                try {
                    // The shown date is first converted to the dash-separated server form so it
                    // can be split into year, month and day; the month is shifted down by one for
                    // the picker.
                    eventDate = Utilities.getChangedDate2(eventDate);
                    String[] eventDateSplit = eventDate.split("-");
                    mYear =  Integer.parseInt(eventDateSplit[0]);
                    mMonth = Integer.parseInt(eventDateSplit[1]) - 1;
                    mDay =  Integer.parseInt(eventDateSplit[2]);

                    Utilities.showDatePickerDisablePast(mYear, mMonth, mDay, textView, this, minDateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //   ############# Loader Show and Hide ################
    private void showDialog(String title) {
        // Sets the loader's title and shows it; hideDialog dismisses it only when it is showing.
        if (dialogWithTitle != null) {
            ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(title);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if (dialogWithTitle != null) {
            if (dialogWithTitle.isShowing()) {
                dialogWithTitle.dismiss();
            }
        }
    }

    private void hitAPI() {
        // Both the cropped Uri and the decoded bitmap have to be present; otherwise the user is
        // asked to pick an event image.
        if (resultUri == null || decoded == null) {
            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getResources().getString(R.string.please_select_the_image_for_event));
        } else {
            createEventAPI(resultUri.toString(), decoded);
        }
    }

    // ################### Code for Create An Event API ##################
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Resonse:", "" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int success = jsonObject.getInt("success");
                    // success 1 records the creation for the back result and offers another event;
                    // success 3 opens the membership dialog; any other value shows the server's
                    // "msg".
                    if (success == 1) {
                        wantRunAPI = true;
                        createMoreEventAlert();
                    }
                    else if (success == 3)
                    {
                       showEventLimitDialog("Please buy membership to post unlimited events.");
                    }
                    else {
                        String message = jsonObject.getString("msg");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the body is not valid JSON, so the loader never stays on
                    // screen after a reply.
                    hideDialog();
                }
            }
        }
    };

    private void createEventAPI(final String imageName, final Bitmap bitmap) {
        if (Utilities.isNetworkAvailable(CreateEventActivity.this)) {
            try {
                // The AM/PM marker is stripped from both times, so "07:45 PM" is sent as "07:45"
                // and the server never receives the marker.
                startTime = startTime.replace("PM", "").trim();
                endTime = endTime.replace("PM", "").trim();

                startTime = startTime.replace("AM", "").trim();
                endTime = endTime.replace("AM", "").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            showDialog(getResources().getString(R.string.please_wait_str));

            // The upload file name is the last path segment of the cropped image's Uri string.
            final String ImageName = imageName.substring(imageName.lastIndexOf("/") + 1);
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap, already recompressed at quality 70, is encoded again at quality 100
                // for the upload body.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                imageByteArray = byteArrayOutputStream.toByteArray();
            }

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    APIConstants.CREATE_AN_EVENT_API_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            String resultResponse = new String(response.data);

                            Bundle bundle = new Bundle();
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 1;
                            bundle.putString("Response", resultResponse);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    String errorMessage = "Unknown error";

                    // Without a network response, only timeout and no-connection get specific
                    // text. The message is logged and shown, and the loader is hidden.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        String result = new String(networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            // The status code is checked only after the body has parsed as JSON
                            // and holds both "status" and "message"; if parsing fails, the text
                            // stays "Unknown error". For example, a 401 with message "Expired"
                            // shows "Expired Please login again".
                            if (networkResponse.statusCode == 404) {
                                errorMessage = "Resource not found";
                            } else if (networkResponse.statusCode == 401) {
                                errorMessage = message + " Please login again";
                            } else if (networkResponse.statusCode == 400) {
                                errorMessage = message + " Check your inputs";
                            } else if (networkResponse.statusCode == 500) {
                                errorMessage = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMessage);
                    error.printStackTrace();
                    hideDialog();
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("EventLocationName", LocationName);
                    params.put("Address", address);
                    params.put("City", city);
                    params.put("State", state);
                    params.put("Zipcode", zip);
                    params.put("Country", country);
                    params.put("StartTime", startTime);
                    params.put("EndTime", endTime);
                    params.put("StartDate", startDate);
                    params.put("EndDate", endDate);
                    params.put("DressCode", dressCode);
                    params.put("EventDescription", eventDetail);
                    params.put("BookingName", BookingName);
                    params.put("BookingDescription", BookingDesc);
                    params.put("BookingPrice", BookingPrice);
                    params.put("TotalSpace", TotalSpace);
                    // userInfo comes from the saved preferences in onCreate and supplies the id of
                    // the user creating the event.
                    params.put("UserId", userInfo.getUserId());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The single file part is sent as JPEG under the field name "uploadedfile",
                    // using the bytes prepared above.
                    params.put("uploadedfile", new DataPart(ImageName, imageByteArray, "image/jpeg"));
                    return params;
                }
            };

            // The timeout is 30000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes on the shared application queue under the tag "createEventAPI".
            AppController.getInstance().addToRequestQueue(multipartRequest, "createEventAPI");
        } else {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbar, Boolean isRetry) {
                            if (isRetry) {
                                // Retry sends again with the same image name and bitmap, first
                                // checking the network once more.
                                createEventAPI(imageName, bitmap);
                            }
                        }
                    });
        }
    }

    private void createMoreEventAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Successfully created Event!!!");
        builder.setMessage("Do you want to create more event?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both choices wait 300 ms before acting, leaving time for the dialog to close
                // first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetFields();
                    }
                }, 300);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Going back returns "status" true, since wantRunAPI was set before this
                        // dialog was shown.
                        onBackPressed();
                    }
                }, 300);
            }
        });
        builder.show();
    }

    @SuppressLint("SetTextI18n")
    private void resetFields() {
        // Putting back the exact placeholder texts matters, because submit validation and the date
        // pickers detect unset fields by comparing with them.
        TxtEventStartTime.setText("hh:mm");
        TxtEventEndTime.setText("hh:mm");
        TxtEventStartDate.setText(getResources().getString(R.string.create_event_date_format));
        TxtEventEndDate.setText(getResources().getString(R.string.create_event_date_format));
        TxtCountry.setText(getResources().getString(R.string.select_country));

        EdLocationName.setText("");
        EdAddress.setText("");
        EdCityTown.setText("");
        EdState.setText("");
        EdZipCode.setText("");
        EdDressCode.setText("");
        EdEventDetail.setText("");
        EdBookingName.setText("");
        EdDescription.setText("");
        EdEnterPrice.setText("");
        EdTotalSpace.setText("");

        EdLocationName.requestFocus();
        handlePriceSelection(true);
        // Clearing the photo also clears resultUri and decoded, so the next event must attach its
        // own image.
        setEventPhoto(false, null);

        // Posted so the scroll happens after the collapse and text changes have been laid out;
        // fling(0) halts any fling in progress before scrolling to the top.
        nestedScroll.post(new Runnable() {
            @Override
            public void run() {
                nestedScroll.fling(0);
                nestedScroll.smoothScrollTo(0, 0);
            }
        });
    }

    public void showEventLimitDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage(message);

        // Closes this screen and opens SettingsActivity, where a membership can be bought; this
        // path does not go through onBackPressed.
        builder.setPositiveButton("Buy Membership", (dialog, which) -> {
            finish();
            Intent intent = new Intent(CreateEventActivity.this, SettingsActivity.class);
            startActivity(intent);
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // Cancel only closes the dialog and leaves the filled form in place, so the user can
            // edit it or go back.
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
