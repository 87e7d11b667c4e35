/*
 * Shows a paged list of recent events. A cached copy of the last first-page body is shown first,
 * then the first page is requested on a background thread, and further pages are requested when a
 * downward scroll reaches the last item. Both Volley requests POST to the same endpoint with a
 * "page" parameter and pass the raw body to the handler as a Message: what 1 for the first page,
 * which clears and rebuilds mList, caches the body and reads TotalPages, and what 2 for later
 * pages, which appends. The scroll listener, the refresh listener, the handler and the page
 * request's failure paths all share currentPage, TotalPages and loading, which together decide
 * when a next page may be requested. Pull-to-refresh resets that state and fetches page 0 again.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.adapters.EventsAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.EventsModel;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentEventsActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Empty-state layout: each response handler shows it when mList is empty and hides it when
     * mList has items. setResponse does not touch it, so a cached list alone never changes its
     * visibility.
     */
    private LinearLayout LayNoEvents;
    /**
     * Footer spinner shown only while a page request from getEventsListPaginationApi is
     * outstanding. It is separate from the pull-to-refresh spinner used for the first page.
     */
    private ProgressBar progressBarBottom;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private EventsAdapter eventsAdapter;
    /**
     * Rows the adapter displays. The what 1 branch clears it and refills it, the what 2 branch and
     * setResponse append to it, and item clicks read from it by adapter position, so every change
     * is followed by a notify call on eventsAdapter.
     */
    private List<EventsModel> mList = new ArrayList<>();

    /**
     * Scroll metrics re-read from mLayoutManager on each downward scroll. They are fields only so
     * the runnable inside onScrolled can assign them.
     */
    private int mVisibleItemCount, mTotalItemCount, mPastVisibleItems;
    /**
     * Gate for starting a page request: true means the next end-of-list scroll may start one. It
     * starts true so the first scroll to the bottom can fetch page 1.
     */
    private Boolean loading = true;
    private Boolean loadMore = true;

    /**
     * currentPage is the page number last sent, 0 for the first page. TotalPages comes from the
     * first-page answer. With both at 0, no page after the first can be requested.
     */
    private int TotalPages = 0, currentPage = 0;

    /**
     * Each setup step runs in its own try block, so an exception in setToolbar is printed and
     * setWidgets still runs. An exception inside setWidgets skips only the steps after the one
     * that threw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_events);

        //Ads initialize
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        //Interstitial Ads
        Utilities.LoadInterstitialAd(this);

        //this method allow us to set toolbar on activity
        try {
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //this method is used to set all widgets
        try {
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Load Banner Ads
        Utilities.loadBannerAds(this);
    }

    /**
     * Installs the toolbar as the action bar with an up arrow that acts as Back. The built-in
     * title is blanked so only the custom toolbar_title view shows text, and that view's width is
     * adjusted once the views have sizes.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar installed on the line above, so these calls do
        // not see null as long as R.id.toolbar exists in the layout.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // An empty title keeps the action bar from drawing its own text next to the custom title
        // view.
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView mToolbarCustomTitle = findViewById(R.id.toolbar_title);
        // Posting, even with a 0 delay, runs the block in a later pass of the UI thread's queue.
        // Read directly here, both widths would still be 0 before the first layout, the difference
        // would be 0 and the branch would be skipped.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int toolbarWidth = mToolbar.getWidth();
                // The difference is the toolbar space not taken by the title. Only a positive
                // difference changes anything, so a title as wide as or wider than the toolbar is
                // left alone.
                final int mToolbarCustomTitleWidth = toolbarWidth - mToolbarCustomTitle.getWidth();
                if (mToolbarCustomTitleWidth > 0) {
                    // Worked case: a 1080 px toolbar and a 900 px title leave 180 px, so
                    // minimalWidth is 1080 - 360 = 720.
                    int minimalWidth = toolbarWidth - (mToolbarCustomTitleWidth * 2);
                    mToolbarCustomTitle.setMinimumWidth(minimalWidth);
                    mToolbarCustomTitle.getLayoutParams().width = minimalWidth;
                }
            }
        }, 0);
    }

    /**
     * Looks up the views the list depends on, then wires listeners and the adapter. mRecyclerView
     * must be found before setData calls setLayoutManager on it.
     */
    private void setWidgets() throws Exception {
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        // Tints the pull-to-refresh spinner with the app's accent color.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent)
        );
        mRecyclerView = findViewById(R.id.mRecyclerView);

        LayNoEvents = findViewById(R.id.LayNoEvents);
        progressBarBottom = findViewById(R.id.progressBarBottom);

        // The scroll listener reads mLayoutManager, which setData assigns. That still works
        // because the listener body runs only on a later scroll, after setData has returned.
        setListeners();
        setData();
    }

    /**
     * Registers the two triggers for loading: pull-to-refresh, which restarts from page 0, and a
     * downward scroll reaching the last row, which requests the next page.
     */
    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the refresh stops at once. hideDialog clears the spinner the
                // swipe gesture turned on, and the list and paging state stay as they were.
                if (!Utilities.isNetworkAvailable(RecentEventsActivity.this)) {
                    Toast.makeText(RecentEventsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                    hideDialog();
                    return;
                }
                // Puts paging back to its starting state so the first-page answer can set
                // TotalPages again and a later scroll can begin from page 1.
                loading = true;
                loadMore = true;
                TotalPages = 0;
                currentPage = 0;
                // A page request that was under way loses its footer spinner here, because the
                // list is about to be rebuilt from the first page.
                hideProgressBarBottom();
                // These are the two tags the request methods below pass to addToRequestQueue, so
                // the refresh addresses every kind of request this screen queues before it sends a
                // new first-page request.
                AppController.getInstance().cancelPendingRequests("getEventsListApi");
                AppController.getInstance().cancelPendingRequests("getEventsListPaginationApi");
                try {
                    getEventsListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll (positive dy) can request a page. Upward scrolls and
                // calls with dy of 0 are ignored.
                if (dy > 0) {
                    // onScrolled is already called on the UI thread, and Activity.runOnUiThread
                    // runs the block immediately in that case. So the checks below happen within
                    // this scroll event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVisibleItemCount = mLayoutManager.getChildCount();
                            mTotalItemCount = mLayoutManager.getItemCount();
                            mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // True once the last row is on screen. Example: the first visible
                                // position is 15, 5 rows are attached and the adapter holds 20
                                // rows, so 15 + 5 >= 20 and a page may be requested.
                                if (mVisibleItemCount + mPastVisibleItems >= mTotalItemCount) {
                                    // Clearing the flag before the request goes out means further
                                    // scroll events can't start a second page request for the same
                                    // end of list. A refresh, a case 2 response with a non-empty
                                    // list, a failed page request, or a scroll that finds no page
                                    // left to request sets it back to true.
                                    loading = false;
                                    if (loadMore) {
                                        try {
                                            // The page number is bumped only when a page remains,
                                            // and getParams reads currentPage when Volley builds
                                            // the request body. So the page sent is the
                                            // incremented value. With TotalPages = 2, scrolls to
                                            // the end request pages 1 and 2; the third scroll
                                            // fails the check and sends nothing.
                                            // Pages are fetched only while currentPage stays
                                            // below TotalPages. The refresh listener resets
                                            // TotalPages to 0, and with that value no page after
                                            // the first is requested until the first page's
                                            // answer sets it again.
                                            if (currentPage < TotalPages) {
                                                currentPage++;
                                                getEventsListPaginationApi();
                                            } else {
                                                loading = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the adapter over mList and the click handler, attaches the layout manager, then
     * shows any cached list before starting the network fetch of the first page.
     */
    private void setData() {
        eventsAdapter = new EventsAdapter(RecentEventsActivity.this, mList);
        eventsAdapter.setOnClickListener(new EventsAdapter.onClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // The detail screen receives the clicked EventsModel. The extras sit inside a
                // nested Bundle stored under "bundle", so the receiver must unpack that Bundle
                // before it can read "intent_value" or "key_visibility_booked".
                Intent i = new Intent(RecentEventsActivity.this, EventDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes mList directly, so it must match the adapter's current row
                // order. mList is only changed together with a notify call on eventsAdapter.
                bundle.putSerializable("intent_value", (Serializable) mList.get(position));
                bundle.putBoolean("key_visibility_booked",true);
                i.putExtra("bundle", bundle);
                startActivity(i);
            }
        });
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(eventsAdapter);
        // show the cached list first, then refresh it from the server
        String strResponse = PrefData.getStringPrefs(RecentEventsActivity.this, "key_recent_events_list_data", "");
        if (strResponse.length() > 0) {
            // mList is still empty here, so setResponse fills it with exactly the cached rows. The
            // later first-page answer clears and replaces them rather than adding duplicates.
            setResponse(strResponse);
        }

        // getEventsListApi runs on this new thread rather than the UI thread. That is why its
        // no-network toast and showDialog hand their UI work to runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getEventsListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns on the pull-to-refresh spinner from any thread by posting to the UI thread. The
     * isRefreshing check avoids setting a state that is already on.
     */
    private void showDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null) {
                    if (!mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Turns the pull-to-refresh spinner off from any thread. It is called on the first-page error
     * path, in the what 1 finally block, and when a refresh finds no network.
     */
    private void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Shows the footer spinner for a page request. It posts to the UI thread like the other show
     * and hide helpers, although its caller already runs there.
     */
    private void showProgressBarBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarBottom != null) {
                    progressBarBottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the footer spinner. It is called from the refresh listener, the what 2 finally block,
     * and the page request's error listener.
     */
    private void hideProgressBarBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarBottom != null) {
                    progressBarBottom.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests the first page, or whatever page currentPage holds when Volley builds the body,
     * which is 0 on the initial load and after a refresh. A success goes to the handler as message
     * 1. A failure shows a snackbar and stops the spinner but leaves mList and all paging fields
     * unchanged.
     */
    private void getEventsListApi() throws Exception {

        // With no network, nothing is sent and no spinner is started, so the cached list, if there
        // is one, stays on screen unchanged.
        if (!Utilities.isNetworkAvailable(this)) {
            // may be called from a background thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RecentEventsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        // Volley delivers both listeners on the main thread. Parsing still goes through the
        // handler, so it runs in a later pass of the message queue.
        StringRequest postRequest = new StringRequest(Request.Method.POST, APIConstants.GET_RECENT_EVENT_LISTING_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        // The target is the handler field, and what 1 selects the branch that
                        // replaces the list instead of appending.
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
                        Log.e("VolleyError", "" + error.toString());
                        String error_str;
                        // A null networkResponse means no HTTP answer arrived, so the text is
                        // picked from the exception class alone.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            // The class check needs an exact match, so a subclass of TimeoutError
                            // or NoConnectionError is reported as "Unknown error".
                            if (error.getClass().equals(TimeoutError.class)) {
                                error_str = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                error_str = "Failed to connect server";
                            } else {
                                error_str = "Unknown error";
                            }
                        } else {
                            // The error body is decoded with the platform default charset and then
                            // parsed as JSON.
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                // Both "status" and "message" must be present. If either is
                                // missing, or the body is not JSON, getString or the constructor
                                // throws JSONException and the text becomes "Unknown error", even
                                // for a 404.
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                // Example: a 401 whose body carries message M shows "M Please
                                // login again". A 404 ignores the message and shows "Resource not
                                // found". Any status other than 400, 401, 404 or 500 gives
                                // "Unknown error".
                                if (networkResponse.statusCode == 404) {
                                    error_str = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    error_str = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    error_str = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    error_str = message + " Something is getting wrong";
                                } else {
                                    error_str = "Unknown error";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                error_str = "Unknown error";
                            }
                        }
                        Log.i("Error", error_str);
                        error.printStackTrace();
                        // The snackbar is attached to the screen's coordinatorLayout.
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), error_str);
                        hideDialog();
                    }
                }) {
            // Called when Volley builds the request body, so the "page" value sent is whatever
            // currentPage holds at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "" + currentPage);
                return params;
            }
        };
        // The tag ties this request to the refresh listener's cancelPendingRequests call.
        AppController.getInstance().addToRequestQueue(postRequest, "getEventsListApi");
    }

    // what == 1: first page (replaces the list), what == 2: next page (appends)
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Runs on the thread that built this Handler, the UI thread during construction, so mList,
        // the adapter and the views can be changed directly here. Unknown what values fall through
        // the switch and do nothing.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The raw body travels under "Response", the key both request listeners put it
                    // under.
                    String strResponse = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + strResponse);
                    try {
                        JSONObject jobj = new JSONObject(strResponse);
                        // getInt throws if "success" is missing or not numeric. The catch block
                        // then swallows the error and the finally block still runs.
                        if (jobj.getInt("success") == 1) {
                            // The body is written to preferences only when it differs from the
                            // stored copy, so the cache always holds the last successful
                            // first-page answer that setData reads on the next launch.
                            String strlistdata = PrefData.getStringPrefs(RecentEventsActivity.this, "key_recent_events_list_data", "");
                            if (!strlistdata.equals(strResponse)) {
                                PrefData.setStringPrefs(RecentEventsActivity.this, "key_recent_events_list_data", strResponse);
                            }
                            // The list is cleared only on success. A failed or rejected first page
                            // leaves the cached or earlier rows on screen.
                            mList.clear();
                            // A missing or null TotalPages keeps the previous value, which after a
                            // refresh is 0, so no further page is requested.
                            if (!jobj.isNull("TotalPages"))
                                TotalPages = jobj.getInt("TotalPages");
                            // getJSONArray throws if "data" is missing or not an array. The list
                            // has already been cleared at that point, so the finally block shows
                            // the empty state.
                            JSONArray jarrky = jobj.getJSONArray("data");
                            int arrysize = jarrky.length();
                            for (int i = 0; i < arrysize; i++) {
                                JSONObject jobj_inside = jarrky.getJSONObject(i);
                                // Each field defaults to the empty string. org.json's isNull is
                                // true both for a missing key and for an explicit JSON null, so
                                // either case keeps the default.
                                String id = "", EventLocationName = "", Address = "", CityName = "", StateName = "", Zipcode = "",
                                        CountryName = "", StartTime = "", EndTime = "", StartDate = "", EndDate = "", DressCode = "",
                                        BookingName = "", Description = "", BookingPrice = "", TotalSpace = "", image = "", CreateDate = "",
                                        UserId = "", UserName = "", Name = "", Userimage = "";
                                if (!jobj_inside.isNull("id")) {
                                    id = jobj_inside.getString("id");
                                }
                                if (!jobj_inside.isNull("EventLocationName")) {
                                    EventLocationName = jobj_inside.getString("EventLocationName");
                                }
                                if (!jobj_inside.isNull("Address")) {
                                    Address = jobj_inside.getString("Address");
                                }
                                if (!jobj_inside.isNull("City")) {
                                    CityName = jobj_inside.getString("City");
                                }
                                if (!jobj_inside.isNull("State")) {
                                    StateName = jobj_inside.getString("State");
                                }
                                if (!jobj_inside.isNull("Zipcode")) {
                                    Zipcode = jobj_inside.getString("Zipcode");
                                }
                                if (!jobj_inside.isNull("Country")) {
                                    CountryName = jobj_inside.getString("Country");
                                }
                                if (!jobj_inside.isNull("StartTime")) {
                                    StartTime = jobj_inside.getString("StartTime");
                                }
                                if (!jobj_inside.isNull("EndTime")) {
                                    EndTime = jobj_inside.getString("EndTime");
                                }
                                if (!jobj_inside.isNull("StartDate")) {
                                    StartDate = jobj_inside.getString("StartDate");
                                }
                                if (!jobj_inside.isNull("EndDate")) {
                                    EndDate = jobj_inside.getString("EndDate");
                                }
                                if (!jobj_inside.isNull("DressCode")) {
                                    DressCode = jobj_inside.getString("DressCode");
                                }
                                if (!jobj_inside.isNull("BookingName")) {
                                    BookingName = jobj_inside.getString("BookingName");
                                }
                                if (!jobj_inside.isNull("Description")) {
                                    Description = jobj_inside.getString("Description");
                                }
                                if (!jobj_inside.isNull("BookingPrice")) {
                                    BookingPrice = jobj_inside.getString("BookingPrice");
                                }
                                if (!jobj_inside.isNull("TotalSpace")) {
                                    TotalSpace = jobj_inside.getString("TotalSpace");
                                }
                                if (!jobj_inside.isNull("image")) {
                                    image = jobj_inside.getString("image");
                                }
                                if (!jobj_inside.isNull("CreateDate")) {
                                    CreateDate = jobj_inside.getString("CreateDate");
                                }
                                if (!jobj_inside.isNull("UserId")) {
                                    UserId = jobj_inside.getString("UserId");
                                }
                                if (!jobj_inside.isNull("username")) {
                                    UserName = jobj_inside.getString("username");
                                }
                                if (!jobj_inside.isNull("name")) {
                                    Name = jobj_inside.getString("name");
                                }
                                if (!jobj_inside.isNull("userimage")) {
                                    Userimage = jobj_inside.getString("userimage");
                                }

                                // The model is filled only from the local strings, so one bad row
                                // that throws stops the loop. Rows added before it stay in mList.
                                EventsModel _eventsModel = new EventsModel();
                                _eventsModel.setId(id);
                                _eventsModel.setEventLocationName(EventLocationName);
                                _eventsModel.setAddress(Address);
                                _eventsModel.setCity(CityName);
                                _eventsModel.setState(StateName);
                                _eventsModel.setZipcode(Zipcode);
                                _eventsModel.setCountry(CountryName);
                                _eventsModel.setStartTime(StartTime);
                                _eventsModel.setEndTime(EndTime);
                                _eventsModel.setStartDate(StartDate);
                                _eventsModel.setEndDate(EndDate);
                                _eventsModel.setDressCode(DressCode);
                                _eventsModel.setBookingName(BookingName);
                                _eventsModel.setBookingDescription(Description);
                                _eventsModel.setBookingPrice(BookingPrice);
                                _eventsModel.setTotalSpace(TotalSpace);
                                _eventsModel.setImage(image);
                                _eventsModel.setCreateDate(CreateDate);
                                _eventsModel.setUserId(UserId);
                                _eventsModel.setUsername(Name);
                                _eventsModel.setUserimage(Userimage);
                                mList.add(_eventsModel);
                            }


                        } else {
                            // On a non-success answer, "data" carries the text to show. getString
                            // throws if "data" is absent, and the catch block then swallows it.
                            String msg_err = jobj.getString("data");
                            if (msg_err != null) {
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg_err);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This block runs whether parsing succeeded, failed or was rejected, so
                        // the spinner always stops and the empty view always matches mList's size.
                        // Both branches redraw the whole list because it may have been rebuilt.
                        hideDialog();
                        if (mList.size() == 0) {
                            if (LayNoEvents.getVisibility() == View.GONE)
                                LayNoEvents.setVisibility(View.VISIBLE);
                            eventsAdapter.notifyDataSetChanged();
                        } else {
                            if (LayNoEvents.getVisibility() == View.VISIBLE)
                                LayNoEvents.setVisibility(View.GONE);
                            eventsAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                // Appends one page to the end of mList. Unlike the first page it neither touches
                // the cache nor reads TotalPages.
                case 2: {
                    String strResponse = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + strResponse);
                    // Both start at 0 so the finally block has defined values even when parsing
                    // fails before they are set. In that case notifyItemRangeInserted(0, 0)
                    // inserts nothing.
                    int oldlistSize = 0, arrysize = 0;
                    try {
                        JSONObject jobj = new JSONObject(strResponse);
                        if (jobj.getInt("success") == 1) {
                            // The size before appending is the adapter position where the new rows
                            // begin.
                            oldlistSize = mList.size();
                            JSONArray jarrky = jobj.getJSONArray("data");
                            arrysize = jarrky.length();
                            for (int i = 0; i < arrysize; i++) {
                                JSONObject jobj_inside = jarrky.getJSONObject(i);
                                String id = "", EventLocationName = "", Address = "", CityName = "", StateName = "", Zipcode = "",
                                        CountryName = "", StartTime = "", EndTime = "", StartDate = "", EndDate = "", DressCode = "",
                                        BookingName = "", Description = "", BookingPrice = "", TotalSpace = "", image = "", CreateDate = "",
                                        UserId = "", UserName = "", Name = "", Userimage = "";
                                if (!jobj_inside.isNull("id")) {
                                    id = jobj_inside.getString("id");
                                }
                                if (!jobj_inside.isNull("EventLocationName")) {
                                    EventLocationName = jobj_inside.getString("EventLocationName");
                                }
                                if (!jobj_inside.isNull("Address")) {
                                    Address = jobj_inside.getString("Address");
                                }
                                if (!jobj_inside.isNull("City")) {
                                    CityName = jobj_inside.getString("City");
                                }
                                if (!jobj_inside.isNull("State")) {
                                    StateName = jobj_inside.getString("State");
                                }
                                if (!jobj_inside.isNull("Zipcode")) {
                                    Zipcode = jobj_inside.getString("Zipcode");
                                }
                                if (!jobj_inside.isNull("Country")) {
                                    CountryName = jobj_inside.getString("Country");
                                }
                                if (!jobj_inside.isNull("StartTime")) {
                                    StartTime = jobj_inside.getString("StartTime");
                                }
                                if (!jobj_inside.isNull("EndTime")) {
                                    EndTime = jobj_inside.getString("EndTime");
                                }
                                if (!jobj_inside.isNull("StartDate")) {
                                    StartDate = jobj_inside.getString("StartDate");
                                }
                                if (!jobj_inside.isNull("EndDate")) {
                                    EndDate = jobj_inside.getString("EndDate");
                                }
                                if (!jobj_inside.isNull("DressCode")) {
                                    DressCode = jobj_inside.getString("DressCode");
                                }
                                if (!jobj_inside.isNull("BookingName")) {
                                    BookingName = jobj_inside.getString("BookingName");
                                }
                                if (!jobj_inside.isNull("Description")) {
                                    Description = jobj_inside.getString("Description");
                                }
                                if (!jobj_inside.isNull("BookingPrice")) {
                                    BookingPrice = jobj_inside.getString("BookingPrice");
                                }
                                if (!jobj_inside.isNull("TotalSpace")) {
                                    TotalSpace = jobj_inside.getString("TotalSpace");
                                }
                                if (!jobj_inside.isNull("image")) {
                                    image = jobj_inside.getString("image");
                                }
                                if (!jobj_inside.isNull("CreateDate")) {
                                    CreateDate = jobj_inside.getString("CreateDate");
                                }
                                if (!jobj_inside.isNull("UserId")) {
                                    UserId = jobj_inside.getString("UserId");
                                }
                                if (!jobj_inside.isNull("username")) {
                                    UserName = jobj_inside.getString("username");
                                }
                                if (!jobj_inside.isNull("name")) {
                                    Name = jobj_inside.getString("name");
                                }
                                if (!jobj_inside.isNull("userimage")) {
                                    Userimage = jobj_inside.getString("userimage");
                                }

                                EventsModel _eventsModel = new EventsModel();
                                _eventsModel.setId(id);
                                _eventsModel.setEventLocationName(EventLocationName);
                                _eventsModel.setAddress(Address);
                                _eventsModel.setCity(CityName);
                                _eventsModel.setState(StateName);
                                _eventsModel.setZipcode(Zipcode);
                                _eventsModel.setCountry(CountryName);
                                _eventsModel.setStartTime(StartTime);
                                _eventsModel.setEndTime(EndTime);
                                _eventsModel.setStartDate(StartDate);
                                _eventsModel.setEndDate(EndDate);
                                _eventsModel.setDressCode(DressCode);
                                _eventsModel.setBookingName(BookingName);
                                _eventsModel.setBookingDescription(Description);
                                _eventsModel.setBookingPrice(BookingPrice);
                                _eventsModel.setTotalSpace(TotalSpace);
                                _eventsModel.setImage(image);
                                _eventsModel.setCreateDate(CreateDate);
                                _eventsModel.setUserId(UserId);
                                _eventsModel.setUsername(Name);
                                _eventsModel.setUserimage(Userimage);

                                mList.add(_eventsModel);
                            }
                        } else {
                            String msg_err = jobj.getString("data");
                            if (msg_err != null) {
                                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg_err);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The footer spinner is hidden on every outcome of a page response.
                        hideProgressBarBottom();
                        if (mList.size() == 0) {
                            if (LayNoEvents.getVisibility() == View.GONE)
                                LayNoEvents.setVisibility(View.VISIBLE);
                        } else {
                            if (LayNoEvents.getVisibility() == View.VISIBLE)
                                LayNoEvents.setVisibility(View.GONE);
                            // The gate opens again only when mList holds rows. If the list is
                            // empty after a page answer, loading stays false and no further page
                            // is requested until a refresh.
                            loading = true;
                            loadMore = true;
                            // Example: 10 rows were present and the page brought 10, so positions
                            // 10 to 19 are announced as inserted without redrawing the first 10.
                            eventsAdapter.notifyItemRangeInserted(oldlistSize, arrysize);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Requests page currentPage, which the scroll listener has just incremented, and routes the
     * answer to the handler as message 2. Every failure here undoes that increment and opens the
     * loading gate, so the next scroll to the bottom asks for the same page again.
     */
    private void getEventsListPaginationApi() throws Exception {
        // Runs on the UI thread, called from the scroll runnable, so the toast can be shown
        // directly.
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            // Example: the scroll moved currentPage from 1 to 2, and this puts it back to 1 so the
            // retry sends page 2 again.
            currentPage--;
            loading = true;
            return;
        }
        // The footer spinner, not the pull-to-refresh spinner, shows progress for later pages.
        showProgressBarBottom();
        StringRequest postRequest = new StringRequest(Request.Method.POST, APIConstants.GET_RECENT_EVENT_LISTING_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        message.setTarget(handler);
                        // what 2 selects the append branch of the handler.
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
                        Log.e("VolleyError", "" + error.toString());
                        String error_str;
                        NetworkResponse networkResponse = error.networkResponse;
                        // The error text is worked out the same way as for the first page, and as
                        // there, unexpected bodies or statuses end up as "Unknown error".
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                error_str = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                error_str = "Failed to connect server";
                            } else {
                                error_str = "Unknown error";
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
                                    error_str = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    error_str = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    error_str = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    error_str = message + " Something is getting wrong";
                                } else {
                                    error_str = "Unknown error";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                error_str = "Unknown error";
                            }
                        }
                        Log.i("Error", error_str);
                        error.printStackTrace();
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), error_str);
                        // Besides the snackbar, a failed page undoes the page increment and
                        // reopens the gate, so the same page can be requested again by scrolling.
                        hideProgressBarBottom();
                        currentPage--;
                        loading = true;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // By the time Volley builds the body, currentPage already holds the incremented
                // page number.
                params.put("page", "" + currentPage);
                return params;
            }
        };
        // This tag is the second one the refresh listener passes to cancelPendingRequests.
        AppController.getInstance().addToRequestQueue(postRequest, "getEventsListPaginationApi");
    }

    /**
     * Appends the rows of a cached first-page body to mList using the same field mapping as the
     * handler. It never clears the list, sets TotalPages or changes the empty view, so pages after
     * the first stay unavailable until the server's first-page answer arrives.
     */
    private void setResponse(String strResponse) {
        try {
            JSONObject jobj = new JSONObject(strResponse);
            // A cached body is only ever one that had success 1 when it was stored, but the check
            // still guards any other string passed in.
            if (jobj.getInt("success") == 1) {
                JSONArray jarrky = jobj.getJSONArray("data");
                int arrysize = jarrky.length();
                for (int i = 0; i < arrysize; i++) {
                    JSONObject jobj_inside = jarrky.getJSONObject(i);
                    String id = "", EventLocationName = "", Address = "", CityName = "", StateName = "", Zipcode = "",
                            CountryName = "", StartTime = "", EndTime = "", StartDate = "", EndDate = "", DressCode = "",
                            BookingName = "", Description = "", BookingPrice = "", TotalSpace = "", image = "", CreateDate = "",
                            UserId = "", UserName = "", Name = "", Userimage = "";
                    if (!jobj_inside.isNull("id")) {
                        id = jobj_inside.getString("id");
                    }
                    if (!jobj_inside.isNull("EventLocationName")) {
                        EventLocationName = jobj_inside.getString("EventLocationName");
                    }
                    if (!jobj_inside.isNull("Address")) {
                        Address = jobj_inside.getString("Address");
                    }
                    if (!jobj_inside.isNull("City")) {
                        CityName = jobj_inside.getString("City");
                    }
                    if (!jobj_inside.isNull("State")) {
                        StateName = jobj_inside.getString("State");
                    }
                    if (!jobj_inside.isNull("Zipcode")) {
                        Zipcode = jobj_inside.getString("Zipcode");
                    }
                    if (!jobj_inside.isNull("Country")) {
                        CountryName = jobj_inside.getString("Country");
                    }
                    if (!jobj_inside.isNull("StartTime")) {
                        StartTime = jobj_inside.getString("StartTime");
                    }
                    if (!jobj_inside.isNull("EndTime")) {
                        EndTime = jobj_inside.getString("EndTime");
                    }
                    if (!jobj_inside.isNull("StartDate")) {
                        StartDate = jobj_inside.getString("StartDate");
                    }
                    if (!jobj_inside.isNull("EndDate")) {
                        EndDate = jobj_inside.getString("EndDate");
                    }
                    if (!jobj_inside.isNull("DressCode")) {
                        DressCode = jobj_inside.getString("DressCode");
                    }
                    if (!jobj_inside.isNull("BookingName")) {
                        BookingName = jobj_inside.getString("BookingName");
                    }
                    if (!jobj_inside.isNull("Description")) {
                        Description = jobj_inside.getString("Description");
                    }
                    if (!jobj_inside.isNull("BookingPrice")) {
                        BookingPrice = jobj_inside.getString("BookingPrice");
                    }
                    if (!jobj_inside.isNull("TotalSpace")) {
                        TotalSpace = jobj_inside.getString("TotalSpace");
                    }
                    if (!jobj_inside.isNull("image")) {
                        image = jobj_inside.getString("image");
                    }
                    if (!jobj_inside.isNull("CreateDate")) {
                        CreateDate = jobj_inside.getString("CreateDate");
                    }
                    if (!jobj_inside.isNull("UserId")) {
                        UserId = jobj_inside.getString("UserId");
                    }
                    if (!jobj_inside.isNull("username")) {
                        UserName = jobj_inside.getString("username");
                    }
                    if (!jobj_inside.isNull("name")) {
                        Name = jobj_inside.getString("name");
                    }
                    if (!jobj_inside.isNull("userimage")) {
                        Userimage = jobj_inside.getString("userimage");
                    }

                    EventsModel _eventsModel = new EventsModel();
                    _eventsModel.setId(id);
                    _eventsModel.setEventLocationName(EventLocationName);
                    _eventsModel.setAddress(Address);
                    _eventsModel.setCity(CityName);
                    _eventsModel.setState(StateName);
                    _eventsModel.setZipcode(Zipcode);
                    _eventsModel.setCountry(CountryName);
                    _eventsModel.setStartTime(StartTime);
                    _eventsModel.setEndTime(EndTime);
                    _eventsModel.setStartDate(StartDate);
                    _eventsModel.setEndDate(EndDate);
                    _eventsModel.setDressCode(DressCode);
                    _eventsModel.setBookingName(BookingName);
                    _eventsModel.setBookingDescription(Description);
                    _eventsModel.setBookingPrice(BookingPrice);
                    _eventsModel.setTotalSpace(TotalSpace);
                    _eventsModel.setImage(image);
                    _eventsModel.setCreateDate(CreateDate);
                    _eventsModel.setUserId(UserId);
                    _eventsModel.setUsername(Name);
                    _eventsModel.setUserimage(Userimage);

                    mList.add(_eventsModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The adapter is notified even when parsing threw part-way, so any rows added before
            // the failure are still shown.
            eventsAdapter.notifyDataSetChanged();
        }
    }
}
