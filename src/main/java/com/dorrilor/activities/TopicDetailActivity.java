/*
 * Shows one public topic, taken as a PublicChatModel from the intent, with its HTML body in a web
 * view, and loads, posts, likes and deletes its comments through Volley POST requests. Each
 * request's success listener puts the raw response string into a Message with its own what code (1
 * first page, 2 next page, 3 comment posted, 4 like toggled, 5 comment deleted, 6 topic deleted)
 * and sends it to the shared handler, which parses the JSON and updates mList, the adapter and the
 * progress views. The handler and the request builders share currentPage, TotalPages, loading and
 * loadMore; after a successful post or a comment delete the handler sets currentPage back to 0 and
 * reloads the first page. isAPIHit records whether anything changed on the server and is returned
 * as the "status" extra when the screen closes. onCreate must run setToolbar before setWidgets,
 * because setData writes into the title view that setToolbar looks up.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatImagePreviewActivity;
import com.dorrilor.adapters.TopicDetailPublicCommentsListAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.backgroundThreads.UpdateNotificationStatus;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;
import com.dorrilor.widgets.ClickableWebView;
import com.dorrilor.widgets.OnWebViewClicked;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends AppCompatActivity {
    /**
     * Extra key for the serialized topic model. onCreate reads it first as a top-level extra and
     * then from inside the nested "bundle" extra.
     */
    public static final String INTENT_MODEL = "intent_model";
    /**
     * Key inside the nested "bundle" extra. When it holds a value, onCreate passes that value to
     * UpdateNotificationStatus on a new thread.
     */
    public static final String INTENT_NOTIF_KEY = "intent_notif_key";
    /**
     * Request code for ShowAllCommentsActivity. onActivityResult acts only on a result that has
     * this code and RESULT_OK.
     */
    private final int REQUEST_SHOW_ALL_COMMENTS = 90;
    /**
     * Progress dialog shown by showDialog while a comment or topic delete runs. Both the success
     * path (handler cases 5 and 6) and the error listeners dismiss it through hideDialog.
     */
    private Dialog dialogWithTitle;
    /**
     * Loaded once in onCreate and used for both directions in applyAnimationWriteCommentButton.
     * Each call replaces the listener on mSlideToBottom, so only the most recent direction's end
     * action runs.
     */
    private Animation mSlideToBottom, mSlideFromBottom;
    /**
     * The one list instance given to the adapter in setAdapters. The handler changes it in place
     * (clear, add, set, remove) and then notifies the adapter, so it must never be swapped for a
     * new list.
     */
    private List<PublicChatModel> mList = new ArrayList<>();
    private TopicDetailPublicCommentsListAdapter topicDetailPublicCommentsListAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The topic shown on this screen. Its postid goes into every list, comment and like request,
     * and setData fills the header from it.
     */
    private PublicChatModel publicChatModel1;
    /**
     * Saved user read in onCreate. Its id is sent as "userid", and tapping a profile picture does
     * nothing when the user id matches this one.
     */
    private UserInfo userInfo = null;
    /**
     * Becomes true after a successful comment post, comment delete or topic delete, or after a
     * changed result from the all-comments screen. onBackPressed returns it to the caller.
     */
    private Boolean isAPIHit = false;

    private Toolbar mToolbar;
    private TextView mToolbarCustomTitle, TxtDate, TxtTime, TxtTopicName, TxtNoRecentComments, TxtViewAllComments;
    private LinearLayout LayWriteComment, LayTypeComment;
    private EditText mEdTypeComment;
    private ProgressBar progressBarTop, progressBarBottom, progressBarComment;
    private RecyclerView mRecyclerViewPublicComments;
    private NestedScrollView mScrollView;
    private ImageButton btnSend;
    private ClickableWebView webview;
    private ImageView ProfilePic, IcMenu , IcReport;
    private AppBarLayout appBarLayout;

    /**
     * Set back to true after every page load, comment post, comment delete and all-comments
     * result.
     */
    private Boolean loading = true, loadMore = true;
    /**
     * TotalPages is overwritten from each list response's "TotalPages" field when that field is
     * present. currentPage is sent as the "page" parameter and set to 0 before each reload of the
     * first page.
     */
    private int TotalPages = 0, currentPage = 0,
            previousTotalItemCount = 0, mVisibleItemCount, mTotalItemCount, mPastVisibleItems, visibleThreshold = 10, startingPageIndex = 0;

    /**
     * False until the first non-empty first-page result. Every later non-empty reload, such as
     * after posting or deleting a comment, scrolls the page to the bottom, while the initial load
     * leaves the scroll position alone.
     */
    private Boolean scrollHandler = false;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds the
     * activity, which is the main thread. All six cases therefore run there and may touch views
     * and mList directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // pos, status and type are shared by every case. Case 4 reads status and type in its
            // finally block even when parsing failed, so their 0 defaults reach setHideProgressbar
            // as "failed, no change".
            int what = msg.what, pos = 0, status = 0, type = 0;
            String Response = "";
            switch (what) {
                // Full reload of the first page. On success the existing rows are replaced by the
                // response's "data" array.
                case 1:
                    Response = "";
                    Bundle bundle = msg.getData();
                    Response = bundle.getString("Response");
                    Log.e("Resonse:", "" + Response);
                    try {
                        JSONObject responseObj = new JSONObject(Response);
                        int mStatus = responseObj.getInt("success");
                        if (mStatus == 1) {
                            JSONObject object = null;
                            PublicChatModel model;
                            // The list is cleared only after "success" equals 1. A failed status
                            // or unparsable JSON leaves the previous rows in place.
                            mList.clear();
                            // When "TotalPages" is missing or null, the value from the previous
                            // response is kept.
                            if (!responseObj.isNull("TotalPages"))
                                TotalPages = responseObj.getInt("TotalPages");
                            if (!responseObj.isNull("data")) {
                                JSONArray dataArray = responseObj.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    object = dataArray.getJSONObject(i);
                                    if (object != null) {
                                        // Any missing or null field becomes "" or 0, so an object
                                        // that has nothing but a "commentid" still becomes a row.
                                        String id = !object.isNull("commentid") ? object.getString("commentid") : "",
                                                title = !object.isNull("name") ? object.getString("name") : "",
                                                description = !object.isNull("comment") ? object.getString("comment") : "",
                                                image = !object.isNull("image") ? object.getString("image") : "",
                                                date = !object.isNull("date") ? object.getString("date") : "",
                                                userid = !object.isNull("userid") ? object.getString("userid") : "";
                                        int likeStatus = !object.isNull("LikeStatus") ? object.getInt("LikeStatus") : 0;
                                        int likeCount = !object.isNull("LikeCount") ? object.getInt("LikeCount") : 0;
                                        int commentStatus = !object.isNull("commentStatus") ? object.getInt("commentStatus") : 0;

                                        model = new PublicChatModel();
                                        model.setId(id);
                                        model.setTitle(title);
                                        model.setDescription(description);
                                        model.setDate(date);
                                        model.setImage(image);
                                        model.setUserid(userid);

                                        model.setLikeStatus(likeStatus);
                                        model.setLikeCount(likeCount);
                                        model.setCommentStatus(commentStatus);

                                        mList.add(model);
                                    }
                                }
                            }
                        } else {
                            // The value is thrown away. If "data" is absent, JSONException is
                            // raised and caught below. Either way the list is not changed.
                            responseObj.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs for success, a server failure and a parse error
                        // alike, so the bottom progress bar is always hidden once a response
                        // arrives.
                        hideProgressBottom();
                        // With no rows, the "no recent comments" text is shown and the adapter is
                        // not notified. With rows, the text is hidden and the whole adapter is
                        // refreshed.
                        if (mList.size() == 0) {
                            if (TxtNoRecentComments.getVisibility() == View.GONE)
                                TxtNoRecentComments.setVisibility(View.VISIBLE);
                        } else {
                            if (TxtNoRecentComments.getVisibility() == View.VISIBLE)
                                TxtNoRecentComments.setVisibility(View.GONE);
                            topicDetailPublicCommentsListAdapter.notifyDataSetChanged();
                            if (scrollHandler) {
                                // Waits 200 ms and then posts to the scroll view, so the scroll
                                // happens after the RecyclerView has laid out the new rows. It
                                // scrolls fully down, then to the view's bottom coordinate, and
                                // expands the app bar.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mScrollView.fullScroll(View.FOCUS_DOWN);
                                                mScrollView.scrollTo(0, mScrollView.getBottom());
                                                appBarLayout.setExpanded(true);
                                            }
                                        });
                                    }
                                }, 200);
                            }
                            scrollHandler = true;
                            // The "view all comments" link appears whenever the server reports at
                            // least one page. For example, TotalPages 3 shows it and TotalPages 0
                            // hides it.
                            if (TotalPages > 0)
                                TxtViewAllComments.setVisibility(View.VISIBLE);
                            else
                                TxtViewAllComments.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Appends a further page. lastItem is the list size before appending and itemCount
                // is the length of "data". For example, 10 existing rows plus 10 new objects give
                // lastItem 10 and itemCount 10.
                case 2:
                    int lastItem = 0, itemCount = 0;
                    Response = "";
                    bundle = msg.getData();
                    Response = bundle.getString("Response");
                    Log.e("Resonse:", "" + Response);
                    try {
                        JSONObject responseObj = new JSONObject(Response);
                        int mStatus = responseObj.getInt("success");
                        if (mStatus == 1) {
                            // Captured before any add, so the notified range starts at the first
                            // appended row.
                            lastItem = mList.size();
                            JSONObject object = null;
                            PublicChatModel model;

                            // Each page response may update the page count that case 1 uses to
                            // decide whether the "view all" link shows.
                            if (!responseObj.isNull("TotalPages"))
                                TotalPages = responseObj.getInt("TotalPages");

                            if (!responseObj.isNull("data")) {
                                JSONArray dataArray = responseObj.getJSONArray("data");
                                itemCount = dataArray.length();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    object = dataArray.getJSONObject(i);
                                    if (object != null) {
                                        String id = !object.isNull("commentid") ? object.getString("commentid") : "",
                                                title = !object.isNull("name") ? object.getString("name") : "",
                                                description = !object.isNull("comment") ? object.getString("comment") : "",
                                                image = !object.isNull("image") ? object.getString("image") : "",
                                                userid = !object.isNull("userid") ? object.getString("userid") : "",
                                                date = !object.isNull("date") ? object.getString("date") : "";
                                        int likeStatus = !object.isNull("LikeStatus") ? object.getInt("LikeStatus") : 0;
                                        int likeCount = !object.isNull("LikeCount") ? object.getInt("LikeCount") : 0;
                                        int commentStatus = !object.isNull("commentStatus") ? object.getInt("commentStatus") : 0;

                                        model = new PublicChatModel();
                                        model.setId(id);
                                        model.setTitle(title);
                                        model.setDescription(description);
                                        model.setDate(date);
                                        model.setImage(image);
                                        model.setUserid(userid);

                                        model.setLikeStatus(likeStatus);
                                        model.setLikeCount(likeCount);
                                        model.setCommentStatus(commentStatus);

                                        mList.add(model);
                                    }
                                }
                            }
                        } else {
                            responseObj.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideProgressBottom();
                        // Set back in finally, so paging state is restored even when the response
                        // failed or did not parse.
                        loading = true;
                        loadMore = true;
                        // If the response failed before "data" was read, itemCount is still 0 and
                        // the notified range is empty.
                        topicDetailPublicCommentsListAdapter.notifyItemRangeChanged(lastItem, itemCount);
                    }
                    break;
                // Response to posting a comment. The first try only checks that the JSON parses
                // and reads "success". The finally block parses again, and on success it clears
                // the input, resets paging and reloads page 0 so the new comment appears.
                case 3:
                    Response = "";
                    bundle = msg.getData();
                    Response = bundle.getString("Response");
                    Log.e("Resonse:", "" + Response);
                    try {
                        JSONObject responseObj = new JSONObject(Response);
                        int mStatus = responseObj.getInt("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The send button comes back and the comment spinner is hidden before the
                        // status is checked, so a failed post lets the user send again with the
                        // text still in the box.
                        hideProgressComment();
                        try {
                            JSONObject responseObj = new JSONObject(Response);
                            int mStatus = responseObj.getInt("success");
                            if (mStatus == 1) {
                                isAPIHit = true;
                                mEdTypeComment.setText("");
                                // Together with loading and loadMore, this puts paging back in its
                                // initial state before the first page is requested again.
                                currentPage = 0;
                                loading = true;
                                loadMore = true;
                                getPublicCommentsListApi();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Like or unlike result for the row at "pos". The server's "msg" text decides the
                // change. "Comment liked" adds one to the count and sets status 1 (type 1).
                // "Comment Unliked" takes one away and sets status 0 (type 2). Any other text
                // leaves the model as it was, with type 0.
                case 4:
                    Response = "";
                    Bundle mbundle = msg.getData();
                    Response = mbundle.getString("Response");
                    pos = mbundle.getInt("pos");
                    Log.e("Resonse:", "" + Response);
                    PublicChatModel model=null;
                    try {
                        JSONObject responseObj = new JSONObject(Response);
                        status = responseObj.getInt("success");
                        if (status == 1) {
                            String message = "";
                            if (!responseObj.isNull("msg"))
                                message = responseObj.getString("msg");
                            // type: 1 = liked, 2 = unliked, 0 = no change
                            if (message.equals("Comment liked")) {
                                type = 1;

                                // For example, a comment with 3 likes becomes 4 likes with like
                                // status 1.
                                model = mList.get(pos);
                                model.setLikeCount(model.getLikeCount() + 1);
                                model.setLikeStatus(1);

                                mList.set(pos, model);
                            } else if (message.equals("Comment Unliked")) {
                                type = 2;
                                model = mList.get(pos);

                                int mCount = model.getLikeCount();
                                // The count never goes below 0. With a count of 0, an unlike
                                // leaves the model untouched, including its like status, although
                                // type is still 2.
                                if (mCount > 0) {
                                    model.setLikeCount(mCount - 1);
                                    model.setLikeStatus(0);
                                    mList.set(pos, model);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        // Looks up the view holder currently laid out for pos. RecyclerView
                        // returns null when that row is not attached, so the adapter call is
                        // wrapped and any exception it raises is only logged.
                        TopicDetailPublicCommentsListAdapter.RowHolder holder = (TopicDetailPublicCommentsListAdapter.RowHolder) mRecyclerViewPublicComments.findViewHolderForAdapterPosition(pos);
                        try {
                            topicDetailPublicCommentsListAdapter.setHideProgressbar(holder, status, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Comment delete result. On success the row at "position" is removed and the rows
                // after it are rebound. Whatever the outcome, paging is then reset and page 0
                // reloaded, and the wait dialog is closed.
                case 5:
                    Response = "";
                    bundle = msg.getData();
                    Response = bundle.getString("Response");
                    pos = bundle.getInt("position");
                    Log.e("Resonse:", "" + Response);
                    try {
                        JSONObject responseObj = new JSONObject(Response);
                        int mStatus = responseObj.getInt("success");
                        if (mStatus == 1) {
                            isAPIHit = true;
                            // position was captured when the delete menu was opened. The removal
                            // assumes the list has not been reordered or reloaded since then.
                            mList.remove(pos);
                            topicDetailPublicCommentsListAdapter.notifyItemRemoved(pos);
                            topicDetailPublicCommentsListAdapter.notifyItemRangeChanged(pos, mList.size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The reload runs even when the delete failed, so the list always ends up
                        // matching the server's first page.
                        currentPage = 0;
                        loading = true;
                        loadMore = true;

                        try {
                            getPublicCommentsListApi();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        hideDialog();
                    }
                    break;
                // Topic delete result. On success a toast appears at once, and 200 ms later
                // isAPIHit is set and onBackPressed closes the screen, so the caller receives
                // status true.
                case 6:
                    Response = "";
                    bundle = msg.getData();
                    Response = bundle.getString("Response");
                    Log.e("Resonse:", "" + Response);
                    try {
                        JSONObject responseObj = new JSONObject(Response);
                        int mStatus = responseObj.getInt("success");
                        if (mStatus == 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isAPIHit = true;
                                    onBackPressed();
                                }
                            }, 200);

                            Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.post_is_deleted_successfully), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismisses the wait dialog opened by deleteTopicAPI, whether or not the
                        // delete succeeded.
                        hideDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Sets the layout, starts ads, reads the saved user and the topic, starts the
     * notification-status update, and then builds the animations, toolbar and widgets. Each later
     * step is wrapped on its own, so one failing step does not stop the rest. setWidgets also
     * triggers the first comment load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(TopicDetailActivity.this);

        // Falls back to the model nested inside the "bundle" extra when there is no top-level
        // extra.
        publicChatModel1 = (PublicChatModel) getIntent().getSerializableExtra(INTENT_MODEL);
        if (publicChatModel1 == null)
            publicChatModel1 = (PublicChatModel) getIntent().getBundleExtra("bundle").getSerializable(INTENT_MODEL);
        try {
            Bundle mainBundle = getIntent().getBundleExtra("bundle");
            if (mainBundle != null) {
                String intent_notif_key = mainBundle.getString(INTENT_NOTIF_KEY);
                if (intent_notif_key != null) {
                    // Runs on its own thread and is not waited for. The screen carries on loading
                    // while the update runs.
                    Thread mThread = new Thread(new UpdateNotificationStatus(this, intent_notif_key));
                    mThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mSlideToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_view_to_bottom);
            mSlideFromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_view_from_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come before setWidgets, because setData sets the text of mToolbarCustomTitle, which
        // is only looked up here.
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
    }

    /**
     * When this activity is the only one in its task, HomeActivity is started first, so closing
     * this screen opens the home screen instead of leaving the task empty. The result is set
     * before super.onBackPressed finishes the activity, so the caller receives "status" equal to
     * isAPIHit.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot())
            startActivity(new Intent(TopicDetailActivity.this, HomeActivity.class));

        Intent intent = new Intent();
        intent.putExtra("status", isAPIHit);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    /**
     * When the all-comments screen returns status true, this screen clears its input, resets
     * paging and reloads page 0. It also sets isAPIHit, so its own caller hears about the change
     * too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_SHOW_ALL_COMMENTS) {
            Boolean status = data.getBooleanExtra("status", false);
            if (status) {
                isAPIHit = true;
                mEdTypeComment.setText("");
                currentPage = 0;
                loading = true;
                loadMore = true;
                try {
                    getPublicCommentsListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow that behaves like the back button,
     * and hides the default title in favour of the custom centred title view.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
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

        mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);

        // Posted with no delay, so it runs after the first layout pass, when the widths are known.
        // When the title is narrower than the toolbar, its width becomes the toolbar width minus
        // twice the free space, which is 2×title−toolbar. For example, a toolbar of 1000 and a
        // title of 700 give free space 300 and width 400.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxToolbarWidth = mToolbar.getWidth();
                int currentTitleWidth = mToolbarCustomTitle.getWidth();
                int freeSpace = maxToolbarWidth - currentTitleWidth;

                if (freeSpace > 0) {
                    mToolbarCustomTitle.setMinimumWidth(maxToolbarWidth - (freeSpace * 2));
                    mToolbarCustomTitle.getLayoutParams().width = maxToolbarWidth - (freeSpace * 2);
                }
            }
        }, 0);
    }

    /**
     * Looks up every view, then runs setListeners, setAdapters and setData in that order.
     * setAdapters must follow setListeners because it replaces the layout manager set there, and
     * its final step starts the first comment request.
     */
    private void setWidgets() throws Exception {
        LayWriteComment = (LinearLayout) findViewById(R.id.LayWriteComment);
        LayTypeComment = (LinearLayout) findViewById(R.id.LayTypeComment);
        ProfilePic = (ImageView) findViewById(R.id.ProfilePic);
        IcMenu = (ImageView) findViewById(R.id.IcMenu);
        IcReport = (ImageView) findViewById(R.id.IcReport);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mEdTypeComment = (EditText) findViewById(R.id.mEdTypeComment);
        TxtDate = (TextView) findViewById(R.id.TxtDate);
        TxtTime = (TextView) findViewById(R.id.TxtTime);
        TxtTopicName = (TextView) findViewById(R.id.TxtTopicName);
        TxtNoRecentComments = (TextView) findViewById(R.id.TxtNoRecentComments);
        TxtViewAllComments = (TextView) findViewById(R.id.TxtViewAllComments);
        btnSend = (ImageButton) findViewById(R.id.btnSend);
        mRecyclerViewPublicComments = (RecyclerView) findViewById(R.id.mRecyclerViewPublicComments);

        webview = (ClickableWebView) findViewById(R.id.webview);
        // Enables cookies for the topic HTML. Registering the web view for a context menu sends
        // long-presses to onCreateContextMenu.
        webview.setCookiesEnabled(true);
        registerForContextMenu(webview);

        progressBarTop = (ProgressBar) findViewById(R.id.progressBarTop);
        progressBarBottom = (ProgressBar) findViewById(R.id.progressBarBottom);
        progressBarComment = (ProgressBar) findViewById(R.id.progressBarComment);

        mScrollView = (NestedScrollView) findViewById(R.id.mScrollView);

        setListeners();
        setAdapters();
        setData();
    }

    /**
     * Wires the write, send, view-all, report, delete-topic and author-profile actions.
     */
    private void setListeners() {
        LayWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the "write a comment" bar away and the typing area in.
                applyAnimationWriteCommentButton(true);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = mEdTypeComment.getText().toString();
                // Empty text is ignored. Any non-empty text, including spaces alone, is sent.
                if (comment.length() > 0) {
                    try {
                        postCommentApi(comment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A vertical manager that refuses scrolling in both directions. setAdapters, which runs
        // next, installs the reverse-layout manager that stays in use.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mRecyclerViewPublicComments.setLayoutManager(mLayoutManager);

        // Tapping an image in the topic body opens the image preview, passing the tapped image URL
        // as a download path.
        webview.setOnWebViewClickListener(new OnWebViewClicked() {
            @Override
            public void onClick(String image) {
                Log.e("url ", "" + image);
                Intent intent = new Intent(TopicDetailActivity.this, ChatImagePreviewActivity.class);
                intent.putExtra("path", image);
                intent.putExtra("isDownloadUrl", true);
                startActivity(intent);
            }
        });

        // Opened for a result, so changes made on the all-comments screen trigger a reload here
        // through onActivityResult.
        TxtViewAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TopicDetailActivity.this, ShowAllCommentsActivity.class);
                mIntent.putExtra("intent_value", publicChatModel1);
                startActivityForResult(mIntent, REQUEST_SHOW_ALL_COMMENTS);
            }
        });

        // Shows the report prompt. setData makes this icon visible only when postStatus is not 1.
        IcReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showAlertReport(TopicDetailActivity.this, getResources().getString(R.string.do_you_want_to_report_this_user));
            }
        });

        // Visible only when postStatus is 1. Choosing the popup's delete entry asks for
        // confirmation, and "Yes" sends deleteTopicAPI with the topic's postid.
        IcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utilities.popupMenuWithCallBack(v, TopicDetailActivity.this, Constants.arrDeleteTopic, new Utilities.callBack() {
                        @Override
                        public void getCallBack() {
                            new AlertDialog.Builder(TopicDetailActivity.this)
                                    .setTitle(getResources().getString(R.string.delete_topic_title_str))
                                    .setMessage(getResources().getString(R.string.delete_topic_str))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Guards against a topic model that neither intent
                                            // location supplied.
                                            if (publicChatModel1 != null) {
                                                try {
                                                    deleteTopicAPI(publicChatModel1.getPostid());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the author's member page with a FriendsModel built from the topic's user id,
        // username and image, and every other field left blank. Tapping your own picture does
        // nothing.
        ProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publicChatModel1.getUserid() != null) {
                    if (publicChatModel1.getUserid().equals(userInfo.getUserId()))
                        return;

                    Intent intent = new Intent(TopicDetailActivity.this, MemberDetailActivity.class);
                    FriendsModel model = new FriendsModel();
                    model.setId(publicChatModel1.getUserid() + "");
                    model.setUsername("");
                    model.setEmail("");
                    model.setName(publicChatModel1.getUsername());
                    model.setDob("");
                    model.setGender("");
                    model.setMaritalStatus("");
                    model.setLookingFor("");
                    model.setCountry("");
                    model.setCity("");
                    model.setStatus("");
                    model.setImage(publicChatModel1.getImage());
                    model.setDate("");
                    intent.putExtra("extra_intent_value", model);
                    intent.putExtra("intent_chat_button", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * No menu items are added. A long-press on an image, or on a linked image, in the web view
     * opens that image URL with ACTION_VIEW instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView webview = (WebView) v;
            WebView.HitTestResult result = webview.getHitTestResult();
            if (result != null) {
                int resultType = result.getType();
                if (resultType == WebView.HitTestResult.IMAGE_TYPE ||
                        resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String url = result.getExtra();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Fills the header from the topic: profile image, author name in the toolbar, title, HTML
     * body, date and time. Nothing happens when no model was supplied.
     */
    private void setData() {
        if (publicChatModel1 != null) {
            // DiskCacheStrategy.ALL caches both the source and the transformed image. The profile
            // placeholder shows while loading and on error.
            Glide.with(this).load(publicChatModel1.getImage()).apply(new RequestOptions()
                            .error(R.drawable.img_placeholder_profile)
                            .placeholder(R.drawable.img_placeholder_profile)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(ProfilePic);

            mToolbarCustomTitle.setText(publicChatModel1.getUsername());
            TxtTopicName.setText(publicChatModel1.getTitle());
            // A style rule is put before the topic HTML so that images scale down to the view
            // width and keep their aspect ratio. With a null base URL, relative links in the HTML
            // have no base to resolve against.
            webview.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + publicChatModel1.getDescription(), "text/html", "UTF-8", null);
            // Date and time are parsed separately, so a bad date string blanks neither field for
            // the other.
            try {
                TxtDate.setText(Utilities.getDateFromDateTime(publicChatModel1.getDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TxtTime.setText(Utilities.getTimeFromDateTime(publicChatModel1.getDate()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // postStatus 1 shows the delete menu and hides report. Any other value shows report
            // instead.
            if (publicChatModel1.getPostStatus() == 1) {
                IcMenu.setVisibility(View.VISIBLE);
                IcReport.setVisibility(View.GONE);
            } else {
                IcMenu.setVisibility(View.GONE);
                IcReport.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the adapter over mList, connects its like, delete and profile callbacks, installs a
     * reverse-layout manager, and starts the first list request.
     */
    private void setAdapters() {
        topicDetailPublicCommentsListAdapter = new TopicDetailPublicCommentsListAdapter(this, mList);

        topicDetailPublicCommentsListAdapter.setClickLikeListener(new TopicDetailPublicCommentsListAdapter.onClickLikeListener() {
            @Override
            public void setOnItemClickLikeListener(TopicDetailPublicCommentsListAdapter.RowHolder rowHolder, int position) {
                PublicChatModel model = mList.get(position);
                String status = "";
                // Sends the opposite of the current like state: "0" for a liked comment and "1"
                // otherwise.
                if (model.getLikeStatus() == 1)
                    status = "0";
                else
                    status = "1";
                // The like request is started from an AsyncTask. addLikeApi therefore runs on a
                // worker thread and routes its view changes through runOnUiThread.
                new HitAddLikeAPI(rowHolder, model.getId(), publicChatModel1.getPostid(), status, position).execute();
            }
        });

        topicDetailPublicCommentsListAdapter.setOnClickDeleteListener(new TopicDetailPublicCommentsListAdapter.onClickDeleteListener() {
            @Override
            public void setOnDeleteItemClickListener(View view, int position) {
                try {
                    // Popup with the delete-comment entry, then a Yes/No confirmation before any
                    // request is sent.
                    Utilities.popupMenuWithCallBack(view, TopicDetailActivity.this, Constants.arrDeleteComment, new Utilities.callBack() {
                        @Override
                        public void getCallBack() {
                            new AlertDialog.Builder(TopicDetailActivity.this)
                                    .setTitle(getResources().getString(R.string.delete_comment_title_str))
                                    .setMessage(getResources().getString(R.string.delete_comment_str))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Reads the model at the position captured when the
                                            // popup opened, at the moment "Yes" is pressed.
                                            PublicChatModel mCurrentModel = mList.get(position);
                                            try {
                                                deleteCommentApi(mCurrentModel.getId(), position);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same member-page navigation as the header picture, but built from the tapped comment's
        // user id, author name (stored as title) and image.
        topicDetailPublicCommentsListAdapter.setOnClickProfilePicListener(new TopicDetailPublicCommentsListAdapter.onClickProfilePicListener() {
            @Override
            public void setOnProfilePicItemClickListener(View view, int position) {
                PublicChatModel model = mList.get(position);
                if (model.getUserid() != null) {
                    if (model.getUserid().equals(userInfo.getUserId()))
                        return;

                    Intent intent = new Intent(TopicDetailActivity.this, MemberDetailActivity.class);
                    FriendsModel friendsModel = new FriendsModel();
                    friendsModel.setId(model.getUserid() + "");
                    friendsModel.setUsername("");
                    friendsModel.setEmail("");
                    friendsModel.setName(model.getTitle());
                    friendsModel.setDob("");
                    friendsModel.setGender("");
                    friendsModel.setMaritalStatus("");
                    friendsModel.setLookingFor("");
                    friendsModel.setCountry("");
                    friendsModel.setCity("");
                    friendsModel.setStatus("");
                    friendsModel.setImage(model.getImage());
                    friendsModel.setDate("");
                    intent.putExtra("extra_intent_value", friendsModel);
                    intent.putExtra("intent_chat_button", true);
                    startActivity(intent);
                }
            }
        });

        // Reverse layout puts mList index 0 at the bottom of the list and later indexes above it.
        linearLayoutManager = new LinearLayoutManager(TopicDetailActivity.this);
        linearLayoutManager.setReverseLayout(true);
        mRecyclerViewPublicComments.setLayoutManager(linearLayoutManager);

        mRecyclerViewPublicComments.setAdapter(topicDetailPublicCommentsListAdapter);
        // Turned off so the comments scroll together with the surrounding NestedScrollView instead
        // of on their own.
        mRecyclerViewPublicComments.setNestedScrollingEnabled(false);
        // Called from onCreate on the main thread, so runOnUiThread runs the request immediately
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getPublicCommentsListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * true hides the write bar and shows the typing area. false does the reverse and hides the
     * keyboard once the slide ends. The GONE state is applied in the end listener, so the view
     * stays visible while it animates out.
     */
    private void applyAnimationWriteCommentButton(Boolean status) {
        if (status) {
            LayWriteComment.startAnimation(mSlideToBottom);
            if (LayTypeComment.getVisibility() == View.GONE)
                LayTypeComment.setVisibility(View.VISIBLE);
            LayTypeComment.startAnimation(mSlideFromBottom);

            // Attached after the animation starts. Because mSlideToBottom is shared, this replaces
            // the listener set by any earlier call.
            mSlideToBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LayWriteComment.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            if (LayWriteComment.getVisibility() == View.GONE)
                LayWriteComment.setVisibility(View.VISIBLE);
            LayWriteComment.startAnimation(mSlideFromBottom);
            LayTypeComment.startAnimation(mSlideToBottom);

            mSlideToBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LayTypeComment.setVisibility(View.GONE);
                    Utilities.hideKeyboard(TopicDetailActivity.this, mEdTypeComment);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Each progress helper checks the bar for null because the listeners and Volley callbacks may
     * call it before setWidgets has bound the view.
     */
    private void showProgressTop() {
        if (progressBarTop != null)
            progressBarTop.setVisibility(View.VISIBLE);
    }

    private void hideProgressTop() {
        if (progressBarTop != null)
            progressBarTop.setVisibility(View.GONE);
    }

    private void showProgressBottom() {
        if (progressBarBottom != null)
            progressBarBottom.setVisibility(View.VISIBLE);
    }

    private void hideProgressBottom() {
        if (progressBarBottom != null)
            progressBarBottom.setVisibility(View.GONE);
    }

    /**
     * Hides the send button while a post is running, so the comment cannot be sent twice, and
     * closes the keyboard.
     */
    private void showProgressComment() {
        if (progressBarComment != null) {
            progressBarComment.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
            Utilities.hideKeyboard(TopicDetailActivity.this, mEdTypeComment);
        }
    }

    /**
     * Brings the send button back. Handler case 3 and the post error listener both call this.
     */
    private void hideProgressComment() {
        if (progressBarComment != null) {
            progressBarComment.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts msg into the dialog's TxtTitle view before showing it. The dialog's layout must contain
     * that id.
     */
    private void showDialog(String msg) {
        if (dialogWithTitle != null) {
            TextView TxtTitle = (TextView) dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(msg);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if ((dialogWithTitle != null) && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }

    /**
     * Loads page currentPage of the topic's comments. When offline, a snackbar's button calls this
     * method again. Otherwise it shows the bottom spinner and posts the request, whose success is
     * handled by case 1. Errors hide the spinner and offer a retry.
     */
    private void getPublicCommentsListApi() throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                            try {
                                getPublicCommentsListApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return;
        }

        showProgressBottom();

        // Volley delivers listener callbacks on the main thread. Each one only passes the response
        // to the handler, which does the parsing in a later message.
        StringRequest request = new StringRequest(Request.Method.POST,
                APIConstants.GET_PUBLIC_COMMENTS_LISTING_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        Log.e("Response:", "" + response);
                        bundle.putString("Response", response);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "" + error.toString());
                        hideProgressBottom();
                        Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                getResources().getString(R.string.something_went_wrong), new Utilities.CallBackSnackBar() {
                                    @Override
                                    public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                                        try {
                                            getPublicCommentsListApi();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }) {

            // Volley calls getParams when it builds the body, so currentPage is read at send time,
            // not when this method is called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("postid", publicChatModel1.getPostid() + "");
                params.put("userid", userInfo.getUserId() + "");
                params.put("page", currentPage + "");
                return params;
            }
        };
        // Tagged with the method name so the application's queue can tell this request apart.
        AppController.getInstance().addToRequestQueue(request, "getPublicCommentsListApi");
    }

    /**
     * Fetches the next page, which case 2 appends. Unlike the first-page loader, it reports being
     * offline with a toast and no retry, and on error it builds a specific message instead of
     * offering a retry.
     */
    private void getPublicCommentsListPaginationApi() throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressBottom();

        StringRequest request = new StringRequest(Request.Method.POST,
                APIConstants.GET_PUBLIC_COMMENTS_LISTING_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 2;
                        Log.e("Response:", "" + response);
                        bundle.putString("Response", response);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "" + error.toString());

                        String errorMessage;

                        // With no network response, the exact error class chooses timeout,
                        // no-connection or unknown, and subclasses of those errors fall to
                        // "Unknown error". Otherwise the body must be JSON holding "status" and
                        // "message", and the HTTP code picks a suffix. For example, 401 with
                        // message "Expired" gives "Expired Please login again". Any other code, or
                        // a body that is not such JSON, gives "Unknown error".
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            } else {
                                errorMessage = "Unknown error";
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
                                } else {
                                    errorMessage = "Unknown error";
                                }
                            } catch (JSONException e) {
                                errorMessage = "Unknown error";
                                e.printStackTrace();
                            }
                        }

                        Log.i("Error", errorMessage);
                        error.printStackTrace();
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                        hideProgressBottom();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("postid", publicChatModel1.getPostid() + "");
                params.put("userid", userInfo.getUserId() + "");
                params.put("page", currentPage + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "getPublicCommentsListPaginationApi");
    }

    /**
     * Posts the typed comment for this topic. The spinner replaces the send button until case 3 or
     * the error listener restores it. The offline and error retries reuse the same comment text.
     */
    private void postCommentApi(final String comment) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                            try {
                                postCommentApi(comment);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return;
        }

        showProgressComment();

        StringRequest request = new StringRequest(Request.Method.POST,
                APIConstants.POST_COMMENT_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 3;
                        Log.e("Response:", "" + response);
                        bundle.putString("Response", response);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "" + error.toString());
                        hideProgressComment();
                        Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                getResources().getString(R.string.something_went_wrong), new Utilities.CallBackSnackBar() {
                                    @Override
                                    public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                                        try {
                                            postCommentApi(comment);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userInfo.getUserId() + "");
                params.put("postid", publicChatModel1.getPostid() + "");
                // The captured comment is sent exactly as typed, without trimming.
                params.put("comment", comment + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "postCommentApi");
    }

    /**
     * Runs addLikeApi on a worker thread. Any exception it throws is only logged, and the task
     * returns nothing.
     */
    private class HitAddLikeAPI extends AsyncTask<Void, Void, Void> {
        TopicDetailPublicCommentsListAdapter.RowHolder rowHolder;
        String commentId = "", postId = "", status = "";
        int position;

        public HitAddLikeAPI(TopicDetailPublicCommentsListAdapter.RowHolder rowHolder, String commentId, String postId, String status, int position) {
            this.rowHolder = rowHolder;
            this.commentId = commentId;
            this.postId = postId;
            this.status = status;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                addLikeApi(rowHolder, commentId, postId, status, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shows the row's spinner and posts userid, commentid, postid and the wanted status ("1" like,
     * "0" unlike). Case 4 receives the response with the row position. On error the spinner is
     * hidden with status and type 0, and a retry repeats the call with the same arguments.
     */
    private void addLikeApi(final TopicDetailPublicCommentsListAdapter.RowHolder rowHolder, final String commentId, final String postId, final String status, final int position) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean clicked) {
                            try {
                                addLikeApi(rowHolder, commentId, postId, status, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return;
        }

        // This method starts on the AsyncTask's worker thread, so the adapter's view change is
        // moved onto the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    topicDetailPublicCommentsListAdapter.setVisibleProgressbar(rowHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        StringRequest request = new StringRequest(Request.Method.POST,
                APIConstants.ADD_LIKE_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 4;
                        // The position travels with the response, so case 4 updates the same row
                        // that was tapped.
                        bundle.putInt("pos", position);
                        bundle.putString("Response", response);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "" + error.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    topicDetailPublicCommentsListAdapter.setHideProgressbar(rowHolder, 0, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                getResources().getString(R.string.something_went_wrong), new Utilities.CallBackSnackBar() {
                                    @Override
                                    public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean clicked) {
                                        try {
                                            addLikeApi(rowHolder, commentId, postId, status, position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userInfo.getUserId() + "");
                params.put("commentid", commentId + "");
                params.put("postid", postId + "");
                params.put("status", status + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "addLikeApi");
    }

    /**
     * Deletes one comment by id, the only parameter sent, behind the wait dialog. Case 5 receives
     * the response together with the row position for the removal.
     */
    private void deleteCommentApi(final String commentId, final int position) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                            try {
                                deleteCommentApi(commentId, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        StringRequest request = new StringRequest(Request.Method.POST,
                APIConstants.DELETE_COMMENT_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 5;
                        Log.e("Response:", "" + response);
                        bundle.putString("Response", response);
                        // Put under "position", which is the key case 5 reads. The like flow uses
                        // "pos" instead.
                        bundle.putInt("position", position);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "" + error.toString());
                        hideDialog();
                        Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                getResources().getString(R.string.something_went_wrong), new Utilities.CallBackSnackBar() {
                                    @Override
                                    public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                                        try {
                                            deleteCommentApi(commentId, position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("commentid", commentId + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "deleteCommentApi");
    }

    /**
     * Deletes the whole topic by postid behind the wait dialog. On success, case 6 closes the
     * screen and reports status true to the caller.
     */
    private void deleteTopicAPI(final String postId) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                        @Override
                        public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                            try {
                                deleteTopicAPI(postId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        StringRequest request = new StringRequest(Request.Method.POST,
                APIConstants.DELETE_TOPIC_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 6;
                        Log.e("Response:", "" + response);
                        bundle.putString("Response", response);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "" + error.toString());
                        hideDialog();
                        Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                                getResources().getString(R.string.something_went_wrong), new Utilities.CallBackSnackBar() {
                                    @Override
                                    public void setOnClickSnackBarListeners(Snackbar snackbarInfo, Boolean status) {
                                        try {
                                            deleteTopicAPI(postId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("postid", postId + "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "deleteTopicAPI");
    }
}
