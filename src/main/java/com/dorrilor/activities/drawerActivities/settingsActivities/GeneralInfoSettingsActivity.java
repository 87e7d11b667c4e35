/*
 * Lets a user view and edit the general profile fields (name, date of birth, gender, marital
 * status, "looking for", country, city) that were cached in preferences, and save them to the
 * server. onCreate loads the cached UserInfo, fills the widgets through setData, and wires
 * listeners; the fields start locked until the pencil is tapped. Saving checks the fields, posts
 * them with EditProfileApi, and the Volley success callback hands the reply to the handler. The
 * handler rebuilds and re-caches the UserInfo, then writes the new name to Firebase. The cached
 * userInfo field is shared by every stage and also supplies the profile attributes that this
 * screen does not edit.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorrilor.R;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class Name  : GeneralInfoSettingsActivity.java
 * Description : This a GeneralInfoSettingsActivity to Show all GeneralInfoSettings
 */

public class GeneralInfoSettingsActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    //created Linear Layouts
    private LinearLayout LayDateOfBirth, LayMale, LayFemale, LayMaleCircle, LayFemaleCircle, LayMaritalStatus,
            LayLookingFora, LaySelectCountry;
    private TextView TxtDateOfBirth, TextMaritalStatus, TxtLookingFora, TxtSelectCountry;
    private EditText EdName, EdCity;
    private ImageView ImgMale, ImgFemale, IcEditPencil;
    /**
     * Gender selection flags. At most one is true, because both gender listeners and
     * setGenderStatus set them as a pair. Both stay false until a gender is loaded or tapped, and
     * a save needs one of them set.
     */
    private Boolean isMaleSelected = false, isFemaleSelected = false;
    /**
     * One progress dialog that showDialog and hideDialog reuse for the whole save round trip.
     */
    private Dialog dialogWithTitle;
    /**
     * Profile read from preferences in onCreate. It may be null, in which case setData leaves
     * every widget empty. It supplies the user id and all the extra profile attributes sent with a
     * save.
     */
    private UserInfo userInfo;
    /**
     * Overlay views that the pencil listener hides to unlock editing. Until then they stay visible
     * over the inputs.
     */
    private View DisableNameLayout, DisableDateOfBirthLayout, DisableMaleFemaleLayout, DisableMaritalStatusLayout,
            DisableLookingForALayout, DisableCountryLayout, DisableCityLayout;
    /**
     * Starts disabled and is only enabled by the pencil listener, so a save can only begin after
     * editing has been unlocked.
     */
    private Button BtnSaveChanges;
    //Year And Month for date picker
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_info_settings);
        // The ads SDK is initialised here, before the banner load at the end of onCreate.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        // The value can be null. setData guards against that case, but the save path reads it
        // directly.
        userInfo = PrefData.getSaveUserInfoPref(this);
        try {
            //get Date Month Year where 0 is January and 11 is December
            String[] arrDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()).split("-");
            // Today's date split into year, month and day, used as the date picker's default when
            // no date of birth is shown yet.
            mYear = Integer.parseInt(arrDate[0]);
            // The picker counts months from zero, so a month part of 03 becomes 2.
            mMonth = Integer.parseInt(arrDate[1]) - 1;
            mDay = Integer.parseInt(arrDate[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each setup step has its own try, so a failure in the toolbar setup does not stop the
        // widgets from being bound, and the banner ads still load.
        try {
            //Setting Toolbar
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //Setting Widgets
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //load Banner Ads
        Utilities.loadBannerAds(this);
    }

    /*----------------Method For Setting Toolbar-----------*/
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Sets up the back arrow, whose click is sent to onBackPressed below. The built-in title
        // is blanked because a custom TextView in the layout shows the title instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        //perform click backPressed event
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Centered Text in Custom Toolbar
        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        // Posting with a delay of 0 runs the sizing after the current layout pass has been queued,
        // so getWidth returns measured widths rather than 0. The width is changed only when the
        // title is narrower than the toolbar, which is the margin > 0 check.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                //get width of toolbar view
                int toolbarWidth = mToolbar.getWidth();
                //sub text view width out of toolbar view width
                final int margin = toolbarWidth - mToolbarCustomTitle.getWidth();
                //if margin is >0, then continue
                if (margin > 0) {
                    //Now sub margin twice out of toolbar width and set it as min width of textView
                    int updatedWidthOfTitle = toolbarWidth - (margin * 2);
                    // Both the minimum width and the layout-param width are set, so the new width
                    // holds even if the text would otherwise wrap to its content.
                    mToolbarCustomTitle.setMinimumWidth(updatedWidthOfTitle);
                    mToolbarCustomTitle.getLayoutParams().width = updatedWidthOfTitle;
                }
            }
        }, 0);

    }

    /*-------------Method to Set Widgets-----------------*/
    private void setWidgets() throws Exception {
        // Set Reference of widget from xml id's
        LayDateOfBirth = (LinearLayout) findViewById(R.id.LayDateOfBirth);
        LayMale = (LinearLayout) findViewById(R.id.LayMale);
        LayFemale = (LinearLayout) findViewById(R.id.LayFemale);
        LayMaleCircle = (LinearLayout) findViewById(R.id.LayMaleCircle);
        LayFemaleCircle = (LinearLayout) findViewById(R.id.LayFemaleCircle);
        LayMaritalStatus = (LinearLayout) findViewById(R.id.LayMaritalStatus);
        LayLookingFora = (LinearLayout) findViewById(R.id.LayLookingFora);
        LaySelectCountry = (LinearLayout) findViewById(R.id.LaySelectCountry);
        DisableNameLayout = findViewById(R.id.DisableNameLayout);
        DisableDateOfBirthLayout = findViewById(R.id.DisableDateOfBirthLayout);
        DisableMaleFemaleLayout = findViewById(R.id.DisableMaleFemaleLayout);
        DisableMaritalStatusLayout = findViewById(R.id.DisableMaritalStatusLayout);
        DisableLookingForALayout = findViewById(R.id.DisableLookingForALayout);
        DisableCountryLayout = findViewById(R.id.DisableCountryLayout);
        DisableCityLayout = findViewById(R.id.DisableCityLayout);
        EdName = (EditText) findViewById(R.id.EdName);
        EdCity = (EditText) findViewById(R.id.EdCity);
        TxtDateOfBirth = (TextView) findViewById(R.id.TxtDateOfBirth);
        TextMaritalStatus = (TextView) findViewById(R.id.TextMaritalStatus);
        TxtLookingFora = (TextView) findViewById(R.id.TxtLookingFora);
        TxtSelectCountry = (TextView) findViewById(R.id.TxtSelectCountry);
        ImgMale = (ImageView) findViewById(R.id.ImgMale);
        ImgFemale = (ImageView) findViewById(R.id.ImgFemale);
        IcEditPencil = (ImageView) findViewById(R.id.IcEditPencil);
        BtnSaveChanges = (Button) findViewById(R.id.BtnSaveChanges);
        //Make disable this button if no change is done.
        BtnSaveChanges.setEnabled(false);
        // setData runs before setListeners. setGenderStatus therefore sets the gender flags first,
        // and the gender listeners' guards see the loaded gender.
        setData();
        setListeners();
    }

    /**
     * Copies the cached profile into the inputs. The text fields take their values as stored, and
     * the gender is shown through setGenderStatus.
     */
    private void setData() {
        if (userInfo != null) {
            EdName.setText(userInfo.getName());
            EdCity.setText(userInfo.getCity());
            TxtDateOfBirth.setText(userInfo.getDob());
            TextMaritalStatus.setText(userInfo.getMaterialStatus());
            TxtLookingFora.setText(userInfo.getLookingForA());
            TxtSelectCountry.setText(userInfo.getSelectCountry());
            // A missing or unrecognised gender only affects the gender icons. The other fields are
            // already filled before this call.
            try {
                //Showing Male Female status accordingly
                setGenderStatus(userInfo.getGender());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*-------------------------Setting All listeners for futher uses----------------------------*/
    private void setListeners() throws Exception {
        // Opens the date picker preset to the shown date of birth, or to today when none is shown
        // yet. The picker writes the chosen date back into TxtDateOfBirth.
        LayDateOfBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String dob = TxtDateOfBirth.getText().toString();
                    // An empty date of birth keeps whichever date is in mYear, mMonth and mDay.
                    // That is today's date at first, or the last date parsed here.
                    if (dob.length() == 0) {
                        Utilities.showDatePicker(mYear, mMonth, mDay, TxtDateOfBirth, GeneralInfoSettingsActivity.this);
                    } else {
                        // The shown text is converted by getChangedDate2. The result is expected
                        // to split on "-" into year, month and day, in that order.
                        String mDate = Utilities.getChangedDate2(dob);
                        String[] arrDate = mDate.split("-");
                        // These fields are overwritten one at a time. If the month fails to parse,
                        // the year is already updated and the fallback picker below opens with
                        // that mix.
                        mYear = Integer.parseInt(arrDate[0]);
                        mMonth = Integer.parseInt(arrDate[1]) - 1;
                        mDay = Integer.parseInt(arrDate[2]);
                        Utilities.showDatePicker(mYear, mMonth, mDay, TxtDateOfBirth, GeneralInfoSettingsActivity.this);
                    }
                } catch (Exception e) {
                    // On any parsing error, the picker still opens with the last stored values, so
                    // the user can always choose a date.
                    e.printStackTrace();
                    try {
                        Utilities.showDatePicker(mYear, mMonth, mDay, TxtDateOfBirth, GeneralInfoSettingsActivity.this);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        /*----------------------------Listener for Selecting MALE Gender----------*/
        LayMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the gender that is already selected does nothing. Otherwise the male
                // circle and icon switch to the selected look and the female ones reset.
                if (!isMaleSelected) {
                    LayMaleCircle.setBackgroundResource(R.drawable.circle_selected_male);
                    ImgMale.setImageResource(R.drawable.ic_male_white);
                    LayFemaleCircle.setBackgroundResource(R.drawable.circle_white_with_grey);
                    ImgFemale.setImageResource(R.drawable.ic_female);
                    // The flags are set as a pair to keep the rule that at most one gender is
                    // selected.
                    isMaleSelected = true;
                    isFemaleSelected = false;
                }

            }
        });

        /*-----------------------------Listener for selecting Female Gender------------*/
        LayFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the male listener: it selects female and resets the male circle and
                // icon.
                if (!isFemaleSelected) {
                    LayMaleCircle.setBackgroundResource(R.drawable.circle_white_with_grey);
                    ImgMale.setImageResource(R.drawable.ic_male);
                    LayFemaleCircle.setBackgroundResource(R.drawable.circle_selected_female);
                    ImgFemale.setImageResource(R.drawable.ic_female_white);
                    isMaleSelected = false;
                    isFemaleSelected = true;
                }
            }
        });

        //  Marital Status Selection
        LayMaritalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Shows a popup of Constants.arrMaritalStatus anchored to the tapped row.
                    // Utilities.popupMenu puts the chosen entry into TextMaritalStatus.
                    Utilities.popupMenu(view, GeneralInfoSettingsActivity.this, TextMaritalStatus, Constants.arrMaritalStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Looking  For A
        LayLookingFora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The same popup pattern, with the Constants.arrLookingFora choices written
                    // into TxtLookingFora.
                    Utilities.popupMenu(view, GeneralInfoSettingsActivity.this, TxtLookingFora, Constants.arrLookingFora);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //Country selection
        LaySelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The same popup pattern, with the Constants.arrCountries choices written into
                    // TxtSelectCountry.
                    Utilities.popupMenu(view, GeneralInfoSettingsActivity.this, TxtSelectCountry, Constants.arrCountries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Click Edit Pencil
        IcEditPencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocks editing. It tints the pencil, hides all seven overlays, and enables the
                // save button. Nothing here locks the fields again.
                IcEditPencil.setImageResource(R.drawable.ic_edit_text_pencil_pink);
                DisableNameLayout.setVisibility(View.GONE);
                DisableDateOfBirthLayout.setVisibility(View.GONE);
                DisableMaleFemaleLayout.setVisibility(View.GONE);
                DisableMaritalStatusLayout.setVisibility(View.GONE);
                DisableLookingForALayout.setVisibility(View.GONE);
                DisableCountryLayout.setVisibility(View.GONE);
                DisableCityLayout.setVisibility(View.GONE);
                // Enabling the button here is the only way the save listener can be reached.
                BtnSaveChanges.setEnabled(true);
            }
        });

        // Registering a listener makes this overlay clickable, so taps on it are consumed here
        // while it is visible.
        DisableNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        BtnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save path reads every field straight from the widgets. Selectors that were
                // never opened keep the values that setData loaded.
                String name = EdName.getText().toString();
                String dob = TxtDateOfBirth.getText().toString();
                String gender = "";
                // The gender is sent as the localised male or female string. That is the same
                // value setGenderStatus compares against when the profile is loaded again.
                if (isMaleSelected)
                    gender = getString(R.string.male);
                if (isFemaleSelected)
                    gender = getString(R.string.female);
                String MaterialStatus = TextMaritalStatus.getText().toString();
                String LookingFor = TxtLookingFora.getText().toString();
                String Country = TxtSelectCountry.getText().toString();
                String city = EdCity.getText().toString();
                if (name.length() == 0 || dob.length() == 0 || gender.length() == 0 || MaterialStatus.length() == 0
                        || LookingFor.length() == 0 || Country.length() == 0 || city.length() == 0)
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_fill_all_the_fields));
                else {
                    // The user sees the snackbar above when any of the seven values is empty. When
                    // all are present, only the edited fields go into this UserInfo. The request
                    // adds the remaining attributes from the cached userInfo.
                    UserInfo info = new UserInfo();
                    info.setName(name);
                    // The shown date of birth is passed through getChangedDate1 before it becomes
                    // the value sent to the server.
                    info.setDob(Utilities.getChangedDate1(dob));
                    info.setGender(gender);
                    info.setMaterialStatus(MaterialStatus);
                    info.setLookingForA(LookingFor);
                    info.setSelectCountry(Country);
                    info.setCity(city);
                    try {
                        // Exceptions thrown while starting the request are only printed, so the
                        // screen stays as it is.
                        EditProfileApi(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /*---------Method for Setting Gender accordingly-----------*/
    private void setGenderStatus(String gender) throws Exception {
        // Matches the stored gender against the localised male and female strings and applies the
        // same look and flags as the matching listener. Any other value leaves both flags false. A
        // null gender throws here, and setData catches it.
        if (gender.equals(getString(R.string.male))) {
            LayMaleCircle.setBackgroundResource(R.drawable.circle_selected_male);
            ImgMale.setImageResource(R.drawable.ic_male_white);
            LayFemaleCircle.setBackgroundResource(R.drawable.circle_white_with_grey);
            ImgFemale.setImageResource(R.drawable.ic_female);
            isMaleSelected = true;
            isFemaleSelected = false;
        } else if (gender.equals(getString(R.string.female))) {
            LayMaleCircle.setBackgroundResource(R.drawable.circle_white_with_grey);
            ImgMale.setImageResource(R.drawable.ic_male);
            LayFemaleCircle.setBackgroundResource(R.drawable.circle_selected_female);
            ImgFemale.setImageResource(R.drawable.ic_female_white);
            isFemaleSelected = true;
            isMaleSelected = false;
        }
    }

    // ------ show progress  dialog -------//
    private void showDialog(String msg) {
        // The title text is set each time before the dialog shows, so one dialog can show
        // different messages.
        if (dialogWithTitle != null) {
            ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(msg);
            dialogWithTitle.show();
        }
    }

    //------- hide progress dialog ---------//
    private void hideDialog() {
        // Dismisses only a dialog that is showing, so calling this more than once, or when no
        // request is in progress, does nothing.
        if (dialogWithTitle != null && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }
/*--------------Edit Profile or general Setting Api----------------*/
    private void EditProfileApi(final UserInfo info) throws Exception {
        // When there is no network, a snackbar with a button is shown instead of a request.
        // Tapping OK calls this method again with the same info, which checks the network again,
        // so the user can retry until a connection returns.
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection),
                    new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbar, Boolean isOkTapped) {
                            // The callback also reports dismissals with isOkTapped false. In that
                            // case nothing is retried.
                            if (isOkTapped) {
                                try {
                                    EditProfileApi(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        } else {
            // The dialog stays up until the error listener or the handler's finally block hides
            // it.
            showDialog(getString(R.string.please_wait_str));
            // A form-encoded POST to the edit-profile endpoint. Success replies go to the handler,
            // and error replies are turned into a snackbar message in the error listener.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.Edit_My_Profile_API_URL
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw reply and the submitted info travel to the handler in a Bundle, so
                    // the handler can build the cached profile from the values that were actually
                    // sent.
                    Bundle bundle = new Bundle();
                    Message message = new Message();
                    // The message is aimed at the handler field, and the value of what (1) is the
                    // only code that handleMessage acts on.
                    message.setTarget(handler);
                    message.what = 1;
                    bundle.putString("Response", response);
                    // putSerializable requires a Serializable, so UserInfo must implement it for
                    // this line to compile.
                    bundle.putSerializable("model", info);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError", "" + error.toString());
                    // With no network response, the message is chosen from the error class. It is
                    // "Request timeout" for a TimeoutError, "Failed to connect server" for a
                    // NoConnectionError, and otherwise stays "Unknown error".
                    NetworkResponse response = error.networkResponse;
                    String errorMsg = "Unknown error";
                    if (response == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
                        }
                    } else {
                        // When there is a response, the body is parsed as JSON with status and
                        // message keys. For example, a 401 with message "Session ended" becomes
                        // "Session ended Please login again".
                        String result = new String(response.data);
                        try {
                            JSONObject responseObj = new JSONObject(result);
                            String status = responseObj.getString("status");
                            String message = responseObj.getString("message");
                            Log.e("Error Status", status);
                            Log.e("Error Message", message);
                            // The status codes are checked only after both getString calls
                            // succeed. A body that is not JSON, or lacks either key, jumps to the
                            // catch and keeps "Unknown error". Codes other than these four also
                            // keep it.
                            if (response.statusCode == 404) {
                                errorMsg = "Resource not found";
                            } else if (response.statusCode == 401) {
                                errorMsg = message + " Please login again";
                            } else if (response.statusCode == 400) {
                                errorMsg = message + " Check your inputs";
                            } else if (response.statusCode == 500) {
                                errorMsg = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMsg);
                    error.printStackTrace();
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                    // On every error the snackbar is shown and the progress dialog is closed, so
                    // the screen never stays blocked.
                    hideDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Eighteen form fields are sent. Seven come from the edited info, and eleven
                    // come from the cached userInfo, including the user id. The key names are sent
                    // exactly as spelled, such as "lokkingFor" and "childrens".
                    Map<String, String> params = new HashMap<>();
                    params.put("name", info.getName());
                    params.put("dob", info.getDob());
                    params.put("gender", info.getGender());
                    params.put("MaritalStatus", info.getMaterialStatus());
                    params.put("lokkingFor", info.getLookingForA());
                    params.put("country", info.getSelectCountry());
                    params.put("city", info.getCity());
                    // The attributes that this screen does not edit are sent again from the cache,
                    // so the server receives the full profile on every save.
                    params.put("To_find", userInfo.getTo_find());
                    params.put("Height", userInfo.getHeight());
                    params.put("EyeColor", userInfo.getEyeColor());
                    params.put("BodyType", userInfo.getBodyType());
                    params.put("Ethnicity", userInfo.getEthnicity());
                    params.put("Smoker", userInfo.getSmoker());
                    params.put("drinks", userInfo.getDrinks());
                    params.put("drugs", userInfo.getDrugs());
                    params.put("cars", userInfo.getCars());
                    params.put("childrens", userInfo.getChildrens());
                    params.put("userid", userInfo.getUserId());
                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "EditProfileApi");
        }
    }


    /**
     * The Handler is built with the thread that creates the activity, so handleMessage runs on
     * that thread and can update views and the dialog directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what set to 1 are handled. Any other message is ignored and
            // leaves the dialog open.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String response = bundle.getString("Response");
                UserInfo info = (UserInfo) bundle.getSerializable("model");

                String firebaseMsg = "";
                Log.e("Resonse:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server signals success with an integer "success" equal to 1. A missing
                    // or non-integer value throws, and the catch below only prints it.
                    boolean data = jsonObject.getInt("success") == 1;
                    if (data) {
                        // On success, "msg" is optional. When it is absent or null, firebaseMsg
                        // stays an empty string and is passed on as the snackbar text.
                        if (!jsonObject.isNull("msg")) {
                            firebaseMsg = jsonObject.getString("msg");
                        }
                        // A fresh UserInfo is assembled, not edited in place. The id, email and
                        // username are kept from the cache, and the rest is filled from the
                        // sources below.
                        UserInfo userInfo2 = new UserInfo();
                        userInfo2.setUserId(userInfo.getUserId());
                        userInfo2.setEmail(userInfo.getEmail());
                        userInfo2.setUsername(userInfo.getUsername());

                        // The edited fields come from the info that was sent, with the date of
                        // birth passed through getChangedDOB. The profile picture is kept from the
                        // cache because this screen does not change it.
                        if (info != null) {
                            userInfo2.setName(info.getName());
                            userInfo2.setDob(Utilities.getChangedDOB(info.getDob()));
                            userInfo2.setGender(info.getGender());
                            userInfo2.setMaterialStatus(info.getMaterialStatus());
                            userInfo2.setLookingForA(info.getLookingForA());
                            userInfo2.setProfilePic(userInfo.getProfilePic());
                            userInfo2.setSelectCountry(info.getSelectCountry());
                            userInfo2.setCity(info.getCity());
                        }

                        // The attributes that were not edited are copied from the cache so that
                        // saving this screen does not drop them from the stored profile.
                        if (userInfo != null) {
                            userInfo2.setTo_find(userInfo.getTo_find());
                            userInfo2.setHeight(userInfo.getHeight());
                            userInfo2.setEyeColor(userInfo.getEyeColor());
                            userInfo2.setBodyType(userInfo.getBodyType());
                            userInfo2.setEthnicity(userInfo.getEthnicity());
                            userInfo2.setSmoker(userInfo.getSmoker());
                            userInfo2.setDrinks(userInfo.getDrinks());
                            userInfo2.setDrugs(userInfo.getDrugs());
                            userInfo2.setCars(userInfo.getCars());
                            userInfo2.setChildrens(userInfo.getChildrens());
                        }
                        // The rebuilt profile replaces the cached one before the name is pushed to
                        // Firebase. The userInfo field keeps the profile that was loaded in
                        // onCreate.
                        PrefData.saveUserInfoPref(GeneralInfoSettingsActivity.this, userInfo2);

                        // Update name on user change
                        updateNameIntoFirebase(userInfo2, firebaseMsg);
                    } else {
                        // On failure, "msg" is required. If it is missing, getString throws, the
                        // catch prints the error, and no snackbar is shown.
                        String errorMsg = jsonObject.getString("msg");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog on every success, failure or parsing
                    // error for what == 1 messages.
                    hideDialog();
                }
            }
        }
    };

    // FireBase update name on Edit profile
    private void updateNameIntoFirebase(final UserInfo info, final String firebaseMsg) {
        // Writes only the new name, under Users/<user id>/name in the default Firebase database,
        // with the id taken from the cached userInfo.
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference().child("Users/" + userInfo.getUserId() + "/name");
        // setValue replaces whatever value is stored at that node, and the listener fires once the
        // write finishes.
        ref.setValue(info.getName())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The server's message is shown once the write finishes. This snackbar,
                        // not the handler, gives the user feedback after a successful save.
                        if (task.isComplete()) {
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), firebaseMsg);
                        }
                    }
                });
    }

}
