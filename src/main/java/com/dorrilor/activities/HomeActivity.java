/*
 * Runs the main signed-in screen: a side drawer of links, a five-tab bottom bar that swaps
 * fragments into one of two containers, a live unread-notification badge fed by a Firebase query,
 * and server calls for logout and for subscription status. onCreate loads the saved user and runs
 * setToolbar and then setWidgets. setWidgets binds the views, attaches listeners (which end by
 * selecting tab 1), fills the drawer header, starts the badge listener and requests subscription
 * details. Volley success callbacks pass the raw response to the shared handler with what codes 1
 * (logout), 2 (subscription lookup) and 3 (subscription save), and the handler parses it on the
 * main thread. currentPositionDrawer holds the selected tab and decides both whether a fragment is
 * rebuilt and which fragment the search button reaches.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.AboutActivity;
import com.dorrilor.activities.drawerActivities.FriendsActivity;
import com.dorrilor.activities.drawerActivities.MessagesActivity;
import com.dorrilor.activities.drawerActivities.SettingsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.MyProfileActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities.MyPhotosActivity;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.fragment.EventsFragment;
import com.dorrilor.fragment.MembersFragment;
import com.dorrilor.fragment.MessagesFragment;
import com.dorrilor.fragment.PostTopicFragment;
import com.dorrilor.fragment.PublicChatFragment;
import com.dorrilor.helpers.GoogleSubscriptionsHelper;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.UpdateStatusThread;
import com.dorrilor.services.MyFirebaseMessagingService;
import com.dorrilor.services.FirebaseChatUtils;
import com.dorrilor.utils.UserStatus;
import com.dorrilor.utils.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import hk.ids.gws.android.sclick.SClick;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its UI in onCreate through setToolbar and setWidgets, then reacts to taps, Volley
 * responses routed through handler, Firebase child events and activity results.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Stays null until the subscription helper reports readiness through googleSubscriptionResult.
     * Handler case 2 treats null as no active subscription and stores false.
     */
    BillingProcessor billingProcessor;
    /**
     * Created in onCreate with googleSubscriptionResult as its callback. Its
     * getBillingProcessorObj supplies billingProcessor.
     */
    GoogleSubscriptionsHelper googleSubscriptionsHelper;

    /**
     * Delay in milliseconds between closing the drawer and running a drawer item's action, so the
     * close starts before the next screen or dialog opens.
     */
    protected final int DRAWER_RUNNABLE_VALUE = 220;
    /**
     * Key read from the "bundle" extra of the launching intent. When it is present, its value goes
     * to UpdateNotificationStatus on a background thread in onCreate.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";

    /**
     * Request code shared by the settings and profile screens. A RESULT_OK whose "status" extra is
     * true reloads the drawer header through updateUserDetail.
     */
    private static final int REQUEST_CODE_SETTINGS = 299;
    /**
     * Request code for the create-event screen. A RESULT_OK whose "status" extra is true calls
     * refreshEventList.
     */
    private static final int REQUEST_CODE_CREATE_EVENT = 300;
    /**
     * Selected bottom tab, 1 to 5. It starts at -1, so the first performBottomNavigation call
     * never matches it and always builds that tab's fragment.
     */
    private int currentPositionDrawer = -1;
    /**
     * Public and static so code outside this activity can read it. It is set true in onResume and
     * false in onDestroy.
     */
    public static boolean IsOpenActivity = false;

    /**
     * Marks the screen as open each time it comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IsOpenActivity = true;
    }

    //===============Drawer=========
    private DrawerLayout drawer;
    /**
     * Hosts tabs 1 to 4. Each change of tab replaces its content with a new fragment.
     */
    private FrameLayout container;
    /**
     * Hosts only the messages fragment. It is added once and afterwards only shown or hidden, so
     * that tab keeps its state across tab switches.
     */
    private FrameLayout containerMessages;
    private RippleView mRippleNotification, mRippleSearch;
    private LinearLayout LayPublicChat, LayPostTopic, LayEvents, LayMembers, LayMessages,
                        LayNavMyProfile, LayNavMessages, LayNavFriends, LayNavMyPhotos, LayNavReports, LayNavAbout, LayNavRateThisApp, LayNavSettings, LayNavLogout;
    private CircleImageView profile_image;
    private TextView TxtCurrentUserName, TxtPublicChat, TxtPostTopic, TxtEvents, TxtMembers, TxtMessages;
    private TextView TxtNotificationCount;
    private ImageView ImgPublicChat, ImgPostTopic, ImgEvents, ImgMembers, ImgMessages;
    private ImageView IcEditPencil;
    private ScrollView mDrawerScrollView;
    private FloatingActionMenu FloatingActionMenuEvents;
    private FloatingActionButton fabRecentEvents, fabCreateEvent;

    /**
     * Loaded from preferences in onCreate. Its user id goes into every request body in this class
     * and into the Firebase notifications path.
     */
    private UserInfo userInfo = null;

    /**
     * Progress dialog whose title text showDialog sets. hideDialog dismisses it after a logout
     * response or after any request error.
     */
    private Dialog dialogWithTitle;
    /**
     * Running unread total behind the badge. It is reset to 0 when the listener is attached,
     * raised for each added child whose isRead is "false", and lowered on each changed child.
     */
    private int count = 0;
    /**
     * Kept, together with notificationListener, so onDestroy can detach the listener from this
     * query.
     */
    private Query notificationQuery;
    private ChildEventListener notificationListener;
    /**
     * Built on the first visit to tab 5 and reused afterwards; performBottomNavigation only
     * toggles its container after that.
     */
    private MessagesFragment messagesFragment = null;
    /**
     * Installs the toolbar as the action bar with an empty title and attaches the drawer toggle.
     * onCreate runs it before setWidgets, so drawer is assigned before any listener that uses it
     * can fire.
     */
    private void setToolbar() throws Exception {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        //for drawer icon on left
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is registered as a drawer listener so the toolbar icon follows the drawer as
        // it slides open and shut.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // A second listener whose only job is to hide the soft keyboard once the drawer is fully
        // open.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                hideKeyboard(drawerView);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Aligns the toggle icon with the drawer's current state; without it the icon can show the
        // wrong state on first display.
        toggle.syncState();
    }

    /**
     * Binds every view, then in order attaches listeners (which select tab 1), fills the header
     * from saved user data, starts the notification badge listener and requests subscription
     * details. Any exception thrown here is caught and logged by the caller in onCreate.
     */
    private void setWidgets() throws Exception {
        //profile image view
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        TxtCurrentUserName = (TextView) findViewById(R.id.TxtCurrentUserName);
        //textview bottom 5 text
        TxtPublicChat = (TextView) findViewById(R.id.TxtPublicChat);
        TxtPostTopic = (TextView) findViewById(R.id.TxtPostTopic);
        TxtEvents = (TextView) findViewById(R.id.TxtEvents);
        TxtMembers = (TextView) findViewById(R.id.TxtMembers);
        TxtMessages = (TextView) findViewById(R.id.TxtMessages);

        //notifications count text
        TxtNotificationCount = (TextView) findViewById(R.id.TxtNotificationCount);

        //icons
        ImgPublicChat = (ImageView) findViewById(R.id.ImgPublicChat);
        ImgPostTopic = (ImageView) findViewById(R.id.ImgPostTopic);
        ImgEvents = (ImageView) findViewById(R.id.ImgEvents);
        ImgMembers = (ImageView) findViewById(R.id.ImgMembers);
        ImgMessages = (ImageView) findViewById(R.id.ImgMessages);

        //IcEditPencil
        IcEditPencil = (ImageView) findViewById(R.id.IcEditPencil);

        //linear layouts
        LayPublicChat = (LinearLayout) findViewById(R.id.LayPublicChat);
        LayPostTopic = (LinearLayout) findViewById(R.id.LayPostTopic);
        LayEvents = (LinearLayout) findViewById(R.id.LayEvents);
        LayMembers = (LinearLayout) findViewById(R.id.LayMembers);
        LayMessages = (LinearLayout) findViewById(R.id.LayMessages);

        //linear layouts inside menu
        LayNavMyProfile = (LinearLayout)findViewById(R.id.LayNavMyProfile);
        LayNavMessages = (LinearLayout)findViewById(R.id.LayNavMessages);
        LayNavFriends = (LinearLayout)findViewById(R.id.LayNavFriends);
        LayNavMyPhotos = (LinearLayout)findViewById(R.id.LayNavMyPhotos);
        LayNavReports = (LinearLayout)findViewById(R.id.LayNavReports);
        LayNavAbout = (LinearLayout)findViewById(R.id.LayNavAbout);
        LayNavRateThisApp = (LinearLayout)findViewById(R.id.LayNavRateThisApp);
        LayNavSettings = (LinearLayout)findViewById(R.id.LayNavSettings);
        LayNavLogout = (LinearLayout)findViewById(R.id.LayNavLogout);

        //scroll view of drawer menu
        mDrawerScrollView = (ScrollView)findViewById(R.id.mDrawerScrollView);

        //Floating action menu
        FloatingActionMenuEvents = (FloatingActionMenu)findViewById(R.id.FloatingActionMenuEvents);
        // A tap outside the open events menu closes it.
        FloatingActionMenuEvents.setClosedOnTouchOutside(true);
        fabRecentEvents = (FloatingActionButton)findViewById(R.id.fabRecentEvents);
        fabCreateEvent = (FloatingActionButton)findViewById(R.id.fabCreateEvent);

        //ripple view
        mRippleNotification = (RippleView)findViewById(R.id.mRippleNotification);
        mRippleSearch = (RippleView)findViewById(R.id.mRippleSearch);

        //frame layout
        container = (FrameLayout) findViewById(R.id.container);
        // The bound views are used right after this by setListeners and changeIcons, so every
        // lookup must come before those calls.
        containerMessages = (FrameLayout) findViewById(R.id.containerMessages);

        //set listeners
        setListeners();

        //update user info
        updateUserDetail();

        //set notifications count
        setData();

        //get subscription details
        getSubscriptionDetails();
    }

    /**
     * POSTs the user id to the subscription endpoint. On success the raw body goes to handler as
     * what 2, which compares the stored end date with today and writes "key_subscription". On
     * failure it builds an error text and shows it in a snackbar.
     */
    private void getSubscriptionDetails() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                APIConstants.GET_SUBSCRIPTION_API_URLL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        // Targeting the handler created on the main thread keeps JSON parsing and
                        // preference writes on that thread, together with the logout and save
                        // responses.
                        msg.setTarget(handler);
                        msg.what = 2;
                        dataBundle.putString("Response", response);
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

                // With no HTTP response, timeout and no-connection errors get their own text and
                // every other error keeps "Unknown error". With a response, the body must be JSON
                // holding "status" and "message".
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    // The body bytes are decoded with the platform default charset.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Only 404, 401, 400 and 500 change the text. For example, a 401 whose
                        // message is "Token expired" shows "Token expired Please login again",
                        // while a 403 or a body that is not JSON keeps "Unknown error".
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

                // hideDialog checks isShowing first, so calling it when no dialog is up does
                // nothing.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the request body, so the user id is read
                // at send time, not when the request object is made.
                params.put("userid", userInfo.getUserId());
                return params;
            }

        };
        // The tag names this request inside the shared queue owned by AppController.
        AppController.getInstance().addToRequestQueue(stringRequest, "getSubscription");
    }

    /**
     * Starts the badge listener. Any exception from it is logged and swallowed so setWidgets still
     * goes on to the subscription request.
     */
    private void setData() {
        try {
            getAllNotificationsList(HomeActivity.this, TxtNotificationCount);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires every tap handler. The bottom tabs pass positions 1 to 5 to performBottomNavigation,
     * and the drawer items close the drawer and then act after DRAWER_RUNNABLE_VALUE ms. Handlers
     * that return early when SClick.check fails all pass the same key, so they share one gate.
     */
    private void setListeners() {
        LayPublicChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the shared SClick check fails the tap is dropped, and no tab change or icon
                // update happens.
                if (!SClick.check("sclick:button-click"))
                    return;
                try {
                    // Position 1 is public chat. The numbers 1 to 5 must match those tested in
                    // performBottomNavigation, changeIcons and handleSearchIcon.
                    performBottomNavigation(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LayPostTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click"))
                    return;
                try {
                    performBottomNavigation(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LayEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click"))
                    return;
                try {
                    performBottomNavigation(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LayMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click"))
                    return;
                try {
                    performBottomNavigation(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LayMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click"))
                    return;
                try {
                    performBottomNavigation(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //notification
        mRippleNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;
                // Opens the notifications list. The badge count comes from the Firebase listener,
                // not from this screen's result.
                Intent intent = new Intent(HomeActivity.this, NotificationsActivity.class);
                startActivity(intent);
            }
        });

        //search
        mRippleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes search to the visible tab's fragment, found by its class name, which is
                // the tag addFragment used. Tabs 2 and 5 have no branch; handleSearchIcon hides
                // the button for them.
                if (currentPositionDrawer == 3) {//events fragment
                    // The new instance is built only to read its class name for the tag lookup. It
                    // is never attached.
                    String tagFragment = new EventsFragment().getClass().getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
                    // The instanceof check also handles a missing fragment, since
                    // findFragmentByTag gives null when none is attached under the tag.
                    if (fragment instanceof EventsFragment) {
                        EventsFragment eventsFragment = (EventsFragment) fragment;
                        eventsFragment.handleExpandableSearch();
                    }
                } else if (currentPositionDrawer == 4) {//members Fragment

                    String tag = new MembersFragment().getClass().getName();
                    Fragment mFragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (mFragment instanceof MembersFragment) {
                        MembersFragment membersFragment = (MembersFragment) mFragment;
                        membersFragment.handleExpandableSearch();
                    }
                } else if (currentPositionDrawer == 1) {
                    //handle search now
                    String tagFragment = new PublicChatFragment().getClass().getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
                    if (fragment instanceof PublicChatFragment) {
                        PublicChatFragment publicChatFragment = (PublicChatFragment) fragment;
                        publicChatFragment.handleExpandableSearch();
                    }
                }
            }
        });

        // While the events menu is open the drawer is locked closed, so an edge swipe cannot pull
        // it over the menu. Closing the menu unlocks it.
        FloatingActionMenuEvents.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        fabRecentEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, RecentEventsActivity.class);
                startActivity(intent);
                // The menu is closed without animation 100 ms after the new screen is launched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatingActionMenuEvents.isOpened())
                            FloatingActionMenuEvents.close(false);
                    }
                }, 100);
            }
        });

        fabCreateEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CreateEventActivity.class);
                // Started for result so a successful creation can refresh the events list through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_CREATE_EVENT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatingActionMenuEvents.isOpened())
                            FloatingActionMenuEvents.close(false);
                    }
                }, 100);
            }
        });

        LayNavMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the profile image handler, including its SClick gate and the drawer
                // close.
                profile_image.performClick();
            }
        });

        LayNavMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                // The drawer is closed first, and the action runs after DRAWER_RUNNABLE_VALUE ms.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This Handler was created on the main thread, so the runnable already
                        // runs there and runOnUiThread runs the scroll at once. Resetting the
                        // scroll means the drawer list starts at the top the next time it opens.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);
                            }
                        });
                        Intent intent = new Intent(HomeActivity.this, MessagesActivity.class);
                        startActivity(intent);
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);
                            }
                        });
                        Intent intent = new Intent(HomeActivity.this, FriendsActivity.class);
                        startActivity(intent);
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavMyPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);
                            }
                        });
                        Intent intent = new Intent(HomeActivity.this, MyPhotosActivity.class);
                        startActivity(intent);
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);
                            }
                        });

                        //Send an email
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The new-task flag and chooser let the user pick any mail app. Subject
                        // and body start empty, and the recipient is fixed in EXTRA_EMAIL.
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.setType("vnd.android.cursor.item/email");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, "Contact us using..."));
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);
                            }
                        });
                        Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
                        startActivity(intent);
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavRateThisApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);

                                // Opens this app's store listing by package name through the
                                // market scheme. If no installed app handles that scheme, the
                                // ActivityNotFoundException falls back to the same listing as a
                                // web page.
                                final String app_package_name = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
                                }
                            }
                        });
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDrawerScrollView.scrollTo(0, 0);
                            }
                        });
                        Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                        // Uses REQUEST_CODE_SETTINGS, the same code as the profile screen, so
                        // either one can trigger a header refresh.
                        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        LayNavLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Here the scroll reset and the confirmation dialog run directly, since
                        // this runnable is already on the main thread.
                        mDrawerScrollView.scrollTo(0, 0);
                        showLogoutAlert();
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click"))
                    return;

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, MyProfileActivity.class);
                        // Started for result with REQUEST_CODE_SETTINGS, so profile edits reported
                        // with "status" true refresh the drawer name and photo.
                        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                    }
                }, DRAWER_RUNNABLE_VALUE);
            }
        });


        IcEditPencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_image.performClick();
            }
        });

        // Selects tab 1 at startup through its click handler, so the first screen goes through the
        // same SClick gate and performBottomNavigation path as a user tap.
        LayPublicChat.performClick();
    }

    /**
     * For tabs 1 to 4 it shows the main container and builds a new fragment tagged with its class
     * name, but only when the tab differs from the current one. Reselecting the current tab keeps
     * its fragment and only refreshes the icons; for example, with tab 3 selected, tapping Events
     * leaves fragmentPublicChat null and nothing is replaced. Tab 5 never reaches addFragment and
     * takes its own branch.
     */
    private void performBottomNavigation(int currentPosition) throws Exception {
        Fragment fragmentPublicChat = null;
        Bundle bundlePublicChat = null;
        String tagFragmentPublicChat = null;

        // A position outside 1 to 5 matches no branch. It still becomes currentPositionDrawer, and
        // handleSearchIcon then hides search and the events menu.
        if (currentPosition == 1) {//public chat

            container.setVisibility(View.VISIBLE);
            containerMessages.setVisibility(View.GONE);

            // Building the fragment only on a real tab change is what keeps a reselected tab's
            // scroll and data in place.
            if (currentPositionDrawer != currentPosition) {
                fragmentPublicChat = new PublicChatFragment();
                tagFragmentPublicChat = fragmentPublicChat.getClass().getName();
                bundlePublicChat = new Bundle();
            }

        } else if (currentPosition == 2) {//post topic

            container.setVisibility(View.VISIBLE);
            containerMessages.setVisibility(View.GONE);

            if (currentPositionDrawer != currentPosition) {
                fragmentPublicChat = new PostTopicFragment();
                tagFragmentPublicChat = fragmentPublicChat.getClass().getName();
                bundlePublicChat = new Bundle();
            }
        } else if (currentPosition == 3) {//events

            container.setVisibility(View.VISIBLE);
            containerMessages.setVisibility(View.GONE);

            if (currentPositionDrawer != currentPosition) {
                fragmentPublicChat = new EventsFragment();
                tagFragmentPublicChat = fragmentPublicChat.getClass().getName();
                bundlePublicChat = new Bundle();
            }
        } else if (currentPosition == 4) {//members

            container.setVisibility(View.VISIBLE);
            containerMessages.setVisibility(View.GONE);

            if (currentPositionDrawer != currentPosition) {
                fragmentPublicChat = new MembersFragment();
                tagFragmentPublicChat = fragmentPublicChat.getClass().getName();
                bundlePublicChat = new Bundle();
            }
        } else if (currentPosition == 5) {//messages

            // With tab 5 already selected nothing is redone. Otherwise the first visit builds and
            // adds messagesFragment, and later visits only swap which container is visible.
            if (currentPositionDrawer != currentPosition) {
                if (messagesFragment == null) {
                    messagesFragment = new MessagesFragment();
                    tagFragmentPublicChat = messagesFragment.getClass().getName();
                    bundlePublicChat = new Bundle();

                    //show messages layout
                    container.setVisibility(View.GONE);
                    containerMessages.setVisibility(View.VISIBLE);

                    //add fragment
                    addFragmentMessages(messagesFragment, tagFragmentPublicChat, bundlePublicChat);
                } else {
                    //show messages layout
                    container.setVisibility(View.GONE);
                    containerMessages.setVisibility(View.VISIBLE);
                }
            }
            // The early return keeps tab 5 away from the addFragment block below, which would
            // replace the main container.
            currentPositionDrawer = currentPosition;
            changeIcons(currentPosition);
            return;
        }

        // Both values are non-null only when one of tabs 1 to 4 was newly selected.
        if (fragmentPublicChat != null && tagFragmentPublicChat != null) {
            final Fragment finalFragment = fragmentPublicChat;
            final String finalTagFragment = tagFragmentPublicChat;
            final Bundle finalBundle = bundlePublicChat;
            // Called from the main thread, so runOnUiThread runs at once. addFragment then posts
            // the transaction itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        addFragment(finalFragment, finalTagFragment, finalBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Updated even when no fragment was built, so search routing and icons always follow the
        // last selected position.
        currentPositionDrawer = currentPosition;
        changeIcons(currentPosition);
    }

    /**
     * Posts the transaction to the main looper with no delay, so it runs after the current click
     * handling finishes. replace drops whatever the container held, so only the newest tab
     * fragment stays attached under its class-name tag.
     */
    private void addFragment(final Fragment fragment, final String TagFragment, final Bundle bundle) throws Exception {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.container, fragment, TagFragment);
                if (bundle != null) {
                    // Arguments are attached before the commit, while the fragment is still
                    // unattached.
                    fragment.setArguments(bundle);
                }
                // commitAllowingStateLoss lets the swap go through even after the activity state
                // has been saved, at the cost of that swap not being restored.
                fragmentTransaction.commitAllowingStateLoss();
                // Running the transaction now means later findFragmentByTag calls from search,
                // onActivityResult and refreshEventList can find the new fragment.
                fragmentManager.executePendingTransactions();
            }
        }, 0);
    }

    /**
     * Works like addFragment but targets containerMessages. Because messagesFragment is cached, it
     * is called at most once per activity instance.
     */
    private void addFragmentMessages(final Fragment fragment, final String TagFragment, final Bundle bundle) throws Exception {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.containerMessages, fragment, TagFragment);
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }, 0);
    }

    /**
     * The selected tab gets the accent text color and a pink icon; every other tab gets grey text
     * and a grey icon. A position outside 1 to 5 changes no colors, but handleSearchIcon still
     * runs.
     */
    private void changeIcons(int currentPosition) {

        if (currentPosition == 1) {
            //for text color
            TxtPublicChat.setTextColor(getResources().getColor(R.color.colorAccent));
            TxtPostTopic.setTextColor(getResources().getColor(R.color.color_959595));
            TxtEvents.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMembers.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMessages.setTextColor(getResources().getColor(R.color.color_959595));

            //for icons
            ImgPublicChat.setImageResource(R.drawable.ic_public_chat_pink);
            ImgPostTopic.setImageResource(R.drawable.ic_post_topic_grey);
            ImgEvents.setImageResource(R.drawable.ic_event_grey);
            ImgMembers.setImageResource(R.drawable.ic_member_grey);
            ImgMessages.setImageResource(R.drawable.ic_messages_grey);

        } else if (currentPosition == 2) {
            //for text color
            TxtPublicChat.setTextColor(getResources().getColor(R.color.color_959595));
            TxtPostTopic.setTextColor(getResources().getColor(R.color.colorAccent));
            TxtEvents.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMembers.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMessages.setTextColor(getResources().getColor(R.color.color_959595));

            //for icons
            ImgPublicChat.setImageResource(R.drawable.ic_public_chat_grey);
            ImgPostTopic.setImageResource(R.drawable.ic_post_topic_pink);
            ImgEvents.setImageResource(R.drawable.ic_event_grey);
            ImgMembers.setImageResource(R.drawable.ic_member_grey);
            ImgMessages.setImageResource(R.drawable.ic_messages_grey);

        } else if (currentPosition == 3) {
            //for text color
            TxtPublicChat.setTextColor(getResources().getColor(R.color.color_959595));
            TxtPostTopic.setTextColor(getResources().getColor(R.color.color_959595));
            TxtEvents.setTextColor(getResources().getColor(R.color.colorAccent));
            TxtMembers.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMessages.setTextColor(getResources().getColor(R.color.color_959595));

            //for icons
            ImgPublicChat.setImageResource(R.drawable.ic_public_chat_grey);
            ImgPostTopic.setImageResource(R.drawable.ic_post_topic_grey);
            ImgEvents.setImageResource(R.drawable.ic_event_pink);
            ImgMembers.setImageResource(R.drawable.ic_member_grey);
            ImgMessages.setImageResource(R.drawable.ic_messages_grey);

        } else if (currentPosition == 4) {
            //for text color
            TxtPublicChat.setTextColor(getResources().getColor(R.color.color_959595));
            TxtPostTopic.setTextColor(getResources().getColor(R.color.color_959595));
            TxtEvents.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMembers.setTextColor(getResources().getColor(R.color.colorAccent));
            TxtMessages.setTextColor(getResources().getColor(R.color.color_959595));

            //for icons
            ImgPublicChat.setImageResource(R.drawable.ic_public_chat_grey);
            ImgPostTopic.setImageResource(R.drawable.ic_post_topic_grey);
            ImgEvents.setImageResource(R.drawable.ic_event_grey);
            ImgMembers.setImageResource(R.drawable.ic_member_pink);
            ImgMessages.setImageResource(R.drawable.ic_messages_grey);

        } else if (currentPosition == 5) {
            //for text color
            TxtPublicChat.setTextColor(getResources().getColor(R.color.color_959595));
            TxtPostTopic.setTextColor(getResources().getColor(R.color.color_959595));
            TxtEvents.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMembers.setTextColor(getResources().getColor(R.color.color_959595));
            TxtMessages.setTextColor(getResources().getColor(R.color.colorAccent));

            //for icons
            ImgPublicChat.setImageResource(R.drawable.ic_public_chat_grey);
            ImgPostTopic.setImageResource(R.drawable.ic_post_topic_grey);
            ImgEvents.setImageResource(R.drawable.ic_event_grey);
            ImgMembers.setImageResource(R.drawable.ic_member_grey);
            ImgMessages.setImageResource(R.drawable.ic_messages_pink);

        }
        handleSearchIcon(currentPosition);
    }

    /**
     * Search is shown for tabs 1, 3 and 4. The events menu is shown on tab 3 and hidden on tab 4
     * and on every position other than 1 and 3.
     */
    private void handleSearchIcon(int currentPosition) {
        if (currentPosition == 1) {
            if (mRippleSearch.getVisibility() == View.GONE)
                mRippleSearch.setVisibility(View.VISIBLE);
        } else if (currentPosition == 3) {
            if (mRippleSearch.getVisibility() == View.GONE)
                mRippleSearch.setVisibility(View.VISIBLE);
            FloatingActionMenuEvents.setVisibility(View.VISIBLE);
        } else if (currentPosition == 4) {
            if (mRippleSearch.getVisibility() == View.GONE)
                mRippleSearch.setVisibility(View.VISIBLE);
            FloatingActionMenuEvents.setVisibility(View.GONE);
        } else {
            // The elevation change happens only on a switch from visible to gone, so repeat calls
            // on tabs 2 or 5 skip it.
            if (mRippleSearch.getVisibility() == View.VISIBLE) {
                mRippleSearch.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setElevation needs API 21, hence the version check. The value is in pixels.
                    findViewById(R.id.appbarLayout).setElevation(4);
                }
            }
            FloatingActionMenuEvents.setVisibility(View.GONE);
        }
    }

    /**
     * Back first closes an open drawer, then an open events menu, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (FloatingActionMenuEvents.isOpened()) {
            FloatingActionMenuEvents.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: the user is loaded before the status thread needs its id, and setToolbar
     * runs before setWidgets so drawer exists when the listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        //billing processor
        googleSubscriptionsHelper = new GoogleSubscriptionsHelper(HomeActivity.this, googleSubscriptionResult);

        //Initialize Mobile Ads SDk
        MobileAds.initialize(this, getString(R.string.ads_app_id));

        //get dialog with title
        dialogWithTitle = Utilities.getDialogWithTitle(this);

        //setting false to opened chat notification screen
        PrefData.setBooleanPrefs(HomeActivity.this, "key_is_chat_notification_screen_opened", false);

        // A missing saved user skips the Active status thread. userInfo stays null for the later
        // steps.
        try {
            userInfo = PrefData.getSaveUserInfoPref(HomeActivity.this);

            if (userInfo != null) {
                Log.e("User Id: ", "" + userInfo.getUserId());
                Thread thread = new Thread(new UpdateStatusThread(HomeActivity.this, userInfo.getUserId(), UserStatus.Active.toString()));
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //intent notification
        try {
            // Notification data arrives nested inside a Bundle extra named "bundle", not as
            // top-level intent extras.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                String notifKey = bundle.getString(INTENT_NOTIF_KEY);
                if (notifKey != null) {
                    // The status update runs on its own thread with the key from the launching
                    // notification.
                    UpdateNotificationStatus notificationStatus = new UpdateNotificationStatus(HomeActivity.this, notifKey);
                    Thread notifThread = new Thread(notificationStatus);
                    notifThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onCreate runs on the main thread, so both runOnUiThread calls run their runnables at
        // once and in order: setToolbar, then setWidgets.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setToolbar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setWidgets();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Marks the user online in Firebase each time the screen becomes visible, before the
        // framework's onStart.
        FirebaseChatUtils.updateUserStatus(HomeActivity.this, true);
        super.onStart();
    }

    /**
     * Marks the user offline in Firebase, starts an Inactive status update on a background thread,
     * detaches the notification listener and clears IsOpenActivity.
     */
    @Override
    protected void onDestroy() {
        FirebaseChatUtils.updateUserStatus(HomeActivity.this, false);
        Thread thread = new Thread(new UpdateStatusThread(HomeActivity.this, userInfo.getUserId(), UserStatus.Inactive.toString()));
        thread.start();
        // Both fields are set only when getAllNotificationsList got past its network check, hence
        // the null guard.
        if (notificationQuery != null && notificationListener != null) {
            notificationQuery.removeEventListener(notificationListener);
        }
        IsOpenActivity = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Any other result code is ignored, and exceptions in
        // the routing are logged.
        if (resultCode == RESULT_OK) {
            try {
                // Request code 1 is passed to PostTopicFragment only when the result carries a
                // data URI.
                if (requestCode == 1) {
                    if (data != null && data.getData() != null) {
                        String tagFragment = new PostTopicFragment().getClass().getName();
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                } else if (requestCode == REQUEST_CODE_SETTINGS) {
                    // A missing "status" extra counts as false, so the header is reloaded only on
                    // an explicit true.
                    Boolean status = data.getBooleanExtra("status", false);
                    if (status) {
                        updateUserDetail();
                    }
                } else if (requestCode == REQUEST_CODE_CREATE_EVENT) {
                    Boolean status = data.getBooleanExtra("status", false);
                    if (status) {
                        refreshEventList();
                    }
                } else if (requestCode == EventsFragment.REQUEST_LOCATION_PICKER || requestCode == EventsFragment.REQUEST_EVENT) {
                    String tagFragment = new EventsFragment().getClass().getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
                    fragment.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == PublicChatFragment.REQUEST_CODE_TOPIC_DETAIL || requestCode == PublicChatFragment.REQUEST_CODE_CREATE_NEW_TOPIC) {
                    String tagFragment = new PublicChatFragment().getClass().getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
                    fragment.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == MessagesFragment.REQUEST_CODE_CHAT_ACTIVITY) {
                    String tagFragment = new MessagesFragment().getClass().getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagFragment);
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the events menu for true and removes it from layout (GONE) for false.
     */
    public void handleFabMenuButtonVisibility(Boolean isVisible) {
        if (isVisible) {
            FloatingActionMenuEvents.setVisibility(View.VISIBLE);
        } else {
            FloatingActionMenuEvents.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation. "Yes" waits 300 ms, cancels every notification held by
     * MyFirebaseMessagingService.notifManager if it exists, then calls LogoutApi; "No" only
     * dismisses the dialog.
     */
    private void showLogoutAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("Logout");
        alertDialog.setMessage("Do you really want to logout?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MyFirebaseMessagingService.notifManager != null) {
                                MyFirebaseMessagingService.notifManager.cancelAll();
                            }
                            LogoutApi();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //nothing
            }
        });

        alertDialog.show();
    }

    public void showSmackBar(String message) {
        // Shows a snackbar in the coordinator layout, the same place the request error handlers
        // use.
        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
    }

    /**
     * Reads the user fresh from preferences into a local variable, so the header shows edits saved
     * by the settings or profile screens. The userInfo field is not changed.
     */
    private void updateUserDetail() {
        UserInfo userInfo = PrefData.getSaveUserInfoPref(HomeActivity.this);

        if (userInfo != null) {
            TxtCurrentUserName.setText(userInfo.getName());
            Log.e("user id: ", "" + userInfo.getUserId());
            String imageUrl = userInfo.getProfilePic();
            // With a null URL the current image is left as is. Otherwise Glide shows the
            // placeholder while loading and on error, and caches both source and resized images on
            // disk.
            if (imageUrl != null) {
                Glide.with(HomeActivity.this).load(imageUrl)
                        .apply(new RequestOptions()
                                .error(R.drawable.img_placeholder_profile)
                                .placeholder(R.drawable.img_placeholder_profile)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(profile_image);
            }
        }
    }

    /**
     * Sets the dialog title text before showing it. Does nothing if the dialog was never created.
     */
    private void showDialog(String message) {
        if (dialogWithTitle != null) {
            TextView TxtTitle = (TextView) dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(message);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing()) {
            dialogWithTitle.dismiss();
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the main
     * looper. Message what values: 1 is the logout response, 2 the subscription lookup, 3 the
     * subscription save.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final String Response = msg.getData().getString("Response");
                    Log.e("Response:", "" + Response);
                    try {
                        JSONObject jsonObject = new JSONObject(Response);
                        // Every case needs an integer "success" field; 1 means success. A missing
                        // field or bad JSON throws and is caught below.
                        int status = jsonObject.getInt("success");

                        if (status == 1) {//success

                            //update status of user
                            Thread thread = new Thread(new UpdateStatusThread(HomeActivity.this, userInfo.getUserId(), UserStatus.Inactive.toString()));
                            thread.start();

                            //update firebase user status
                            FirebaseChatUtils.updateUserStatus(HomeActivity.this, false);

                            //clear preferences
                            PrefData.clearWholePreference(HomeActivity.this);

                            //now open login activity
                            Intent intentLogin = new Intent(HomeActivity.this, LoginActivity.class);
                            startActivity(intentLogin);
                            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                            finish();
                        } else {//failed

                            // On failure the server's "msg" text is shown in a snackbar and the
                            // user stays signed in.
                            String message = jsonObject.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                    message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block dismisses the progress dialog whether parsing worked,
                        // failed or threw.
                        hideDialog();
                    }
                    break;

                case 2:
                    final String ResponseSubs = msg.getData().getString("Response");
                    Log.e("Response:", "" + ResponseSubs);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseSubs);
                        int status = jsonObject.getInt("success");

                        // A stored end date still ahead of, or the same as, today gives true. A
                        // past end date checks the monthly subscription through billing: if it is
                        // auto-renewing, the key becomes true and a new 30-day period is posted;
                        // otherwise false. A response whose success is not 1 gives false.
                        if (status == 1) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("msg");
                            if (jsonObject1 != null) {
                                String dateString = jsonObject1.getString("enddate");
                                Date enddate = Utilities.changeDateObject(dateString);

                                //get current date
                                String dateString1 = Utilities.getCurrentDate();
                                Date currentDate = Utilities.changeDateObject(dateString1);

                                // Both dates go through the same Utilities conversion, so they
                                // compare on the same terms. For example, an end date of yesterday
                                // makes currentDate.after(enddate) true and leads to the billing
                                // check.
                                if (currentDate.after(enddate)) {
                                    if (billingProcessor != null) {
                                        // Purchases are reloaded from the store before the
                                        // subscription's transaction details are read.
                                        billingProcessor.loadOwnedPurchasesFromGoogle();
                                        TransactionDetails subscriptionTransactionDetails = billingProcessor.getSubscriptionTransactionDetails("com.dorrilor.monthly");
                                        if (subscriptionTransactionDetails != null) {
                                            PurchaseInfo purchaseInfo = subscriptionTransactionDetails.purchaseInfo;
                                            if (purchaseInfo != null && purchaseInfo.purchaseData.autoRenewing) {
                                                //shared preferences for subscription
                                                PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", true);
                                                //update subscription details via api
                                                updatesubscriptionDetails();
                                            } else {
                                                //shared preferences for subscription
                                                PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", false);
                                            }

                                        } else {
                                            //shared preferences for subscription
                                            PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", false);
                                        }
                                    } else {
                                        //shared preferences for subscription
                                        PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", false);
                                    }
                                } else {
                                    //shared preferences for subscription
                                    PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", true);
                                }

                            }
                        } else {
                            //shared preferences for subscription
                            PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", false);

                        }
                    } catch (Exception e) {
                        // A parse or date failure is only logged, so "key_subscription" keeps its
                        // previous value.
                        e.printStackTrace();
                    }
                    break;
                // Sets the key true only when success is 1. Case 2 already wrote true before
                // sending this request, so a failed save leaves it true.
                case 3:
                    final String ResponseSubsUpdation = msg.getData().getString("Response");
                    Log.e("Response:", "" + ResponseSubsUpdation);
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseSubsUpdation);
                        int status = jsonObject.getInt("success");

                        if (status == 1) {
                            //shared preferences for subscription
                            PrefData.setBooleanPrefs(HomeActivity.this, "key_subscription", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public void hideKeyboard(View view) {
        // Delegates to Utilities using the view that triggered the call, here the opened drawer.
        Utilities.hideKeyboard(HomeActivity.this, view);
    }

    /**
     * With no network it shows a toast and returns before any dialog or request. Otherwise it
     * shows the progress dialog and POSTs the user id; the response goes to handler as what 1, and
     * errors show a snackbar and close the dialog.
     */
    private void LogoutApi() throws Exception {
        //check network connection
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(HomeActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        //show dialog
        showDialog(getString(R.string.please_wait_str));

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, APIConstants.LOGOUT_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        // The same handler also takes the subscription responses, and the what
                        // code 1 selects the logout branch.
                        msg.setTarget(handler);
                        msg.what = 1;
                        Log.e("Response:", "" + response);
                        dataBundle.putString("Response", response);
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

                // Uses the same error mapping as getSubscriptionDetails. For example, a timeout
                // with no response shows "Request timeout".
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

                Map<String, String> params = new HashMap<>();

                // The user id is read when Volley builds the body, after the user confirmed
                // logout.
                params.put("userid", userInfo.getUserId());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest, "LogoutApi");
    }

    /**
     * Only the readiness callback does anything: it takes the helper's billing processor whatever
     * the value of isReady. The purchase-success callback is empty.
     */
    GoogleSubscriptionsHelper.GoogleSubscriptionResult googleSubscriptionResult = new GoogleSubscriptionsHelper.GoogleSubscriptionResult() {
        @Override
        public void onPurchaseSuccess(String productId, TransactionDetails transactionDetails) {

        }

        @Override
        public void IsSubscriptionReadyToPurchase(boolean isReady, SkuDetails purchaseListingDetails) {

            billingProcessor = googleSubscriptionsHelper.getBillingProcessorObj();
        }
    };

    /**
     * Posts a new "basic" subscription period for the user that starts today and ends 30 days
     * later. The response goes to handler as what 3.
     */
    private void updatesubscriptionDetails() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, APIConstants.SUBSCRIPTION_API_URLL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 3;
                        dataBundle.putString("Response", response);
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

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

                Map<String, String> params = new HashMap<>();

                params.put("userid", userInfo.getUserId());
                // Both start and end dates are built from the current time when the body is made,
                // so the period always spans exactly 30 days from the send.
                params.put("startdate", Utilities.getCurrentDate());
                //add 30 days to current date
                Date today = Calendar.getInstance().getTime();
                params.put("enddate", Utilities.addDaysInDate(today, 30));
                params.put("type", "basic");
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest, "saveSubscription");
    }


    public void refreshEventList() {
        // The events fragment is attached only while tab 3 is the last tab fragment placed in the
        // container. Otherwise the lookup finds nothing and no refresh happens.
        String tag = (new EventsFragment().getClass().getName());
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (mFragment instanceof EventsFragment) {
            EventsFragment eventsFragment = (EventsFragment) mFragment;
            eventsFragment.runAPI();
        }
    }

    /**
     * Returns without attaching anything when offline. Otherwise it resets count and listens to
     * the 20 newest children under Notifications/<user id>. Firebase first calls onChildAdded for
     * each child already there, then for each new one, so the badge builds from existing unread
     * items and keeps updating.
     */
    public void getAllNotificationsList(Context context, TextView notCountTxt) throws Exception {
        if (!Utilities.isNetworkAvailable(context)) {
            return;
        }

        count = 0;
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference notificationRef = ref.child("Notifications" + "/" + userInfo.getUserId());

        // Without an orderBy call, limitToLast keeps the last 20 children in key order, so older
        // notifications never reach the count.
        notificationQuery = notificationRef.limitToLast(20);
        // The listener is stored so onDestroy can remove it from notificationQuery.
        notificationListener = notificationQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                try {
                    if (snapshot.getValue() != null) {

                        String isRead = "";
                        // The child value is read as a string map. Only its "isRead" entry matters
                        // here.
                        HashMap<String, String> map = (HashMap<String, String>) snapshot.getValue();
                        if (snapshot.getValue() != null) {
                            isRead = map.get("isRead");
                        }
                        //count unread notifications
                        Log.e("Inside count ", "" + count);
                        // An empty isRead is skipped. "false" raises the count. Any other value
                        // hides the badge, but only while the count is still 0.
                        if (isRead.length() > 0) {
                            if (isRead.equals("false")) {
                                ++count;
                                ((Activity) context).runOnUiThread(() -> {
                                    // Counts above 9 show "9+". For example, 12 unread out of the
                                    // 20 fetched shows "9+", and 3 shows "3".
                                    if (count > 9) {
                                        notCountTxt.setText("9+");
                                    } else {
                                        notCountTxt.setText(count + "");
                                    }
                                    // Each unread child makes the badge visible if it was hidden.
                                    if (notCountTxt.getVisibility() == View.INVISIBLE) {
                                        notCountTxt.setVisibility(View.VISIBLE);
                                    }
                                });

                            } else {
                                ((Activity) context).runOnUiThread(() -> {
                                    if (notCountTxt.getVisibility() == View.VISIBLE) {
                                        if (count == 0) {
                                            notCountTxt.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }
                        }

                    } else {

                        ((Activity) context).runOnUiThread(() -> {
                            // A child with a null value follows the same rule: hide the badge only
                            // when nothing is counted yet.
                            if (notCountTxt.getVisibility() == View.VISIBLE) {
                                if (count == 0) {
                                    notCountTxt.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Any change to a child lowers the count by one while it is above zero, whatever
                // field changed. Firebase delivers these callbacks on the main thread, so the
                // views are updated directly.
                if (count > 0) {
                    --count;
                    Log.e("counter : ", "" + count);
                    // Reaching zero hides the badge. Any other value redraws it with the same "9+"
                    // limit as onChildAdded, for example 10 down to 9 shows "9".
                    if (count == 0) {
                        if (notCountTxt.getVisibility() == View.VISIBLE) {
                            notCountTxt.setVisibility(View.INVISIBLE);
                        }
                    } else {

                        if (count > 9) {
                            notCountTxt.setText("9+");
                        } else {
                            notCountTxt.setText(count + "");
                        }

                        if (notCountTxt.getVisibility() == View.INVISIBLE) {
                            notCountTxt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Removals, moves and cancellation are ignored, so deleting a child does not change
            // the count.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
