/*
 * Lets the user edit an existing event that the caller passes in the intent, then saves the
 * changes to the server. setData fills the form and loads the current event image, the listeners
 * collect dates, times, country, price mode and an optional new photo, and the submit listener
 * checks the fields before hitAPI sends a multipart POST. A new photo goes through camera or
 * gallery, then runtime permissions, then the cropper, and onActivityResult stores the resultUri
 * and decoded bitmap that hitAPI requires. The server reply reaches the Handler, which copies the
 * returned fields into eventsModel and closes through onBackPressed. The submit listener fills the
 * form-value fields that createEventAPI and getParams later read, so it must run before the
 * request is built.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.dorrilor.R;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.dialogs.ImagePickerDialog;
import com.dorrilor.models.EventsModel;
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
import java.util.Locale;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form's state in fields rather than locals because the click listeners, the Volley
 * callbacks and the message handler all run later and read the same values.
 */
public class EditEventActivity extends AppCompatActivity {

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult switches on it, so
     * it must differ from the gallery code.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1001;
    /**
     * Request code for the storage-only prompt used before opening the gallery; its result opens
     * the gallery from onRequestPermissionsResult.
     */
    private static final int REQUEST_GALLERY_PERMISSION_CODE = 1002;
    /**
     * Extra key under which the caller puts the Serializable EventsModel to edit; onCreate reads
     * it back with getSerializableExtra.
     */
    public static final String INTENT_VALUE = "intent_value";

    private NestedScrollView nestedScroll;
    private LinearLayout LayFree, LaySetValue, LayEnableRegistrationEvent, LayCountry;
    private ImageView ImgRadioFree, ImgRadioSetValues, IcCancelSelectedPic, IcEnableRegistrationEvent;
    private RelativeLayout LaySelectedPic;
    private ImageView ImgUploadPic;
    private TextView TxtEventStartTime, TxtEventEndTime, TxtEventStartDate, TxtEventEndDate;
    private ExpandableLayout ExpandLaySetValue;
    private EditText EdLocationName, EdAddress, EdCityTown, EdState, EdZipCode;
    private EditText EdDressCode, EdEventDetail, EdBookingName, EdDescription, EdEnterPrice, EdTotalSpace;
    private TextView TxtCountry;
    private Button BtnUploadPhoto, BtnSubmit;
    private Toolbar mToolbar;
    private ImagePickerDialog imagePickerDialog;
    /**
     * Seed values for the date picker. onCreate sets them to today, and
     * handleDatePickerWithDisablePast overwrites them with the date parsed from a field that
     * already holds one.
     */
    private int mYear;
    /**
     * Zero-based month, as the picker expects; for example, a formatted month of "03" is stored as
     * 2.
     */
    private int mMonth;
    private int mDay;
    /**
     * Request codes for the camera and gallery activities. onActivityResult also checks
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE in a separate if, so these values must not equal
     * it, or one result would run both branches.
     */
    private final Integer REQUEST_CAMERA = 10001;
    private final Integer SELECT_FILE = 10002;
    /**
     * Base name of the camera capture file under cacheDir/EasyImage/. cameraIntent,
     * onCaptureImageResult and onDestroy each build the same path from it, so all three must stay
     * in step.
     */
    protected final String CAMERA_IMAGE_NAME = "dorriLorTempCameraPic";
    private Dialog dialogWithTitle;
    /**
     * Rebuilt by each permission check to hold only the permissions still missing, which are then
     * requested together.
     */
    private ArrayList<String> listpermissionsNeeded;
    /**
     * Toggled by the registration row, which swaps the checkbox icon to match.
     */
    private Boolean isEnableRegistrationEvent = false;
    /**
     * Becomes true once the server reports success. onBackPressed returns it as the "status" extra
     * so the caller can tell whether anything was saved.
     */
    private Boolean wantRunAPI = false;
    /**
     * Source of the image name for the upload. setData starts it as the event's image address, a
     * finished crop replaces it with the cropped file, and removing the photo sets it to null.
     * hitAPI refuses to send while it is null.
     */
    private Uri resultUri = null;

    /**
     * Snapshot of the form taken by the submit listener. Dates are reformatted there and times are
     * trimmed in createEventAPI, and getParams reads these fields when Volley builds the request
     * body.
     */
    private String LocationName = "";
    private String address = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";
    private String startTime = "";
    private String endTime = "";
    private String startDate = "";
    private String endDate = "";
    private String dressCode = "";
    private String eventDetail = "";
    private String BookingName = "";
    private String BookingDesc = "";
    private String BookingPrice = "";
    private String TotalSpace = "";
    /**
     * Bitmap currently shown as the event photo. It is set by the Glide load in setData or by a
     * finished crop, and cleared by setEventPhoto(false, null). hitAPI needs it to be non-null.
     */
    private Bitmap decoded = null;
    /**
     * JPEG bytes built from decoded at quality 100 in createEventAPI; getByteData sends them as
     * the "uploadedfile" part.
     */
    byte[] imageByteArray = null;
    private UserInfo userInfo = null;
    private EventsModel eventsModel = null;
    /**
     * Last path segment of the image path, used as the file name of the uploaded part; for
     * example, ".../cache/crop_17.jpg" gives "crop_17.jpg".
     */
    private String ImageName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        // Starts the Mobile Ads SDK with the app id from resources before the interstitial and the
        // banner further down are loaded.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // Progress dialog built once here; showDialog and hideDialog reuse it for every request.
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(this);
        // Callers must supply the event under INTENT_VALUE. setData skips the prefill when it is
        // null, but getParams and the response handler read it directly.
        eventsModel = (EventsModel) getIntent().getSerializableExtra(INTENT_VALUE);

        // initialize the image picker dialog
        try {
            // Built once and reused every time the upload button is tapped; if construction
            // throws, the error is only printed.
            imagePickerDialog = new ImagePickerDialog(EditEventActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get date for date picker
        try {
            // Formats today as year-month-day and splits it on "-", so the three parts become
            // mYear, mMonth and mDay; the month part is reduced by one to suit the zero-based
            // picker.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date todate = new Date();
            String date1 = sdf.format(todate);
            String[] datearr = date1.split("-");
            mYear = Integer.parseInt(datearr[0]);
            mMonth = Integer.parseInt(datearr[1]) - 1;
            mDay = Integer.parseInt(datearr[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each setup step has its own try so that a failure in the toolbar setup does not stop the
        // widgets from being bound. Both steps need setContentView to have run first.
        try { setToolbar(); }catch (Exception e){e.printStackTrace();}

        try { setWidgets(); }catch (Exception e){e.printStackTrace();}
        Utilities.loadBannerAds(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // delete the temp camera captured pic
        try{
            // Same cache path that cameraIntent gives the camera. The captured file is deleted
            // when the screen goes away, and the log shows whether the delete worked.
            File f = new File(getCacheDir(), "EasyImage/" + CAMERA_IMAGE_NAME + ".jpg");
            if (f.exists()){
                Log.e("Is Image deleted: ", f.delete()+"");
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        // Both the toolbar's up arrow and a successful save reach this method. It always reports
        // RESULT_OK, with "status" set to true only after a successful save, and "model" holding
        // the event that the handler has updated in place.
        Intent intent = new Intent();
        intent.putExtra("status", wantRunAPI);
        intent.putExtra("model", eventsModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    //
    // set the toolbar with properties
    //
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {

        // Binds the toolbar as the action bar with an up arrow. The built-in title is blanked
        // because a separate toolbar_title TextView shows the heading.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Resizes the custom title after the toolbar is laid out. It is posted with a zero delay
        // so that it runs in a later UI message, when the views have normally been measured and
        // their widths are no longer zero.
        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolBarWidth = mToolbar.getWidth();
                int labelWidth = mToolbarCustomTitle.getWidth();
                int widthDiff = toolBarWidth - labelWidth;

                // The new width equals 2 × label − toolbar. For example, a toolbar of 1000 and a
                // label of 800 give a difference of 200 and a new width of 600.
                if (widthDiff > 0) {
                    int newWidth = toolBarWidth - widthDiff * 2;
                    mToolbarCustomTitle.setMinimumWidth(newWidth);
                    mToolbarCustomTitle.getLayoutParams().width = newWidth;
                }
            }
        }, 0);
    }

    // set the widgets
    private void setWidgets() throws Exception {

        // Binds every view that the form uses, then calls setData before setListeners. The prefill
        // needs the views, and setListeners ends by clicking the Free option.
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);

        LayFree = (LinearLayout) findViewById(R.id.LayFree);
        LaySetValue = findViewById(R.id.LaySetValue);
        LayEnableRegistrationEvent = findViewById(R.id.LayEnableRegistrationEvent);
        LayCountry = findViewById(R.id.LayCountry);

        LaySelectedPic = findViewById(R.id.LaySelectedPic);

        ImgRadioFree = (ImageView) findViewById(R.id.ImgRadioFree);
        ImgRadioSetValues = findViewById(R.id.ImgRadioSetValues);
        ImgUploadPic = findViewById(R.id.ImgUploadPic);
        IcCancelSelectedPic = findViewById(R.id.IcCancelSelectedPic);
        IcEnableRegistrationEvent = findViewById(R.id.IcEnableRegistrationEvent);

        TxtEventStartTime = (TextView) findViewById(R.id.TxtEventStartTime);
        TxtEventEndTime = findViewById(R.id.TxtEventEndTime);
        TxtEventStartDate = findViewById(R.id.TxtEventStartDate);
        TxtEventEndDate = findViewById(R.id.TxtEventEndDate);
        TxtCountry = findViewById(R.id.TxtCountry);

        EdLocationName = (EditText) findViewById(R.id.EdLocationName);
        EdAddress = (EditText) findViewById(R.id.EdAddress);
        EdCityTown = (EditText) findViewById(R.id.EdCityTown);
        EdState = findViewById(R.id.EdState);
        EdZipCode = findViewById(R.id.EdZipCode);
        EdDressCode = findViewById(R.id.EdDressCode);
        EdEventDetail = findViewById(R.id.EdEventDetail);
        EdBookingName = findViewById(R.id.EdBookingName);
        EdDescription = findViewById(R.id.EdDescription);
        EdEnterPrice = findViewById(R.id.EdEnterPrice);
        EdTotalSpace = findViewById(R.id.EdTotalSpace);

        ExpandLaySetValue = findViewById(R.id.ExpandLaySetValue);

        BtnUploadPhoto = (Button) findViewById(R.id.BtnUploadPhoto);
        BtnSubmit = (Button) findViewById(R.id.BtnSubmit);

        setData();
        setListeners();
    }

    /**
     * Copies the event into the form. Text fields and picker labels take the stored values, so the
     * placeholders the submit check looks for are replaced unless a value is itself empty.
     */
    private void setData(){
        if (eventsModel != null){

            // Loads the current event image as a bitmap through Glide's submit(). The listener
            // callbacks may run off the UI thread, so both are handed to runOnUiThread before they
            // touch the views. Success stores the bitmap in decoded, and failure hides the photo
            // and clears resultUri and decoded.
            Glide.with(this)
                    .asBitmap()
                    .load(eventsModel.getImage())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            runOnUiThread(() -> setEventPhoto(false, null));
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            runOnUiThread(() -> setEventPhoto(true, resource));
                            return false;
                        }
                    }).submit();

            // Sets resultUri to the image address so that the form can be submitted without
            // choosing a new photo. The Glide failure callback may run after this line and set it
            // back to null, because the load is asynchronous.
            resultUri = Uri.parse(eventsModel.getImage());
            EdLocationName.setText(eventsModel.getEventLocationName());
            // Puts the cursor after the prefilled location text.
            EdLocationName.setSelection(EdLocationName.getText().length());
            EdAddress.setText(eventsModel.getAddress());
            EdCityTown.setText(eventsModel.getCity());
            EdState.setText(eventsModel.getState());
            EdZipCode.setText(eventsModel.getZipcode());
            EdDressCode.setText(eventsModel.getDressCode());
            EdEventDetail.setText(eventsModel.getEventDescription());
            EdEnterPrice.setText(eventsModel.getBookingPrice());
            EdTotalSpace.setText(eventsModel.getTotalSpace());
            TxtEventStartTime.setText(eventsModel.getStartTime());
            TxtEventEndTime.setText(eventsModel.getEndTime());
            TxtEventStartDate.setText(eventsModel.getStartDate());
            TxtEventEndDate.setText(eventsModel.getEndDate());
            TxtCountry.setText(eventsModel.getCountry());
        }
    }

    /**
     * set the click listeners for all widgets
     */
    private void setListeners() {

        // The two price rows act as a radio pair. Free collapses the value section, and Set Value
        // expands it, which makes a price mandatory on submit.
        LayFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePriceSelection(true);
            }
        });
        LaySetValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePriceSelection(false);
            }
        });

        // Flips isEnableRegistrationEvent and swaps the checkbox icon to match.
        LayEnableRegistrationEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnableRegistrationEvent == false) {
                    IcEnableRegistrationEvent.setImageResource(R.drawable.ic_checkbox_checked);
                    isEnableRegistrationEvent = true;
                } else {
                    IcEnableRegistrationEvent.setImageResource(R.drawable.ic_checkbox_unchecked);
                    isEnableRegistrationEvent = false;
                }
            }
        });

        // Removing the photo clears resultUri and decoded, so hitAPI rejects the submit until a
        // new image is cropped.
        IcCancelSelectedPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEventPhoto(false, null);
            }
        });

        // pick the event photo
        BtnUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports choice 1 for camera and choice 2 for gallery. On API 23 and
                // above the action starts only if the permissions are already granted. Otherwise a
                // permission request is made, and onRequestPermissionsResult starts the same
                // action once everything is granted.
                imagePickerDialog.showImagePicker();
                imagePickerDialog.setOnImagePickerListener(new ImagePickerDialog.onImagePickerListener() {
                    @Override
                    public void setOnImagePickerListener(int id) {
                        if (id == 1) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkAndRequestPermissionsCamera()) {
                                    try{ cameraIntent();}catch (Exception e){e.printStackTrace();}
                                }
                            } else {
                                try{ cameraIntent();}catch (Exception e){e.printStackTrace();}
                            }
                        } else if (id == 2) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkAndRequestPermissionsGallery()) {
                                    try{ galleryIntent();}catch (Exception e){e.printStackTrace();}
                                }
                            } else {
                                try{ galleryIntent();}catch (Exception e){e.printStackTrace();}
                            }
                        }
                    }
                });
            }
        });

        // submit button click listeners
        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies every input into the shared fields. The picker labels are read as plain
                // text, so unchosen values still hold their placeholders here.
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
                // these fields are not in use.
                BookingName = "";
                BookingDesc = "";

                // The price is read whatever the price mode, so in Free mode any text left in
                // EdEnterPrice is still sent.
                BookingPrice = EdEnterPrice.getText().toString();
                TotalSpace = EdTotalSpace.getText().toString();

                // Text inputs must be non-empty, and picker labels must differ from their
                // placeholders: the select-country string, "hh:mm" and the date-format string. The
                // price is checked separately below, and only in Set Value mode.
                if (LocationName.length() == 0 ||
                        address.length() == 0 ||
                        city.length() == 0 ||
                        state.length() == 0 ||
                        zip.length() == 0 ||
                        country.equals(getResources().getString(R.string.select_country)) ||
                        startTime.equals("hh:mm") ||
                        endTime.equals("hh:mm") ||
                        startDate.equals(getResources().getString(R.string.create_event_date_format)) ||
                        endDate.equals(getResources().getString(R.string.create_event_date_format)) ||
                        dressCode.length() == 0 ||
                        eventDetail.length() == 0 ||
                        TotalSpace.length() == 0
                ){
                    Utilities.showSnackBar(findViewById(R.id.coordinatorLayout),
                            getResources().getString(R.string.please_fill_all_the_fields));
                }else {
                    // Converts both dates with Utilities.getChangedDate2, which
                    // handleDatePickerWithDisablePast also uses and whose result it splits on "-"
                    // into year, month and day. This happens only after validation, because the
                    // checks above compare the unconverted labels.
                    startDate = Utilities.getChangedDate2(startDate);
                    endDate = Utilities.getChangedDate2(endDate);

                    // An expanded value section means Set Value mode, so an empty price blocks the
                    // submit there. Free mode goes straight to hitAPI.
                    if (ExpandLaySetValue.isExpanded()){
                        if (BookingPrice.length() == 0){
                            Utilities.showSnackBar(findViewById(R.id.coordinatorLayout),
                                    getResources().getString(R.string.please_enter_price_and_total_space));
                        }else {
                            hitAPI();
                        }
                    }else {
                        hitAPI();
                    }
                }
            }
        });

        // Both time labels open a picker seeded from their current text; see handleTimePicker.
        TxtEventStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try { handleTimePicker(TxtEventStartTime); }catch (Exception e){e.printStackTrace();}
            }
        });
        TxtEventEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try { handleTimePicker(TxtEventEndTime); }catch (Exception e){e.printStackTrace();}
            }
        });
        TxtEventStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start date's earliest selectable moment is now minus one second, so today
                // stays selectable while earlier days are disabled.
                try {handleDatePickerWithDisablePast(TxtEventStartDate, System.currentTimeMillis()-1000);}
                catch (Exception e){e.printStackTrace();}
            }
        });
        TxtEventEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date needs a chosen start date. Its lower bound is the start label
                // turned into milliseconds by Utilities.getLongFromDate, which keeps the end from
                // falling before the start.
                String startEvent = TxtEventStartDate.getText().toString();
                if (startEvent.equals(getResources().getString(R.string.create_event_date_format))){
                    Utilities.showSnackBar(findViewById(R.id.coordinatorLayout),
                            getResources().getString(R.string.please_select_event_start_date));
                }else {
                    try {
                        handleDatePickerWithDisablePast(
                                TxtEventEndDate,
                                Utilities.getLongFromDate(startEvent));
                    }
                    catch (Exception e){e.printStackTrace();}
                }
            }
        });

        LayCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows a popup of Constants.arrCountries anchored on the tapped row; the
                    // chosen entry is written into TxtCountry, which the submit listener reads.
                    Utilities.popupMenu(v, EditEventActivity.this, TxtCountry, Constants.arrCountries);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Selects Free through its click listener, so the form opens with the value section
        // collapsed even when the event has a stored price.
        LayFree.performClick();
    }

    /**
     * handle the price radio button selection event
     * @param isFree : is true when click on event free button
     */
    private void handlePriceSelection(Boolean isFree){
        // Swaps the two radio drawables, and expands or collapses the value section only when its
        // state differs, which avoids re-running the animation.
        if (isFree){
            ImgRadioFree.setBackgroundResource(R.drawable.drawable_active_radio_btn);
            ImgRadioSetValues.setBackgroundResource(R.drawable.circle_white_with_blue);

            if (ExpandLaySetValue.isExpanded()){
                ExpandLaySetValue.collapse();
            }
        }else {
            ImgRadioFree.setBackgroundResource(R.drawable.circle_white_with_blue);
            ImgRadioSetValues.setBackgroundResource(R.drawable.drawable_active_radio_btn);

            if (!ExpandLaySetValue.isExpanded()){
                ExpandLaySetValue.expand();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful camera or gallery result sends the image to the cropper. The crop result
        // comes back under CropImage's own request code and is handled in the separate block
        // below.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }

        // After a successful crop, the cropped file is loaded, compressed to JPEG at quality 70
        // and decoded again. decoded therefore holds the quality-reduced image that is shown now
        // and compressed again at upload.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK){
                resultUri = result.getUri();
                Log.e("resultUri ", resultUri+"");
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // The photo is shown only when a bitmap is available after the crop.
                if (decoded != null){
                    setEventPhoto(true, decoded);
                }
            }else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Utilities.showSnackBar(EditEventActivity.this.findViewById(R.id.coordinatorLayout),
                        EditEventActivity.this.getString(R.string.unable_select_photo_msg));
            }
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        // The picked content address goes straight to the cropper; a gallery result without data
        // is ignored.
        if (data != null) {
            try {
                CropImage.activity(data.getData())
                        .start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The camera result's intent is not used, because the image was written to the
        // EXTRA_OUTPUT file set in cameraIntent. The cropper reads it through a file address to
        // the same path.
        File file = new File(getCacheDir(), "EasyImage/" + CAMERA_IMAGE_NAME + ".jpg");
        Uri uri = Uri.fromFile(file);
        if (uri != null){
            CropImage.activity(uri)
                    .start(this);
        }
    }

    /**
     * Returns the text after the last dot: "photo.jpeg" gives "jpeg". With no dot, lastIndexOf
     * returns -1, so the whole string comes back; "photo" gives "photo".
     */
    public static String getFileExt(String url) {
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermissionsCamera() {
        listpermissionsNeeded = new ArrayList<>();
        listpermissionsNeeded.clear();
        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int storageWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageRead = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (storageWrite != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storageRead != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]), REQUEST_CAMERA_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Msg ", "Permission callback called-------");
        // Shared by both switch blocks. Each block first marks its permissions as granted, so any
        // permission that was already held and therefore left out of the request still counts, and
        // the entries that were actually requested then overwrite those defaults.
        HashMap<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:

                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result array means the request was interrupted, so nothing is launched.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // For example, if only CAMERA was requested and then denied, its entry becomes
                    // PERMISSION_DENIED and the camera is not opened. The user has to tap the
                    // upload button again.
                    if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");
                        try{ cameraIntent();}catch (Exception e){e.printStackTrace();}
                    }
                }
                break;
        }

        // A second, independent switch for the gallery request. It checks only the two storage
        // entries, and when both are granted it opens the gallery.
        switch (requestCode) {
            case REQUEST_GALLERY_PERMISSION_CODE:
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");
                        try{ galleryIntent();}catch (Exception e){e.printStackTrace();}
                    }
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermissionsGallery() {
        listpermissionsNeeded = new ArrayList<>();
        listpermissionsNeeded.clear();
        int storageWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageRead = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storageWrite != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storageRead != PackageManager.PERMISSION_GRANTED) {
            listpermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]), REQUEST_GALLERY_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image to this cache file, shared through the app's file
        // provider, which onCaptureImageResult and onDestroy expect to find.
        File file = new File(getCacheDir(), "EasyImage/" + CAMERA_IMAGE_NAME + ".jpg");
        // Creates the EasyImage folder if it is missing, so the camera app can write the file. The
        // FileProvider authority, the package name plus ".easyimage.fileprovider", must match a
        // provider declared in the manifest whose paths cover this cache folder, or getUriForFile
        // throws.
        file.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".easyimage.fileprovider", file));
        // Lets the camera app write to the shared address; the result arrives under
        // REQUEST_CAMERA.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        // Opens the system picker over external images; the chosen item's address comes back as
        // the result data under SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_FILE);
    }

    /**
     * Called with true, it shows the photo container and records the bitmap. Called with false, it
     * hides the container, shows no image and clears both resultUri and decoded, which is what
     * makes hitAPI reject the submit.
     */
    private void setEventPhoto(Boolean hasPhoto, Bitmap decodedbmp){
        if (hasPhoto){
            LaySelectedPic.setVisibility(View.VISIBLE);
            ImgUploadPic.setImageBitmap(decodedbmp);
            decoded = decodedbmp;
        }else {
            LaySelectedPic.setVisibility(View.GONE);
            ImgUploadPic.setImageBitmap(decodedbmp);
            resultUri = null;
            decoded = null;
        }
    }

    /**
     * Seeds the time picker with the current time while the label still shows "hh:mm", and with
     * the label's own time otherwise. The hour is the text before ":" and the minute is the first
     * word after it, so "07:45 PM" gives 7 and 45. An empty label opens no picker.
     */
    private void handleTimePicker(TextView textView) throws Exception {
        String time = textView.getText().toString();
        if (time.length() > 0){
            if (time.equals("hh:mm")){
                String getCurTime = Utilities.getCurrentTime();
                String[] separatedTime = getCurTime.split(":");
                String hourUpdated = separatedTime[0];
                String minuteUpdated = separatedTime[1].split(" ")[0];
                try {
                    Utilities.showTimePicker(Integer.parseInt(hourUpdated), Integer.parseInt(minuteUpdated), textView, EditEventActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                String[] separatedTime = time.split(":");
                String hourUpdated = separatedTime[0];
                String minuteUpdated = separatedTime[1].split(" ")[0];
                try {
                    Utilities.showTimePicker(Integer.parseInt(hourUpdated), Integer.parseInt(minuteUpdated), textView, EditEventActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the date picker with mDisablePastTime, in milliseconds, as the earliest allowed
     * moment. A placeholder label starts from mYear, mMonth and mDay. A filled label is converted
     * with getChangedDate2, split on "-" and saved back into those fields, so later pickers opened
     * on a placeholder start from the last date parsed.
     */
    private void handleDatePickerWithDisablePast(TextView textView, long mDisablePastTime)  throws Exception {
        try {
            String date = textView.getText().toString();
            if (date.equals(getResources().getString(R.string.create_event_date_format))) {
                Utilities.showDatePickerDisablePast(mYear, mMonth, mDay, textView, EditEventActivity.this, mDisablePastTime);
            } else {
                try {
                    String changedDate = Utilities.getChangedDate2(date);
                    String[] datearr = changedDate.split("-");
                    mYear = Integer.parseInt(datearr[0]);
                    mMonth = Integer.parseInt(datearr[1]) - 1;
                    mDay = Integer.parseInt(datearr[2]);
                    Utilities.showDatePickerDisablePast(mYear, mMonth, mDay, textView, EditEventActivity.this, mDisablePastTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * show the dialog with title
     */
    private void showDialog(String title) {
        // Sets the dialog's title text before showing it; nothing happens if the dialog was never
        // created.
        if (dialogWithTitle != null) {
            TextView TxtTitle = (TextView) dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(title);
            dialogWithTitle.show();
        }
    }

    /**
     * hide the dialog progress
     */
    private void hideDialog() {
        // Dismisses only a dialog that is showing, so it can be called from both the success path
        // and the error path without checking first.
        if (dialogWithTitle != null && dialogWithTitle.isShowing()) {
            dialogWithTitle.dismiss();
        }
    }

    /**
     * Sends only when both a source address and a bitmap exist. The address supplies the name of
     * the uploaded part, and the image bytes come from the bitmap.
     */
    private void hitAPI(){
        if (resultUri != null && decoded != null){
            createEventAPI(resultUri.toString(), decoded);
        }else {
            Utilities.showSnackBar(findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.please_select_the_image_for_event));
        }
    }
    /**
     * Sends the edited event when a network is available. Offline, it shows a snackbar with a
     * retry action that calls this method again with the same path and bitmap.
     */
    private void createEventAPI(final String imagePath, final Bitmap bitmap) {
        if (Utilities.isNetworkAvailable(EditEventActivity.this)) {

            // strip the AM/PM suffix from the times
            try {
                // Removes the AM or PM suffix from both times, so "07:45 PM" becomes "07:45". The
                // shared fields are changed in place, so a retry sees times that are already
                // trimmed.
                startTime = startTime.replace("PM", "").trim();
                endTime = endTime.replace("PM", "").trim();
                startTime = startTime.replace("AM", "").trim();
                endTime = endTime.replace("AM", "").trim();
            }catch (Exception e){e.printStackTrace();}

            showDialog(getResources().getString(R.string.please_wait_str));
            File sourceFile = new File(imagePath);
            // The name is the text after the last "/" of the path, which may be the remote image
            // address or the local cropped file.
            ImageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses at quality 100 into imageByteArray, which getByteData later sends;
                // the bitmap was already reduced to quality 70 if it came from a crop.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                imageByteArray = byteArrayOutputStream.toByteArray();
            }
            MultipartEntity entity = null;
            try {
                entity = new MultipartEntity();
                entity.addPart("uploadedfile", new FileBody(sourceFile));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Multipart POST to the edit endpoint. Its retry policy gives 30 s for the first
            // attempt and allows one retry; with a backoff multiplier of 1.0, Volley raises the
            // timeout to 30000 + 30000 × 1.0 = 60000 ms for that retry. The request is queued
            // under the tag "createEventAPI".
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, APIConstants.EDIT_AN_EVENT_API_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse networkResponse) {
                            // Turns the body into a string with the default charset and posts it
                            // to the handler as what = 1 under "Response", so parsing and UI
                            // updates happen in handleMessage on the main thread.
                            String resultResponse = new String(networkResponse.data);
                            Bundle bundle = new Bundle();
                            Message msg = new Message();
                            msg.setTarget(handler);
                            msg.what = 1;
                            bundle.putString("Response", resultResponse);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // With no network response, the error type picks the message: a
                            // timeout, a failed connection, or otherwise "Unknown error". With a
                            // response, the status code and the server's message are combined; for
                            // example, a 401 whose message is "Token expired" shows "Token expired
                            // Please login again". Other codes keep "Unknown error".
                            NetworkResponse networkResponse = error.networkResponse;
                            String errorMessage = "Unknown error";
                            if (networkResponse == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMessage = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMessage = "Failed to connect server";
                                }
                            } else {
                                String result = new String(networkResponse.data);
                                // The body must carry "status" and "message". Otherwise the
                                // JSONException is caught and the generic message is kept. The
                                // text is logged and shown.
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String status = response.getString("status");
                                    String message = response.getString("message");

                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);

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
                            // Hides the progress dialog before the error snackbar so the message
                            // can be seen.
                            hideDialog();
                            Utilities.showSnackBar(findViewById(R.id.coordinatorLayout), errorMessage);
                        }
                    }) {

                /**
                 * Passing the request params
                 * */
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while building the body, so it sends whatever the shared
                    // fields hold at that moment. The user and event ids identify the record,
                    // "images" is sent empty, and the map coordinates are copied from the existing
                    // model, so the saved location is sent unchanged.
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
                    params.put("userid", userInfo.getUserId());
                    params.put("eventid", eventsModel.getId());
                    params.put("images", "");
                    params.put("mapLat", ""+eventsModel.getLatitude());
                    params.put("mapLong", ""+eventsModel.getLongitude());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // Adds a single file part, "uploadedfile", with ImageName as its file name and
                    // the JPEG bytes from createEventAPI.
                    Map<String, DataPart> params = new HashMap<>();
                    params.put("uploadedfile", new DataPart(ImageName, imageByteArray, "image/jpeg"));
                    return params;
                }
            };

            // add the timeout time for volley request
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1, 1.0f));

            // add the volley request to the queue to get the result
            AppController.getInstance().addToRequestQueue(multipartRequest, "createEventAPI");
        } else {
            Utilities.showSnackBarWithButton(findViewById(R.id.coordinatorLayout),
                    getString(R.string.please_check_your_internet_connection),
                    new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackBar, Boolean aBoolean) {
                            if (aBoolean){
                                createEventAPI(imagePath, bitmap);
                            }
                        }
                    });
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Resonse:", "" + response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    int success = mainObject.getInt("success");
                    // If success is 1 but "data" is absent or null, wantRunAPI is still set, but
                    // the screen stays open and nothing is copied.
                    if (success == 1){

                        wantRunAPI = true;

                        // get the json details
                        if (!mainObject.isNull("data")){
                            JSONObject obj = mainObject.getJSONObject("data");

                            String id = "";
                            String EventLocationName = "";
                            String Address = "";
                            String City = "";
                            String State = "";
                            String Zipcode = "";
                            String Country = "";
                            String StartTime = "";
                            String EndTime = "";
                            String StartDate = "";
                            String EndDate = "";
                            String DressCode = "";
                            String EventDescription = "";
                            String BookingName = "";
                            String BookingDescription = "";
                            String BookingPrice = "";
                            String TotalSpace = "";
                            String image = "";
                            String CreateDate = "";
                            String UserId = "";
                            String username = "";
                            String userimage = "";
                            String Latitude = "";
                            String Longitude = "";
                            int eventStatus = 0;

                            // org.json's isNull is true both for a missing key and for a JSON
                            // null, so each absent field falls back to "" or, for eventStatus, to
                            // 0.
                            if (!obj.isNull("id")) {id = obj.getString("id");}
                            if (!obj.isNull("EventLocationName")) {EventLocationName = obj.getString("EventLocationName");}
                            if (!obj.isNull("Address")) {Address = obj.getString("Address");}
                            if (!obj.isNull("City")) {City = obj.getString("City");}
                            if (!obj.isNull("State")) {State = obj.getString("State");}
                            if (!obj.isNull("Zipcode")) {Zipcode = obj.getString("Zipcode");}
                            if (!obj.isNull("Country")) {Country = obj.getString("Country");}
                            if (!obj.isNull("StartTime")) {StartTime = obj.getString("StartTime");}
                            if (!obj.isNull("EndTime")) {EndTime = obj.getString("EndTime");}
                            if (!obj.isNull("StartDate")) {StartDate = obj.getString("StartDate");}
                            if (!obj.isNull("EndDate")) {EndDate = obj.getString("EndDate");}
                            if (!obj.isNull("DressCode")) {DressCode = obj.getString("DressCode");}
                            if (!obj.isNull("EventDescription")) {EventDescription = obj.getString("EventDescription");}
                            if (!obj.isNull("BookingName")) {BookingName = obj.getString("BookingName");}
                            if (!obj.isNull("BookingDescription")) {BookingDescription = obj.getString("BookingDescription");}
                            if (!obj.isNull("BookingPrice")) {BookingPrice = obj.getString("BookingPrice");}
                            if (!obj.isNull("TotalSpace")) {TotalSpace = obj.getString("TotalSpace");}
                            if (!obj.isNull("image")) {image = obj.getString("image");}
                            if (!obj.isNull("CreateDate")) {CreateDate = obj.getString("CreateDate");}
                            if (!obj.isNull("UserId")) {UserId = obj.getString("UserId");}
                            if (!obj.isNull("username")) {username = obj.getString("username");}
                            if (!obj.isNull("userimage")) {userimage = obj.getString("userimage");}
                            if (!obj.isNull("Latitude")) {Latitude = obj.getString("Latitude");}
                            if (!obj.isNull("Longitude")) {Longitude = obj.getString("Longitude");}
                            if (!obj.isNull("eventStatus")) {eventStatus = obj.getInt("eventStatus");}

                            // Overwrites the same model object that onBackPressed returns under
                            // "model", so the caller receives the server's stored values and not
                            // the form text.
                            eventsModel.setId(id);
                            eventsModel.setEventLocationName(EventLocationName);
                            eventsModel.setAddress(Address);
                            eventsModel.setCity(City);
                            eventsModel.setState(State);
                            eventsModel.setZipcode(Zipcode);
                            eventsModel.setCountry(Country);
                            eventsModel.setStartTime(StartTime);
                            eventsModel.setEndTime(EndTime);
                            eventsModel.setStartDate(StartDate);
                            eventsModel.setEndDate(EndDate);
                            eventsModel.setDressCode(DressCode);
                            eventsModel.setEventDescription(EventDescription);
                            eventsModel.setBookingName(BookingName);
                            eventsModel.setBookingDescription(BookingDescription);
                            eventsModel.setBookingPrice(BookingPrice);
                            eventsModel.setTotalSpace(TotalSpace);
                            eventsModel.setImage(image);
                            eventsModel.setCreateDate(CreateDate);
                            eventsModel.setUserId(UserId);
                            eventsModel.setUsername(username);
                            eventsModel.setUserimage(userimage);
                            eventsModel.setLatitude(Latitude);
                            eventsModel.setLongitude(Longitude);
                            eventsModel.setEventStatus(eventStatus);

                            Toast.makeText(EditEventActivity.this, getResources().getString(R.string.event_edit_successfully), Toast.LENGTH_SHORT).show();
                            // Returns to the caller with status true and the updated model.
                            onBackPressed();
                        }
                    }
                    else {
                        // Failure replies are expected to carry "msg". Without it, getString
                        // throws, the catch prints the error, and finally still hides the dialog.
                        String message = mainObject.getString("msg");
                        Utilities.showSnackBar(findViewById(R.id.coordinatorLayout), message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hideDialog();
                }
            }
        }
    };
    @SuppressLint("SetTextI18n")
    private void resetFields() {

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

        // Focuses the first input so typing can start at the location name.
        EdLocationName.requestFocus();

        handlePriceSelection(true);

        setEventPhoto(false, null);

        // The scroll is posted so that it runs after the cleared views and the collapsed value
        // section have been laid out.
        nestedScroll.post(new Runnable() {
            @Override
            public void run() {
                // A zero-velocity fling stops any scroll still in motion before the smooth scroll
                // back to the top.
                nestedScroll.fling(0);
                nestedScroll.smoothScrollTo(0,0);
            }
        });
    }
}
