/*
 * Shows another member's profile, received as a serialized FriendsModel extra, and lets the user
 * send, cancel, accept or remove a friendship through POST requests queued on AppController's
 * Volley queue. onCreate reads the extras and builds the toolbar and widgets, then reports the
 * profile view. setWidgets calls setData in its first pass, which draws only the picture and the
 * friend button and starts getFriendDetailApi on a worker thread. Each Volley success listener
 * wraps the raw reply in a Message for the shared handler, whose what code (1 detail, 2 cancel, 3
 * send, 4 accept) picks the parser. Cases 2 to 4 fetch the detail again, and case 1 builds a fresh
 * FriendsModel and calls setData in its second pass to fill every field. The handler, the click
 * listeners and onBackPressed all share friendsModel, mListPhotos and isAPIRun.
 */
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

public class ProfileViewerDetailActivity extends AppCompatActivity {

    /**
     * Key looked up inside the optional "bundle" extra. A non-null value is handed to
     * UpdateNotificationStatus on a new thread in onCreate.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";
    /**
     * Extra key for the FriendsModel whose profile is shown. onCreate casts it straight into
     * friendsModel, and each request built later reads that model's id.
     */
    public static final String EXTRA_INTENT_VALUE = "extra_intent_value";
    /**
     * Boolean extra, read with a default of false. Unless it is true, setWidgets hides the chat
     * layout, so LayChat's listener can only be reached when the caller asks for it.
     */
    public static final String INTENT_SHOW_CHAT_BUTTON="intent_chat_button";
    private Toolbar mToolbar;
    /**
     * Rows for the profile-detail dialog. bindList clears and refills this list from the non-empty
     * fields of each freshly parsed model, so it only holds data after the first detail response.
     */
    private List<MemberInfoModel> mList = new ArrayList<>();
    /**
     * Photos parsed from the "imageArray" of the detail response. Its size decides whether tapping
     * the picture opens MemberPhotosActivity, and the handler's finally block uses it to show or
     * hide the menu icon.
     */
    private List<MyPhotosModel> mListPhotos = new ArrayList<>();
    /**
     * Rebuilt by every bindList call over mList. Until the first detail response has been bound it
     * is still null, and the detail button passes that value to the dialog as it stands.
     */
    private MemberInfoAdapter memberInfoAdapter;
    private Button BtnViewModeDetail,BtnAddFriend;
    private LinearLayout LayThumbUp, LayThumbDown,LayChat;
    private ImageView IcHeartImage, ImgGender,ImgProfilePic,IcMenu;
    private TextView TxtGender, TxtAge,TxtAgeTitle,TxtMaritalStatus,TxtLookingforaStatus,TxtCountry,TxtCity;
    private DialogMembers dialogMembers;
    /**
     * Scratch holder that bindList points at each new row before appending it; it keeps the last
     * row built.
     */
    private MemberInfoModel memberInfoModel;
    private View mViewRedLine;
    /**
     * The two thumb flags exclude each other: choosing one sets it and clears the other. In this
     * activity they only steer the two button backgrounds. showChatButton is copied from the
     * intent extra.
     */
    private Boolean boolThumbUp = false, boolThumbDown = false,showChatButton=false;
    /**
     * The profile being viewed. The detail handler overwrites only its friend status, so the
     * friend-button listener, which switches on getFriendStatus, sees the server's latest value
     * while the other fields keep what the intent carried.
     */
    private FriendsModel friendsModel=null;
    /**
     * Logged-in user loaded from preferences in onCreate. Its user id is put into every POST body
     * and into the chat room id.
     */
    private UserInfo userInfo=null;
    /**
     * One wait dialog shared by every request. showDialog and hideDialog post to the UI thread, so
     * worker threads may call them, and any hideDialog call closes it whichever request opened it.
     */
    private Dialog dialogWithTitle;
    /**
     * Turns true once a send, cancel or accept reply reports success 1. onBackPressed returns it
     * as the "status" extra, so the calling screen can tell whether the friendship changed while
     * this screen was open.
     */
    private Boolean isAPIRun=false;

    /**
     * Order matters here. userInfo and dialogWithTitle must be set before setWidgets and
     * sendViewerID, because both may show the dialog and build requests from userInfo.
     * friendsModel and showChatButton must be read before setToolbar and setWidgets use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_profile_detail);
        // Starts the ads SDK with the app id from resources before the interstitial and banner
        // loads that follow.
        MobileAds.initialize(this,getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);
        userInfo= PrefData.getSaveUserInfoPref(this);
        dialogWithTitle= Utilities.getDialogWithTitle(ProfileViewerDetailActivity.this);
        dialogMembers=new DialogMembers(this);
        friendsModel= (FriendsModel) getIntent().getSerializableExtra(EXTRA_INTENT_VALUE);
        showChatButton=getIntent().getBooleanExtra(INTENT_SHOW_CHAT_BUTTON,false);
        // The notification bundle is optional. Any exception while reading it is only printed, so
        // the profile still opens.
        try {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if(bundle!=null){
                String intent_notif_key = bundle.getString(INTENT_NOTIF_KEY);
                if(intent_notif_key!=null){
                    // Runs UpdateNotificationStatus with the notification key on its own thread,
                    // so onCreate does not wait for it.
                    Runnable runnable=new UpdateNotificationStatus(this,intent_notif_key);
                    Thread thread=new Thread(runnable);
                    thread.start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // setToolbar and setWidgets are wrapped separately, so a failure while building the
        // toolbar still lets the widgets bind, and the other way round.
        try{ setToolbar();
        }catch (Exception e){e.printStackTrace();}

        try{ setWidgets();
        }catch (Exception e){e.printStackTrace();}

        Utilities.loadBannerAds(this);

       // Posts the view report on every onCreate. Nothing checks savedInstanceState, so an
       // activity recreated after a configuration change reports again.
       sendViewerID();


    }



    /**
     * Always returns RESULT_OK and carries isAPIRun, so the caller's result handler can decide
     * whether to reload its own list. The toolbar's up arrow also routes here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status",isAPIRun);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Unregisters the same receiver instance that onResume registered, so no broadcast can start a
     * refetch while the screen is paused.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    /**
     * Registration is paired with onPause: broadcasts are heard only while the activity is in the
     * foreground.
     */
    @Override
    protected void onResume() {
        // The action string must match the one the sender broadcasts through
        // LocalBroadcastManager, or onReceive never fires.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("NotificationsListener"));
        super.onResume();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();}
        });
        final TextView mToolbarCustomTitle=(TextView) findViewById(R.id.toolbar_title);
        // A delay of 0 still defers the runnable until after the pending layout pass, when
        // getWidth returns measured sizes. The new width is toolbar − 2 × (toolbar − title). For
        // example, a 1080 px toolbar and an 800 px title give 1080 − 2 × 280 = 520 px. The branch
        // runs only when the title is narrower than the toolbar.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int toolBarWidth=mToolbar.getWidth();
                final int customTextViewWidth=mToolbarCustomTitle.getWidth();
                if((toolBarWidth-customTextViewWidth)>0){
                    final int newWidth=toolBarWidth-(toolBarWidth-customTextViewWidth)*2;
                    mToolbarCustomTitle.setMinimumWidth(newWidth);
                    mToolbarCustomTitle.getLayoutParams().width=newWidth;
                }
            }
        },0);
        // With a null model the title stays as the layout defines it. Otherwise it shows the name
        // from the intent, not from any later detail response.
        if(friendsModel!=null) mToolbarCustomTitle.setText(friendsModel.getName());
    }

    /**
     * Looks up every view, then attaches the listeners, then runs the first setData pass. setData
     * must come last because it touches BtnAddFriend and ImgProfilePic.
     */
    private void setWidgets() throws Exception {
        BtnViewModeDetail = (Button) findViewById(R.id.BtnViewModeDetail);
        BtnAddFriend=(Button) findViewById(R.id.BtnAddFriend);
        LayThumbUp = (LinearLayout) findViewById(R.id.LayThumbUp);
        LayThumbDown = (LinearLayout) findViewById(R.id.LayThumbDown);
        LayChat = (LinearLayout) findViewById(R.id.LayChat);
        // The chat entry point is removed from the layout (GONE), not just hidden, when the caller
        // did not ask for it.
        if(!showChatButton) LayChat.setVisibility(View.GONE);
        IcHeartImage = (ImageView) findViewById(R.id.IcHeartImage);
        ImgProfilePic=(ImageView)findViewById(R.id.ImgProfilePic);
        ImgGender=(ImageView)findViewById(R.id.ImgGender);
        IcMenu=(ImageView)findViewById(R.id.IcMenu);
        TxtGender=(TextView)findViewById(R.id.TxtGender);
        TxtAge=(TextView)findViewById(R.id.TxtAge);
        TxtAgeTitle=(TextView)findViewById(R.id.TxtAgeTitle);
        TxtMaritalStatus=(TextView)findViewById(R.id.TxtMaritalStatus);
        TxtLookingforaStatus=(TextView)findViewById(R.id.TxtLookingforaStatus);
        TxtCountry=(TextView)findViewById(R.id.TxtCountry);
        TxtCity=(TextView)findViewById(R.id.TxtCity);
        mViewRedLine= findViewById(R.id.mViewRedLine);
        setListeners();
        setData(friendsModel,true);

    }

    /**
     * Wires the seven clickable views. Each friend action and photo screen reads the fields shared
     * with the handler at click time, not at wiring time.
     */
    private void setListeners() {
        ImgProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photos arrive only with the detail response, so tapping the picture before then,
                // or on a profile with no photos, does nothing.
                if(mListPhotos.size()>0){
                    Intent intent=new Intent(ProfileViewerDetailActivity.this,MemberPhotosActivity.class);
                    Bundle bundle=new Bundle();
                    // The cast to Serializable holds because mListPhotos is the ArrayList created
                    // by the field initializer and is only ever cleared and refilled.
                    bundle.putSerializable("intent_key_list",(Serializable)mListPhotos);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        BtnViewModeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialogMembers is created in onCreate, so this guard only matters if that
                // constructor threw. Any exception raised while showing the dialog is printed and
                // ignored.
                if (dialogMembers != null) {
                    try {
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
                // Tapping the thumb that is already selected does nothing. Tapping the other one
                // swaps both backgrounds and both flags.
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
                // Mirror of the thumb-up listener with the roles swapped.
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
                // Each tap starts a new thread running CheckFriendAndGotoChatRoom with the current
                // friendsModel, so fast repeated taps start several threads.
                Runnable runnable=new CheckFriendAndGotoChatRoom(ProfileViewerDetailActivity.this,friendsModel);
                Thread thread=new Thread(runnable);
                thread.start();
            }
        });

        BtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status strings are case-sensitive and must match the server's friendStatus
                // values. A null status returns early, and any other value, including an empty
                // one, matches no case and sends nothing. Both "Pending" and "accepted" post the
                // cancel endpoint with status "deleted", so cancel and unfriend share one request
                // and one handler case.
                String status=friendsModel.getFriendStatus();
                if(status==null) return;
                switch (status){
                    case "NotFriend":
                        //send friend request
                        try {sendFriendRequestApi();}catch (Exception e){e.printStackTrace();}
                        break;
                    case "Pending":
                        //cancel friend request
                        try {cancelFriendRequestApi("deleted");}catch (Exception e){e.printStackTrace();}
                        break;
                    case "confirm pending":
                        //accept friend request
                        try {AcceptFriendRequestApi("accepted");}catch (Exception e){e.printStackTrace();}
                        break;
                    case "accepted":
                        try {cancelFriendRequestApi("deleted");}catch (Exception e){e.printStackTrace();}
                        //un friend
                        break;
                }
            }
        });

        IcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The callback opens the same photo screen as tapping the picture, but without
                    // a size check. The menu icon is only visible when the last detail response
                    // left photos in mListPhotos.
                    Utilities.popupMenuWithCallBack(v, ProfileViewerDetailActivity.this, Constants.arrMemberDetail, new Utilities.callBack() {
                        @Override
                        public void getCallBack() {
                            Intent intent=new Intent(ProfileViewerDetailActivity.this,MemberPhotosActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("intent_key_list",(Serializable)mListPhotos);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs in two passes. With isDataFromNotification true, the first call from setWidgets draws
     * only the picture and the friend button from the intent model, then starts a detail fetch.
     * The handler then calls back with false and a parsed model, which also fills every text field
     * and the detail rows. The false pass calls length() on gender, dob, marital status,
     * looking-for, country and city without null checks. It depends on the parser turning missing
     * JSON values into "".
     */
    private void setData(FriendsModel friendsModel, Boolean isDataFromNotification) {
        if(friendsModel!=null){
            //****************To set data *****************//
            if(!isDataFromNotification){
                String gender=friendsModel.getGender();
                // An empty gender hides the icon but leaves TxtGender's previous text. A value
                // that matches neither localized string keeps the layout's icon and still shows
                // the text.
                if(gender.length()==0) ImgGender.setVisibility(View.GONE);
                else{
                    if(gender.equals(getResources().getString(R.string.male))) ImgGender.setImageResource(R.drawable.ic_male);
                    else if (gender.equals(getResources().getString(R.string.female)))ImgGender.setImageResource(R.drawable.ic_female);
                    TxtGender.setText(gender);
                }

                if(friendsModel.getDob().length()>0){
                    // The displayed age is whatever Utilities.getAge returns for the raw dob
                    // string. The age title is made INVISIBLE rather than GONE when dob is empty,
                    // so the row keeps its space.
                    TxtAge.setText(Utilities.getAge(friendsModel.getDob()));
                    TxtAgeTitle.setVisibility(View.VISIBLE);
                }else {
                    TxtAge.setText("");
                    TxtAgeTitle.setVisibility(View.INVISIBLE);
                }
                if(friendsModel.getMaritalStatus().length()>0){
                    TxtMaritalStatus.setText(friendsModel.getMaritalStatus());
                    // The heart icon and red line appear only together with a marital status.
                    // INVISIBLE keeps the layout from shifting when it is empty.
                    IcHeartImage.setVisibility(View.VISIBLE);
                    mViewRedLine.setVisibility(View.VISIBLE);

                }else {
                    TxtMaritalStatus.setText("");
                    IcHeartImage.setVisibility(View.INVISIBLE);
                    mViewRedLine.setVisibility(View.INVISIBLE);
                }
                if(friendsModel.getLookingFor().length()>0){
                    TxtLookingforaStatus.setText(friendsModel.getLookingFor());
                }else {
                    TxtLookingforaStatus.setText("");
                }
                if(friendsModel.getCountry().length()>0){
                    TxtCountry.setText(friendsModel.getCountry());
                }else {
                    TxtCountry.setText("");
                }
                if(friendsModel.getCity().length()>0){
                    TxtCity.setText(friendsModel.getCity());
                }else {
                    TxtCity.setText("");
                }
                // A failure in bindList is only printed, so the picture and friend button below
                // still update.
                try{bindList(friendsModel);}catch (Exception e){e.printStackTrace();}
            }

            String profilePic = friendsModel.getImage();
            // With no URL the previous picture stays. Glide shows the placeholder while loading
            // and the same drawable on error, and caches every variant on disk.
            if (profilePic != null && profilePic.length() > 0) {
                Glide.with(ProfileViewerDetailActivity.this)
                        .load(profilePic)
                        .apply(new RequestOptions()
                                .error(R.drawable.img_placeholder_profile)
                                .placeholder(R.drawable.img_placeholder_profile)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(ImgProfilePic);
            }
            //******************To set friend Status*********************//
            setupAddFriendButton(friendsModel.getFriendStatus());
        }

        // Only the first pass starts a fetch. The handler's call uses false, which keeps the chain
        // handler → setData → fetch from repeating. A model without an id skips the fetch.
        if(friendsModel!=null&&friendsModel.getId()!=null&&isDataFromNotification){
            //to update profile view
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    try {
                        getFriendDetailApi();
                    }catch (Exception e){e.printStackTrace();}
                }
            };
            // The fetch runs off the main thread. getFriendDetailApi is written for that: its
            // toast goes through runOnUiThread and showDialog posts itself, while Volley still
            // delivers replies on the main thread.
            Thread thread=new Thread(runnable);
            thread.start();
        }

    }

    /**
     * Maps a friend status to the button label: Add Friend, Cancel, Confirm or UnFriend. The
     * fade-in plays only when the button changes from GONE to VISIBLE, so later refreshes just
     * relabel it. A null or unrecognised status leaves the button exactly as it was, hidden if it
     * started hidden.
     */
    private void setupAddFriendButton(String status){
        // Loaded on every call, even when the button is already visible and the animation is not
        // started.
        Animation loadAnimation = AnimationUtils.loadAnimation(ProfileViewerDetailActivity.this, R.anim.fadein_dialog_anim);
        if(status!=null){
            switch (status){
                case "NotFriend":
                    //set BtnAddFriend,and BtnAddFriend title as Add Friend
                    if(BtnAddFriend.getVisibility()==View.GONE){
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(loadAnimation);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.add_friend));
                    break;
                case "Pending":
                    //set BtnAddFriend,and BtnAddFriend title as Cancel
                    if(BtnAddFriend.getVisibility()==View.GONE){
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(loadAnimation);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.cancel));
                    break;
                case "confirm pending":
                    if(BtnAddFriend.getVisibility()==View.GONE){
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(loadAnimation);
                    }
                    //set BtnAddFriend,and BtnAddFriend title as Confirm
                    BtnAddFriend.setText(getResources().getString(R.string.confirm));
                    break;
                case "accepted":
                    //set BtnAddFriend,and BtnAddFriend title as UnFriend
                    if(BtnAddFriend.getVisibility()==View.GONE){
                        BtnAddFriend.setVisibility(View.VISIBLE);
                        BtnAddFriend.startAnimation(loadAnimation);
                    }
                    BtnAddFriend.setText(getResources().getString(R.string.un_friend));
                    break;
            }
        }

    }

    /**
     * Clears mList and appends one row for each non-null, non-empty attribute, in a fixed order.
     * For example, a model with Height "170", Smoker "No" and all others empty yields exactly two
     * rows, Height then Smoker. It then builds a new adapter over the same list so the detail
     * dialog shows the latest rows.
     */
    private void bindList(FriendsModel friendsModel) throws Exception {
        if(friendsModel==null) return;
        mList.clear();
        if(friendsModel.getTo_find()!=null&& friendsModel.getTo_find().length()>0){
            memberInfoModel = new MemberInfoModel();
            // The row titles are fixed English literals here, not string resources, so they are
            // not localized.
            memberInfoModel.setTitle("dorriLor to find");
            memberInfoModel.setStatus(friendsModel.getTo_find());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getHeight()!=null&& friendsModel.getHeight().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Height");
            memberInfoModel.setStatus(friendsModel.getHeight());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getEyeColor()!=null&& friendsModel.getEyeColor().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Eye Color");
            memberInfoModel.setStatus(friendsModel.getEyeColor());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getBodyType()!=null&& friendsModel.getBodyType().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Body Type");
            memberInfoModel.setStatus(friendsModel.getBodyType());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getEthnicity()!=null&& friendsModel.getEthnicity().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Ethnicity");
            memberInfoModel.setStatus(friendsModel.getEthnicity());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getSmoker()!=null&& friendsModel.getSmoker().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Smoker");
            memberInfoModel.setStatus(friendsModel.getSmoker());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getDrinks()!=null&& friendsModel.getDrinks().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you drink?");
            memberInfoModel.setStatus(friendsModel.getDrinks());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getDrugs()!=null&& friendsModel.getDrugs().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you do drugs?");
            memberInfoModel.setStatus(friendsModel.getDrugs());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getCars()!=null&& friendsModel.getCars().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you have a car?");
            memberInfoModel.setStatus(friendsModel.getCars());
            mList.add(memberInfoModel);
        }
        if(friendsModel.getChildrens()!=null&& friendsModel.getChildrens().length()>0){
            memberInfoModel = new MemberInfoModel();
            memberInfoModel.setTitle("Do you have children?");
            memberInfoModel.setStatus(friendsModel.getChildrens());
            mList.add(memberInfoModel);
        }
        // Each call replaces the adapter. A dialog opened before this runs keeps the adapter it
        // was given.
        memberInfoAdapter=new MemberInfoAdapter(ProfileViewerDetailActivity.this,mList);
    }

    /**
     * Posts to the UI thread so worker threads can call it. The same dialog is reused, and its
     * TxtTitle is overwritten with each new title.
     */
    private void showDialog(final String title){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialogWithTitle!=null){
                    TextView TxtTitle=dialogWithTitle.findViewById(R.id.TxtTitle);
                    TxtTitle.setText(title);
                    dialogWithTitle.show();
                }
            }
        });
    }

    /**
     * The isShowing check makes extra calls harmless. Several requests can share one dialog, so
     * the first reply to call this closes it for all of them.
     */
    private void hideDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialogWithTitle!=null && dialogWithTitle.isShowing()){
                    dialogWithTitle.dismiss();
                }
            }
        });
    }

    /**
     * Called from worker threads (setData's first pass and the broadcast receiver) and from the
     * main-thread handler after a friend action. That is why the offline toast is posted through
     * runOnUiThread. On success the raw reply goes to handler case 1, and on failure the error
     * listener shows a snackbar and hides the dialog.
     */
    private void getFriendDetailApi() throws Exception {
        if(!Utilities.isNetworkAvailable(this)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ProfileViewerDetailActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            showDialog(getString(R.string.please_wait_str));
            StringRequest logoutRequest = new StringRequest(Request.Method.POST, APIConstants.FRIEND_DETAIL_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is not parsed here. It is packed into a Bundle under "Response"
                    // and handed to the handler with what 1, so all parsing lives in one place.
                    Bundle bundle=new Bundle();
                    Message message=new Message();
                    message.setTarget(handler);
                    message.what=1;
                    Log.e("Response:",""+response);
                    bundle.putString("Response",response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError",""+error.toString());
                    // Error text defaults to "Unknown error". Without a network response, only an
                    // exact TimeoutError or NoConnectionError class changes it, and subclasses
                    // keep the default. With a response, the body must be JSON holding both
                    // "status" and "message", or the JSONException leaves the default even for a
                    // 404. For example, a 401 whose message is "Token expired" becomes "Token
                    // expired Please login again". Codes other than 400, 401, 404 and 500 keep the
                    // default.
                    String errorMsg = "Unknown error";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        }else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
                        }
                    } else {
                        // The response bytes are decoded with the platform default charset.
                        String result = new String(networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");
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
                    // The snackbar needs a CoordinatorLayout with the coordinatorLayout id in this
                    // activity's layout. The dialog is hidden after it is shown.
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMsg);
                    hideDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the POST body, so the ids are read
                    // from userInfo and friendsModel at send time, not when the request object was
                    // created.
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userInfo.getUserId());
                    params.put("friendid", friendsModel.getId());
                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(logoutRequest, "getFriendDetailApi");
        }
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what){
                    //friend detail
                    case 1: {
                        String response = msg.getData().getString("Response");
                        Log.e("Resonse:",""+response);
                        // success starts at 0, so if parsing fails before getInt the reply counts
                        // as a failure.
                        int success = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt("success");
                            if (success == 1) {
                                // A success-1 reply with a missing or null FriendData changes no
                                // fields, but the finally block still hides the dialog and
                                // re-evaluates the menu icon.
                                if(!jsonObject.isNull("FriendData")){
                                    JSONObject FriendData=jsonObject.getJSONObject("FriendData");
                                    if(FriendData!=null){
                                        // Each field that is missing or JSON null becomes "",
                                        // because isNull is true in both cases. setData's second
                                        // pass depends on that for its length() calls.
                                        String id=!FriendData.isNull("id")?FriendData.getString("id"):"";
                                        String username=!FriendData.isNull("username")?FriendData.getString("username"):"";
                                        String email=!FriendData.isNull("email")?FriendData.getString("email"):"";
                                        String name=!FriendData.isNull("name")?FriendData.getString("name"):"";
                                        String dob=!FriendData.isNull("dob")?FriendData.getString("dob"):"";
                                        String gender=!FriendData.isNull("gender")?FriendData.getString("gender"):"";
                                        String maritalStatus=!FriendData.isNull("MaritalStatus")?FriendData.getString("MaritalStatus"):"";
                                        String lookingFor=!FriendData.isNull("LookingFor")?FriendData.getString("LookingFor"):"";
                                        String country=!FriendData.isNull("country")?FriendData.getString("country"):"";
                                        String city=!FriendData.isNull("city")?FriendData.getString("city"):"";
                                        String status=!FriendData.isNull("status")?FriendData.getString("status"):"";
                                        String image=!FriendData.isNull("image")?FriendData.getString("image"):"";
                                        String date=!FriendData.isNull("date")?FriendData.getString("date"):"";
                                        String firebaseToken=!FriendData.isNull("firebaseToken")?FriendData.getString("firebaseToken"):"";
                                        String deviceType=!FriendData.isNull("deviceType")?FriendData.getString("deviceType"):"";
                                        String dorriLorToFind=!FriendData.isNull("To_find")?FriendData.getString("To_find"):"";
                                        String Height=!FriendData.isNull("Height")?FriendData.getString("Height"):"";
                                        String EyeColor=!FriendData.isNull("EyeColor")?FriendData.getString("EyeColor"):"";
                                        String BodyType=!FriendData.isNull("BodyType")?FriendData.getString("BodyType"):"";
                                        String Ethnicity=!FriendData.isNull("Ethnicity")?FriendData.getString("Ethnicity"):"";
                                        String Smoker=!FriendData.isNull("Smoker")?FriendData.getString("Smoker"):"";
                                        String drinks=!FriendData.isNull("drinks")?FriendData.getString("drinks"):"";
                                        String drugs=!FriendData.isNull("drugs")?FriendData.getString("drugs"):"";
                                        String cars=!FriendData.isNull("cars")?FriendData.getString("cars"):"";
                                        String childrens=!FriendData.isNull("childrens")?FriendData.getString("childrens"):"";
                                        String friendStatus=!FriendData.isNull("friendStatus")?FriendData.getString("friendStatus"):"";

                                        // The photo list is replaced as a whole on each detail
                                        // refresh: cleared and refilled from imageArray, or just
                                        // cleared when imageArray is missing or null.
                                        if(!FriendData.isNull("imageArray")){
                                            JSONArray imageArray=FriendData.getJSONArray("imageArray");
                                            int size=imageArray.length();
                                            // replace photos from an earlier refresh
                                            mListPhotos.clear();
                                            for (int i=0;i<size;i++){
                                                JSONObject subData=imageArray.getJSONObject(i);
                                                String imageId=!subData.isNull("imageId")?subData.getString("imageId"):"";
                                                String imageName=!subData.isNull("imageName")?subData.getString("imageName"):"";
                                                String description=!subData.isNull("description")?subData.getString("description"):"";
                                                MyPhotosModel myPhotosModel=new MyPhotosModel();
                                                myPhotosModel.setImageId(imageId);
                                                myPhotosModel.setImgUrl(imageName);
                                                myPhotosModel.setDescription(description);
                                                mListPhotos.add(myPhotosModel);
                                            }
                                        }else{
                                            //image is null
                                            mListPhotos.clear();
                                        }


                                        // This local model shadows the field. It feeds only the
                                        // second setData pass. The field keeps the intent's data
                                        // except for the status copied over two lines below.
                                        FriendsModel friendsModel=new FriendsModel();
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
                                        friendsModel.setTo_find(dorriLorToFind);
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
                                        //to update friend status
                                        ProfileViewerDetailActivity.this.friendsModel.setFriendStatus(friendStatus);
                                        setData(friendsModel,false);
                                    }
                                }
                            } else {
                                String message = jsonObject.getString("msg");
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after an exception. It closes the wait dialog and shows
                            // the menu icon only when at least one photo was parsed; for example,
                            // zero photos hides it.
                            hideDialog();
                            if(mListPhotos.size()==0) IcMenu.setVisibility(View.GONE);
                            else IcMenu.setVisibility(View.VISIBLE);
                        }
                    } break;

                    //cancel request
                    case 2:{
                        String response = msg.getData().getString("Response");
                        Log.e("Resonse:",""+response);
                        int success = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt("success");
                            if (success == 1) {
                                // Any success-1 reply marks that the friendship changed, for
                                // onBackPressed. The wait dialog is not hidden here on success.
                                // The detail fetch started in finally shows it again and its reply
                                // hides it.
                                isAPIRun=true;
                                String message="";
                                if(!jsonObject.isNull("msg")) message=jsonObject.getString("msg");
                                // The Firebase step with false runs only when msg is exactly
                                // "Friend Request Canceled". Other success messages, such as those
                                // from an unfriend, skip it and only refetch.
                                if(message!=null&&message.length()>0&&message.equals("Friend Request Canceled")){
                                    //need to make changes to firebase
                                    Runnable runnable=new AddFriendFirebaseThread(ProfileViewerDetailActivity.this,friendsModel,false);
                                    Thread thread=new Thread(runnable);
                                    thread.start();
                                }
                            } else {
                                String message = jsonObject.getString("msg");
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                                hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                        } finally {
                            // On success the detail is fetched again, so the button label comes
                            // from the server's new friendStatus instead of being changed locally.
                            if (success == 1) {
                                try{getFriendDetailApi();}catch (Exception e){e.printStackTrace();};
                            }
                        }
                    }break;

                    //send request
                    case 3:{
                        String response = msg.getData().getString("Response");
                        Log.e("Resonse:",""+response);
                        int success = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt("success");
                            // A successful send only sets isAPIRun. There is no Firebase step,
                            // unlike cancel and accept.
                            if (success == 1) {
                                isAPIRun=true;
                            } else {
                                String message = jsonObject.getString("msg");
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                                hideDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideDialog();
                        } finally {
                            // As in the cancel case, success triggers a refetch, which relabels
                            // the button, typically to Cancel once the server reports "Pending".
                            if (success == 1) {
                                try{getFriendDetailApi();}catch (Exception e){e.printStackTrace();};
                            }
                        }
                    } break;

                    //accept request
                    case 4:{
                        String response = msg.getData().getString("Response");
                        Log.e("Resonse:",""+response);
                        int success = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt("success");
                            if (success == 1) {
                                isAPIRun=true;
                                String message="";
                                if(!jsonObject.isNull("msg")) message=jsonObject.getString("msg");
                                // The Firebase thread runs with true only when msg is exactly
                                // "Friend Request Accepted". Any other success message skips it
                                // and only refetches.
                                if(message!=null&&message.length()>0&&message.equals("Friend Request Accepted")){
                                    //need to make changes to firebase
                                    Runnable runnable=new AddFriendFirebaseThread(ProfileViewerDetailActivity.this,friendsModel,true);
                                    Thread thread=new Thread(runnable);
                                    thread.start();
                                }
                            } else {
                                String message = jsonObject.getString("msg");
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), message);
                                hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();

                        }finally {
                            // On success the detail is fetched again, so the label follows the
                            // server's status after the acceptance.
                            if (success == 1) {
                                try{getFriendDetailApi();}catch (Exception e){e.printStackTrace();};
                            }
                        }
                    }break;


                }





        }
    };

    /**
     * Posts userid, otherid and the given status to the cancel endpoint, and the reply goes to
     * handler case 2. The friend-button listener passes "deleted" for both Pending (cancel) and
     * accepted (unfriend).
     */
    private void cancelFriendRequestApi(final String MRSstatus) throws Exception {
        if(!Utilities.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();

        }else{
            showDialog(getString(R.string.please_wait_str));
            // The listener also puts the model into the Bundle under "model", next to the raw
            // response.
            StringRequest logoutRequest = new StringRequest(Request.Method.POST, APIConstants.CancelRequest_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle bundle=new Bundle();
                    Message message=new Message();
                    message.setTarget(handler);
                    message.what=2;
                    bundle.putString("Response",response);
                    bundle.putSerializable("model",friendsModel);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError",""+error.toString());
                    String errorMsg = "Unknown error";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        }else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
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
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userInfo.getUserId());
                    // otherid is read from friendsModel when Volley builds the body. A model
                    // without an id is not caught here.
                    params.put("otherid", friendsModel.getId());
                    params.put("status",MRSstatus);
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(logoutRequest, "cancelFriendRequestApi");
        }
    }

    /**
     * Posts only userid and otherid to the send endpoint, with no status field, and the reply goes
     * to handler case 3.
     */
    private void sendFriendRequestApi() throws Exception {
        if(!Utilities.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();

        }else{
            showDialog(getString(R.string.please_wait_str));
            StringRequest logoutRequest = new StringRequest(Request.Method.POST, APIConstants.SEND_FRIEND_REQUEST_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle bundle=new Bundle();
                    Message message=new Message();
                    message.setTarget(handler);
                    message.what=3;
                    bundle.putString("Response",response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError",""+error.toString());
                    String errorMsg = "Unknown error";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        }else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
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
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userInfo.getUserId());
                    params.put("otherid",friendsModel.getId());
                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(logoutRequest, "sendFriendRequestApi");
        }
    }

    /**
     * Posts userid, otherid and the given status to the endpoint named AcceptDeleteRequest, and
     * the reply goes to handler case 4. The friend-button listener calls it with "accepted" when
     * the status is "confirm pending".
     */
    private void AcceptFriendRequestApi(final String MRSstatus) throws Exception {
        if(!Utilities.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();

        }else{
            showDialog(getString(R.string.please_wait_str));
            StringRequest logoutRequest = new StringRequest(Request.Method.POST, APIConstants.AcceptDeleteRequest_API_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle bundle=new Bundle();
                    Message message=new Message();
                    message.setTarget(handler);
                    message.what=4;
                    bundle.putString("Response",response);
                    bundle.putSerializable("model",friendsModel);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError",""+error.toString());
                    String errorMsg = "Unknown error";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        }else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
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
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userInfo.getUserId());
                    params.put("otherid", friendsModel.getId());
                    params.put("status",MRSstatus);
                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(logoutRequest, "ProfileViewAPI");
        }
    }

    /**
     * Reports that the logged-in user viewed this profile by posting viewer_id and profile_id. It
     * shows the shared wait dialog, which any later hideDialog call closes, including the one from
     * the detail reply started in setWidgets.
     */
    private void sendViewerID(){
        if(!Utilities.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();

        }else{
            showDialog(getString(R.string.please_wait_str));
            StringRequest profileViewerRequest = new StringRequest(Request.Method.POST, APIConstants.PROFILE_VIEW_API, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle bundle=new Bundle();
                    Message message=new Message();
                    message.setTarget(handler);
                    // The reply is packed like the others but tagged with what 6. The handler's
                    // cases are 1 to 4.
                    message.what=6;
                    bundle.putString("Response",response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VolleyError",""+error.toString());
                    String errorMsg = "Unknown error";
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        }else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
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
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // viewer_id is the logged-in user and profile_id is the viewed member. Both
                    // are read when Volley builds the body.
                    params.put("viewer_id",userInfo.getUserId());
                    params.put("profile_id",friendsModel.getId());
                    return params;
                }
            };



            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(profileViewerRequest, "sendFriendRequestApi");
        }
    }


    /**
     * Listens for the "NotificationsListener" local broadcast while resumed. It refetches the
     * detail only when the broadcast's userId equals the viewed profile's id. Null, empty or other
     * ids are ignored.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String userId = intent.getStringExtra("userId");
                if(userId!=null&&userId.length()>0){
                    if(friendsModel!=null&&userId.equals(friendsModel.getId())){
                        try{
                            // The fetch runs on a new thread, the same way as setData's first
                            // pass, because getFriendDetailApi is written to be callable off the
                            // main thread.
                            if(friendsModel!=null&&friendsModel.getId()!=null){
                                Runnable runnable=new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            getFriendDetailApi();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                Thread thread=new Thread(runnable);
                                thread.start();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }
            }
        }
    };

    /**
     * Builds the room id as own user id + "_" + friend id; for example, user 12 and friend 34 give
     * the path "Messages/12_34". Only that ordering is checked. It reads the node once. If it
     * holds no value it calls createRoom, which writes the node and then runs this check again.
     */
    private void checkChatRoomAvailability(){
        if(!Utilities.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
        }else {
            // friendsModel and userInfo are dereferenced before any listener is attached, so both
            // must be non-null here.
            final String roomId_first=userInfo.getUserId()+"_"+friendsModel.getId();

            FirebaseDatabase.getInstance().getReference().child("Messages/"+roomId_first).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try{
                        Log.e("dataSnapshot ",""+dataSnapshot);
                        // An existing room is only read into a map and logged. Nothing else
                        // happens on this path.
                        if(dataSnapshot.getValue()!=null){
                            HashMap map=(HashMap) dataSnapshot.getValue();
                            Log.e("map ",""+map);
                        }else {
                            //need to create room
                            createRoom(roomId_first);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Writes an empty-string value at Messages/<roomId>, then runs checkChatRoomAvailability
     * again. onComplete fires only once the task has finished, so isComplete is true there and the
     * recheck follows whether the write succeeded or failed.
     */
    private void createRoom(String roomId){
        FirebaseDatabase.getInstance().getReference().child("Messages/"+roomId).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isComplete()) {
                    checkChatRoomAvailability();
                } else if (task.isCanceled()) {

                }
            }
        });
    }



}
