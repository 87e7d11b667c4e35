/*
 * Shows all comments of one post in a paged list anchored at the bottom, and lets the user post,
 * like, unlike and delete comments. Each server call is a Volley POST. Its success listener wraps
 * the raw response in a Message whose what code selects the step: 1 for the first page, 2 for the
 * next page, 3 for a post, 4 for a like and 5 for a delete. One Handler parses that JSON, changes
 * the shared mList and notifies the adapter. The scroll listener, the currentPage and TotalPages
 * counters and the loading flag together decide when a page request is sent. On back, the result
 * intent reports whether any write succeeded.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.adapters.TopicDetailPublicCommentsListAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry a PublicChatModel under INTENT_VALUE. Its post id goes
 * with every list, post and like request, so the screen cannot load without it.
 */
public class ShowAllCommentsActivity extends AppCompatActivity
{

    private Toolbar mToolbar;

    //RecyclerView
    private RecyclerView mRecyclerViewPublicComments;
    /**
     * These scroll metrics are refreshed on each onScrolled call: the rows attached to the layout,
     * the number of items in the adapter, and the adapter position of the first visible row. Their
     * sum test decides when the next page is requested.
     */
    private int mPastVisibleItems, mVisibleItemCount, mTotalItemCount;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Read from saved preferences in onCreate. Its user id is sent as userid with the list, post
     * and like requests, and the profile click compares it with a comment's author.
     */
    private UserInfo userInfo = null;
    private PublicChatModel publicChatModel1;
    /**
     * TotalPages is overwritten from each list response that carries it. currentPage is the number
     * sent as page: 0 for the first load, raised by one for each scroll-triggered page, and reset
     * to 0 after a successful post.
     */
    private int TotalPages = 0, currentPage = 0;
    /**
     * loading is true while a scroll may start a page request. The scroll listener clears it, and
     * the handler and the pagination error paths set it back. loadMore must also be true for the
     * scroll listener to fetch.
     */
    private Boolean loading = true, loadMore = true;

    /**
     * This backing list is handed to the adapter when it is built. The handler clears, appends to,
     * updates and removes from it on the main thread, and notifies the adapter after each change
     * so adapter positions match list indexes.
     */
    private List<PublicChatModel> mList = new ArrayList<>();
    private TopicDetailPublicCommentsListAdapter topicDetailPublicCommentsListAdapter;

    /**
     * progressBarTop, progressBarBottom and progressBarComment flag the first page, the next page
     * and a comment being sent. dialogWithTitle is the wait dialog shown while a delete is in
     * flight.
     */
    private ProgressBar progressBarTop, progressBarBottom, progressBarComment;
    private Dialog dialogWithTitle;
    /**
     * Intent extra key under which the caller passes the PublicChatModel of the post whose
     * comments are shown.
     */
    public static final String INTENT_VALUE = "intent_value";

    //Widgets(Comment)
    private EditText mEdTypeComment;
    private ImageButton btnSend;
    private LinearLayout LayTypeComment;

    /**
     * Becomes true once a post, like, unlike or delete answers with success 1, and never goes back
     * to false. onBackPressed returns it under status in the result intent.
     */
    private Boolean isAPIHit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: the layout is set before anything calls findViewById, and the
        // preferences and intent extra are read before setWidgets. setWidgets ends by sending the
        // first list request, and that request's parameters read both of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_comments);

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));

        Utilities.LoadInterstitialAd(this);

        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(this);
        publicChatModel1 = (PublicChatModel) getIntent().getSerializableExtra(INTENT_VALUE);

        // Each setup step has its own try, so an exception while building the toolbar does not
        // stop the list, the input box and the first request from being set up.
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

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            String XmlString = "", msgTxt = "";
            int pos = 0;
            switch (type) {

                // First page: this case replaces the whole list. Rows are built only when success
                // is 1, and any missing field falls back to "" or 0. For any other status, the
                // data field is read into msgTxt instead.
                case 1://getPublicCommentsListApi()
                    XmlString = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + XmlString);
                    try {
                        JSONObject jObj = new JSONObject(XmlString);
                        int status = jObj.getInt("success");
                        if (status == 1) {
                            // The list is cleared only after success 1 is confirmed. A failed
                            // reload, or a response that is not valid JSON, throws before this
                            // point and leaves the old rows in place.
                            mList.clear();

                            if (!jObj.isNull("TotalPages"))
                                TotalPages = jObj.getInt("TotalPages");

                            if (!jObj.isNull("data")) {
                                JSONArray jArrDetails = jObj.getJSONArray("data");
                                for (int i = 0; i < jArrDetails.length(); i++) {
                                    JSONObject obj = jArrDetails.getJSONObject(i);
                                    String id = "", title = "", description = "", image = "", date = "", userid = "";
                                    int LikeStatus = 0, LikeCount = 0, commentStatus = 0;
                                    if (obj != null) {
                                        id = (obj.isNull("commentid") ? "" : obj.getString("commentid"));
                                        title = (obj.isNull("name") ? "" : obj.getString("name"));
                                        description = (obj.isNull("comment") ? "" : obj.getString("comment"));
                                        image = (obj.isNull("image") ? "" : obj.getString("image"));
                                        date = (obj.isNull("date") ? "" : obj.getString("date"));
                                        userid = (obj.isNull("userid") ? "" : obj.getString("userid"));
                                        LikeStatus = (obj.isNull("LikeStatus") ? 0 : obj.getInt("LikeStatus"));
                                        LikeCount = (obj.isNull("LikeCount") ? 0 : obj.getInt("LikeCount"));
                                        commentStatus = (obj.isNull("commentStatus") ? 0 : obj.getInt("commentStatus"));

                                        PublicChatModel pojo = new PublicChatModel();
                                        pojo.setId(id);
                                        pojo.setTitle(title);
                                        pojo.setDescription(description);
                                        pojo.setDate(date);
                                        pojo.setUserid(userid);
                                        pojo.setImage(image);
                                        pojo.setLikeStatus(LikeStatus);
                                        pojo.setLikeCount(LikeCount);
                                        pojo.setCommentStatus(commentStatus);
                                        mList.add(pojo);
                                    }
                                }
                            }
                        } else {
                            msgTxt = jObj.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This finally block runs even when parsing fails. It hides the bottom
                        // bar, re-arms pagination and refreshes every row, because the list may
                        // have been cleared and refilled.
                        hideProgressBottom();
                        loading = true;
                        topicDetailPublicCommentsListAdapter.notifyDataSetChanged();
                        // Waits 100 ms and then posts onto the RecyclerView, so the scroll runs on
                        // a later pass of the main queue, after the data-set change. With the
                        // reversed layout, position 0 sits at the bottom edge, so this brings the
                        // first comment of the response into view.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerViewPublicComments.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Call smooth scroll
                                        mRecyclerViewPublicComments.smoothScrollToPosition(0);
                                    }
                                });
                            }
                        }, 100);
                    }
                    break;

                // Next page: this case appends after the existing rows instead of replacing them.
                // sizeInitial holds the list size before appending and SizeFinal the number of
                // entries in data, so the finally block announces exactly that range. Example:
                // with 20 rows held and 10 new entries, positions 20 to 29 are announced as
                // inserted.
                case 2://getPublicCommentsListPaginationApi()
                    XmlString = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + XmlString);
                    int sizeInitial = 0, SizeFinal = 0;
                    try {
                        JSONObject jObj = new JSONObject(XmlString);
                        int status = jObj.getInt("success");
                        if (status == 1) {
                            sizeInitial = mList.size();

                            if (!jObj.isNull("TotalPages"))
                                TotalPages = jObj.getInt("TotalPages");

                            if (!jObj.isNull("data")) {
                                JSONArray jArrDetails = jObj.getJSONArray("data");
                                SizeFinal = jArrDetails.length();
                                for (int i = 0; i < jArrDetails.length(); i++) {
                                    JSONObject obj = jArrDetails.getJSONObject(i);
                                    String id = "", title = "", description = "", image = "", date = "", userid = "";
                                    int LikeStatus = 0, LikeCount = 0, commentStatus = 0;
                                    if (obj != null) {
                                        id = (obj.isNull("commentid") ? "" : obj.getString("commentid"));
                                        title = (obj.isNull("name") ? "" : obj.getString("name"));
                                        description = (obj.isNull("comment") ? "" : obj.getString("comment"));
                                        image = (obj.isNull("image") ? "" : obj.getString("image"));
                                        date = (obj.isNull("date") ? "" : obj.getString("date"));
                                        userid = (obj.isNull("userid") ? "" : obj.getString("userid"));
                                        LikeStatus = (obj.isNull("LikeStatus") ? 0 : obj.getInt("LikeStatus"));
                                        LikeCount = (obj.isNull("LikeCount") ? 0 : obj.getInt("LikeCount"));
                                        commentStatus = (obj.isNull("commentStatus") ? 0 : obj.getInt("commentStatus"));

                                        PublicChatModel pojo = new PublicChatModel();
                                        pojo.setId(id);
                                        pojo.setTitle(title);
                                        pojo.setDescription(description);
                                        pojo.setDate(date);
                                        pojo.setUserid(userid);
                                        pojo.setImage(image);
                                        pojo.setLikeStatus(LikeStatus);
                                        pojo.setLikeCount(LikeCount);
                                        pojo.setCommentStatus(commentStatus);
                                        mList.add(pojo);
                                    }
                                }
                            }
                        } else {
                            msgTxt = jObj.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideProgressBottom();
                        // When success is not 1, or parsing fails before data is read, both sizes
                        // stay 0 and the insert notice covers no rows. Either way loading is set
                        // back to true, so the scroll listener can trigger again.
                        topicDetailPublicCommentsListAdapter.notifyItemRangeInserted(sizeInitial, SizeFinal);
                        loading = true;
                    }
                    break;

                // Posting a comment: on success the input box is cleared, currentPage goes back to
                // 0 and the first page is fetched again. That response then replaces mList through
                // case 1 and scrolls to position 0, so the new comment appears with the reloaded
                // list.
                case 3://postCommentApi()
                    XmlString = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + XmlString);
                    try {
                        JSONObject jObj = new JSONObject(XmlString);
                        int status = jObj.getInt("success");
                        if (status == 1) {
                            isAPIHit = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The response is parsed a second time here. Clearing the text and
                        // reloading therefore happen after the progress bar has been swapped back
                        // to the send button. If parsing fails in this try, the typed text stays
                        // in the box.
                        hideProgressComment();
                        try {
                            JSONObject jObj = new JSONObject(XmlString);
                            int status = jObj.getInt("success");
                            if (status == 1) {
                                mEdTypeComment.setText("");
                                //JsonApi Call
                                currentPage = 0;
                                getPublicCommentsListApi();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Like toggle result. The server's msg text decides what changes: exactly "Comment
                // liked" adds one like and sets status 1, exactly "Comment Unliked" removes one
                // and sets status 0, and any other text changes nothing. islike (1 liked, 2
                // unliked, 0 neither) and success are passed to the adapter so it can finish the
                // row.
                case 4://addLikeApi()
                    XmlString = msg.getData().getString("Response");
                    pos = msg.getData().getInt("pos");
                    Log.e("Resonse:", "" + XmlString);
                    int success = 0, islike = 0;
                    try {
                        JSONObject jObj = new JSONObject(XmlString);
                        success = jObj.getInt("success");
                        if (success == 1) {
                            isAPIHit = true;
                            msgTxt = "";
                            if (!jObj.isNull("msg"))
                                msgTxt = jObj.getString("msg");
                            if (msgTxt.equals("Comment liked")) {
                                islike = 1;
                                //Update like status
                                PublicChatModel chatModel1 = mList.get(pos);
                                chatModel1.setLikeCount(chatModel1.getLikeCount() + 1);
                                chatModel1.setLikeStatus(1);
                                mList.set(pos, chatModel1);
                            } else if (msgTxt.equals("Comment Unliked")) {
                                islike = 2;
                                //Update unlike status
                                PublicChatModel chatModel1 = mList.get(pos);
                                int count = chatModel1.getLikeCount();
                                // An unlike is applied only when the stored count is above 0. At a
                                // count of 0, both the count and the like status stay as they
                                // were, so the count never goes below zero.
                                if (count > 0) {
                                    chatModel1.setLikeCount(count - 1);
                                    chatModel1.setLikeStatus(0);
                                    mList.set(pos, chatModel1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // findViewHolderForAdapterPosition returns null when that row is not
                        // currently laid out, for example after it has been scrolled away. The
                        // adapter call therefore sits in its own try, so the handler keeps running
                        // in that case.
                        TopicDetailPublicCommentsListAdapter.RowHolder rowHolder = (TopicDetailPublicCommentsListAdapter.RowHolder) mRecyclerViewPublicComments.findViewHolderForAdapterPosition(pos);
                        try {
                            topicDetailPublicCommentsListAdapter.setHideProgressbar(rowHolder, success, islike);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Deleting a comment: the index found by id replaces the position sent in the
                // bundle, and if no row carries that id nothing is removed. notifyItemRemoved
                // animates the removal, and notifyItemRangeChanged rebinds the rows from pos
                // onward so their bound positions match mList again.
                case 5://deleteCommentApi()
                    XmlString = msg.getData().getString("Response");
                    pos = msg.getData().getInt("position");
                    Log.e("Resonse:", "" + XmlString);
                    try {
                        JSONObject jObj = new JSONObject(XmlString);
                        int status = jObj.getInt("success");
                        if (status == 1) {
                            isAPIHit = true;
                            // pos is looked up again by comment id, since the list may have been
                            // reloaded after the delete request was sent.
                            String deletedId = msg.getData().getString("commentid");
                            pos = -1;
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i).getId().equals(deletedId)) {
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos >= 0) {
                                mList.remove(pos);
                                topicDetailPublicCommentsListAdapter.notifyItemRemoved(pos);
                                topicDetailPublicCommentsListAdapter.notifyItemRangeChanged(pos, mList.size());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The wait dialog is dismissed on every outcome, including a non-success
                        // status or a response that fails to parse.
                        hideDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Both the system back button and the toolbar arrow end here. The result is always RESULT_OK,
     * and the status extra is true only if some write succeeded while this screen was open.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status", isAPIHit);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        // The toolbar title is set to an empty string; the visible title is the separate
        // toolbar_title view adjusted below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = findViewById(R.id.toolbar_title);
        // Posted instead of run directly because during onCreate the views are not yet measured
        // and both widths read as 0. Example: with a toolbar 1080 wide and a title 600 wide, diff
        // is 480 and the title is set to 1080 minus 960, which is 120. When the title is not
        // narrower than the toolbar, diff is not above 0 and nothing changes.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxWidth = mToolbar.getWidth();
                int currentWidth = mToolbarCustomTitle.getWidth();
                int diff = maxWidth - currentWidth;
                if (diff > 0) {
                    currentWidth = maxWidth - diff * 2;
                    mToolbarCustomTitle.setMinimumWidth(currentWidth);
                    mToolbarCustomTitle.getLayoutParams().width = currentWidth;
                }
            }
        }, 0);
    }

    private void setWidgets() throws Exception {
        // All views must be found before setData runs, because setData attaches the adapter and
        // sends the first request, whose progress helpers and error snackbar use these views.
        mRecyclerViewPublicComments = (RecyclerView) findViewById(R.id.mRecyclerView);

        LayTypeComment = (LinearLayout) findViewById(R.id.LayTypeComment);
        mEdTypeComment = (EditText) findViewById(R.id.mEdTypeComment);
        btnSend = (ImageButton) findViewById(R.id.btnSend);

        progressBarTop = (ProgressBar) findViewById(R.id.progressBarTop);
        progressBarBottom = (ProgressBar) findViewById(R.id.progressBarBottom);
        progressBarComment = (ProgressBar) findViewById(R.id.progressBarComment);

        setData();

        setListeners();
    }

    private void setListeners() {
        // Empty text is ignored, but whitespace-only text counts as non-empty and is posted. While
        // a post is in flight, showProgressComment hides this button, so it cannot be tapped again
        // until the response or the error listener shows it again.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = mEdTypeComment.getText().toString();
                if (comment.length() > 0) {
                    try {
                        postCommentApi(comment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wires the three adapter callbacks, then the layout manager and the pagination listener, and
     * finally sends the first page request with currentPage still at 0.
     */
    private void setData() {
        topicDetailPublicCommentsListAdapter = new TopicDetailPublicCommentsListAdapter(this, mList);

        topicDetailPublicCommentsListAdapter.setClickLikeListener(new TopicDetailPublicCommentsListAdapter.onClickLikeListener() {
            @Override
            public void setOnItemClickLikeListener(TopicDetailPublicCommentsListAdapter.RowHolder rowHolder, int pos) {
                // Sends the opposite of the stored state: "0" to unlike a comment whose like
                // status is 1, and "1" otherwise. The count and status in mList change only later,
                // in case 4, once the server answers.
                PublicChatModel chatModel = mList.get(pos);
                String status = "";
                if (chatModel.getLikeStatus() == 1) {
                    //UnLike
                    status = "0";
                } else {
                    status = "1";
                }

                // The request runs through an AsyncTask, so addLikeApi starts off the main thread
                // and reaches the row's progress bar and any toast only through runOnUiThread.
                HitAddLikeAPI hitAddLikeAPI = new HitAddLikeAPI(rowHolder, chatModel.getId(), publicChatModel1.getPostid(), status, pos);
                hitAddLikeAPI.execute();
            }
        });

        topicDetailPublicCommentsListAdapter.setOnClickDeleteListener(new TopicDetailPublicCommentsListAdapter.onClickDeleteListener() {
            @Override
            public void setOnDeleteItemClickListener(View view, int pos) {
                try {
                    // Deleting takes two steps: a popup menu built from Constants.arrDeleteComment
                    // calls back when its item is chosen, and a confirmation dialog then asks for
                    // Yes or No. Only Yes sends the request, and No just closes the dialog.
                    Utilities.popupMenuWithCallBack(view, ShowAllCommentsActivity.this, Constants.arrDeleteComment, new Utilities.callBack() {
                        @Override
                        public void getCallBack() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllCommentsActivity.this);
                            builder.setTitle(getResources().getString(R.string.delete_comment_title_str));
                            builder.setMessage(getResources().getString(R.string.delete_comment_str));
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // pos is the adapter position given when the menu was opened.
                                    // The comment id is read from mList when Yes is tapped, and
                                    // that id, not pos, is what case 5 later uses to find the row
                                    // to remove.
                                    PublicChatModel pojo = mList.get(pos);
                                    try {
                                        deleteCommentApi(pojo.getId(), pos);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        topicDetailPublicCommentsListAdapter.setOnClickProfilePicListener(new TopicDetailPublicCommentsListAdapter.onClickProfilePicListener() {
            @Override
            public void setOnProfilePicItemClickListener(View view, int pos) {
                // Tapping the author's picture on one of the user's own comments does nothing. For
                // anyone else, MemberDetailActivity opens with a FriendsModel filled only with the
                // id, name and image known from the comment, and every other field set to "".
                PublicChatModel chatModel = mList.get(pos);
                if (chatModel.getUserid() != null) {
                    if (chatModel.getUserid().equals(userInfo.getUserId()))
                        return;

                    Intent intent = new Intent(ShowAllCommentsActivity.this, MemberDetailActivity.class);
                    FriendsModel model = new FriendsModel();
                    model.setId("" + chatModel.getUserid());
                    model.setUsername("");
                    model.setEmail("");
                    model.setName(chatModel.getTitle());
                    model.setDob("");
                    model.setGender("");
                    model.setMaritalStatus("");
                    model.setLookingFor("");
                    model.setCountry("");
                    model.setCity("");
                    model.setStatus("");
                    model.setImage(chatModel.getImage());
                    model.setDate("");
                    intent.putExtra("extra_intent_value", model);
                    intent.putExtra("intent_chat_button", true);
                    startActivity(intent);
                }
            }
        });

        // Reverse layout puts adapter position 0 at the bottom, with later positions above it.
        // Rows that case 2 appends to mList therefore show up at the top as the user scrolls
        // upward.
        linearLayoutManager = new LinearLayoutManager(ShowAllCommentsActivity.this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setReverseLayout(true);
        mRecyclerViewPublicComments.setLayoutManager(linearLayoutManager);
        mRecyclerViewPublicComments.setAdapter(topicDetailPublicCommentsListAdapter);
        mRecyclerViewPublicComments.setNestedScrollingEnabled(false);

        //Set Pagination
        mRecyclerViewPublicComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The trigger fires once the last adapter item is on screen, which with the
                // reversed layout is the top row. Example: with 10 items, 6 attached rows and the
                // first visible position at 4, 6 plus 4 reaches 10 and the next page is requested.
                mVisibleItemCount = linearLayoutManager.getChildCount();
                mTotalItemCount = linearLayoutManager.getItemCount();
                mPastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                        // Cleared here so later scroll events do not request the same page again.
                        // It goes back to true when a pagination response is handled in case 2 of
                        // the handler, when a pagination request fails, or when case 1 reloads the
                        // first page.
                        loading = false;

                        if (loadMore) {
                            //Load More Paginate
                            try {
                                // currentPage is raised before the bound check. Once it passes
                                // TotalPages, no request is sent and loading stays false, so
                                // scrolling requests nothing more until case 1 reloads the first
                                // page. Example: with TotalPages at 3, pages 1, 2 and 3 are
                                // fetched, and the next trigger raises currentPage to 4 and sends
                                // nothing.
                                currentPage++;
                                if (currentPage <= TotalPages)
                                    getPublicCommentsListPaginationApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        try {
            // First load of page 0; its response goes through case 1, which fills the list and
            // sets TotalPages for the pagination check above.
            getPublicCommentsListApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Progress Visibility
    private void showProgressTop() {
        // Each helper checks for null, so a response that arrives after setWidgets failed before
        // finding the bars does not throw here.
        if (progressBarTop != null) {
            progressBarTop.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressTop() {
        if (progressBarTop != null) {
            progressBarTop.setVisibility(View.GONE);
        }
    }

    private void showProgressBottom() {
        if (progressBarBottom != null) {
            progressBarBottom.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBottom() {
        if (progressBarBottom != null) {
            progressBarBottom.setVisibility(View.GONE);
        }
    }

    private void showProgressComment() {
        // Hides the send button and the keyboard while a comment is being sent.
        // hideProgressComment restores only the button.
        if (progressBarComment != null) {
            progressBarComment.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
            Utilities.hideKeyboard(ShowAllCommentsActivity.this, mEdTypeComment);
        }
    }

    private void hideProgressComment() {
        if (progressBarComment != null) {
            progressBarComment.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    private void showDialog(String msg) {
        // Reuses the one dialog made in onCreate, writing the message into its TxtTitle view
        // before showing it. hideDialog dismisses it only when it is showing, so calling it twice
        // is harmless.
        if (dialogWithTitle != null) {
            TextView txtTitle = dialogWithTitle.findViewById(R.id.TxtTitle);
            txtTitle.setText(msg);
            dialogWithTitle.show();
        }
    }

    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing()) {
            dialogWithTitle.dismiss();
        }
    }

    /**
     * Fetches the page numbered in currentPage, and its response goes through case 1, which
     * replaces the list. When the network is unavailable, only a toast is shown, and the list and
     * both counters stay as they were.
     */
    private void getPublicCommentsListApi() throws Exception {
        if (Utilities.isNetworkAvailable(ShowAllCommentsActivity.this)) {
            showProgressBottom();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    APIConstants.GET_PUBLIC_COMMENTS_LISTING_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Bundle bundle = new Bundle();
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 1;
                            Log.e("Response:", "" + response);
                            bundle.putString("Response", response);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.e("VolleyError", "" + error.toString());
                            // Error text is chosen in steps. With no HTTP response, an error whose
                            // class is exactly TimeoutError or NoConnectionError gets its own
                            // text, and subclasses and any other error keep "Unknown error". With
                            // a response, the body must be JSON with both status and message, and
                            // the status code then picks the wording.
                            String errorMsg = "Unknown error";
                            NetworkResponse response = error.networkResponse;
                            if (response == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            } else {
                                String result = new String(response.data);
                                try {
                                    // If the body lacks status or message, or is not JSON,
                                    // getString throws before the status code is checked, so even
                                    // a 404 keeps "Unknown error". Example: a 400 whose message is
                                    // "Bad id" gives "Bad id Check your inputs".
                                    JSONObject jObj = new JSONObject(result);
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);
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
                            // On failure only the bottom bar is hidden; mList and currentPage are
                            // left unchanged.
                            hideProgressBottom();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the request body, so page carries the
                    // value of currentPage at that moment.
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("postid", "" + publicChatModel1.getPostid());
                    MyData.put("userid", "" + userInfo.getUserId());
                    MyData.put("page", "" + currentPage);
                    return MyData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "getPublicCommentsListApi");
        } else {
            Toast.makeText(ShowAllCommentsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request as getPublicCommentsListApi, but its response goes through case 2, which
     * appends after the rows already shown. Only the scroll listener calls it, after it has raised
     * currentPage.
     */
    private void getPublicCommentsListPaginationApi() throws Exception {
        if (Utilities.isNetworkAvailable(ShowAllCommentsActivity.this)) {
            showProgressBottom();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    APIConstants.GET_PUBLIC_COMMENTS_LISTING_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Bundle bundle = new Bundle();
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 2;
                            Log.e("Response:", "" + response);
                            bundle.putString("Response", response);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.e("VolleyError", "" + error.toString());
                            // Same error mapping as in getPublicCommentsListApi. Unlike the
                            // first-page request, this path also rolls the page counter back.
                            String errorMsg = "Unknown error";
                            NetworkResponse response = error.networkResponse;
                            if (response == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            } else {
                                String result = new String(response.data);
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);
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
                            hideProgressBottom();
                            // The failed page is requested again on the next scroll trigger.
                            currentPage--;
                            loading = true;
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("postid", "" + publicChatModel1.getPostid());
                    MyData.put("userid", "" + userInfo.getUserId());
                    MyData.put("page", "" + currentPage);
                    return MyData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "getPublicCommentsListPaginationApi");
        } else {
            Toast.makeText(ShowAllCommentsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            // When offline, the counter and flag are rolled back at once, as in the error
            // listener, so the next scroll trigger asks for the same page again.
            currentPage--;
            loading = true;
        }
    }

    /**
     * Sends the text with the user and post ids, and the response goes through case 3. A failed
     * request brings the send button back and leaves the typed text in the box for another try.
     */
    private void postCommentApi(String comment) throws Exception {
        if (Utilities.isNetworkAvailable(ShowAllCommentsActivity.this)) {
            showProgressComment();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    APIConstants.POST_COMMENT_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Bundle bundle = new Bundle();
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 3;
                            Log.e("Response:", "" + response);
                            bundle.putString("Response", response);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.e("VolleyError", "" + error.toString());
                            // Same error mapping as in getPublicCommentsListApi.
                            String errorMsg = "Unknown error";
                            NetworkResponse response = error.networkResponse;
                            if (response == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            } else {
                                String result = new String(response.data);
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);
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
                            hideProgressComment();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("userid", "" + userInfo.getUserId());
                    MyData.put("postid", "" + publicChatModel1.getPostid());
                    MyData.put("comment", "" + comment);
                    return MyData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "postCommentApi");
        } else {
            Toast.makeText(ShowAllCommentsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the HitAddLikeAPI background thread, which is why the row's progress bar and the
     * offline toast are posted with runOnUiThread instead of being touched directly.
     */
    private void addLikeApi(final TopicDetailPublicCommentsListAdapter.RowHolder rowHolder, final String commentid, final String postid, final String status, final int position) throws Exception {
        if (Utilities.isNetworkAvailable(ShowAllCommentsActivity.this)) {
            //Show Progress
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

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    APIConstants.ADD_LIKE_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Bundle bundle = new Bundle();
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 4;
                            // Only the position travels in the message, and case 4 finds the row's
                            // holder again from it. The error path below uses the holder captured
                            // when the like was tapped.
                            bundle.putInt("pos", position);
                            bundle.putString("Response", response);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.e("VolleyError", "" + error.toString());
                            // Same error mapping as in getPublicCommentsListApi.
                            String errorMsg = "Unknown error";
                            NetworkResponse response = error.networkResponse;
                            if (response == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            } else {
                                String result = new String(response.data);
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);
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
                            //Hide Progress
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // On failure the adapter gets success 0 and islike 0, and
                                        // the stored like count and status in mList are left
                                        // unchanged.
                                        topicDetailPublicCommentsListAdapter.setHideProgressbar(rowHolder, 0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("userid", "" + userInfo.getUserId());
                    MyData.put("commentid", "" + commentid);
                    MyData.put("postid", "" + postid);
                    MyData.put("status", "" + status);
                    return MyData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "addLikeApi");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShowAllCommentsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Holds the values captured when a like is tapped and runs addLikeApi off the main thread.
     * doInBackground returns null and nothing overrides onPostExecute, so the outcome is reported
     * only through the Volley listeners and the handler.
     */
    private class HitAddLikeAPI extends AsyncTask<Void, Void, Void> {
        String commentid = "", postid = "", status = "";
        int position;
        TopicDetailPublicCommentsListAdapter.RowHolder rowHolder;

        public HitAddLikeAPI(TopicDetailPublicCommentsListAdapter.RowHolder rowHolder, String commentid, String postid, String status, int position) {
            this.rowHolder = rowHolder;
            this.commentid = commentid;
            this.postid = postid;
            this.status = status;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                addLikeApi(rowHolder, commentid, postid, status, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Only the comment id is sent to the server. The id and the position both go into the message,
     * and case 5 uses the id to find the row again.
     */
    private void deleteCommentApi(final String commentid, final int position) throws Exception {
        if (Utilities.isNetworkAvailable(ShowAllCommentsActivity.this)) {
            //Show Progress
            showDialog(getString(R.string.please_wait_str));

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    APIConstants.DELETE_COMMENT_API_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Bundle bundle = new Bundle();
                            Message message = new Message();
                            message.setTarget(handler);
                            message.what = 5;
                            Log.e("Response:", "" + response);
                            bundle.putString("Response", response);
                            bundle.putInt("position", position);
                            bundle.putString("commentid", commentid);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.e("VolleyError", "" + error.toString());
                            // Same error mapping as in getPublicCommentsListApi.
                            String errorMsg = "Unknown error";
                            NetworkResponse response = error.networkResponse;
                            if (response == null) {
                                if (error.getClass().equals(TimeoutError.class)) {
                                    errorMsg = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    errorMsg = "Failed to connect server";
                                }
                            } else {
                                String result = new String(response.data);
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    Log.e("Error Status", status);
                                    Log.e("Error Message", message);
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
                            // On failure only the wait dialog is dismissed, and the comment stays
                            // in mList.
                            hideDialog();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<String, String>();
                    MyData.put("commentid", "" + commentid);
                    return MyData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "deleteCommentApi");
        } else {
            Toast.makeText(ShowAllCommentsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }
}
