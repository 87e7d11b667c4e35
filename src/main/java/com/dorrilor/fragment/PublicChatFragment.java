/*
 * Shows a paged, pull-to-refresh list of topics from one listing endpoint, filtered by a distance
 * picked on a seek bar and the device's last known location. A first-page request replaces the
 * shared list and stores the raw JSON in preferences; setData replays that stored JSON on the next
 * start, before the network call returns. Requests made when the list is scrolled to its end
 * append further pages. Both request kinds hand their response string to one Handler, which parses
 * each item into a model and updates the adapter and the empty-state view. The loading,
 * currentPage and TotalPages fields gate paging, and refreshAPI resets them; the swipe gesture,
 * the search button, a local broadcast and a positive result from the topic screens all call it.
 */
package com.dorrilor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrilor.R;
import com.dorrilor.activities.AddPostActivity;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.TopicDetailActivity;
import com.dorrilor.adapters.PublicChatAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate reads the saved user and the location, onActivityCreated
 * binds the widgets and starts the first load, and onResume/onPause add and remove the broadcast
 * receiver.
 */
public class PublicChatFragment extends Fragment {
    /**
     * Passed to requestPermissions in getLocation, so the permission result is reported under this
     * code.
     */
    public static final int REQUEST_LOCATION = 1;
    /**
     * Matched in onActivityResult; when the topic detail screen returns RESULT_OK with a true
     * "status" extra, the list reloads from page 0.
     */
    public static final int REQUEST_CODE_TOPIC_DETAIL = 91;
    /**
     * Matched in onActivityResult together with REQUEST_CODE_TOPIC_DETAIL; a true "status" extra
     * from the add-post screen reloads the list.
     */
    public static final int REQUEST_CODE_CREATE_NEW_TOPIC = 92;
    /**
     * Holds the inflated layout so that later onCreateView calls return the same hierarchy instead
     * of inflating again.
     */
    private View view = null;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout LayNoPosts;
    private FloatingActionButton mFabAdd;
    private LinearLayoutManager mLayoutManager;
    private PublicChatAdapter publicChatAdapter;
    /**
     * The adapter keeps this same list object. Every load changes it in place with clear and add
     * and never reassigns it, so notify calls on the adapter show the new contents.
     */
    private List<PublicChatModel> mList = new ArrayList<>();
    /**
     * Read from preferences in onCreate; when it is null, setData skips the first network load,
     * and onActivityResult skips its refresh.
     */
    private UserInfo userInfo = null;

    private ProgressBar progressBarMoreLoading;
    /**
     * loading is true when a scroll to the end may start a page load. It goes false while a page
     * request is in flight.
     */
    private Boolean loading = true, loadMore = true;
    /**
     * TotalPages comes from the server's "TotalPages" field; currentPage is the page number last
     * requested and is sent as the "page" parameter.
     */
    private int mVisibleItemCount, mTotalItemCount, mPastVisibleItems, TotalPages = 0, currentPage = 0;


    //SearchLayout
    private ExpandableLayout ExpandLaySearch;
    private View vSearchBottom;

    private Button BtnSearch;
    private SeekBar seekBar;
    TextView tvSeekbar;
    /**
     * Last seek bar progress, sent as the "miles" parameter on every request.
     */
    private int strMiles = 0;
    /**
     * Kept as strings because they go straight into the form parameters; they stay "0.0" until
     * getLocation finds a last known fix.
     */
    private String strLat = "0.0", strLong = "0.0";

    //location
    private LocationManager locationManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment creation; a user saved later is not seen until the fragment is
        // created again.
        userInfo = PrefData.getSaveUserInfoPref(getActivity());
        // Runs before any view exists, so the coordinates are usually set before the first request
        // builds its parameters. If permission has to be asked first, they stay "0.0".
        initLocation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only once. When the view is recreated, onActivityCreated still calls
        // setWidgets again, which builds a new adapter and starts a new load.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_public_chat, container, false);
        }
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getView() is null when onCreateView returned no view; widget binding is then
            // skipped.
            if (getView() != null) {
                setWidgets(getView());
            }
        } catch (Exception ex) {
            // setWidgets declares Exception; a failure here is only printed, which can leave later
            // listeners unset.
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts trigger reloads only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The action string must equal the one the sender broadcasts through
        // LocalBroadcastManager, or onReceive never runs.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceiver, new IntentFilter("NotificationsListener"));
        super.onResume();
    }

    private void setWidgets(View view) throws Exception {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        if (getActivity() != null) {
            // Tints the pull-to-refresh spinner; the activity check avoids reading resources while
            // the fragment is detached.
            mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorAccent));
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        LayNoPosts = (LinearLayout) view.findViewById(R.id.LayNoPosts);
        mFabAdd = (FloatingActionButton) view.findViewById(R.id.mFabAdd);
        progressBarMoreLoading = (ProgressBar) view.findViewById(R.id.progressBarMoreLoading);

        //Search layout
        ExpandLaySearch = (ExpandableLayout) view.findViewById(R.id.ExpandLaySearch);
        vSearchBottom = view.findViewById(R.id.vSearchBottom);

        vSearchBottom = view.findViewById(R.id.vSearchBottom);
        ExpandLaySearch = (ExpandableLayout) view.findViewById(R.id.ExpandLaySearch);
        BtnSearch = (Button) view.findViewById(R.id.BtnSearch);
        tvSeekbar = (TextView) view.findViewById(R.id.tvSeekbarProgress);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);

        // setData has to run before setListeners. It creates mLayoutManager, which the scroll
        // listener reads, and it binds the adapter before any load result can arrive.
        setData();
        setListeners();
    }

    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe gesture has already shown the spinner; refreshAPI hides it itself when
                // offline, otherwise the handler hides it when the response is handled.
                refreshAPI();

            }
        });


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With && binding tighter than ||, this reads as dy > 0 || (dy < 0 && shown): the
                // button hides on any downward move and on an upward move while it is visible.
                if (dy > 0 || dy < 0 && mFabAdd.isShown()) {
                    mFabAdd.hide();
                }

                // Only downward scrolls check for the list end. runOnUiThread runs the block at
                // once when the caller is already on the UI thread, as scroll callbacks are.
                if (dy > 0 && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVisibleItemCount = mLayoutManager.getChildCount();
                            mTotalItemCount = mLayoutManager.getItemCount();
                            mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                // The end is reached when the first visible position plus the
                                // visible count covers the total. For example, 10 visible rows
                                // starting at position 40 in 50 items gives 50 >= 50, which
                                // triggers a load.
                                if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                                    // Cleared before the request so further scroll events start no
                                    // second page load; it is set true again when a page
                                    // response or page error arrives, or when no page is left.
                                    loading = false;
                                    if (loadMore) {
                                        try {
                                            // After the first response sets TotalPages to 3,
                                            // successive end-of-list scrolls ask for pages 1, 2
                                            // and 3. At currentPage 3 the else branch runs
                                            // instead.
                                            if (currentPage < TotalPages) {
                                                currentPage = currentPage + 1;
                                                getTopicsListPaginationApi();
                                            } else {
                                                // No page is left, but loading is restored so that a
                                                // later refresh that raises TotalPages can page
                                                // again.
                                                loading = true;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The add button reappears only when scrolling stops, matching the hide on every
                // scroll delta above.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFabAdd.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mFabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddPostActivity.class);
                // The request is started through the host activity, so the result is delivered to
                // the activity's onActivityResult under REQUEST_CODE_CREATE_NEW_TOPIC.
                getActivity().startActivityForResult(intent, REQUEST_CODE_CREATE_NEW_TOPIC);
            }
        });


        //search layout change
        ExpandLaySearch.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {

                // Collapsing puts back the 4 pixel app bar elevation that handleExpandableSearch
                // sets to 0 on expand. The SDK check guards setElevation, which exists from
                // Lollipop on.
                if (state == ExpandableLayout.State.COLLAPSED) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null)
                        getActivity().findViewById(R.id.appbarLayout).setElevation(4);
                }
            }
        });

        BtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel change and the reload from page 0 (which starts the refresh spinner)
                // are posted to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleExpandableSearch();
                                        // The reload sends the current strMiles and the last
                                        // coordinates found, because getParams reads these fields
                                        // when the request body is built.
                                        refreshAPI();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar only stores the value and updates the label, for example progress
                // 25 shows "25 M". Nothing reloads until the search button is pressed.
                strMiles = progress;
                tvSeekbar.setText(String.valueOf(progress) + " M");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setData() {
        // The adapter is given mList itself, which is why the load code notifies the adapter after
        // changing the list instead of passing a new one.
        publicChatAdapter = new PublicChatAdapter(getActivity(), mList);
        publicChatAdapter.setOnItemClickListeners(new PublicChatAdapter.OnItemClickListeners() {
            @Override
            public void setOnItemClickListeners(int position) {
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                // The cast needs PublicChatModel to implement Serializable, otherwise it throws
                // ClassCastException at click time.
                intent.putExtra("intent_model", (Serializable) mList.get(position));
                // Started through the host activity under REQUEST_CODE_TOPIC_DETAIL; a true
                // "status" extra on return triggers a reload.
                getActivity().startActivityForResult(intent, REQUEST_CODE_TOPIC_DETAIL);
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(publicChatAdapter);

        if (getActivity() != null) {
            // Replays the last successful first-page response so the list shows right away;
            // setResponse leaves the list untouched if the stored JSON reports failure.
            String getPublicChatListData = PrefData.getStringPrefs(getActivity(), "key_public_chat_list_data", "");
            if (getPublicChatListData.length() > 0) {
                setResponse(getPublicChatListData);
            }
        }

        // Without a saved user no request is made, so only the replayed JSON, if any, is shown.
        if(userInfo!=null) {
            try {
                getTopicsListApi();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and so is any request code not listed here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TOPIC_DETAIL) {
                // Absent extras read as false, so a screen that returns OK without "status" causes
                // no reload.
                Boolean isCreated = data.getBooleanExtra("status", false);
                if (isCreated && userInfo != null) {
                    refreshAPI();
                }
            } else if (requestCode == REQUEST_CODE_CREATE_NEW_TOPIC) {
                Boolean isCreated = data.getBooleanExtra("status", false);
                if (isCreated && userInfo != null) {
                    refreshAPI();
                }
            }
        }
    }


    /**
     * Toggles the search panel. Expanding flattens the app bar and fades in the divider;
     * collapsing leaves the elevation reset to the expansion listener set in setListeners.
     */
    public void handleExpandableSearch() {
        if (!ExpandLaySearch.isExpanded()) {
            ExpandLaySearch.expand();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null)
                getActivity().findViewById(R.id.appbarLayout).setElevation(0);

            // Animates alpha from 0 to 1 over 800 ms; the view is made visible first so the
            // animation has something to draw.
            AlphaAnimation fadeOut = new AlphaAnimation(0f, 1f);
            fadeOut.setDuration(800);
            vSearchBottom.setVisibility(View.VISIBLE);
            vSearchBottom.startAnimation(fadeOut);
        } else {
            ExpandLaySearch.collapse();
        }
    }

    private void showDialog(String msg) {
        // Uses the pull-to-refresh spinner as the busy indicator; the msg argument does not affect
        // it. The state is set only when it would change.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideDialog() {
        // Stops the spinner only when it is running, so callers can call it on every path without
        // checking.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showProgressMore() {
        // The footer progress bar marks a page load; the null checks cover calls made before
        // setWidgets has bound the view.
        if (progressBarMoreLoading != null)
            progressBarMoreLoading.setVisibility(View.VISIBLE);
    }

    private void hideProgressMore() {
        if (progressBarMoreLoading != null)
            progressBarMoreLoading.setVisibility(View.GONE);
    }

    private void getTopicsListApi() throws Exception {
        // A detached fragment has no context for the network check or the toast, so nothing is
        // sent.
        if (getActivity() == null) {
            return;
        }
        // When offline, the spinner a swipe may have started is stopped here, because no response
        // will arrive to stop it.
        if (!Utilities.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            hideDialog();
            return;
        }

        // The spinner stays on until the handler's finally block or the error listener hides it.
        showDialog(getString(R.string.please_wait_str));

        StringRequest postRequest = new StringRequest(Request.Method.POST, APIConstants.GET_TOPIC_LISTING_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle bundle = new Bundle();
                        // The response is handed to the handler as what 1 with the body under
                        // "Response"; the handler tells first-page and later-page results apart by
                        // that code.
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
                        // Kept as the message when the error has no HTTP response and is neither a
                        // timeout nor a connection failure.
                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }
                        } else {
                            // new String uses the platform default charset on the body bytes.
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                // If the body is not JSON or lacks "status" or "message", a
                                // JSONException skips the status code mapping and errorMsg stays
                                // as it was. A 404 with a plain text body, for example, still
                                // shows "Unknown error".
                                String status = response.getString("status");
                                String message = response.getString("message");
                                // Only 404, 401, 400 and 500 are mapped. A 401 with message
                                // "Session ended" gives "Session ended Please login again"; other
                                // codes keep "Unknown error".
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

                        // The snackbar needs a coordinatorLayout inside this fragment's view; when
                        // the view is gone, only the log records the error.
                        if (getView() != null) {
                            Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), errorMsg);
                        }

                        // Only the spinner is cleared; the list and paging state keep the values
                        // they had before the request.
                        hideDialog();
                    }
                }
        ) {
            // The first-page request and the page requests both send the distance and location
            // filters.
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the current values of
                // currentPage, strMiles, strLat and strLong are read at that moment, not when the
                // request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "" + currentPage);
                params.put("userid", "" + userInfo.getUserId());
                params.put("userid", "" + userInfo.getUserId());
                params.put("miles", "" + strMiles);
                params.put("lat", "" + strLat);
                params.put("long", "" + strLong);
                return params;
            }
        };
        // The tag matches the one refreshAPI passes to cancelPendingRequests, so a refresh can
        // drop a first-page request still in flight.
        AppController.getInstance().addToRequestQueue(postRequest, "getTopicsListApi");
    }

    private void getTopicsListPaginationApi() throws Exception {
        // Returning here leaves loading false, set by the scroll listener, so no further page load
        // starts until something sets it true again.
        if (getActivity() == null) {
            return;
        }
        if (!Utilities.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            // Offline: the page number is rolled back and loading restored, so the next scroll to
            // the end asks for the same page.
            currentPage = currentPage - 1;
            loading = true;
            return;
        }

        // This uses the footer bar rather than the pull-to-refresh spinner, so the list stays
        // usable while a page loads.
        showProgressMore();

        StringRequest postRequest = new StringRequest(Request.Method.POST, APIConstants.GET_TOPIC_LISTING_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        // what 2 tells the handler to append to mList instead of replacing it.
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
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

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

                        if (getView() != null) {
                            Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), errorMsg);
                        }
                        // A failed page lets scrolling try again; currentPage goes back so the
                        // same page is requested again.
                        currentPage = currentPage - 1;
                        loading = true;
                        loadMore = true;
                        hideProgressMore();
                    }
                }
        ) {
            // Page requests carry the same miles, lat and long as the first-page request, so
            // they keep the search filters.
            @Override
            protected Map<String, String> getParams() {
                // Same fields as the first-page request; the only difference is the value
                // currentPage holds after the scroll listener raised it.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "" + currentPage);
                params.put("userid", "" + userInfo.getUserId());
                params.put("miles", "" + strMiles);
                params.put("lat", "" + strLat);
                params.put("long", "" + strLong);
                return params;
            }
        };
        // Tagged separately so refreshAPI can cancel a page request in flight; otherwise a late
        // page could be appended to the list that was just reset.
        AppController.getInstance().addToRequestQueue(postRequest, "getTopicsListPaginationApi");
    }


    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment. The list and adapter are changed only inside these messages.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        //APIConstants.GET_TOPIC_LISTING_API_URL
        @Override
        public void handleMessage(Message msg) {

            // Case 1 replaces the list with page 0 and case 2 appends a later page; both parse
            // items the same way as setResponse.
            switch (msg.what) {
                case 1://APIConstants.GET_TOPIC_LISTING_API_URL
                    String response = "";
                    try {
                        // A missing or non-JSON body, or one without "success", throws here. The
                        // catch prints it and the finally block still updates the views.
                        response = msg.getData().getString("Response");
                        Log.e("Resonse:", "" + response);
                        JSONObject jsonObj = new JSONObject(response);
                        int success = jsonObj.getInt("success");

                        if (success == 1) {
                            //Store response in shared pref
                            if (getActivity() != null) {
                                // The raw body is stored only when it differs from the stored
                                // copy, which saves a preference write when the first page is
                                // unchanged.
                                if (!PrefData.getStringPrefs(getActivity(), "key_public_chat_list_data", "")
                                        .equals(response)) {
                                    PrefData.setStringPrefs(getActivity(), "key_public_chat_list_data", response);
                                }
                            }
                            // Cleared only after the response parsed and reported success, so a
                            // malformed body leaves the old rows on screen.
                            mList.clear();

                            // When "TotalPages" is absent or null, the previous TotalPages is
                            // kept; refreshAPI sets it to 0 before each first-page request.
                            if (!jsonObj.isNull("TotalPages")) {
                                TotalPages = jsonObj.getInt("TotalPages");
                            }
                            if (!jsonObj.isNull("data")) {
                                JSONArray jArray = jsonObj.getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jsonObject = jArray.getJSONObject(i);

                                    // org.json's isNull is true both for a missing key and for
                                    // JSON null, so either case gives "" for strings and 0 for the
                                    // counts.
                                    String postid = (jsonObject.isNull("postid")) ? "" : jsonObject.getString("postid");
                                    String id = (jsonObject.isNull("id")) ? "" : jsonObject.getString("id");
                                    String title = (jsonObject.isNull("title")) ? "" : jsonObject.getString("title");
                                    String description = (jsonObject.isNull("description")) ? "" : jsonObject.getString("description");
                                    String forum = (jsonObject.isNull("forum")) ? "" : jsonObject.getString("forum");
                                    String userid = (jsonObject.isNull("userid")) ? "" : jsonObject.getString("userid");
                                    String date = (jsonObject.isNull("date")) ? "" : jsonObject.getString("date");
                                    String username = (jsonObject.isNull("username")) ? "" : jsonObject.getString("username");
                                    String image = (jsonObject.isNull("image")) ? "" : jsonObject.getString("image");
                                    int commentCount = (jsonObject.isNull("count")) ? 0 : jsonObject.getInt("count");
                                    int PostStatus = (jsonObject.isNull("PostStatus")) ? 0 : jsonObject.getInt("PostStatus");

                                    PublicChatModel publicChatModel = new PublicChatModel();
                                    publicChatModel.setPostid(postid);
                                    publicChatModel.setId(id);
                                    publicChatModel.setTitle(title);
                                    publicChatModel.setDescription(description);
                                    publicChatModel.setForum(forum);
                                    publicChatModel.setUserid(userid);
                                    publicChatModel.setDate(date);
                                    publicChatModel.setUsername(username);
                                    publicChatModel.setImage(image);
                                    publicChatModel.setCommentCount(commentCount);
                                    publicChatModel.setPostStatus(PostStatus);
                                    mList.add(publicChatModel);
                                }
                            }
                        } else {
                            // On failure the list is emptied, so the empty-state view appears in
                            // the finally block.
                            mList.clear();
                            // The "data" field holds the message text on failure. The cast
                            // requires the host to be HomeActivity, and a missing "data" field
                            // throws before the list is shown.
                            String responseMsg = jsonObj.getString("data");
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).showSmackBar(responseMsg);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The spinner stops whether parsing succeeded or not.
                        hideDialog();
                        // The empty-state view is the complement of the list: it shows only when
                        // mList has no rows after this load.
                        if (mList.size() != 0) {
                            if (LayNoPosts.getVisibility() == View.VISIBLE) {
                                LayNoPosts.setVisibility(View.GONE);
                            }
                        } else {
                            if (LayNoPosts.getVisibility() == View.GONE) {
                                LayNoPosts.setVisibility(View.VISIBLE);
                            }
                        }
                        // A full refresh is needed because the whole list may have been replaced.
                        publicChatAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2://APIConstants.GET_TOPIC_LISTING_API_URL
                    String result2 = "";
                    // Both stay 0 unless a successful page with data arrives, so the range insert
                    // below then reports no new rows.
                    int pastSize = 0, currentSize = 0;
                    try {
                        result2 = msg.getData().getString("Response");
                        Log.e("Resonse:", "" + result2);
                        JSONObject jsonObj = new JSONObject(result2);
                        int success = jsonObj.getInt("success");

                        if (success == 1) {
                            // The size before appending is the start of the inserted range given to
                            // the adapter below.
                            pastSize = mList.size();
                            // A later page can change TotalPages, which shifts where the scroll
                            // listener stops paging.
                            if (!jsonObj.isNull("TotalPages")) {
                                TotalPages = jsonObj.getInt("TotalPages");
                            }
                            if (!jsonObj.isNull("data")) {
                                JSONArray jArray = jsonObj.getJSONArray("data");
                                // Kept for the insert count below; for example, a list of 20 plus
                                // a page of 10 inserts rows 20 to 29.
                                currentSize = jArray.length();

                                for (int i = 0; i < currentSize; i++) {

                                    JSONObject jsonObject = jArray.getJSONObject(i);

                                    String postid = (jsonObject.isNull("postid")) ? "" : jsonObject.getString("postid");
                                    String id = (jsonObject.isNull("id")) ? "" : jsonObject.getString("id");
                                    String title = (jsonObject.isNull("title")) ? "" : jsonObject.getString("title");
                                    String description = (jsonObject.isNull("description")) ? "" : jsonObject.getString("description");
                                    String forum = (jsonObject.isNull("forum")) ? "" : jsonObject.getString("forum");
                                    String userid = (jsonObject.isNull("userid")) ? "" : jsonObject.getString("userid");
                                    String date = (jsonObject.isNull("date")) ? "" : jsonObject.getString("date");
                                    String username = (jsonObject.isNull("username")) ? "" : jsonObject.getString("username");
                                    String image = (jsonObject.isNull("image")) ? "" : jsonObject.getString("image");
                                    int commentCount = (jsonObject.isNull("count")) ? 0 : jsonObject.getInt("count");
                                    int PostStatus = (jsonObject.isNull("PostStatus")) ? 0 : jsonObject.getInt("PostStatus");

                                    PublicChatModel publicChatModel = new PublicChatModel();
                                    publicChatModel.setPostid(postid);
                                    publicChatModel.setId(id);
                                    publicChatModel.setTitle(title);
                                    publicChatModel.setDescription(description);
                                    publicChatModel.setForum(forum);
                                    publicChatModel.setUserid(userid);
                                    publicChatModel.setDate(date);
                                    publicChatModel.setUsername(username);
                                    publicChatModel.setImage(image);
                                    publicChatModel.setCommentCount(commentCount);
                                    publicChatModel.setPostStatus(PostStatus);
                                    mList.add(publicChatModel);
                                }
                            }

                        } else {
                            jsonObj.getString("data");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The footer bar is hidden whatever the outcome.
                        hideProgressMore();

                        // loading is restored only when the list has rows. With an empty list it
                        // stays false, and only a refresh or the error path sets it true again.
                        if (mList.size() != 0) {
                            if (LayNoPosts.getVisibility() == View.VISIBLE) {
                                LayNoPosts.setVisibility(View.GONE);
                            }
                            loading = true;
                            loadMore = true;
                            // Notifies only the appended range, starting at the old size, so rows
                            // already shown are not rebound.
                            publicChatAdapter.notifyItemRangeInserted(pastSize, currentSize);
                        } else {
                            if (LayNoPosts.getVisibility() == View.GONE) {
                                LayNoPosts.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Fills mList from stored JSON without touching the spinner, the empty-state view or the
     * cache. It is the same item parse as the handler's first-page case.
     */
    private void setResponse(String responseJson) {
        try {
            JSONObject jsonObj = new JSONObject(responseJson);
            int success = jsonObj.getInt("success");

            // A stored failure response leaves the list as it is, empty at startup.
            if (success == 1) {
                mList.clear();

                if (!jsonObj.isNull("TotalPages")) {
                    TotalPages = jsonObj.getInt("TotalPages");
                }
                if (!jsonObj.isNull("data")) {
                    JSONArray jArray = jsonObj.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);

                        String postid = (jsonObject.isNull("postid")) ? "" : jsonObject.getString("postid");
                        String id = (jsonObject.isNull("id")) ? "" : jsonObject.getString("id");
                        String title = (jsonObject.isNull("title")) ? "" : jsonObject.getString("title");
                        String description = (jsonObject.isNull("description")) ? "" : jsonObject.getString("description");
                        String forum = (jsonObject.isNull("forum")) ? "" : jsonObject.getString("forum");
                        String userid = (jsonObject.isNull("userid")) ? "" : jsonObject.getString("userid");
                        String date = (jsonObject.isNull("date")) ? "" : jsonObject.getString("date");
                        String username = (jsonObject.isNull("username")) ? "" : jsonObject.getString("username");
                        String image = (jsonObject.isNull("image")) ? "" : jsonObject.getString("image");
                        int commentCount = (jsonObject.isNull("count")) ? 0 : jsonObject.getInt("count");
                        int PostStatus = (jsonObject.isNull("PostStatus")) ? 0 : jsonObject.getInt("PostStatus");

                        PublicChatModel publicChatModel = new PublicChatModel();
                        publicChatModel.setPostid(postid);
                        publicChatModel.setId(id);
                        publicChatModel.setTitle(title);
                        publicChatModel.setDescription(description);
                        publicChatModel.setForum(forum);
                        publicChatModel.setUserid(userid);
                        publicChatModel.setDate(date);
                        publicChatModel.setUsername(username);
                        publicChatModel.setImage(image);
                        publicChatModel.setCommentCount(commentCount);
                        publicChatModel.setPostStatus(PostStatus);
                        mList.add(publicChatModel);
                    }
                    // The adapter is notified only when "data" is present. If "data" is absent,
                    // the list is cleared and left unchanged on screen until the next notify.
                    publicChatAdapter.notifyDataSetChanged();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts over from page 0 with the current filters; it is the single entry point used by
     * swipe, search, broadcasts and returning screens.
     */
    private void refreshAPI() {
        if (getActivity() != null) {
            if (!Utilities.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                // Offline: the spinner is stopped and every paging field keeps its old value.
                hideDialog();
                return;
            }

            // Paging resets before the request, so scroll events during the reload compare against
            // TotalPages 0 and start no page load.
            loading = true;
            loadMore = true;
            TotalPages = 0;
            currentPage = 0;
            // Both tags are cancelled so no older first-page or page response can arrive after the
            // reset and overwrite or extend the new list.
            AppController.getInstance().cancelPendingRequests("getTopicsListApi");
            AppController.getInstance().cancelPendingRequests("getTopicsListPaginationApi");

            try {
                // Sends page 0, because currentPage was just set to 0.
                getTopicsListApi();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initLocation() {
        // getActivity() is non-null here because the fragment is attached before onCreate runs.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the user gets an alert and no coordinates are read, so strLat and strLong
        // stay at their current values.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Utilities.buildAlertMessageNoGps(getActivity());
        } else if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
        }
    }

    private void getLocation() {
        // The permission request happens only when neither fine nor coarse location is granted;
        // either one allows the last-known reads below.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Requested through the activity, so the result is delivered to the activity's
            // onRequestPermissionsResult. This method is not called again here after a grant.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        } else {
            // All three providers are read, and the first non-null fix in the order network, GPS,
            // passive is used. These are stored values only, and no location updates are
            // requested.
            Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationPassive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            double latitude = 0.0;
            double longitude = 0.0;

            // When all three are null, strLat and strLong keep "0.0" and requests are sent with
            // those values.
            if (locationNet != null) {
                latitude = locationNet.getLatitude();
                longitude = locationNet.getLongitude();
                // Concatenation uses Double's string form, for example 51.5 becomes "51.5".
                strLat = "" + latitude;
                strLong = "" + longitude;
                Log.e("Location Update: ", "Lat: " + strLat + " Long: " + strLong);
            } else if (locationGPS != null) {
                latitude = locationGPS.getLatitude();
                longitude = locationGPS.getLongitude();
                strLat = "" + latitude;
                strLong = "" + longitude;
                Log.e("Location Update: ", "Lat: " + strLat + " Long: " + strLong);
            } else if (locationPassive != null) {
                latitude = locationPassive.getLatitude();
                longitude = locationPassive.getLongitude();
                strLat = "" + latitude;
                strLong = "" + longitude;
                Log.e("Location Update: ", "Lat: " + strLat + " Long: " + strLong);
            }
        }
    }

    /**
     * Registered only between onResume and onPause; every broadcast with the
     * "NotificationsListener" action reloads from page 0.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read. Any non-null intent causes a full reload.
            if (intent != null) {
                refreshAPI();
            }
        }
    };

}
