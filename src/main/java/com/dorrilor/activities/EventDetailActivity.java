/*
 * Shows one event's details, lets a viewer book or cancel a seat, and lets the viewer edit or
 * delete it from a menu shown when the event status is 1. onCreate reads an EventsModel and a flag
 * from the nested "bundle" extra, then setToolbar and setWidgets bind the views; setWidgets runs
 * setListeners, setAdapters (which queues the booked-users request) and setData, in that order.
 * Each of the four Volley requests forwards its raw response string to the shared handler under
 * its own what code (1 list, 2 book, 3 delete, 4 cancel), so all parsing and view updates happen
 * in handleMessage. The handler keeps mList, the seat labels and isCurrentUserBooked in step, and
 * ApiHit tells the calling screen, through onBackPressed, whether the event changed.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dorrilor.R;
import com.dorrilor.adapters.EventBookedUsersListAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.dialogs.DialogEventDetailBooking;
import com.dorrilor.models.EventsModel;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the bound views plus state that the click listeners, the request callbacks and
 * the handler all read and write; views stay null until setWidgets has run.
 */
public class EventDetailActivity extends AppCompatActivity {

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar mToolbar;
    private AppBarLayout mAppbarLayout;
    private ImageView ImgHeader, IcMenu;
    private EventBookedUsersListAdapter eventBookedUsersListAdapter;
    /**
     * The same list object is handed to the adapter in setAdapters, and handler case 1 clears and
     * refills it in place before notifyDataSetChanged, so it must never be reassigned or the
     * adapter would keep showing the old list.
     */
    private List<UserInfo> mList = new ArrayList<>();
    /**
     * Null until onCreate reads the bundle; replaced by the edited copy in onActivityResult, and
     * its id is sent with every request.
     */
    private EventsModel eventsModel = null;
    private Double lat = 0.0;
    private Double lng = 0.0;
    private TextView TxtDress, TxtEventName, TxtStartDay, TxtEndDay, TxtStartDate, TxtEndDate, TxtStartTime, TxtEndTime, TxtLocation, TxtDetail;
    private TextView TxtBookingPrice, TxtBookingDetail, TxtBookingTotalSpaces, TxtSpaceLeft, TxtSpaceLeftTitle, TxtDateTo, TxtTimeTo;
    private LinearLayout LayBookingPrice, LayBookedUserList, LayNoBookedUser, LayMapViewHolder;
    private RecyclerView mRecyclerViewBookedUsers;
    private ProgressBar progressBarBooked;
    private NestedScrollView mNestedScrollView;
    /**
     * Signed-in user loaded from preferences in onCreate; its id goes into every request and
     * decides whether the book button shows and whether a booked-user row opens a profile.
     */
    private UserInfo userInfo = null;
    private Button BtnBookNow;
    private TextView mToolbarCustomTitle;
    private TextView txtAllDays;
    /**
     * One shared progress dialog used by the book, delete and cancel requests; the booked-users
     * request uses progressBarBooked instead, so a list refresh does not block the screen.
     */
    private Dialog dialogWithTitle;
    /**
     * Becomes true after a successful edit or delete and is sent back as the "status" extra in
     * onBackPressed, so the caller can tell whether to reload.
     */
    private Boolean ApiHit = false;
    /**
     * Copied from the top-level "status" field of the booked-users response; the book button sends
     * a booking when it is 0 and opens the cancel dialog for any other value, and the button label
     * reads "booked" only when it is 1.
     */
    private int isCurrentUserBooked = 0;
    /**
     * Request code for the edit screen, matched in onActivityResult.
     */
    private final int REQUEST_EDIT_EVENT = 9;
    private DialogEventDetailBooking dialogEventDetailBooking;
    /**
     * Key inside the nested "bundle" extra that carries the serialized EventsModel.
     */
    public static final String INTENT_VALUE = "intent_value";
    /**
     * Key for the flag that decides whether the book button may show and how the seat counter is
     * labelled.
     */
    public static final String KEY_VISIBILITY_BOOKED = "key_visibility_booked";
    /**
     * Key whose presence marks a launch from a notification; its value is handed to
     * UpdateNotificationStatus.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";
    /**
     * Read only when the "bundle" extra exists, defaulting to false when the key is absent.
     */
    private Boolean visibilityBookedInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // Ads are initialised and an interstitial is loaded before any view is bound; the banner
        // is loaded last, after the widgets exist.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // The user must be loaded before setWidgets, because setData and getBookedUsersListApi
        // both read its id.
        userInfo = PrefData.getSaveUserInfoPref(EventDetailActivity.this);
        // Built once and reused; showDialog only changes its title text and shows it again.
        dialogWithTitle = Utilities.getDialogWithTitle(this);

        Intent intent = getIntent();
        // Callers must wrap their extras in a Bundle stored under "bundle"; without it eventsModel
        // stays null and the flag is never read.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            eventsModel = (EventsModel) bundle.getSerializable(INTENT_VALUE);
            visibilityBookedInfo = bundle.getBoolean(KEY_VISIBILITY_BOOKED, false);

            String notifKey = bundle.getString(INTENT_NOTIF_KEY);
            // Opened from a notification: the status update runs on a plain background thread that
            // is started and never joined, so the screen does not wait for it.
            if (notifKey != null) {
                UpdateNotificationStatus updateNotificationStatus = new UpdateNotificationStatus(this, notifKey);
                Thread thread = new Thread(updateNotificationStatus);
                thread.start();
            }
        }

        dialogEventDetailBooking = new DialogEventDetailBooking(this);

        // Each setup step has its own try block, so an exception while setting up the toolbar is
        // only printed and the widgets are still bound.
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

    //back pressed
    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK; the "status" extra carries ApiHit, so a caller can reload only
        // after an edit or a delete. The toolbar arrow and the delayed path after a successful
        // delete both finish through here.
        Intent data = new Intent();
        data.putExtra("status", ApiHit);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the edit screen's result is handled, and only when it reports "status" true.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_EVENT) {
                if (data.getBooleanExtra("status", false)) {
                    // Set even when no "model" extra comes back, so the caller still reloads after
                    // the edit.
                    ApiHit = true;

                    EventsModel mEventsModel = (EventsModel) data.getSerializableExtra("model");
                    if (mEventsModel != null) {
                        eventsModel = mEventsModel;
                        // Re-renders the header, text and map link from the new model; the
                        // booked-users list is not requested again.
                        setData();
                    }
                }
            }
        }
    }

    /**
     * The lint suppression covers the restricted setDefaultDisplayHomeAsUpEnabled call.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // The built-in title is blanked so only the custom toolbar_title TextView shows text, and
        // it is filled only when the app bar is fully collapsed.
        getSupportActionBar().setTitle("");

        // The arrow goes through onBackPressed rather than finish so the "status" result is always
        // set.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToolbarCustomTitle = findViewById(R.id.toolbar_title);

        //ensure almost perfect centering
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleParamsWidth = toolbarWidth - mToolbarCustomTitle.getWidth();

                if (titleParamsWidth > 0) {
                    titleParamsWidth = -titleParamsWidth * 2;

                    mToolbarCustomTitle.setMinimumWidth(toolbarWidth + titleParamsWidth);
                    mToolbarCustomTitle.getLayoutParams().width = toolbarWidth + titleParamsWidth;
                }
            }
        }, 0);
    }

    /**
     * Binds every view by id and then runs setup; every later method assumes these lookups have
     * completed.
     */
    private void setWidgets() throws Exception {
        mAppbarLayout = findViewById(R.id.mAppbarLayout);
        mCollapsingToolbarLayout = findViewById(R.id.mCollapsingToolbarLayout);
        ImgHeader = findViewById(R.id.ImgHeader);
        IcMenu = findViewById(R.id.IcMenu);
        TxtDress = findViewById(R.id.TxtDress);
        TxtEventName = findViewById(R.id.TxtEventName);
        TxtStartDay = findViewById(R.id.TxtStartDay);
        TxtStartDate = findViewById(R.id.TxtStartDate);
        txtAllDays = findViewById(R.id.txtAllDays);
        TxtEndDay = findViewById(R.id.TxtEndDay);
        TxtEndDate = findViewById(R.id.TxtDateEnd);
        TxtStartTime = findViewById(R.id.TxtStartTime);
        TxtEndTime = findViewById(R.id.TxtEndTime);
        TxtLocation = findViewById(R.id.TxtLocation);
        TxtDetail = findViewById(R.id.TxtDetail);
        TxtDateTo = findViewById(R.id.TxtDateTo);
        TxtTimeTo = findViewById(R.id.TxtTimeTo);

        TxtBookingPrice = findViewById(R.id.TxtBookingPrice);
        TxtBookingDetail = findViewById(R.id.TxtBookingDetail);
        TxtBookingTotalSpaces = findViewById(R.id.TxtBookingTotalSpaces);
        TxtSpaceLeft = findViewById(R.id.TxtSpaceLeft);
        TxtSpaceLeftTitle = findViewById(R.id.TxtSpaceLeftTitle);

        LayBookingPrice = findViewById(R.id.LayBookingPrice);
        LayBookedUserList = findViewById(R.id.LayBookedUserList);
        LayNoBookedUser = findViewById(R.id.LayNoBookedUser);
        LayMapViewHolder = findViewById(R.id.LayMapViewHolder);

        progressBarBooked = findViewById(R.id.progressBarBooked);
        mRecyclerViewBookedUsers = findViewById(R.id.mRecyclerViewBookedUsers);
        mNestedScrollView = findViewById(R.id.mNestedScrollView);

        BtnBookNow = findViewById(R.id.BtnBookNow);

        // Listeners come first; setAdapters attaches the adapter and queues the list request
        // before setData fills the labels, and the response reaches the handler only after this
        // method has returned.
        setListeners();
        setAdapters();
        setData();
    }

    private void setListeners() {
        // The title is shown only when the bar is fully collapsed, that is when |offset| equals
        // the total scroll range: with a range of 400, offset −400 shows the event name and −399
        // clears it.
        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (Math.abs(i) - appBarLayout.getTotalScrollRange() == 0) {
                    if (eventsModel != null)
                        mToolbarCustomTitle.setText(eventsModel.getEventLocationName());
                } else {
                    mToolbarCustomTitle.setText("");
                }
            }
        });

        BtnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A booking always asks for one seat; any non-zero booked state leads to the
                // cancel confirmation instead.
                if (isCurrentUserBooked == 0) {
                    try {
                        bookEventApi("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showCancelBookingAlert();
                }
            }
        });

        LayMapViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The map opens only when both coordinate strings are non-empty; a string that
                    // does not parse as a double throws inside the try and is only printed.
                    if (eventsModel.getLongitude().length() > 0 && eventsModel.getLatitude().length() > 0) {
                        gotoMapActivity(Double.parseDouble(eventsModel.getLatitude()), Double.parseDouble(eventsModel.getLongitude()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        IcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The popup callback reports 1 for edit and 2 for delete; any other position
                    // does nothing.
                    Utilities.popupMenuWithCallBackForEvent(view, EventDetailActivity.this, Constants.arrDeleteEvent, new Utilities.positionCallBack() {
                        @Override
                        public void getCallBack(int position) {
                            if (position == 1) {
                                if (eventsModel != null) {
                                    // Edit is launched for a result so onActivityResult can swap
                                    // in the changed model and set ApiHit.
                                    Intent intent = new Intent(EventDetailActivity.this, EditEventActivity.class);
                                    intent.putExtra("intent_value", eventsModel);
                                    startActivityForResult(intent, REQUEST_EDIT_EVENT);
                                }
                            } else if (position == 2) { //delete method call
                                // Delete runs only after the user confirms; "No" just closes the
                                // dialog.
                                new AlertDialog.Builder(EventDetailActivity.this)
                                        .setTitle(getResources().getString(R.string.delete_event_title_str))
                                        .setMessage(getResources().getString(R.string.delete_event_str))
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (eventsModel != null) {
                                                    try {
                                                        deleteEventAPI(eventsModel.getId());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setData() {
        // Every view update here needs a model; without one only the book-button visibility below
        // is set.
        if (eventsModel != null) {
            // Default options for this request manager: cache every variant on disk and show the
            // placeholder while loading; the next line also keeps the memory cache on before the
            // load starts.
            RequestManager requestManager = Glide.with(EventDetailActivity.this)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).
                            applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder));
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
            // The image URL is trimmed before loading, so it must not be null.
            requestManager.load(eventsModel.getImage().trim()).into(ImgHeader);

            // The edit/delete menu icon is shown only for event status 1 and hidden for every
            // other value.
            if (eventsModel.getEventStatus() == 1) {
                IcMenu.setVisibility(View.VISIBLE);
            } else {
                IcMenu.setVisibility(View.GONE);
            }

            // An empty dress code leaves whatever text the layout already has.
            if (eventsModel.getDressCode().length() > 0) {
                TxtDress.setText(eventsModel.getDressCode() + " Dress");
            }
            TxtEventName.setText(eventsModel.getEventLocationName());
            TxtDetail.setText(eventsModel.getEventDescription());
            TxtLocation.setText(eventsModel.getAddress());
            // City, state and country are appended in that order, each preceded by ", " only when
            // the label already has text: an empty address with city "Austin" and state "TX" gives
            // "Austin, TX".
            if (eventsModel.getCity().length() > 0) {
                TxtLocation.setText((TxtLocation.getText().length() > 0 ? TxtLocation.getText() + ", " : "") + eventsModel.getCity());
            }

            if (eventsModel.getState().length() > 0) {
                TxtLocation.setText((TxtLocation.getText().length() > 0 ? TxtLocation.getText() + ", " : "") + eventsModel.getState());
            }

            if (eventsModel.getCountry().length() > 0) {
                TxtLocation.setText((TxtLocation.getText().length() > 0 ? TxtLocation.getText() + ", " : "") + eventsModel.getCountry());
            }

            try {
                // This total comes from the model; handler case 1 overwrites it with the server's
                // "TotalSeats" once the list arrives.
                TxtBookingTotalSpaces.setText(eventsModel.getTotalSpace());
                // An empty price string shows "Free"; any other value gets a "$" prefix, so "25"
                // becomes "$25".
                if (eventsModel.getBookingPrice().length() != 0)
                    TxtBookingPrice.setText("$" + eventsModel.getBookingPrice());
                else
                    TxtBookingPrice.setText("Free");

                LayBookingPrice.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Day names are worked out off the main thread; the same task then fills the date,
            // time and "to" labels in onPostExecute, so those labels stay as the layout left them
            // until it finishes.
            new ConvertionDateTime(eventsModel).execute();

            try {
                // The map holder shows only when both coordinates are non-empty, which matches the
                // check in its click listener.
                if (eventsModel.getLatitude().length() > 0 && eventsModel.getLongitude().length() > 0) {
                    LayMapViewHolder.setVisibility(View.VISIBLE);
                } else {
                    LayMapViewHolder.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The book button shows only when the caller asked for booking info and the current user
        // is not the event's owner; in every other case it is hidden.
        if (visibilityBookedInfo) {
            if (eventsModel.getUserId().equals(userInfo.getUserId())) {
                BtnBookNow.setVisibility(View.GONE);
            } else {
                BtnBookNow.setVisibility(View.VISIBLE);
            }
        } else {
            BtnBookNow.setVisibility(View.GONE);
        }
    }

    private void setAdapters() {
        // The adapter keeps a reference to mList, so refills in handler case 1 reach it after
        // notifyDataSetChanged.
        eventBookedUsersListAdapter = new EventBookedUsersListAdapter(this, mList);
        eventBookedUsersListAdapter.setOnClickListener(new EventBookedUsersListAdapter.onClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // This local shadows the field, so the signed-in user is reached through
                // EventDetailActivity.this; tapping your own entry does nothing.
                UserInfo userInfo = mList.get(position);
                if (!userInfo.getUserId().equals(EventDetailActivity.this.userInfo.getUserId())) {
                    // Only the profile fields that the member screen reads are copied into a
                    // FriendsModel.
                    FriendsModel model = new FriendsModel();
                    model.setId(userInfo.getUserId());
                    model.setImage(userInfo.getProfilePic());
                    model.setDob(userInfo.getDob());
                    model.setName(userInfo.getName());
                    model.setGender(userInfo.getGender());
                    model.setMaritalStatus(userInfo.getMaterialStatus());
                    model.setEmail(userInfo.getEmail());
                    model.setUsername(userInfo.getUsername());

                    Intent intent = new Intent(EventDetailActivity.this, MemberDetailActivity.class);
                    intent.putExtra("extra_intent_value", model);
                    // Asks the member screen to show its chat button.
                    intent.putExtra("intent_chat_button", true);
                    startActivity(intent);
                }
            }
        });

        // Horizontal strip; nested scrolling is off so vertical drags go to the enclosing
        // NestedScrollView.
        mRecyclerViewBookedUsers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRecyclerViewBookedUsers.setAdapter(eventBookedUsersListAdapter);
        mRecyclerViewBookedUsers.setNestedScrollingEnabled(false);

        try {
            // First fetch of booked users and seat counts; its response also sets the book button
            // label.
            getBookedUsersListApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCancelBookingAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EventDetailActivity.this);
        alertDialog.setTitle("Cancel Booking");
        alertDialog.setMessage("Do you really want to cancel your booking?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel request is scheduled 300 ms after "Yes" is tapped rather than run
                // inside the click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cancelBookingAPI(eventsModel.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    //show progress bar
    private void showProgressBar() {
        // The null check covers calls made before setWidgets has bound the progress bar.
        if (progressBarBooked != null)
            progressBarBooked.setVisibility(View.VISIBLE);
    }

    //hide progress bar
    private void hideProgressBar() {
        if (progressBarBooked != null)
            progressBarBooked.setVisibility(View.GONE);
    }

    //show dialog
    private void showDialog(String status) {
        // Reuses the one dialog: the given text goes into its TxtTitle view before it is shown.
        if (dialogWithTitle != null) {
            TextView TxtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(status);
            dialogWithTitle.show();
        }
    }

    //hide dialog
    private void hideDialog() {
        // Dismisses only when the dialog is showing, so the handler's finally blocks and the error
        // listeners can both call it without effect when nothing is open.
        if (dialogWithTitle != null)
            if (dialogWithTitle.isShowing())
                dialogWithTitle.dismiss();
    }

    //get booked users list

    private void getBookedUsersListApi() throws Exception {
        // When offline it shows a toast and returns before the progress bar appears, so nothing is
        // left for the handler to hide.
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hidden again by handler case 1's finally block or by this request's error listener.
        showProgressBar();
        // POST to the booked-users endpoint; the raw body is passed to the handler as what 1
        // instead of being parsed here.
        StringRequest request = new StringRequest(Request.Method.POST, APIConstants.BOOKED_USERS_LIST_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body travels in a Bundle under "Response", the key that handleMessage reads
                // for every what code.
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.setTarget(handler);
                message.what = 1;

                Log.e("Response:", "" + response);
                bundle.putString("Response", response);

                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

                // Default message when nothing more specific matches.
                String errorMessage = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;

                // With no HTTP response only the exact classes are compared, so a timeout gives
                // "Request timeout", a failed connection gives "Failed to connect server", and any
                // subclass or other error keeps "Unknown error".
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    // The error body must be JSON with both "status" and "message"; if either is
                    // missing, getString throws JSONException and the default text stays.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Known codes combine the server message with a hint: a 401 with message
                        // "Token expired" becomes "Token expired Please login again"; codes such
                        // as 403 keep "Unknown error".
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
                // Errors are shown in a snackbar on the coordinator layout, and the progress bar
                // is then hidden.
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                hideProgressBar();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("EventId", eventsModel.getId());
                map.put("UserId", userInfo.getUserId());
                return map;
            }
        };

        // The tag names the request in the app-wide queue.
        AppController.getInstance().addToRequestQueue(request, "getBookedUsersListApi");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 to 4 match the senders in getBookedUsersListApi, bookEventApi,
            // deleteEventAPI and cancelBookingAPI; any other value is ignored.
            switch (msg.what) {
                case 1: {
                    // Defaults used when the response leaves out the seat fields: zero pending
                    // seats and an empty total.
                    int bookedSpaces = 0;
                    String totalSpaces = "";

                    String jsonData = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + jsonData);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);

                        // Both branches read the same seat and status fields; only success 1
                        // rebuilds the list, while the other branch shows "msg" and leaves the
                        // list empty.
                        if (jsonObject.getInt("success") == 1) {
                            if (!jsonObject.isNull("TotalSeats")) {
                                totalSpaces = jsonObject.getString("TotalSeats");
                            }

                            if (!jsonObject.isNull("PENDINGSEATS")) {
                                bookedSpaces = jsonObject.getInt("PENDINGSEATS");
                            }

                            if (!jsonObject.isNull("status")) {
                                isCurrentUserBooked = jsonObject.getInt("status");
                            }

                            // Cleared before refilling so a refresh after booking or cancelling
                            // does not duplicate rows.
                            mList.clear();

                            //get array
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray != null) {
                                String id, username, email, name, dob, gender, materialStatus, lookingForA, selectCountry, city, referCode,
                                        profilePic, date, firebaseToken, deviceType = "", To_find, Height, EyeColor, BodyType, Ethnicity, Smoker,
                                        Drinks, Drugs, Cars, Childrens;
                                UserInfo userInfo = null;

                                int len = jsonArray.length();

                                for (int i = 0; i < len; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Every field is reset to "" for each row, so a key missing
                                    // from one object does not carry over the previous row's
                                    // value.
                                    id = username = email = name = dob = gender = materialStatus = lookingForA = selectCountry = city = referCode =
                                            profilePic = date = firebaseToken = To_find = Height = EyeColor = BodyType = Ethnicity = Smoker =
                                                    Drinks = Drugs = Cars = Childrens = "";

                                    if (!object.isNull("id"))
                                        id = object.getString("id");
                                    if (!object.isNull("username"))
                                        username = object.getString("username");
                                    if (!object.isNull("email"))
                                        email = object.getString("email");
                                    if (!object.isNull("name"))
                                        name = object.getString("name");
                                    if (!object.isNull("dob"))
                                        dob = object.getString("dob");
                                    if (!object.isNull("gender"))
                                        gender = object.getString("gender");
                                    if (!object.isNull("MaritalStatus"))
                                        materialStatus = object.getString("MaritalStatus");
                                    if (!object.isNull("LookingFor"))
                                        lookingForA = object.getString("LookingFor");
                                    if (!object.isNull("country"))
                                        selectCountry = object.getString("country");
                                    if (!object.isNull("city"))
                                        city = object.getString("city");
                                    if (!object.isNull("status"))
                                        referCode = object.getString("status");
                                    if (!object.isNull("image"))
                                        profilePic = object.getString("image");
                                    if (!object.isNull("date"))
                                        date = object.getString("date");
                                    if (!object.isNull("firebaseToken"))
                                        firebaseToken = object.getString("firebaseToken");
                                    if (!object.isNull("deviceType"))
                                        deviceType = object.getString("deviceType");
                                    if (!object.isNull("To_find"))
                                        To_find = object.getString("To_find");
                                    if (!object.isNull("Height"))
                                        Height = object.getString("Height");

                                    if (!object.isNull("EyeColor"))
                                        EyeColor = object.getString("EyeColor");
                                    if (!object.isNull("BodyType"))
                                        BodyType = object.getString("BodyType");
                                    if (!object.isNull("Ethnicity"))
                                        Ethnicity = object.getString("Ethnicity");
                                    if (!object.isNull("Smoker"))
                                        Smoker = object.getString("Smoker");
                                    if (!object.isNull("drinks"))
                                        Drinks = object.getString("drinks");
                                    if (!object.isNull("drugs"))
                                        Drugs = object.getString("drugs");
                                    if (!object.isNull("cars"))
                                        Cars = object.getString("cars");
                                    if (!object.isNull("childrens"))
                                        Childrens = object.getString("childrens");

                                    // A new UserInfo for each row; it receives the id, contact,
                                    // profile and preference fields read above.
                                    userInfo = new UserInfo();
                                    userInfo.setUserId(id);
                                    userInfo.setEmail(email);
                                    userInfo.setUsername(username);
                                    userInfo.setName(name);
                                    userInfo.setDob(dob);
                                    userInfo.setGender(gender);
                                    userInfo.setMaterialStatus(materialStatus);
                                    userInfo.setLookingForA(lookingForA);
                                    userInfo.setProfilePic(profilePic);
                                    userInfo.setSelectCountry(selectCountry);
                                    userInfo.setCity(city);
                                    userInfo.setTo_find(To_find);
                                    userInfo.setHeight(Height);
                                    userInfo.setEyeColor(EyeColor);
                                    userInfo.setBodyType(BodyType);
                                    userInfo.setEthnicity(Ethnicity);
                                    userInfo.setSmoker(Smoker);
                                    userInfo.setDrinks(Drinks);
                                    userInfo.setDrugs(Drugs);
                                    userInfo.setCars(Cars);
                                    userInfo.setChildrens(Childrens);
                                    mList.add(userInfo);
                                }
                            }
                        } else {
                            if (!jsonObject.isNull("msg")) {
                                String message = jsonObject.getString("msg");
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                            }

                            if (!jsonObject.isNull("TotalSeats")) {
                                totalSpaces = jsonObject.getString("TotalSeats");
                            }

                            if (!jsonObject.isNull("PENDINGSEATS")) {
                                bookedSpaces = jsonObject.getInt("PENDINGSEATS");
                            }

                            if (!jsonObject.isNull("status")) {
                                isCurrentUserBooked = jsonObject.getInt("status");
                            }
                            mList.clear();
                        }

                        // Replaces the model's total with the server's figure, or with "" when
                        // "TotalSeats" was absent.
                        TxtBookingTotalSpaces.setText(totalSpaces);
                        // With the flag on, PENDINGSEATS is shown as the spaces left; with it off
                        // the label reads booked spaces and the value is total minus PENDINGSEATS:
                        // a total of "50" with 12 pending shows 38. An empty or non-numeric total
                        // makes parseInt throw, which skips the rest of the try block.
                        if (visibilityBookedInfo) {
                            TxtSpaceLeftTitle.setText(getResources().getString(R.string.space_left));
                            TxtSpaceLeft.setText("" + bookedSpaces);
                        } else {
                            TxtSpaceLeftTitle.setText(getResources().getString(R.string.booked_spaces));
                            TxtSpaceLeft.setText("" + (Integer.parseInt(totalSpaces) - bookedSpaces));
                        }

                        // Same price rule as setData: empty means "Free", anything else gets a "$"
                        // prefix.
                        if (eventsModel.getBookingPrice().length() != 0)
                            TxtBookingPrice.setText("$" + eventsModel.getBookingPrice());
                        else
                            TxtBookingPrice.setText("Free");

                        Animation fade_in = AnimationUtils.loadAnimation(EventDetailActivity.this, R.anim.fadein_dialog_anim);
                        // Fades in only when the price row is hidden; setData already makes it
                        // visible, so in that case it just stays.
                        if (LayBookingPrice.getVisibility() == View.GONE) {
                            LayBookingPrice.setVisibility(View.VISIBLE);
                            LayBookingPrice.startAnimation(fade_in);
                        }

                        // Only status 1 gives the "booked" label; any other value gives "book
                        // now".
                        if (isCurrentUserBooked == 1) {
                            BtnBookNow.setText(getResources().getString(R.string.booked));
                        } else {
                            BtnBookNow.setText(getResources().getString(R.string.book_now));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after a success, a server failure or a parse exception, so the
                        // spinner is always hidden and the list and empty views always match
                        // mList.
                        hideProgressBar();
                        Animation fade_in = AnimationUtils.loadAnimation(EventDetailActivity.this, R.anim.fadein_dialog_anim);
                        Animation fade_out = AnimationUtils.loadAnimation(EventDetailActivity.this, R.anim.fadeout_dialog_anim);
                        if (mList.size() > 0) {
                            if (LayBookedUserList.getVisibility() == View.GONE) {
                                LayBookedUserList.setVisibility(View.VISIBLE);
                                LayBookedUserList.startAnimation(fade_in);
                            }

                            // The empty-state view is set GONE only when its fade-out ends, so the
                            // fade stays visible.
                            if (LayNoBookedUser.getVisibility() == View.VISIBLE) {
                                LayNoBookedUser.startAnimation(fade_out);
                                fade_out.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        LayNoBookedUser.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            // Repeats the label choice because this finally block also runs when
                            // the try block stopped early.
                            if (isCurrentUserBooked == 1) {
                                BtnBookNow.setText(getResources().getString(R.string.booked));
                            } else {
                                BtnBookNow.setText(getResources().getString(R.string.book_now));
                            }
                        } else {
                            if (LayNoBookedUser.getVisibility() == View.GONE) {
                                LayNoBookedUser.setVisibility(View.VISIBLE);
                                LayNoBookedUser.startAnimation(fade_in);
                            }
                            // With no booked users the list is hidden at once, while the
                            // empty-state view fades in if it was hidden.
                            LayBookedUserList.setVisibility(View.GONE);
                        }

                        // Called in both cases so the adapter also picks up a cleared list.
                        eventBookedUsersListAdapter.notifyDataSetChanged();
                    }
                }
                break;

                case 2: {
                    Bundle bundle = msg.getData();
                    String jsonData = bundle.getString("Response");
                    String numberOfSeats = bundle.getString("value");
                    Log.e("Resonse:", "" + jsonData);

                    try {
                        // Result of a booking request.
                        JSONObject jsonObject = new JSONObject(jsonData);

                        if (jsonObject.getInt("success") == 1) {
                            // A successful booking refetches the list, which refreshes the seat
                            // counts, the attendee strip and the book button label.
                            getBookedUsersListApi();
                            Toast.makeText(EventDetailActivity.this, "Event has been booked successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // On failure "data" must hold a JSON array written as a string, and
                            // its first element is shown; a missing key or an empty array throws
                            // and is only printed.
                            String result = jsonObject.getString("data");
                            if (result != null) {
                                JSONArray jsonArray = new JSONArray(result);
                                Toast.makeText(EventDetailActivity.this, jsonArray.getString(0), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The wait dialog opened by bookEventApi closes whatever the outcome.
                        hideDialog();
                    }
                }
                break;

                case 3: {
                    String jsonData = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + jsonData);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);

                        // Result of a delete request.
                        if (jsonObject.getInt("success") == 1) {
                            // After 200 ms ApiHit is set and the screen closes through
                            // onBackPressed, returning "status" true; the toast is shown right
                            // away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiHit = true;
                                    onBackPressed();
                                }
                            }, 200);
                            Toast.makeText(EventDetailActivity.this, getResources().getString(R.string.event_is_deleted_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            // Failure text is read in the same way as in case 2.
                            String result = jsonObject.getString("data");
                            if (result != null) {
                                JSONArray jsonArray = new JSONArray(result);
                                Toast.makeText(EventDetailActivity.this, jsonArray.getString(0), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideDialog();
                    }
                }
                break;

                case 4: {
                    String jsonData = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + jsonData);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);

                        // Result of a cancel request; success refetches the list, so the button
                        // goes back to "book now" once the server reports a status other than 1.
                        if (jsonObject.getInt("success") == 1) {
                            getBookedUsersListApi();
                            Toast.makeText(EventDetailActivity.this, "Your booking has been cancel successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // Failures show the server's "msg" when present and stay silent
                            // otherwise.
                            if (!jsonObject.isNull("msg")) {
                                String message = jsonObject.getString("msg");
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideDialog();
                    }
                }
                break;
            }
        }
    };

    //event booking api
    private void bookEventApi(final String numberOfSeats) throws Exception {
        // The offline check comes before the dialog is shown, so an early return leaves no dialog
        // open.
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up until handler case 2 or this request's error listener hides it.
        showDialog(getString(R.string.please_wait_str));
        StringRequest request = new StringRequest(Request.Method.POST, APIConstants.EVENT_BOOK_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.setTarget(handler);
                message.what = 2;
                bundle.putString("Response", response);
                // The seat count travels with the response under "value".
                bundle.putString("value", numberOfSeats);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are mapped to the same messages as the booked-users request, but the wait
                // dialog is closed instead of the progress bar.
                Log.e("VolleyError", "" + error.toString());

                String errorMessage = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;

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
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Event id, seat count and user id are sent as form fields.
                Map<String, String> map = new HashMap<>();
                map.put("EventId", eventsModel.getId());
                map.put("Seats", numberOfSeats);
                map.put("UserId", userInfo.getUserId());
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "bookEventApi");
    }

    //delete event api call
    private void deleteEventAPI(final String pos) throws Exception {
        // Same offline and dialog rules as bookEventApi; the parameter is the event id passed from
        // the delete confirmation.
        if (!Utilities.isNetworkAvailable(EventDetailActivity.this)) {
            Toast.makeText(EventDetailActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));

        // The response is forwarded as what 3; the same error mapping is used, and it closes the
        // dialog.
        StringRequest request = new StringRequest(Request.Method.POST, APIConstants.DELETE_EVENT_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.setTarget(handler);
                message.what = 3;

                Log.e("Response:", "" + response);
                bundle.putString("Response", response);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

                String errorMessage = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;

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
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // This endpoint takes lowercase "eventid" and "userid"; the "" prefixes turn the
                // values into strings.
                Map map = new HashMap();
                map.put("eventid", "" + pos);
                map.put("userid", "" + userInfo.getUserId());
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "deleteEventAPI");
    }

    //cancel booking api call
    private void cancelBookingAPI(final String eventId) throws Exception {
        // Same offline and dialog rules as the other write requests; the response is forwarded as
        // what 4.
        if (!Utilities.isNetworkAvailable(EventDetailActivity.this)) {
            Toast.makeText(EventDetailActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));

        StringRequest request = new StringRequest(Request.Method.POST, APIConstants.CANCEL_BOOKING_EVENT_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.setTarget(handler);
                message.what = 4;

                Log.e("Response:", "" + response);
                bundle.putString("Response", response);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

                String errorMessage = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;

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
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same lowercase field names as the delete request.
                Map map = new HashMap();
                map.put("userid", "" + userInfo.getUserId());
                map.put("eventid", "" + eventId);
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "cancelBookingAPI");
    }

    private void gotoMapActivity(Double latitude, Double longitude) {
        // Coordinates are sent as Double extras along with the full model.
        Intent intent = new Intent(EventDetailActivity.this, MapViewActivity.class);
        intent.putExtra("key_lat", latitude);
        intent.putExtra("key_lng", longitude);
        intent.putExtra("intent_model", eventsModel);
        startActivity(intent);
    }

    //get day of week
    @SuppressLint("StaticFieldLeak")
    private class ConvertionDateTime extends AsyncTask<Void, Void, String[]> {
        /**
         * Keeps the model it was created with, so a later replacement of the activity's field does
         * not change a task that is already running.
         */
        EventsModel eventsModel;
        /**
         * Both entries stay null unless both dates parse.
         */
        String[] dateTimeArr = new String[2];

        ConvertionDateTime(EventsModel eventsModel) {
            this.eventsModel = eventsModel;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                // Start and end dates must be a two-digit day, an English month abbreviation and a
                // four-digit year separated by slashes; the weekday name is then formatted in the
                // device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
                Date dateEvent = sdf.parse(eventsModel.getStartDate());
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
                String starDay = sdf2.format(dateEvent);

                Date dateEndDate = sdf.parse(eventsModel.getEndDate());
                SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE");
                String endDayEndDate = sdf3.format(dateEndDate);

                // Written only after both dates parse, so if either one fails both entries stay
                // null.
                dateTimeArr[0] = starDay;
                dateTimeArr[1] = endDayEndDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateTimeArr;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String[] dateTimeArr) {
            super.onPostExecute(dateTimeArr);

            try {
                // Null entries make length() throw here; the catch then leaves both day labels
                // unchanged and the date and time labels below are still filled.
                String starDay = dateTimeArr[0];
                String endDayEndDate = dateTimeArr[1];

                if (starDay.length() > 0) {
                    TxtStartDay.setText(starDay + ",");
                }

                if (endDayEndDate.length() > 0) {
                    TxtEndDay.setText(endDayEndDate + ",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Checked only when both dates are non-empty: equal dates show a single date, hide
            // "to" and blank the end weekday; different dates show both with "to" between them.
            if (eventsModel.getStartDate().length() > 0 && eventsModel.getEndDate().length() > 0) {
                if (eventsModel.getStartDate().equals(eventsModel.getEndDate())) {
                    TxtStartDate.setText(eventsModel.getStartDate());
                    TxtEndDate.setText("");
                    TxtDateTo.setVisibility(View.GONE);
                    TxtEndDay.setText("");
                } else {
                    TxtStartDate.setText(eventsModel.getStartDate());
                    TxtEndDate.setText(eventsModel.getEndDate());
                    TxtDateTo.setVisibility(View.VISIBLE);
                }
            }

            // Equal start and end times show a single time with "to" hidden.
            if (eventsModel.getStartTime().equals(eventsModel.getEndTime())) {
                TxtStartTime.setText(eventsModel.getStartTime());
                TxtEndTime.setText("");
                TxtTimeTo.setVisibility(View.GONE);
            } else {
                TxtStartTime.setText(eventsModel.getStartTime());
                TxtEndTime.setText(eventsModel.getEndTime());
                TxtTimeTo.setVisibility(View.VISIBLE);
            }

            // The all-days note shows whenever the date strings differ, even when one of them is
            // empty.
            if (!eventsModel.getStartDate().equals(eventsModel.getEndDate())) {
                txtAllDays.setVisibility(View.VISIBLE);
            } else {
                txtAllDays.setVisibility(View.GONE);
            }
        }
    }
}
