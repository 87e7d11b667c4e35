package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.adapters.MemberInfoAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.backgroundThreads.AddFriendFirebaseThread;
import com.dorrilor.backgroundThreads.CheckFriendAndGotoChatRoom;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.dialogs.DialogMembers;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.MemberInfoModel;
import com.dorrilor.models.MyPhotosModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity fields are read on the main thread and on the short-lived threads started by setData
 * and the notification receiver; those threads only call getFriendDetailApi, which sends its toast
 * and dialog work back through runOnUiThread before adding a request to the queue held by
 * AppController.
 */
public class MemberDetailActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * BtnAddFriend starts with whatever visibility the layout gives it; setupAddFriendButton only
     * reveals it, with a fade, when it is GONE and the friend status is one of the four known
     * strings.
     */
    private Button BtnViewModeDetail,BtnAddFriend;
    private LinearLayout LayThumbUp,LayThumbDown,LayChat;
    private ImageView ImgProfilePic,ImgGender,IcMenu,IcHeartImage;
    private TextView TxtGender,TxtAge,TxtAgeTitle,TxtMaritalStatus,TxtLookingforaStatus
            ,TxtCountry,TxtCity;
    private View mViewRedLine;

    /**
     * Rows for the profile-detail dialog, one per non-empty optional field of the member; bindList
     * clears and refills this same list on each detail response, so the adapter and the dialog
     * keep pointing at one list object.
     */
    private List<MemberInfoModel> mList = new ArrayList<MemberInfoModel>();
    /**
     * Photos of the member parsed from the "imageArray" of the detail response; its size decides
     * whether IcMenu is shown and whether tapping the profile picture opens MemberPhotosActivity.
     */
    private List<MyPhotosModel> mListPhotos = new ArrayList<MyPhotosModel>();
    /**
     * Stays null until bindList has run after the first successful detail response, and is
     * replaced with a new adapter on every later one.
     */
    private MemberInfoAdapter memberInfoAdapter;
    private DialogMembers dialogMembers;
    /**
     * Scratch holder reused by bindList while it builds each row; only the instances added to
     * mList matter.
     */
    private MemberInfoModel memberInfoModel;
    /**
     * boolThumbUp and boolThumbDown are read and written only by the two thumb listeners, which
     * keep at most one of them true; showChatButton comes from the INTENT_SHOW_CHAT_BUTTON extra
     * and is false when the extra is absent.
     */
    private Boolean boolThumbUp = false,boolThumbDown = false,showChatButton = false;
    /**
     * The member shown, taken from the EXTRA_INTENT_VALUE extra; its id feeds every request's
     * parameters, and after each detail response only its friend status is refreshed, so the id
     * and name from the Intent stay in place.
     */
    private FriendsModel friendsModel = null;
    /**
     * One wait dialog shared by all requests; showDialog and hideDialog reach it only through
     * runOnUiThread.
     */
    private Dialog dialogWithTitle;
    /**
     * Saved user read from PrefData in onCreate; its user id is the "userid" or "viewer_id"
     * parameter of each request, so it has to be loaded before any request is built.
     */
    private UserInfo userInfo = null;
    /**
     * Set to true after any successful send, cancel or accept reply, and returned to the caller
     * under "status" by onBackPressed so it can tell that the friendship changed.
     */
    private Boolean isAPIRun = false;

    /**
     * Boolean extra; LayChat is shown only when the launcher passes true.
     */
    public static final String INTENT_SHOW_CHAT_BUTTON = "intent_chat_button";
    /**
     * Extra holding the serialized FriendsModel to display; without it friendsModel stays null and
     * setData neither fills the screen nor starts a fetch.
     */
    public static final String EXTRA_INTENT_VALUE = "extra_intent_value";
    /**
     * Key read from the nested "bundle" extra; when present, its value is handed to
     * UpdateNotificationStatus.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);

        // Ads are set up before the widgets so the interstitial and banner loads later in onCreate
        // have an initialized SDK.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));

        Utilities.LoadInterstitialAd(this);

        // The saved user must be read here, before setWidgets, because setWidgets starts the first
        // detail fetch whose parameters read userInfo.
        userInfo = PrefData.getSaveUserInfoPref(this);

        // The wait dialog is created before setWidgets for the same reason: setData with flag true
        // starts getFriendDetailApi, which shows this dialog.
        dialogWithTitle = Utilities.getDialogWithTitle(this);

        dialogMembers = new DialogMembers(this);

        // Read before setToolbar and setWidgets, since the toolbar title and the first setData
        // call both use it.
        friendsModel = (FriendsModel) getIntent().getSerializableExtra(EXTRA_INTENT_VALUE);

        showChatButton = getIntent().getBooleanExtra(INTENT_SHOW_CHAT_BUTTON,false);

        // A launch from a notification carries a "bundle" extra with the notification key;
        // UpdateNotificationStatus then runs on its own thread so the screen does not wait for it,
        // and any failure here is only logged so the profile still opens.
        try {
            Bundle notifIntent = getIntent().getBundleExtra("bundle");
            if (notifIntent != null) {
                String notifKey = notifIntent.getString(INTENT_NOTIF_KEY);
                if (notifKey != null) {
                    UpdateNotificationStatus updateNotificationStatus = new UpdateNotificationStatus(this,notifKey);
                    new Thread(updateNotificationStatus).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each setup step is wrapped on its own, so a failure in the toolbar is logged and
        // setWidgets still runs.
        try {
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If setWidgets throws part way, the views found before the failure stay bound, the rest
        // stay null, and onCreate carries on to the banner and the view report.
        try {
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utilities.loadBannerAds(this);
        // Reports that this user viewed the profile; it runs on the main thread during onCreate
        // and shows the same wait dialog that the detail fetch shows.
        sendViewerID();
    }

    @Override
    public void onBackPressed() {
        // The result Intent is built and set before super.onBackPressed finishes the activity,
        // because a result set after finishing is not delivered to the caller.
        Intent intent = new Intent();
        intent.putExtra("status", isAPIRun);
        setResult(RESULT_OK, intent);
        super.onBackPressed();

        // The interstitial load is requested after the back handling has started finishing this
        // activity.
        Utilities.LoadInterstitialAd(this);

    }

    /**
     * The lint suppression covers the setDefaultDisplayHomeAsUpEnabled call below, which is
     * restricted in AppCompat.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The navigation icon calls onBackPressed rather than finish, so the up arrow also returns
        // the isAPIRun result.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberDetailActivity.this.onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = (TextView)findViewById(R.id.toolbar_title);
        // Posting with a delay of 0 runs the block after the current layout pass, when both widths
        // are measured. It sets the title width to toolbar width minus twice the space left over:
        // with a 1080 px toolbar and an 800 px title, availFor2 is 280 and the width becomes 1080
        // - 560 = 520.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run () {

                int availFor2 = mToolbar.getWidth() - mToolbarCustomTitle.getWidth();
                if (availFor2 > 0) {
                    mToolbarCustomTitle.setMinimumWidth(mToolbar.getWidth() - 2 * availFor2);
                    mToolbarCustomTitle.getLayoutParams().width = mToolbar.getWidth() - 2 * availFor2;
                }
            }
        }, 0);

        // The title text comes from the passed model; the fetched name is not written back to the
        // toolbar.
        if (friendsModel != null) {
            mToolbarCustomTitle.setText(friendsModel.getName());
        }

    }

    @Override
    protected void onPause() {
        // Unregistering here mirrors the registration in onResume, so member-update broadcasts are
        // heard only while the screen is in the foreground; one sent while paused is not replayed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Listens for the local "NotificationsListener" action, which the receiver below filters
        // by the member id it carries.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("NotificationsListener"));
        super.onResume();
    }

    /**
     * Refetches the details when a broadcast's non-empty "userId" extra equals the shown member's
     * id; broadcasts about other users, or with no id, are ignored.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String userId = intent.getStringExtra("userId");
                if (userId != null && userId.length() > 0) {
                    if (friendsModel != null && userId.equals(friendsModel.getId())) {
                        try {
                            if (friendsModel != null && friendsModel.getId() != null) {
                                // The fetch is started from a new thread, and getFriendDetailApi
                                // routes its toast and wait dialog back to the main thread with
                                // runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            getFriendDetailApi();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Binds every view, wires the listeners, then does the first setData pass; the views must
     * exist before setListeners runs because it calls setOnClickListener on each one.
     */
    private void setWidgets() throws Exception {
        BtnViewModeDetail = (Button) findViewById(R.id.BtnViewModeDetail);
        BtnAddFriend = (Button) findViewById(R.id.BtnAddFriend);
        LayThumbUp     = (LinearLayout) findViewById(R.id.LayThumbUp);
        LayThumbDown   = (LinearLayout) findViewById(R.id.LayThumbDown);
        LayChat   = (LinearLayout) findViewById(R.id.LayChat);
        // Only the visibility depends on the extra; the chat listener is still attached in
        // setListeners.
        if (!showChatButton) {
            LayChat.setVisibility(View.GONE);
        }
        IcHeartImage   = (ImageView) findViewById(R.id.IcHeartImage);
        ImgProfilePic  = (ImageView) findViewById(R.id.ImgProfilePic);
        ImgGender  = (ImageView) findViewById(R.id.ImgGender);
        IcMenu     = (ImageView) findViewById(R.id.IcMenu);
        TxtGender       = (TextView) findViewById(R.id.TxtGender);
        TxtAge       = (TextView) findViewById(R.id.TxtAge);
        TxtAgeTitle = (TextView) findViewById(R.id.TxtAgeTitle);
        TxtMaritalStatus       = (TextView) findViewById(R.id.TxtMaritalStatus);
        TxtLookingforaStatus       = (TextView) findViewById(R.id.TxtLookingforaStatus);
        TxtCountry       = (TextView) findViewById(R.id.TxtCountry);
        TxtCity       = (TextView) findViewById(R.id.TxtCity);
        mViewRedLine       = findViewById(R.id.mViewRedLine);
        setListeners();

        // flag true: only the picture and the button label come from the passed model; the text
        // fields wait for the detail response, and the fetch is started here.
        setData(friendsModel,true);

    }

    private void setListeners() {

        ImgProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photos screen opens only once a detail response has supplied at least one
                // image; before that the tap does nothing.
                if (mListPhotos.size() > 0) {
                    Intent intent_photos = new Intent(MemberDetailActivity.this,MemberPhotosActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole photo list travels to MemberPhotosActivity as one Serializable
                    // under "intent_key_list".
                    bundle.putSerializable("intent_key_list", (Serializable) mListPhotos);
                    intent_photos.putExtras(bundle);
                    MemberDetailActivity.this.startActivity(intent_photos);
                }
            }
        });

        BtnViewModeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogMembers != null) {
                    try {
                        // Before the first successful detail response, memberInfoAdapter is still
                        // null and mList is empty, and DialogMembers receives them in that state.
                        dialogMembers.showDialogProfileDetail(memberInfoAdapter, mList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LayThumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the already selected thumb changes nothing; a tap on the other one
                // swaps both backgrounds and both flags. The choice stays on screen only, as no
                // request is sent from here.
                if (!boolThumbUp) {
                    LayThumbUp.setBackgroundResource(R.drawable.circle_red_with_white_stroke);
                    LayThumbDown.setBackgroundResource(R.drawable.circle_transparent_with_white_stroke);
                    boolThumbUp = true;
                    boolThumbDown = false;
                }
            }
        });

        LayThumbDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!boolThumbDown) {
                    LayThumbDown.setBackgroundResource(R.drawable.circle_red_with_white_stroke);
                    LayThumbUp.setBackgroundResource(R.drawable.circle_transparent_with_white_stroke);
                    boolThumbDown = true;
                    boolThumbUp = false;
                }
            }
        });

        LayChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckFriendAndGotoChatRoom runs on a new thread with the current friendsModel;
                // the chat layout can only be tapped when the INTENT_SHOW_CHAT_BUTTON extra made
                // it visible.
                new Thread(new CheckFriendAndGotoChatRoom(MemberDetailActivity.this,friendsModel)).start();
            }
        });

        BtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read from the activity's model, which the detail handler keeps in
                // step with the server, so the action matches the label last set by
                // setupAddFriendButton.
                String buttonStatus = friendsModel.getFriendStatus();
                if (buttonStatus == null)
                    return;

                // -1 = Unknown, 0 = Pending, 1 = Accepted, 2 = Send Friend Request, 3 = Accept Pending
                int requestCode = -1;
                // Matching is exact and case-sensitive: "confirm pending" gives 3, while an
                // unlisted value such as "pending" keeps -1 and no case of the second switch runs,
                // so the tap does nothing.
                switch (buttonStatus) {
                    case "Pending":
                        requestCode = 0;
                        break;
                    case "accepted":
                        requestCode = 1;
                        break;
                    case "NotFriend":
                        requestCode = 2;
                        break;
                    case "confirm pending":
                        requestCode = 3;
                        break;
                    default:
                        break;
                }

                switch (requestCode) {
                    // Pending and accepted both call the cancel endpoint with "deleted": the first
                    // withdraws the sent request (label Cancel), the second ends the friendship
                    // (label Unfriend).
                    case 0:
                        try {
                            cancelFriendRequestApi("deleted");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            cancelFriendRequestApi("deleted");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            // NotFriend sends a new request; its reply goes to handler case 3.
                            sendFriendRequestApi();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // confirm pending accepts the other member's request; its reply goes
                            // to handler case 4.
                            AcceptFriendRequestApi("accepted");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });

        IcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Unlike the profile-picture tap, this callback does not check mListPhotos
                    // before opening the photos screen; the detail handler hides IcMenu whenever
                    // that list is empty.
                    Utilities.popupMenuWithCallBack(view, MemberDetailActivity.this,
                            Constants.arrMemberDetail, new Utilities.callBack() {
                                @Override
                                public void getCallBack() {
                                    Intent intent_photos = new Intent(MemberDetailActivity.this,MemberPhotosActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_key_list", (Serializable) mListPhotos);
                                    intent_photos.putExtras(bundle);
                                    MemberDetailActivity.this.startActivity(intent_photos);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * flag true is the first pass from setWidgets with the Intent model: it skips the text fields
     * and the info list and starts the detail fetch. flag false is the pass from the detail
     * handler with a freshly parsed model: it fills everything and starts no fetch, which keeps
     * the fetch and this method from calling each other endlessly.
     */
    private void setData(FriendsModel friendsModel,Boolean flag) {
        if (friendsModel != null) {
            // The getters below are used without null checks because a model built by the detail
            // handler defaults every field to "" when the JSON key is missing or null.
            if (!flag) {
                // Gender
                String GenderValue = friendsModel.getGender();
                // An empty gender hides the icon and leaves the old text; a gender matching
                // neither the male nor the female string keeps the previous icon but still shows
                // the text.
                if (GenderValue.length() == 0) {
                    ImgGender.setVisibility(View.GONE);
                } else {
                    if (GenderValue.equals(getResources().getString(R.string.male))) {
                        ImgGender.setImageResource(R.drawable.ic_male);
                    } else if (GenderValue.equals(getResources().getString(R.string.female))) {
                        ImgGender.setImageResource(R.drawable.ic_female);
                    }
                    TxtGender.setText(GenderValue);
                }
                // Age is computed by Utilities.getAge from the date of birth; with no date, the
                // age and its title are blanked, INVISIBLE keeping their layout space so the row
                // does not shift.
                if (friendsModel.getDob().length() > 0) {
                    TxtAge.setText(Utilities.getAge(friendsModel.getDob()));
                    TxtAgeTitle.setVisibility(View.VISIBLE);
                } else {
                    TxtAge.setText("");
                    TxtAgeTitle.setVisibility(View.INVISIBLE);
                }
                // The heart icon and the red line appear only together with a marital status
                // value.
                if (friendsModel.getMaritalStatus().length() > 0) {
                    TxtMaritalStatus.setText(friendsModel.getMaritalStatus());
                    IcHeartImage.setVisibility(View.VISIBLE);
                    mViewRedLine.setVisibility(View.VISIBLE);
                } else {
                    TxtMaritalStatus.setText("");
                    IcHeartImage.setVisibility(View.INVISIBLE);
                    mViewRedLine.setVisibility(View.INVISIBLE);
                }
                if (friendsModel.getLookingFor().length() > 0) {
                    TxtLookingforaStatus.setText(friendsModel.getLookingFor());

                } else {
                    TxtLookingforaStatus.setText("");
                }
                // Country and city are each either shown or cleared, so values from an earlier
                // response never linger after a later one comes back empty.
                if (friendsModel.getCountry().length() > 0) {
                    TxtCountry.setText(friendsModel.getCountry());

                } else {
                    TxtCountry.setText("");
                }
                if (friendsModel.getCity().length() > 0) {
                    TxtCity.setText(friendsModel.getCity());

                } else {
                    TxtCity.setText("");
                }
                try {
                    // The info rows are rebuilt only on the flag false pass, from the same model
                    // whose text fields were just filled.
                    bindList(friendsModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String image = friendsModel.getImage();
            // With no image URL the current picture is left untouched; otherwise Glide loads it
            // with the profile placeholder shown while loading and on error, caching both the
            // original and the resized image on disk.
            if (image != null && image.length() > 0) {
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.img_placeholder_profile)
                        .placeholder(R.drawable.img_placeholder_profile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this).load(image).apply(options).into(ImgProfilePic);
            }

            // The button label is refreshed on both passes, so it reflects the Intent status first
            // and the server status after the fetch.
            String buttonStatus = friendsModel.getFriendStatus();
            setupAddFriendButton(buttonStatus);
        }

        // A model without an id shows what it has but never triggers a fetch, since the request
        // parameters need that id.
        if (friendsModel != null && friendsModel.getId() != null && flag) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getFriendDetailApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Maps the friend status to a button label with the same string-to-code table as the click
     * listener, so label and action always agree. Example: "accepted" gives code 1, the Unfriend
     * label, and a tap then calls cancelFriendRequestApi("deleted"). A null or unknown status
     * leaves the button's visibility and text as they were.
     */
    private void setupAddFriendButton(String buttonStatus) {
        Animation myAnim = AnimationUtils.loadAnimation(MemberDetailActivity.this, R.anim.fadein_dialog_anim);
        if (buttonStatus != null) {
            // -1 = Unknown, 0 = Pending, 1 = Accepted, 2 = Send Friend Request, 3 = Accept Pending
            int requestCode = -1;
            switch (buttonStatus) {
                case "Pending":
                    requestCode = 0;
                    break;
                case "accepted":
                    requestCode = 1;
                    break;
                case "NotFriend":
                    requestCode = 2;
                    break;
                case "confirm pending":
                    requestCode = 3;
                    break;
                default:
                    break;
            }
            switch (requestCode) {
                case 0:
                    // The fade plays only on the GONE to VISIBLE change; when the button is
                    // already visible only the text changes, so repeated refreshes do not replay
                    // the animation.
                    if (BtnAddFriend.getVisibility() == View.GONE) {
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(myAnim);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.cancel));
                    break;
                case 1:
                    if (BtnAddFriend.getVisibility() == View.GONE) {
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(myAnim);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.un_friend));
                    break;
                case 2:
                    if (BtnAddFriend.getVisibility() == View.GONE) {
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(myAnim);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.add_friend));
                    break;
                case 3:
                    if (BtnAddFriend.getVisibility() == View.GONE) {
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(myAnim);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.confirm));
                    break;
            }
        }
    }

    /**
     * Rebuilds mList in a fixed order (to find, height, eye color, body type, ethnicity, smoker,
     * drinks, drugs, car, children), adding a titled row only for each non-null, non-empty value.
     * Example: a member with only Height "180 cm" and Smoker "No" yields exactly two rows, Height
     * then Smoker.
     */
    private void bindList(FriendsModel friendsModel) throws Exception {

        if (friendsModel == null) {
            return;
        }
        // Clearing first keeps rows from an earlier response from piling up when the details are
        // refetched.
        mList.clear();
        if (friendsModel.getTo_find() != null && friendsModel.getTo_find().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("dorriLor to find");
            memberInfoModel.setStatus(friendsModel.getTo_find());
            mList.add(memberInfoModel);
        }
        if (friendsModel.getHeight() != null && friendsModel.getHeight().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Height");
            memberInfoModel.setStatus(friendsModel.getHeight());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getEyeColor() != null && friendsModel.getEyeColor().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Eye Color");
            memberInfoModel.setStatus(friendsModel.getEyeColor());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getBodyType() != null && friendsModel.getBodyType().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Body Type");
            memberInfoModel.setStatus(friendsModel.getBodyType());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getEthnicity() != null && friendsModel.getEthnicity().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Ethnicity");
            memberInfoModel.setStatus(friendsModel.getEthnicity());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getSmoker() != null && friendsModel.getSmoker().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Smoker");
            memberInfoModel.setStatus(friendsModel.getSmoker());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getDrinks() != null && friendsModel.getDrinks().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you drink?");
            memberInfoModel.setStatus(friendsModel.getDrinks());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getDrugs() != null && friendsModel.getDrugs().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you do drugs?");
            memberInfoModel.setStatus(friendsModel.getDrugs());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getCars() != null && friendsModel.getCars().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you have a car?");
            memberInfoModel.setStatus(friendsModel.getCars());
            mList.add(memberInfoModel);
        }

        if (friendsModel.getChildrens() != null && friendsModel.getChildrens().length() > 0) {
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you have children?");
            memberInfoModel.setStatus(friendsModel.getChildrens());
            mList.add(memberInfoModel);
        }

        // A new adapter is made over the same list on every rebuild; the detail dialog receives
        // whichever adapter is current when BtnViewModeDetail is tapped.
        memberInfoAdapter = new MemberInfoAdapter(MemberDetailActivity.this, mList);
    }

    /**
     * Safe to call from any thread because all dialog work is posted to the main thread; the title
     * is written into the dialog's TxtTitle view before it is shown.
     */
    private void showDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogWithTitle != null) {
                    TextView textView = dialogWithTitle.findViewById(R.id.TxtTitle);
                    textView.setText(title);
                    dialogWithTitle.show();
                }
            }
        });
    }

    /**
     * Posted to the main thread like showDialog, and dismisses only a showing dialog, so extra
     * calls from several replies or error paths have no effect.
     */
    private void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogWithTitle != null) {
                    if (dialogWithTitle.isShowing()) {
                        dialogWithTitle.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Fetches the member's full details. It may run on a background thread, so even the no-network
     * toast is posted with runOnUiThread; without a connection it returns before showing the wait
     * dialog.
     */
    private void getFriendDetailApi() throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MemberDetailActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The dialog stays up until either the detail branch of the handler or the error listener
        // below hides it.
        showDialog(getString(R.string.please_wait_str));
        // Request a string response from the provided URL.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, APIConstants.FRIEND_DETAIL_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body is forwarded to the handler under "Response" with what 1,
                        // so all parsing and view updates happen in handleMessage on the handler's
                        // thread.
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
                // Builds the snackbar text. Without an HTTP response, a timeout or a refused
                // connection get their own text and anything else stays "Unknown error". With a
                // response, the body must be JSON holding "status" and "message"; otherwise
                // JSONException leaves "Unknown error". Example: a 401 whose message is "Token
                // expired" shows "Token expired Please login again"; a status code other than 404,
                // 401, 400 or 500 also keeps "Unknown error".
                Log.e("VolleyError", "" + error.toString());
                String errorMsg = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                // Every failure path shows the snackbar on the coordinator layout and hides the
                // wait dialog, since the handler is never reached.
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                hideDialog();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", userInfo.getUserId());
                params.put("friendid", friendsModel.getId());
                return params;
            }
        };
        // The request is queued on the application-wide Volley queue with a tag string.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "getFriendDetailApi");
    }

    /**
     * Withdraws a pending request or ends a friendship; status is "deleted" from both listener
     * cases. Needs userInfo and friendsModel set, as getParams reads both when the request is
     * sent.
     */
    private void cancelFriendRequestApi(final String status) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        // Request a string response from the provided URL.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, APIConstants.CancelRequest_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Reply goes to handler case 2; the serialized model is attached too, but
                        // that case reads only "Response".
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        message.setTarget(handler);
                        message.what = 2;
                        bundle.putString("Response", response);
                        bundle.putSerializable("model", friendsModel);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-to-message mapping as getFriendDetailApi, ending with the snackbar
                // and hiding the wait dialog.
                Log.e("VolleyError", "" + error.toString());
                String errorMsg = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                hideDialog();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                // Form fields are userid, otherid for the shown member, and the status passed in.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", userInfo.getUserId());
                params.put("otherid", friendsModel.getId());
                params.put("status",status);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "cancelFriendRequestApi");
    }

    /**
     * Sends a friend request to the shown member with userid and otherid only; the reply goes to
     * handler case 3, which refetches details on success.
     */
    private void sendFriendRequestApi() throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        // Request a string response from the provided URL.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, APIConstants.SEND_FRIEND_REQUEST_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        message.setTarget(handler);
                        message.what = 3;
                        bundle.putString("Response", response);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-to-message mapping as getFriendDetailApi; hiding the dialog here
                // matters because no handler case runs after a failure.
                Log.e("VolleyError", "" + error.toString());
                String errorMsg = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                hideDialog();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", userInfo.getUserId());
                params.put("otherid", friendsModel.getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "sendFriendRequestApi");
    }

    /**
     * Accepts the shown member's pending request, passing status "accepted" from the listener; the
     * reply goes to handler case 4.
     */
    private void AcceptFriendRequestApi(final String status) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        // Request a string response from the provided URL.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, APIConstants.AcceptDeleteRequest_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        message.setTarget(handler);
                        message.what = 4;
                        bundle.putString("Response", response);
                        bundle.putSerializable("model",friendsModel);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-to-message mapping as getFriendDetailApi, followed by the snackbar
                // and hiding the wait dialog.
                Log.e("VolleyError", "" + error.toString());
                String errorMsg = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                hideDialog();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                // Same three form fields as the cancel request, sent to the accept or delete
                // endpoint.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", userInfo.getUserId());
                params.put("otherid", friendsModel.getId());
                params.put("status",status);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "ProfileViewAPI");
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage can touch views. The switch handles what codes 1 to 4; any other
     * code is dropped. isSuccess starts at 0 so the finally blocks refetch only after a reply
     * whose "success" is 1.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jObj;
            int isSuccess = 0;
            String message = "";
            switch (msg.what) {
                // friend detail
                case 1:
                    // Detail reply: "success" 1 with a non-null "FriendData" object rebuilds the
                    // screen; success 1 without "FriendData" changes nothing but the finally
                    // block; any other value shows "msg" in a snackbar.
                    String response = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + response);
                    try {
                        jObj = new JSONObject(response);
                        isSuccess = jObj.getInt("success");
                        if (isSuccess == 1) {
                            if (!jObj.isNull("FriendData")) {
                                JSONObject jsonObject = jObj.getJSONObject("FriendData");
                                if (jsonObject != null) {
                                    // Each field defaults to "" and is read only when isNull is
                                    // false, which covers both an absent key and a JSON null, so
                                    // the built model never holds null strings.
                                    String id = "";
                                    if (!jsonObject.isNull("id")) {
                                        id = jsonObject.getString("id");
                                    }
                                    String username = "";
                                    if (!jsonObject.isNull("username")) {
                                        username = jsonObject.getString("username");
                                    }
                                    String email = "";
                                    if (!jsonObject.isNull("email")) {
                                        email = jsonObject.getString("email");
                                    }
                                    String name = "";
                                    if (!jsonObject.isNull("name")) {
                                        name = jsonObject.getString("name");
                                    }
                                    String dob = "";
                                    if (!jsonObject.isNull("dob")) {
                                        dob = jsonObject.getString("dob");
                                    }
                                    String gender = "";
                                    if (!jsonObject.isNull("gender")) {
                                        gender = jsonObject.getString("gender");
                                    }
                                    String maritalStatus = "";
                                    if (!jsonObject.isNull("MaritalStatus")) {
                                        maritalStatus = jsonObject.getString("MaritalStatus");
                                    }
                                    String lookingFor = "";
                                    if (!jsonObject.isNull("LookingFor")) {
                                        lookingFor = jsonObject.getString("LookingFor");
                                    }
                                    String country = "";
                                    if (!jsonObject.isNull("country")) {
                                        country = jsonObject.getString("country");
                                    }
                                    String city = "";
                                    if (!jsonObject.isNull("city")) {
                                        city = jsonObject.getString("city");
                                    }
                                    String status = "";
                                    if (!jsonObject.isNull("status")) {
                                        status = jsonObject.getString("status");
                                    }
                                    String image = "";
                                    if (!jsonObject.isNull("image")) {
                                        image = jsonObject.getString("image");
                                    }
                                    String date = "";
                                    if (!jsonObject.isNull("date")) {
                                        date = jsonObject.getString("date");
                                    }
                                    String firebaseToken = "";
                                    if (!jsonObject.isNull("firebaseToken")) {
                                        firebaseToken = jsonObject.getString("firebaseToken");
                                    }
                                    String deviceType = "";
                                    if (!jsonObject.isNull("deviceType")) {
                                        deviceType = jsonObject.getString("deviceType");
                                    }

                                    String To_find = "";
                                    if (!jsonObject.isNull("To_find")) {
                                        To_find = jsonObject.getString("To_find");
                                    }

                                    String Height = "";
                                    if (!jsonObject.isNull("Height")) {
                                        Height = jsonObject.getString("Height");
                                    }

                                    String EyeColor = "";
                                    if (!jsonObject.isNull("EyeColor")) {
                                        EyeColor = jsonObject.getString("EyeColor");
                                    }

                                    String BodyType = "";
                                    if (!jsonObject.isNull("BodyType")) {
                                        BodyType = jsonObject.getString("BodyType");
                                    }

                                    String Ethnicity = "";
                                    if (!jsonObject.isNull("Ethnicity")) {
                                        Ethnicity = jsonObject.getString("Ethnicity");
                                    }

                                    String Smoker = "";
                                    if (!jsonObject.isNull("Smoker")) {
                                        Smoker = jsonObject.getString("Smoker");
                                    }

                                    String drinks = "";
                                    if (!jsonObject.isNull("drinks")) {
                                        drinks = jsonObject.getString("drinks");
                                    }

                                    String drugs = "";
                                    if (!jsonObject.isNull("drugs")) {
                                        drugs = jsonObject.getString("drugs");
                                    }

                                    String cars = "";
                                    if (!jsonObject.isNull("cars")) {
                                        cars = jsonObject.getString("cars");
                                    }

                                    String childrens = "";
                                    if (!jsonObject.isNull("childrens")) {
                                        childrens = jsonObject.getString("childrens");
                                    }

                                    String friendStatus = "";
                                    if (!jsonObject.isNull("friendStatus")) {
                                        friendStatus = jsonObject.getString("friendStatus");
                                    }

                                    // The photo list is replaced, not merged: each array entry
                                    // becomes one MyPhotosModel in array order, with "" for a
                                    // missing id, name or description, and a missing or null
                                    // "imageArray" empties the list. Example: three entries give
                                    // exactly three photos.
                                    if (!jsonObject.isNull("imageArray")) {
                                        JSONArray imageArray = jsonObject.getJSONArray("imageArray");
                                        mListPhotos.clear();
                                        int length = imageArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject jsonObjectArray = imageArray.getJSONObject(i);
                                            String imageId = "";
                                            if (!jsonObjectArray.isNull("imageId")) {
                                                imageId = jsonObjectArray.getString("imageId");
                                            }
                                            String imgUrl = "";
                                            if (!jsonObjectArray.isNull("imageName")) {
                                                imgUrl = jsonObjectArray.getString("imageName");
                                            }
                                            String imgDescription = "";
                                            if (!jsonObjectArray.isNull("description")) {
                                                imgDescription = jsonObjectArray.getString("description");
                                            }
                                            MyPhotosModel myPhotosModel = new MyPhotosModel();
                                            myPhotosModel.setImageId(imageId);
                                            myPhotosModel.setImgUrl(imgUrl);
                                            myPhotosModel.setDescription(imgDescription);
                                            mListPhotos.add(myPhotosModel);
                                        }
                                    } else {
                                        mListPhotos.clear();
                                    }

                                    // A new local model carries the parsed fields into setData; it
                                    // shadows the activity field, which keeps its Intent values.
                                    FriendsModel friendsModel = new FriendsModel();
                                    friendsModel.setId(id);
                                    friendsModel.setUsername(username);
                                    friendsModel.setEmail(email);
                                    friendsModel.setName(name);
                                    friendsModel.setDob(dob);
                                    friendsModel.setGender(gender);
                                    friendsModel.setMaritalStatus(maritalStatus);
                                    friendsModel.setLookingFor(lookingFor);
                                    friendsModel.setCountry(country);
                                    friendsModel.setCity(city);
                                    friendsModel.setStatus(status);
                                    friendsModel.setImage(image);
                                    friendsModel.setDate(date);
                                    friendsModel.setFirebaseToken(firebaseToken);
                                    friendsModel.setDeviceType(deviceType);
                                    friendsModel.setTo_find(To_find);
                                    friendsModel.setHeight(Height);
                                    friendsModel.setEyeColor(EyeColor);
                                    friendsModel.setBodyType(BodyType);
                                    friendsModel.setEthnicity(Ethnicity);
                                    friendsModel.setSmoker(Smoker);
                                    friendsModel.setDrinks(drinks);
                                    friendsModel.setDrugs(drugs);
                                    friendsModel.setCars(cars);
                                    friendsModel.setChildrens(childrens);
                                    friendsModel.setLoginStatus("");
                                    friendsModel.setFriendStatus(friendStatus);
                                    // Only the friend status is copied onto the activity's model,
                                    // so the add-friend listener acts on the new status while
                                    // request ids still come from the Intent.
                                    MemberDetailActivity.this.friendsModel.setFriendStatus(friendStatus);
                                    // flag false fills the text fields, the info rows, the picture
                                    // and the button label without starting another fetch.
                                    setData(friendsModel, false);
                                }
                            }
                        } else {
                            // If the failure reply lacks "msg", getString throws and the catch
                            // below only logs it, so no snackbar is shown.
                            message = jObj.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, failure or a parse error, hiding the wait dialog and
                        // matching IcMenu to the photo list, which keeps its previous contents
                        // when this reply did not replace it.
                        hideDialog();
                        if (mListPhotos.size() == 0) {
                            IcMenu.setVisibility(View.GONE);
                        } else {
                            IcMenu.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // send friend request
                case 3:
                    // Send reply: success marks isAPIRun and leaves the wait dialog up for the
                    // refetch in the finally block; a failure shows "msg" and hides it, and any
                    // exception while parsing only logs and hides it.
                    String response_SendFriendRequest = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + response_SendFriendRequest);
                    try {
                        jObj = new JSONObject(response_SendFriendRequest);
                        isSuccess = jObj.getInt("success");
                        if (isSuccess == 1) {
                            isAPIRun = true;
                        } else {
                            message = jObj.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                            hideDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideDialog();
                    } finally {
                        // After a successful send, the details are fetched again so the button
                        // label follows the new friend status. The wait dialog stays up until that
                        // fetch's response hides it in case 1. On failure the else branch or the
                        // catch has already hidden it.
                        if (isSuccess == 1) {
                            try {
                                getFriendDetailApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // cancel request / unfriend
                case 2:
                    // Cancel or unfriend reply: on success a missing or null "msg" leaves message
                    // empty; only the exact text "Friend Request Canceled" starts
                    // AddFriendFirebaseThread with false, and other success texts skip that
                    // thread.
                    String msg_cancel = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + msg_cancel);
                    try {
                        jObj = new JSONObject(msg_cancel);
                        isSuccess = jObj.getInt("success");
                        if (isSuccess == 1) {
                            isAPIRun = true;
                            if (!jObj.isNull("msg")) {
                                message = jObj.getString("msg");
                            }
                            if (message != null && message.length() > 0) {
                                if (message.equals("Friend Request Canceled")) {
                                    new Thread(new AddFriendFirebaseThread(MemberDetailActivity.this,
                                            friendsModel,false)).start();
                                }
                            }
                        } else {
                            message = jObj.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                            hideDialog();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideDialog();
                    } finally {
                        // A successful cancel or unfriend refetches the details so the button
                        // moves to its next label; the wait dialog is then hidden by the detail
                        // reply.
                        if (isSuccess == 1) {
                            try {
                                getFriendDetailApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // accept request
                case 4:
                    // Accept reply: on success, only the exact "msg" "Friend Request Accepted"
                    // starts AddFriendFirebaseThread with true, then the finally block refetches
                    // the details; a failure shows "msg" and hides the dialog.
                    String msg_accept = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + msg_accept);
                    try {
                        jObj = new JSONObject(msg_accept);
                        isSuccess = jObj.getInt("success");
                        if (isSuccess == 1) {
                            isAPIRun = true;
                            if (!jObj.isNull("msg")) {
                                message = jObj.getString("msg");
                            }
                            if (message != null && message.length() > 0) {
                                if (message.equals("Friend Request Accepted")) {
                                    new Thread(new AddFriendFirebaseThread(MemberDetailActivity.this,
                                            friendsModel,true)).start();
                                }
                            }
                        } else {
                            message = jObj.getString("msg");
                            Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                            hideDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideDialog();
                    } finally {
                        // The refetch is what moves the button from Confirm to Unfriend, once the
                        // server reports the accepted status.
                        if (isSuccess == 1) {
                            try {
                                getFriendDetailApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reports that the saved user viewed this profile, posting viewer_id and profile_id; it runs
     * on the main thread from onCreate, so the toast is shown directly.
     */
    private void sendViewerID() {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shows the shared wait dialog; the same dialog is hidden by the detail reply or by this
        // request's error listener.
        showDialog(getString(R.string.please_wait_str));
        // Request a string response from the provided URL.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, APIConstants.PROFILE_VIEW_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is tagged with what 6, which handleMessage does not match, so
                        // a successful reply changes nothing on screen.
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        message.setTarget(handler);
                        message.what = 6;
                        bundle.putString("Response", response);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-to-message mapping as the other requests, ending with the snackbar
                // and hiding the dialog.
                Log.e("VolleyError", "" + error.toString());
                String errorMsg = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMsg = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMsg = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMsg = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                hideDialog();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                // viewer_id is the saved user and profile_id the shown member; both must be set
                // before the request goes out.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("viewer_id", userInfo.getUserId());
                params.put("profile_id", friendsModel.getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "sendFriendRequestApi");
    }

    /**
     * Looks up the chat room keyed "<own user id>_<member id>" under "Messages" with a single
     * read; an existing value is only logged, and a missing one makes createRoom create it.
     */
    private void checkChatRoomAvailability() {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        final String  user_first  =  userInfo.getUserId() + "_" + friendsModel.getId();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // A single-value listener fires once with the current value and then detaches, so the
        // check does not keep watching the room.
        reference.child("Messages/" + user_first).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Log.e("dataSnapshot ", "" + dataSnapshot);
                    if (dataSnapshot.getValue() != null) {
                        // The cast is unchecked; if the stored value is not a map, the exception
                        // is caught below and only logged.
                        HashMap<String, String> map = (HashMap<String, String>) dataSnapshot.getValue();
                        Log.e("map ", "" + map);
                    } else {

                        createRoom(user_first);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Writes an empty string at "Messages/<roomId>" to create the room, then repeats the
     * availability check once the write has completed.
     */
    private void createRoom(String roomId) {
        FirebaseDatabase.getInstance().getReference().child("Messages/" + roomId).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isComplete()) {
                    checkChatRoomAvailability();
                } else if(task.isCanceled()){

                }
            }
        });
    }



}
