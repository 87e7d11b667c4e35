/*
 * Shows a paged list of members fetched from a POST endpoint, with a collapsible search form whose
 * results replace the list. Requests go through the app's Volley queue with one tag per kind. Each
 * success callback wraps the raw body in a Message with what set to 1 (first page), 2 (next page)
 * or 3 (search) and sends it to the handler field, which parses the JSON into FriendsModel items
 * in mList and notifies membersAdapter. The first page is cached in preferences and replayed at
 * startup, ahead of the live request. The scroll listener, the refresh listener and the handler
 * share the paging state in currentPage, TotalPages, loading and loadMore, and the last known
 * location read in onCreate goes out with each search.
 */
package com.dorrilor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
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
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.MemberDetailActivity;
import com.dorrilor.adapters.MembersAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.FriendsModel;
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
 * Several paths cast getActivity() to HomeActivity to show a snackbar, so the fragment must be
 * hosted by a HomeActivity or those casts throw ClassCastException. Network callbacks and worker
 * threads check getActivity() or getView() for null before touching the host, because responses
 * can arrive after the fragment has been detached.
 */
public class MembersFragment extends Fragment {
    /**
     * Inflated once and kept; onCreateView hands back this same instance on later calls instead of
     * inflating a new layout.
     */
    private View view = null;
    private LinearLayout LayMan, LayWoman, LayNoMembers;
    private ImageView ImgCheckBoxMan, ImgCheckBoxWoman;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MembersAdapter membersAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for membersAdapter. The cache replay in setResponse and page results (handler
     * case 2) append to it, while first-page results (case 1) and search results (case 3) clear it
     * first. Each of these paths then notifies the adapter on the main thread.
     */
    private List<FriendsModel> mList = new ArrayList<>();
    /**
     * Gender checkbox states, flipped by the LayMan and LayWoman click listeners and read only
     * when Search is pressed; resetSearch clears both once a search result has been handled.
     */
    private Boolean flagCheckBoxMan = false;
    private Boolean flagCheckBoxWoman = false;
    private ProgressBar progressBarBottom;
    /**
     * loading gates the scroll trigger and loadMore allows or blocks page requests. A search
     * result sets loadMore to false; a refresh, or a page result that leaves mList non-empty, sets
     * both back to true.
     */
    private Boolean loading = true, loadMore = true;
    /**
     * TotalPages is copied from the TotalPages field of each successful response when present, and
     * otherwise keeps its old value. currentPage is the number sent as the page parameter: 0 for
     * the first request, then raised by one per scroll-triggered page.
     */
    private int TotalPages = 0, currentPage = 0;

    /**
     * Scratch values for the bottom-of-list test in the scroll listener, read fresh from the
     * layout manager on each downward scroll.
     */
    private int mPastVisibleItems, mVisibleItemCount, mTotalItemCount;

    private View vSearchBottom;
    private ExpandableLayout ExpandLaySearch;
    private EditText EdSearchMember, EdAgeFrom, EdAgeTo, EdSearchCity;
    private Button BtnSearch;
    /**
     * Search inputs captured when Search is pressed and read later by searchMemberApi's getParams.
     * After a valid age pair, the two DOB fields hold values from Utilities.getDateFromAge rather
     * than the typed ages. Any field left blank is sent as an empty string.
     */
    private String strName = "", strGender = "", strFromDOB = "", strToDOB = "", strCity = "";
    /**
     * Distance from the seek bar, updated on every progress change and sent as the miles
     * parameter. resetSearch touches neither this nor the seek bar, so the value carries over into
     * the next search.
     */
    private int strMiles = 0;

    private SeekBar seekBar;
    TextView tvSeekbar;
    /**
     * Last known coordinates as decimal strings, filled at most once by getLocation during
     * onCreate. They stay 0.0 when GPS is off, when permission has to be requested, or when no
     * provider has a cached fix, and they are sent as lat and long with every search.
     */
    private String strLat = "0.0", strLong = "0.0";

    /**
     * Signed-in user read from preferences. Each of the three requests reads its user id in
     * getParams, so it must be non-null by the time Volley builds a request body.
     */
    private UserInfo userInfo = null;
    /**
     * Request code passed with the location permission request. Because the request is made
     * through ActivityCompat with the host activity, the grant result goes to that activity.
     */
    public static final int REQUEST_LOCATION = 1;
    /**
     * Obtained in initLocation and read by getLocation to fetch cached fixes.
     */
    private LocationManager locationManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before initLocation and before setData queues the first request, because every
        // getParams block dereferences it.
        userInfo = PrefData.getSaveUserInfoPref(getActivity());

        /*Initialize Mobile Ads SDK*/
        if (getActivity() != null)
            MobileAds.initialize(getActivity(), getActivity().getResources().getString(R.string.ads_app_id));

        // Runs once, in onCreate, before any view exists. getLocation has no other caller, so the
        // coordinates sent with searches are fixed for the fragment's lifetime.
        initLocation();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates. Later calls return the cached view, so widget contents
        // such as typed search text are still in it.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_members, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widget setup runs here, after onCreateView has returned the view, so getView() is
        // non-null. Any exception thrown during setup is logged and the remaining setup steps are
        // skipped.
        try {
            if (getView() != null)
                setWidgets(getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the banner is loaded again each time the fragment comes back to
        // the foreground.
        super.onResume();

        /*Load Google Ad*/
        Utilities.loadBannerAds(getView());
    }

    /**
     * Binds every widget before calling setData and setListeners. setData attaches the adapter to
     * mRecyclerView, and setListeners registers callbacks on these fields, so running either one
     * first would dereference null fields.
     */
    private void setWidgets(View view) throws Exception {
        LayMan = view.findViewById(R.id.LayMan);
        LayWoman = view.findViewById(R.id.LayWoman);
        LayNoMembers = view.findViewById(R.id.LayNoMembers);

        ImgCheckBoxMan = view.findViewById(R.id.ImgCheckBoxMan);
        ImgCheckBoxWoman = view.findViewById(R.id.ImgCheckBoxWoman);

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        progressBarBottom = view.findViewById(R.id.progressBarBottom);

        // Search Members
        vSearchBottom = view.findViewById(R.id.vSearchBottom);
        ExpandLaySearch = view.findViewById(R.id.ExpandLaySearch);
        EdSearchMember = view.findViewById(R.id.EdSearchMember);
        EdAgeFrom = view.findViewById(R.id.EdAgeFrom);
        EdAgeTo = view.findViewById(R.id.EdAgeTo);
        EdSearchCity = view.findViewById(R.id.EdSearchCity);
        BtnSearch = view.findViewById(R.id.BtnSearch);

        tvSeekbar = view.findViewById(R.id.tvSeekbarProgress);
        seekBar = view.findViewById(R.id.seekbar);

        setData();

        setListeners();
    }

    /**
     * Registers the user-facing callbacks: pull to refresh, paging on scroll, panel collapse, the
     * two gender toggles, the Search button and the distance seek bar. It relies on setWidgets
     * having bound each widget and on setData having created linearLayoutManager, which the scroll
     * listener reads.
     */
    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts the list from page 0. The offline branch calls hideDialog because
                // SwipeRefreshLayout has already started its spinner for the pull gesture, and no
                // request will run to stop it.
                if (getActivity() != null) {
                    if (!Utilities.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                        hideDialog();
                        return;
                    }
                    // Resetting these four fields before the request makes the coming first-page
                    // result behave like a fresh load. Paging is enabled again even after a search
                    // turned loadMore off, and the scroll trigger is re-armed.
                    loading = true;
                    loadMore = true;
                    TotalPages = 0;
                    currentPage = 0;

                    // Hides any bottom spinner left by a page request that is about to be
                    // cancelled, because that request's callbacks will no longer run to hide it.
                    hideBottomProgressBar();

                    // Cancelling all three tags stops any first-page, page or search request still
                    // pending from delivering into the handler after the reset. This keeps an
                    // older page or search result from being mixed into the refreshed list.
                    AppController.getInstance().cancelPendingRequests("getMembersListApi");
                    AppController.getInstance().cancelPendingRequests("getMembersListPaginationApi");
                    AppController.getInstance().cancelPendingRequests("searchMemberApi");
                    try {
                        // Called directly on the main thread. Unlike the startup path, no extra
                        // thread is used, since the method only checks connectivity and enqueues a
                        // Volley request.
                        getMembersListApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Decides when to fetch the next page from the shared fields loading, loadMore and
        // currentPage, and leaves the request itself to getMembersListPaginationApi.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a positive dy is checked, so upward scrolls and zero-distance callbacks
                // never start a page request.
                if (dy > 0) { //check for scroll down
                    mVisibleItemCount = linearLayoutManager.getChildCount();
                    mTotalItemCount = linearLayoutManager.getItemCount();
                    mPastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                    // loading works as a one-shot latch. Reaching the bottom sets it to false, so
                    // further scroll events send no more requests. Case 2 of the handler sets it
                    // back to true after a page leaves mList non-empty, and so does a failed page
                    // request. The refresh listener also resets it.
                    if (loading) {
                        // Bottom test: the first visible position plus the visible child count
                        // reaches the item count. With 20 items, 6 visible rows and the first
                        // visible row at position 14, 14 + 6 = 20 >= 20 fires; at position 13 the
                        // sum is 19 and nothing happens.
                        if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount) {
                            loading = false;
                            // When loadMore is false, as it is after a search, loading stays false
                            // from the line above, so paging remains off until the refresh
                            // listener resets both flags.
                            if (loadMore) {
                                try {
                                    // currentPage is incremented only while it is below
                                    // TotalPages. With TotalPages 3, pages 1, 2 and 3 are
                                    // requested after the initial page 0. After that no request
                                    // is sent and the trigger is re-armed.
                                    if (currentPage < TotalPages) {
                                        currentPage++;
                                        // getParams sends this incremented currentPage. Both
                                        // failure paths of the page request decrement it again, so
                                        // the same page is retried on the next trigger rather than
                                        // skipped.
                                        getMembersListPaginationApi();
                                    } else
                                        loading = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        // Restore the app bar elevation once the search panel is collapsed
        ExpandLaySearch.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                if (state == 0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (getActivity() != null)
                            getActivity().findViewById(R.id.appbarLayout).setElevation(4);
                    }
            }
        });

        // Each tap flips the flag and swaps the icon together, so the icon always matches the
        // flag. The flag is read only when Search is pressed.
        LayMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!flagCheckBoxMan) {
                    ImgCheckBoxMan.setImageResource(R.drawable.ic_checkbox_checked);
                    flagCheckBoxMan = true;
                } else {
                    ImgCheckBoxMan.setImageResource(R.drawable.ic_checkbox_unchecked);
                    flagCheckBoxMan = false;
                }
            }
        });

        // Works like the man toggle, on its own flag and icon; the two boxes are independent, so
        // both can be checked.
        LayWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!flagCheckBoxWoman) {
                    ImgCheckBoxWoman.setImageResource(R.drawable.ic_checkbox_checked);
                    flagCheckBoxWoman = true;
                } else {
                    ImgCheckBoxWoman.setImageResource(R.drawable.ic_checkbox_unchecked);
                    flagCheckBoxWoman = false;
                }
            }
        });

        // Reads every input, then either shows a snackbar for the first rule that fails or starts
        // searchMemberApi on a new thread. The rules, in order: at least one criterion (name,
        // ages, city, gender or a nonzero distance); both ages or neither; the from age no greater
        // than the to age.
        BtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strName = EdSearchMember.getText().toString();
                strFromDOB = EdAgeFrom.getText().toString();
                strToDOB = EdAgeTo.getText().toString();
                strCity = EdSearchCity.getText().toString();
                // Reset on every press, so a gender picked in an earlier search does not linger
                // once both boxes are unchecked.
                strGender = "";
                if (flagCheckBoxMan)
                    strGender = "Male";
                if (flagCheckBoxWoman)
                    strGender = "Female";

                // strMiles counts as a criterion, so a distance alone lets the search go ahead
                // with every text field blank and no box checked.
                if (strName.length() == 0 &&
                        strFromDOB.length() == 0 &&
                        strToDOB.length() == 0 &&
                        strCity.length() == 0 &&
                        strGender.length() == 0 &&
                        strMiles == 0) {
                    // The snackbar is shown only while the fragment's view exists; the keyboard is
                    // hidden first in each rejection branch.
                    if (getView() != null) {
                        if (getActivity() != null)
                            Utilities.hideKeyboard(getActivity(), EdSearchMember);

                        if (getActivity() != null)
                            ((HomeActivity) getActivity()).showSmackBar(getActivity().getResources().getString(R.string.please_select_atleast_one_field));
                    }
                }
                else if (strFromDOB.length() > 0 && strToDOB.length() == 0) {
                    if (getActivity() != null)
                        Utilities.hideKeyboard(getActivity(), EdSearchMember);

                    if (getView() != null) {
                        if (getActivity() != null)
                            ((HomeActivity) getActivity()).showSmackBar(getActivity().getResources().getString(R.string.please_enter_the_value_into_age_to));
                    }
                }
                else if (strToDOB.length() > 0 && strFromDOB.length() == 0) {
                    if (getActivity() != null)
                        Utilities.hideKeyboard(getActivity(), EdSearchMember);

                    if (getView() != null) {
                        if (getActivity() != null)
                            ((HomeActivity) getActivity()).showSmackBar(getActivity().getResources().getString(R.string.please_enter_the_value_into_age_from));
                    }
                }
                else if (strFromDOB.length() > 0) {
                    // Ages are compared as integers. Equal ages pass, so from 30 and to 30
                    // searches a single age.
                    if (Integer.parseInt(strFromDOB) > Integer.parseInt(strToDOB)) {
                        if (getActivity() != null)
                            Utilities.hideKeyboard(getActivity(), EdSearchMember);

                        if (getView() != null) {
                            if (getActivity() != null)
                                ((HomeActivity) getActivity()).showSmackBar(getActivity().getResources().getString(R.string.the_value_age_from_should_be));
                        }
                    } else {
                        // Ages become birth dates, so the bounds swap
                        String strTempDate = Utilities.getDateFromAge(strFromDOB);
                        strFromDOB = Utilities.getDateFromAge(strToDOB);
                        strToDOB = strTempDate;

                        // searchMemberApi runs on this worker thread. It posts each of its UI
                        // changes back with runOnUiThread and hands the request to Volley's queue,
                        // so the thread ends as soon as the request is enqueued.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    searchMemberApi();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                searchMemberApi();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // Every progress change, whether from the user or from code, updates strMiles and the
        // label; a value of 25 is shown as 25 M.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean b) {
                strMiles = value;
                tvSeekbar.setText(String.valueOf(value) + " M");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {

            }
        });
    }

    /**
     * Builds the adapter and layout manager, puts the cached first page on screen, then starts the
     * live first-page request. The live result (handler case 1) clears mList before filling it,
     * which removes the replayed rows instead of listing them twice.
     */
    private void setData() {
        membersAdapter = new MembersAdapter(getActivity(), mList);
        membersAdapter.setOnClickListener(new MembersAdapter.onClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                // Opens the detail screen for the tapped member. The cast requires FriendsModel to
                // implement Serializable, and position indexes mList directly, so it must match
                // the rows the adapter is showing.
                Intent mIntent = new Intent(getActivity(), MemberDetailActivity.class);
                mIntent.putExtra("extra_intent_value", (Serializable) mList.get(position));
                mIntent.putExtra("intent_chat_button", true);
                startActivity(mIntent);
            }
        });
        // Kept as a field because the scroll listener reads its child count and first visible
        // position.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(membersAdapter);

        if (getActivity() != null) {
            // The empty default means no cache yet. Any other value is the body of the last
            // successful first-page response, stored by handler case 1.
            final String response = PrefData.getStringPrefs(getActivity(), "key_members_list_data", "");
            if (response.length() > 0) {
                // setData runs on the main thread, where runOnUiThread executes the Runnable at
                // once, so the cached rows are already in mList before the network thread starts.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResponse(response);
                    }
                });
            }
        }

        // The thread only runs the checks in getMembersListApi and enqueues the request; the
        // response still arrives through Volley's callbacks and the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getMembersListApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Toggles the search panel. Opening it sets the app bar elevation to 0 and fades vSearchBottom
     * in; closing it hides the keyboard. searchMemberApi also calls this, which closes the panel
     * when a search is started from the open form.
     */
    public void handleExpandableSearch() {
        if (!ExpandLaySearch.isExpanded()) {
            ExpandLaySearch.expand();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getActivity() != null)
                    getActivity().findViewById(R.id.appbarLayout).setElevation(0);
            }
            // Alpha runs from fully transparent to opaque over 800 ms. The animation only affects
            // drawing, and vSearchBottom stays VISIBLE once it ends.
            AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
            animation1.setDuration(800);
            vSearchBottom.setVisibility(View.VISIBLE);
            vSearchBottom.startAnimation(animation1);
        } else {
            // Collapsing does not restore the elevation itself; the expansion listener registered
            // in setListeners does that when the layout reports the collapsed state.
            ExpandLaySearch.collapse();

            if (getActivity() != null)
                Utilities.hideKeyboard(getActivity(), EdSearchMember);
        }
    }

    /**
     * Shows the busy state with the pull-to-refresh spinner. The work is posted through
     * runOnUiThread because some callers run on worker threads, and it is skipped when the
     * fragment is detached.
     */
    private void showDialog(String message) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check covers calls made before setWidgets has bound the layout, and
                    // the isRefreshing check avoids restarting a spinner that is already running.
                    if (mSwipeRefreshLayout != null)
                        if (!mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(true);
                }
            });
    }

    /**
     * Counterpart of showDialog. It is called from the result and error paths of both the
     * first-page and the search requests, so the spinner stops whether the request succeeds or
     * fails.
     */
    private void hideDialog() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null)
                        if (mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                }
            });
    }

    /**
     * Shown only while a page request is in flight. First-page and search loads use the
     * pull-to-refresh spinner instead.
     */
    private void showBottomProgressBar() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarBottom != null)
                        progressBarBottom.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * Called from the page result, the page error listener and the refresh listener.
     */
    private void hideBottomProgressBar() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarBottom != null)
                        progressBarBottom.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Takes the activity once as the toast context and posts the toast, so callers on worker
     * threads can use it. Nothing is shown when the fragment is detached.
     */
    private void showNoInternetToast() {
        final Context context = getActivity();
        if (context != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
    }

    //................. API ....................//

    private void getMembersListApi() throws Exception {
        // Fetches page currentPage of the list and routes the body to handler case 1. It is called
        // from a worker thread (setData) or the main thread (refresh) and makes no direct UI
        // calls, using the runOnUiThread helpers instead. When offline it shows a toast and
        // returns, leaving any cached rows on screen.
        if (getActivity() == null)
            return;

        if (!Utilities.isNetworkAvailable(getActivity())) {
            showNoInternetToast();
            return;
        }

        // Started before enqueueing, so each callback path that later calls hideDialog has a
        // running spinner to stop.
        showDialog(getString(R.string.please_wait_str));

        // Volley delivers both listeners on the main thread by default. The success listener only
        // forwards the raw body with what set to 1, and all parsing happens in the handler.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.MEMBERS_LIST_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle mBundle = new Bundle();
                // A new Message aimed at handler. sendMessage queues it, so parsing runs on the
                // handler's looper after this callback has returned.
                Message mMessage = new Message();
                mMessage.setTarget(handler);
                mMessage.what = 1;
                Log.e("Response:", "" + response);
                mBundle.putString("Response", response);
                mMessage.setData(mBundle);
                handler.sendMessage(mMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Builds the user message from the failure. It relies on exact class equality, so
                // only TimeoutError and NoConnectionError themselves get their own text, and any
                // other error gives Unknown error.
                Log.e("VolleyError", "" + error.toString());
                String message = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                // A null networkResponse means no HTTP status came back, as with a timeout or a
                // failed connection.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    // The body is decoded with the platform default charset and must hold both
                    // status and message keys. If either key is missing or the body is not JSON,
                    // the JSONException leaves Unknown error even for the listed codes. Example: a
                    // 401 with message Session expired gives Session expired Please login again. A
                    // 404 ignores the server message, and codes other than 400, 401, 404 and 500
                    // keep Unknown error.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String errorMessage = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", errorMessage);

                        if (networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            message = errorMessage + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            message = errorMessage + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            message = errorMessage + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", message);
                error.printStackTrace();

                // The snackbar is skipped once the view is gone, but hideDialog below runs either
                // way, so the spinner still stops.
                if (getView() != null)
                    ((HomeActivity) getActivity()).showSmackBar(message);

                hideDialog();

            }
        }) {
            // Volley calls getParams when it builds the request body, so currentPage and userInfo
            // are read at send time, not when this object is created. The page goes out as decimal
            // text, for example page=0 for the first request.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("page", "" + currentPage);
                params.put("userid", "" + userInfo.getUserId());
                return params;
            }
        };

        // The tag lets the refresh listener cancel this request before starting over.
        AppController.getInstance().addToRequestQueue(stringRequest, "getMembersListApi");
    }

    private void getMembersListPaginationApi() throws Exception {
        // Fetches the page in currentPage, already raised by the scroll listener, and routes it to
        // handler case 2. It runs on the main thread, which is why a Toast can be shown directly.
        // Both failure paths undo the increment and re-arm loading, so the next bottom scroll asks
        // for the same page.
        if (getActivity() == null)
            return;

        if (!Utilities.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            // Example: at page 2 the scroll listener moved to 3; going back to 2 means the next
            // trigger raises it to 3 again instead of skipping to 4.
            currentPage--;
            loading = true;
            return;
        }

        // Shown before enqueueing; handler case 2 and the error listener below both hide it.
        showBottomProgressBar();

        // Same endpoint and parameters as the first-page request; only the page value and the
        // handler path differ.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.MEMBERS_LIST_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle mBundle = new Bundle();
                Message mMessage = new Message();
                mMessage.setTarget(handler);
                // what 2 selects the append path in the handler, which keeps the existing rows and
                // inserts the new ones after them.
                mMessage.what = 2;
                Log.e("Response:", "" + response);
                mBundle.putString("Response", response);
                mMessage.setData(mBundle);
                handler.sendMessage(mMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                String message = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String errorMessage = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", errorMessage);

                        if (networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            message = errorMessage + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            message = errorMessage + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            message = errorMessage + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", message);
                error.printStackTrace();

                if (getView() != null)
                    ((HomeActivity) getActivity()).showSmackBar(message);

                // Same rollback as the offline branch, applied after the message is shown, so a
                // failed page can be requested again by scrolling to the bottom.
                hideBottomProgressBar();
                currentPage--;
                loading = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                // Read at send time like the first-page request, so this is the value the scroll
                // listener set just before enqueueing.
                params.put("page", "" + currentPage);
                params.put("userid", "" + userInfo.getUserId());
                return params;
            }
        };

        // A separate tag, so the refresh listener can cancel a page request in flight without
        // knowing which kind is pending.
        AppController.getInstance().addToRequestQueue(stringRequest, "getMembersListPaginationApi");
    }

    /**
     * Sends every search criterion plus the stored coordinates and routes the result to handler
     * case 3. It is called on a worker thread from the Search button. When offline it returns
     * before touching the panel, so the form stays open with its inputs.
     */
    private void searchMemberApi() throws Exception {
        if (getActivity() == null)
            return;

        if (!Utilities.isNetworkAvailable(getActivity())) {
            showNoInternetToast();
            return;
        }

        showDialog(getString(R.string.please_wait_str));

        // Toggling here closes the panel that holds the Search button. The call is posted because
        // this method runs off the main thread.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleExpandableSearch();
                }
            });

        // A separate search endpoint. Its results are shown as one list and are never followed by
        // page requests.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.SEARCH_MEMBERS_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle mBundle = new Bundle();
                Message mMessage = new Message();
                mMessage.setTarget(handler);
                // what 3 selects the replace path, which also turns paging off and clears the
                // form.
                mMessage.what = 3;
                Log.e("Response:", "" + response);
                mBundle.putString("Response", response);
                mMessage.setData(mBundle);
                handler.sendMessage(mMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                String message = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String errorMessage = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", errorMessage);

                        if (networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            message = errorMessage + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            message = errorMessage + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            message = errorMessage + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", message);
                error.printStackTrace();

                if (getView() != null)
                    ((HomeActivity) getActivity()).showSmackBar(message);

                hideDialog();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the body, so the values are those captured by the last
                // Search press. Empty fields go out as empty strings, strMiles as its integer text
                // (0 when unused), and the coordinates as 0.0 when no location was read.
                Map<String, String> params = new HashMap();

                params.put("userid", "" + userInfo.getUserId());
                params.put("name", "" + strName);
                params.put("gender", "" + strGender);
                params.put("fromdob", "" + strFromDOB);
                params.put("todob", "" + strToDOB);
                params.put("city", "" + strCity);
                params.put("miles", "" + strMiles);
                params.put("lat", "" + strLat);
                params.put("long", "" + strLong);

                return params;
            }
        };

        // Its own tag, cancelled by the refresh listener, so a late search result cannot replace a
        // freshly refreshed list.
        AppController.getInstance().addToRequestQueue(stringRequest, "searchMemberApi");
    }

    //................. Handler ....................//

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Every response body reaches the list through this method, under the Bundle key Response;
        // what selects the path, and any value other than 1, 2 or 3 is ignored. Each path ends in
        // a finally block that stops the matching spinner, toggles the empty-state layout and
        // notifies the adapter, so the screen is updated even when parsing throws.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // members list
                    String Response = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + Response);
                    try {
                        // A body that is not JSON or lacks success throws here. The finally block
                        // then runs with mList unchanged, so rows replayed from the cache stay
                        // visible.
                        JSONObject jsonObject = new JSONObject(Response);
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            // Only a successful body is cached, and it is written only when it
                            // differs from the stored copy. setData replays this cache on the next
                            // start.
                            if (getActivity() != null)
                                if (!PrefData.getStringPrefs(getActivity(), "key_members_list_data", "").equals(Response))
                                    PrefData.setStringPrefs(getActivity(), "key_members_list_data", Response);

                            // Cleared only once success is confirmed. This also drops the rows
                            // replayed from the cache, so they are not listed twice.
                            mList.clear();
                            // When TotalPages is absent or null, the value from an earlier
                            // response is kept.
                            if (!jsonObject.isNull("TotalPages"))
                                TotalPages = jsonObject.getInt("TotalPages");
                            if (!jsonObject.isNull("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Each member field defaults to an empty string when its key is
                                // missing or JSON null, since isNull covers both cases. Cases 2
                                // and 3 and setResponse repeat the same mapping.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String MemberId = "";
                                    if (!jsonObject1.isNull("id")) {
                                        MemberId = jsonObject1.getString("id");
                                    }
                                    String UserName = "";
                                    if (!jsonObject1.isNull("username")) {
                                        UserName = jsonObject1.getString("username");
                                    }
                                    String MailId = "";
                                    if (!jsonObject1.isNull("email")) {
                                        MailId = jsonObject1.getString("email");
                                    }
                                    String FullName = "";
                                    if (!jsonObject1.isNull("name")) {
                                        FullName = jsonObject1.getString("name");
                                    }
                                    String DOB = "";
                                    if (!jsonObject1.isNull("dob")) {
                                        DOB = jsonObject1.getString("dob");
                                    }
                                    String Gender = "";
                                    if (!jsonObject1.isNull("gender")) {
                                        Gender = jsonObject1.getString("gender");
                                    }
                                    String MaritalStatus = "";
                                    if (!jsonObject1.isNull("MaritalStatus")) {
                                        MaritalStatus = jsonObject1.getString("MaritalStatus");
                                    }
                                    String LookingFor = "";
                                    if (!jsonObject1.isNull("LookingFor")) {
                                        LookingFor = jsonObject1.getString("LookingFor");
                                    }
                                    String Country = "";
                                    if (!jsonObject1.isNull("country")) {
                                        Country = jsonObject1.getString("country");
                                    }
                                    String City = "";
                                    if (!jsonObject1.isNull("city")) {
                                        City = jsonObject1.getString("city");
                                    }
                                    String Status = "";
                                    if (!jsonObject1.isNull("status")) {
                                        Status = jsonObject1.getString("status");
                                    }
                                    String MemberImage = "";
                                    if (!jsonObject1.isNull("image")) {
                                        MemberImage = jsonObject1.getString("image");
                                    }
                                    String ActionDate = "";
                                    if (!jsonObject1.isNull("date")) {
                                        ActionDate = jsonObject1.getString("date");
                                    }

                                    String firebaseToken = "";
                                    String DeviceType = "";
                                    String ToFind = "";
                                    String Height = "";
                                    String EyeColor = "";
                                    String BodyType = "";
                                    String Ethnicity = "";
                                    String Smoker = "";
                                    String Drinks = "";
                                    String Drugs = "";
                                    String Cars = "";
                                    String Childrens = "";
                                    String loginStatus = "";

                                    if (!jsonObject1.isNull("firebaseToken")) {
                                        firebaseToken = jsonObject1.getString("firebaseToken");
                                    }
                                    if (!jsonObject1.isNull("deviceType")) {
                                        DeviceType = jsonObject1.getString("deviceType");
                                    }

                                    if (!jsonObject1.isNull("To_find")) {
                                        ToFind = jsonObject1.getString("To_find");
                                    }
                                    if (!jsonObject1.isNull("Height")) {
                                        Height = jsonObject1.getString("Height");
                                    }
                                    if (!jsonObject1.isNull("EyeColor")) {
                                        EyeColor = jsonObject1.getString("EyeColor");
                                    }
                                    if (!jsonObject1.isNull("BodyType")) {
                                        BodyType = jsonObject1.getString("BodyType");
                                    }
                                    if (!jsonObject1.isNull("Ethnicity")) {
                                        Ethnicity = jsonObject1.getString("Ethnicity");
                                    }

                                    if (!jsonObject1.isNull("Smoker")) {
                                        Smoker = jsonObject1.getString("Smoker");
                                    }
                                    if (!jsonObject1.isNull("drinks")) {
                                        Drinks = jsonObject1.getString("drinks");
                                    }
                                    if (!jsonObject1.isNull("drugs")) {
                                        Drugs = jsonObject1.getString("drugs");
                                    }

                                    if (!jsonObject1.isNull("cars")) {
                                        Cars = jsonObject1.getString("cars");
                                    }
                                    if (!jsonObject1.isNull("childrens")) {
                                        Childrens = jsonObject1.getString("childrens");
                                    }
                                    // The loginDate key is stored through setLoginStatus, as in
                                    // the other three parsers.
                                    if (!jsonObject1.isNull("loginDate")) {
                                        loginStatus = jsonObject1.getString("loginDate");
                                    }

                                    FriendsModel model = new FriendsModel();
                                    model.setId(MemberId);
                                    model.setUsername(UserName);
                                    model.setEmail(MailId);
                                    model.setName(FullName);
                                    model.setDob(DOB);
                                    model.setGender(Gender);
                                    model.setMaritalStatus(MaritalStatus);
                                    model.setLookingFor(LookingFor);
                                    model.setCountry(Country);
                                    model.setCity(City);
                                    model.setStatus(Status);
                                    model.setImage(MemberImage);
                                    model.setDate(ActionDate);

                                    model.setFirebaseToken(firebaseToken);
                                    model.setDeviceType(DeviceType);
                                    model.setTo_find(ToFind);

                                    model.setHeight(Height);
                                    model.setEyeColor(EyeColor);
                                    model.setBodyType(BodyType);
                                    model.setEthnicity(Ethnicity);
                                    model.setSmoker(Smoker);

                                    model.setDrinks(Drinks);
                                    model.setDrugs(Drugs);
                                    model.setCars(Cars);
                                    model.setChildrens(Childrens);
                                    model.setLoginStatus(loginStatus);

                                    mList.add(model);
                                }
                            }
                        } else {
                            // On a failure status, the data field is shown as the message. If data
                            // is missing, getString throws and only the finally block runs.
                            String message = jsonObject.getString("data");
                            if (getActivity() != null)
                                ((HomeActivity) getActivity()).showSmackBar(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideDialog();
                        // The empty-state layout follows the list size after every attempt,
                        // whether it succeeded or not.
                        if (mList.size() == 0) {
                            if (LayNoMembers.getVisibility() == View.GONE)
                                LayNoMembers.setVisibility(View.VISIBLE);
                        } else {
                            if (LayNoMembers.getVisibility() == View.VISIBLE)
                                LayNoMembers.setVisibility(View.GONE);

                        }
                        // A full rebind, because the list was replaced rather than appended to.
                        membersAdapter.notifyDataSetChanged();
                    }

                    break;
                case 2: // next page of the members list
                    // previousSize and sizeChange stay 0 unless the page parsed with success 1, so
                    // the insert notification below covers only rows appended here.
                    int previousSize = 0, sizeChange = 0;
                    String paginatedMembersListResponse = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + paginatedMembersListResponse);
                    try {
                        JSONObject paginatedMembersListObject = new JSONObject(paginatedMembersListResponse);
                        int success = paginatedMembersListObject.getInt("success");
                        if (success == 1) {
                            // Taken before appending, so it is the index of the first new row.
                            // Example: with 20 rows shown, a page of 10 gives previousSize 20 and
                            // sizeChange 10, and positions 20 to 29 are reported as inserted.
                            previousSize = mList.size();
                            if (!paginatedMembersListObject.isNull("TotalPages"))
                                TotalPages = paginatedMembersListObject.getInt("TotalPages");
                            // A missing or null data array leaves sizeChange at 0, so nothing is
                            // reported as inserted.
                            if (!paginatedMembersListObject.isNull("data")) {
                                JSONArray jsonArrayPagination = paginatedMembersListObject.getJSONArray("data");
                                sizeChange = jsonArrayPagination.length();
                                for (int i = 0; i < jsonArrayPagination.length(); i++) {
                                    JSONObject jsonObjectData = jsonArrayPagination.getJSONObject(i);
                                    String MemberId = "";
                                    if (!jsonObjectData.isNull("id"))
                                        MemberId = jsonObjectData.getString("id");

                                    String UserName = "";
                                    if (!jsonObjectData.isNull("username"))
                                        UserName = jsonObjectData.getString("username");

                                    String MailId = "";
                                    if (!jsonObjectData.isNull("email"))
                                        MailId = jsonObjectData.getString("email");

                                    String FullName = "";
                                    if (!jsonObjectData.isNull("name"))
                                        FullName = jsonObjectData.getString("name");

                                    String DOB = "";
                                    if (!jsonObjectData.isNull("dob"))
                                        DOB = jsonObjectData.getString("dob");

                                    String Gender = "";
                                    if (!jsonObjectData.isNull("gender"))
                                        Gender = jsonObjectData.getString("gender");

                                    String MaritalStatus = "";
                                    if (!jsonObjectData.isNull("MaritalStatus"))
                                        MaritalStatus = jsonObjectData.getString("MaritalStatus");

                                    String LookingFor = "";
                                    if (!jsonObjectData.isNull("LookingFor"))
                                        LookingFor = jsonObjectData.getString("LookingFor");

                                    String Country = "";
                                    if (!jsonObjectData.isNull("country"))
                                        Country = jsonObjectData.getString("country");

                                    String City = "";
                                    if (!jsonObjectData.isNull("city"))
                                        City = jsonObjectData.getString("city");

                                    String Status = "";
                                    if (!jsonObjectData.isNull("status"))
                                        Status = jsonObjectData.getString("status");

                                    String MemberImage = "";
                                    if (!jsonObjectData.isNull("image"))
                                        MemberImage = jsonObjectData.getString("image");

                                    String ActionDate = "";
                                    if (!jsonObjectData.isNull("date"))
                                        ActionDate = jsonObjectData.getString("date");

                                    String firebaseToken = "";
                                    if (!jsonObjectData.isNull("firebaseToken"))
                                        firebaseToken = jsonObjectData.getString("firebaseToken");

                                    String DeviceType = "";
                                    if (!jsonObjectData.isNull("deviceType"))
                                        DeviceType = jsonObjectData.getString("deviceType");

                                    String ToFind = "";
                                    if (!jsonObjectData.isNull("To_find"))
                                        ToFind = jsonObjectData.getString("To_find");

                                    String Height = "";
                                    if (!jsonObjectData.isNull("Height"))
                                        Height = jsonObjectData.getString("Height");

                                    String EyeColor = "";
                                    if (!jsonObjectData.isNull("EyeColor"))
                                        EyeColor = jsonObjectData.getString("EyeColor");

                                    String BodyType = "";
                                    if (!jsonObjectData.isNull("BodyType"))
                                        BodyType = jsonObjectData.getString("BodyType");

                                    String Ethnicity = "";
                                    if (!jsonObjectData.isNull("Ethnicity"))
                                        Ethnicity = jsonObjectData.getString("Ethnicity");

                                    String Smoker = "";
                                    if (!jsonObjectData.isNull("Smoker"))
                                        Smoker = jsonObjectData.getString("Smoker");

                                    String Drinks = "";
                                    if (!jsonObjectData.isNull("drinks"))
                                        Drinks = jsonObjectData.getString("drinks");

                                    String Drugs = "";
                                    if (!jsonObjectData.isNull("drugs"))
                                        Drugs = jsonObjectData.getString("drugs");

                                    String Cars = "";
                                    if (!jsonObjectData.isNull("cars"))
                                        Cars = jsonObjectData.getString("cars");

                                    String Childrens = "";
                                    if (!jsonObjectData.isNull("childrens"))
                                        Childrens = jsonObjectData.getString("childrens");

                                    String loginDate = "";
                                    if (!jsonObjectData.isNull("loginDate"))
                                        loginDate = jsonObjectData.getString("loginDate");

                                    FriendsModel model = new FriendsModel();
                                    model.setId(MemberId);
                                    model.setUsername(UserName);
                                    model.setEmail(MailId);
                                    model.setName(FullName);
                                    model.setDob(DOB);
                                    model.setGender(Gender);
                                    model.setMaritalStatus(MaritalStatus);
                                    model.setLookingFor(LookingFor);
                                    model.setCountry(Country);
                                    model.setCity(City);
                                    model.setStatus(Status);
                                    model.setImage(MemberImage);
                                    model.setDate(ActionDate);

                                    model.setFirebaseToken(firebaseToken);
                                    model.setDeviceType(DeviceType);
                                    model.setTo_find(ToFind);

                                    model.setHeight(Height);
                                    model.setEyeColor(EyeColor);
                                    model.setBodyType(BodyType);
                                    model.setEthnicity(Ethnicity);
                                    model.setSmoker(Smoker);

                                    model.setDrinks(Drinks);
                                    model.setDrugs(Drugs);
                                    model.setCars(Cars);
                                    model.setChildrens(Childrens);
                                    model.setLoginStatus(loginDate);

                                    mList.add(model);
                                }
                            }
                        } else {
                            paginatedMembersListObject.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Hides the bottom spinner whatever happened to the page.
                        hideBottomProgressBar();
                        if (mList.size() == 0) {
                            if (LayNoMembers.getVisibility() == View.GONE)
                                LayNoMembers.setVisibility(View.VISIBLE);
                        } else {
                            if (LayNoMembers.getVisibility() == View.VISIBLE)
                                LayNoMembers.setVisibility(View.GONE);
                            // Re-arms paging after any page result that leaves rows in mList,
                            // including one whose success was not 1. With an empty list the
                            // trigger stays off until a refresh.
                            loading = true;
                            loadMore = true;
                            // Only the inserted range is reported, so existing rows keep their
                            // positions and the scroll offset is preserved.
                            membersAdapter.notifyItemRangeInserted(previousSize, sizeChange);
                        }
                    }

                    break;
                case 3: // search result
                    String membersSearchResponse = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + membersSearchResponse);
                    try {
                        JSONObject membersSearchObject = new JSONObject(membersSearchResponse);
                        int success = membersSearchObject.getInt("success");
                        if (success == 1) {
                            // Cleared only once success 1 is confirmed, so a failed search leaves
                            // the previous list on screen.
                            mList.clear();
                            // With loadMore false, the scroll listener sends no page requests for
                            // these results, and the refresh listener is what turns paging back
                            // on.
                            loadMore = false;
                            if (!membersSearchObject.isNull("TotalPages"))
                                TotalPages = membersSearchObject.getInt("TotalPages");
                            // A missing or null data array leaves the cleared list empty, so the
                            // empty-state layout is shown below.
                            if (!membersSearchObject.isNull("data")) {
                                JSONArray jsonArraySearch = membersSearchObject.getJSONArray("data");
                                for (int i = 0; i < jsonArraySearch.length(); i++) {
                                    JSONObject jsonObjectSearchData = jsonArraySearch.getJSONObject(i);
                                    String MemberId = "";
                                    if (!jsonObjectSearchData.isNull("id"))
                                        MemberId = jsonObjectSearchData.getString("id");

                                    String UserName = "";
                                    if (!jsonObjectSearchData.isNull("username"))
                                        UserName = jsonObjectSearchData.getString("username");

                                    String MailId = "";
                                    if (!jsonObjectSearchData.isNull("email"))
                                        MailId = jsonObjectSearchData.getString("email");

                                    String FullName = "";
                                    if (!jsonObjectSearchData.isNull("name"))
                                        FullName = jsonObjectSearchData.getString("name");

                                    String DOB = "";
                                    if (!jsonObjectSearchData.isNull("dob"))
                                        DOB = jsonObjectSearchData.getString("dob");

                                    String Gender = "";
                                    if (!jsonObjectSearchData.isNull("gender"))
                                        Gender = jsonObjectSearchData.getString("gender");

                                    String MaritalStatus = "";
                                    if (!jsonObjectSearchData.isNull("MaritalStatus"))
                                        MaritalStatus = jsonObjectSearchData.getString("MaritalStatus");

                                    String LookingFor = "";
                                    if (!jsonObjectSearchData.isNull("LookingFor"))
                                        LookingFor = jsonObjectSearchData.getString("LookingFor");

                                    String Country = "";
                                    if (!jsonObjectSearchData.isNull("country"))
                                        Country = jsonObjectSearchData.getString("country");

                                    String City = "";
                                    if (!jsonObjectSearchData.isNull("city"))
                                        City = jsonObjectSearchData.getString("city");

                                    String Status = "";
                                    if (!jsonObjectSearchData.isNull("status"))
                                        Status = jsonObjectSearchData.getString("status");

                                    String MemberImage = "";
                                    if (!jsonObjectSearchData.isNull("image"))
                                        MemberImage = jsonObjectSearchData.getString("image");

                                    String ActionDate = "";
                                    if (!jsonObjectSearchData.isNull("date"))
                                        ActionDate = jsonObjectSearchData.getString("date");

                                    String firebaseToken = "";
                                    if (!jsonObjectSearchData.isNull("firebaseToken"))
                                        firebaseToken = jsonObjectSearchData.getString("firebaseToken");

                                    String DeviceType = "";
                                    if (!jsonObjectSearchData.isNull("deviceType"))
                                        DeviceType = jsonObjectSearchData.getString("deviceType");

                                    String ToFind = "";
                                    if (!jsonObjectSearchData.isNull("To_find"))
                                        ToFind = jsonObjectSearchData.getString("To_find");

                                    String Height = "";
                                    if (!jsonObjectSearchData.isNull("Height"))
                                        Height = jsonObjectSearchData.getString("Height");

                                    String EyeColor = "";
                                    if (!jsonObjectSearchData.isNull("EyeColor"))
                                        EyeColor = jsonObjectSearchData.getString("EyeColor");

                                    String BodyType = "";
                                    if (!jsonObjectSearchData.isNull("BodyType"))
                                        BodyType = jsonObjectSearchData.getString("BodyType");

                                    String Ethnicity = "";
                                    if (!jsonObjectSearchData.isNull("Ethnicity"))
                                        Ethnicity = jsonObjectSearchData.getString("Ethnicity");

                                    String Smoker = "";
                                    if (!jsonObjectSearchData.isNull("Smoker"))
                                        Smoker = jsonObjectSearchData.getString("Smoker");

                                    String Drinks = "";
                                    if (!jsonObjectSearchData.isNull("drinks"))
                                        Drinks = jsonObjectSearchData.getString("drinks");

                                    String Drugs = "";
                                    if (!jsonObjectSearchData.isNull("drugs"))
                                        Drugs = jsonObjectSearchData.getString("drugs");

                                    String Cars = "";
                                    if (!jsonObjectSearchData.isNull("cars"))
                                        Cars = jsonObjectSearchData.getString("cars");

                                    String Childrens = "";
                                    if (!jsonObjectSearchData.isNull("childrens"))
                                        Childrens = jsonObjectSearchData.getString("childrens");

                                    String loginDate = "";
                                    if (!jsonObjectSearchData.isNull("loginDate"))
                                        loginDate = jsonObjectSearchData.getString("loginDate");

                                    FriendsModel model = new FriendsModel();
                                    model.setId(MemberId);
                                    model.setUsername(UserName);
                                    model.setEmail(MailId);
                                    model.setName(FullName);
                                    model.setDob(DOB);
                                    model.setGender(Gender);
                                    model.setMaritalStatus(MaritalStatus);
                                    model.setLookingFor(LookingFor);
                                    model.setCountry(Country);
                                    model.setCity(City);
                                    model.setStatus(Status);
                                    model.setImage(MemberImage);
                                    model.setDate(ActionDate);

                                    model.setFirebaseToken(firebaseToken);
                                    model.setDeviceType(DeviceType);
                                    model.setTo_find(ToFind);

                                    model.setHeight(Height);
                                    model.setEyeColor(EyeColor);
                                    model.setBodyType(BodyType);
                                    model.setEthnicity(Ethnicity);
                                    model.setSmoker(Smoker);

                                    model.setDrinks(Drinks);
                                    model.setDrugs(Drugs);
                                    model.setCars(Cars);
                                    model.setChildrens(Childrens);
                                    model.setLoginStatus(loginDate);

                                    mList.add(model);
                                }
                            }
                        } else {
                            String message = membersSearchObject.getString("data");
                            if (getActivity() != null)
                                ((HomeActivity) getActivity()).showSmackBar(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideDialog();
                        if (mList.size() == 0) {
                            if (LayNoMembers.getVisibility() == View.GONE)
                                LayNoMembers.setVisibility(View.VISIBLE);
                        } else {
                            if (LayNoMembers.getVisibility() == View.VISIBLE)
                                LayNoMembers.setVisibility(View.GONE);

                        }
                        // The full rebind shows the search results. resetSearch then clears the
                        // form inputs and checkboxes, whether or not the search succeeded.
                        membersAdapter.notifyDataSetChanged();
                        resetSearch();
                    }
                    break;
            }
        }
    };

    /**
     * This parses the cached response on the UI thread and appends to mList without clearing it.
     * TotalPages is taken from the cache when present. The adapter is notified on the UI thread,
     * even when parsing fails.
     */
    private void setResponse(String response) {
        try {
            JSONObject paginatedMembersListObject = new JSONObject(response);
            int success = paginatedMembersListObject.getInt("success");
            if (success == 1) {
                // Taking TotalPages from the cache lets scroll paging start before the live first
                // page arrives.
                if (!paginatedMembersListObject.isNull("TotalPages"))
                    TotalPages = paginatedMembersListObject.getInt("TotalPages");
                // Rows are appended after any already in mList. setData calls this right after
                // creating the adapter and before the first request is queued, so at that point
                // only cached rows are added.
                if (!paginatedMembersListObject.isNull("data")) {
                    JSONArray jsonArrayPagination = paginatedMembersListObject.getJSONArray("data");
                    for (int i = 0; i < jsonArrayPagination.length(); i++) {
                        JSONObject jsonObjectData = jsonArrayPagination.getJSONObject(i);
                        String MemberId = "";
                        if (!jsonObjectData.isNull("id"))
                            MemberId = jsonObjectData.getString("id");

                        String UserName = "";
                        if (!jsonObjectData.isNull("username"))
                            UserName = jsonObjectData.getString("username");

                        String MailId = "";
                        if (!jsonObjectData.isNull("email"))
                            MailId = jsonObjectData.getString("email");

                        String FullName = "";
                        if (!jsonObjectData.isNull("name"))
                            FullName = jsonObjectData.getString("name");

                        String DOB = "";
                        if (!jsonObjectData.isNull("dob"))
                            DOB = jsonObjectData.getString("dob");

                        String Gender = "";
                        if (!jsonObjectData.isNull("gender"))
                            Gender = jsonObjectData.getString("gender");

                        String MaritalStatus = "";
                        if (!jsonObjectData.isNull("MaritalStatus"))
                            MaritalStatus = jsonObjectData.getString("MaritalStatus");

                        String LookingFor = "";
                        if (!jsonObjectData.isNull("LookingFor"))
                            LookingFor = jsonObjectData.getString("LookingFor");

                        String Country = "";
                        if (!jsonObjectData.isNull("country"))
                            Country = jsonObjectData.getString("country");

                        String City = "";
                        if (!jsonObjectData.isNull("city"))
                            City = jsonObjectData.getString("city");

                        String Status = "";
                        if (!jsonObjectData.isNull("status"))
                            Status = jsonObjectData.getString("status");

                        String MemberImage = "";
                        if (!jsonObjectData.isNull("image"))
                            MemberImage = jsonObjectData.getString("image");

                        String ActionDate = "";
                        if (!jsonObjectData.isNull("date"))
                            ActionDate = jsonObjectData.getString("date");

                        String firebaseToken = "";
                        if (!jsonObjectData.isNull("firebaseToken"))
                            firebaseToken = jsonObjectData.getString("firebaseToken");

                        String DeviceType = "";
                        if (!jsonObjectData.isNull("deviceType"))
                            DeviceType = jsonObjectData.getString("deviceType");

                        String ToFind = "";
                        if (!jsonObjectData.isNull("To_find"))
                            ToFind = jsonObjectData.getString("To_find");

                        String Height = "";
                        if (!jsonObjectData.isNull("Height"))
                            Height = jsonObjectData.getString("Height");

                        String EyeColor = "";
                        if (!jsonObjectData.isNull("EyeColor"))
                            EyeColor = jsonObjectData.getString("EyeColor");

                        String BodyType = "";
                        if (!jsonObjectData.isNull("BodyType"))
                            BodyType = jsonObjectData.getString("BodyType");

                        String Ethnicity = "";
                        if (!jsonObjectData.isNull("Ethnicity"))
                            Ethnicity = jsonObjectData.getString("Ethnicity");

                        String Smoker = "";
                        if (!jsonObjectData.isNull("Smoker"))
                            Smoker = jsonObjectData.getString("Smoker");

                        String Drinks = "";
                        if (!jsonObjectData.isNull("drinks"))
                            Drinks = jsonObjectData.getString("drinks");

                        String Drugs = "";
                        if (!jsonObjectData.isNull("drugs"))
                            Drugs = jsonObjectData.getString("drugs");

                        String Cars = "";
                        if (!jsonObjectData.isNull("cars"))
                            Cars = jsonObjectData.getString("cars");

                        String Childrens = "";
                        if (!jsonObjectData.isNull("childrens"))
                            Childrens = jsonObjectData.getString("childrens");

                        String loginDate = "";
                        if (!jsonObjectData.isNull("loginDate"))
                            loginDate = jsonObjectData.getString("loginDate");

                        FriendsModel model = new FriendsModel();
                        model.setId(MemberId);
                        model.setUsername(UserName);
                        model.setEmail(MailId);
                        model.setName(FullName);
                        model.setDob(DOB);
                        model.setGender(Gender);
                        model.setMaritalStatus(MaritalStatus);
                        model.setLookingFor(LookingFor);
                        model.setCountry(Country);
                        model.setCity(City);
                        model.setStatus(Status);
                        model.setImage(MemberImage);
                        model.setDate(ActionDate);

                        model.setFirebaseToken(firebaseToken);
                        model.setDeviceType(DeviceType);
                        model.setTo_find(ToFind);

                        model.setHeight(Height);
                        model.setEyeColor(EyeColor);
                        model.setBodyType(BodyType);
                        model.setEthnicity(Ethnicity);
                        model.setSmoker(Smoker);

                        model.setDrinks(Drinks);
                        model.setDrugs(Drugs);
                        model.setCars(Cars);
                        model.setChildrens(Childrens);
                        model.setLoginStatus(loginDate);

                        mList.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When the fragment is detached the notification is skipped, but mList still holds
            // whatever was parsed.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        membersAdapter.notifyDataSetChanged();
                    }
                });
        }
    }

    /**
     * Clears the four text fields and unchecks both gender boxes, updating icon and flag together.
     * The captured str fields and strMiles are left as they are; the next Search press reads fresh
     * values from the widgets.
     */
    private void resetSearch() {
        EdSearchMember.setText("");
        EdAgeFrom.setText("");
        EdAgeTo.setText("");
        EdSearchCity.setText("");

        if (flagCheckBoxMan) {
            ImgCheckBoxMan.setImageResource(R.drawable.ic_checkbox_unchecked);
            flagCheckBoxMan = false;
        }

        if (flagCheckBoxWoman) {
            ImgCheckBoxWoman.setImageResource(R.drawable.ic_checkbox_unchecked);
            flagCheckBoxWoman = false;
        }
    }

    //---------------------- Get Current Location API -----------------------//

    private void initLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // When GPS is off, only the prompt from Utilities.buildAlertMessageNoGps is shown and no
        // location is read, so strLat and strLong stay 0.0. A null LocationManager matches neither
        // branch.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Utilities.buildAlertMessageNoGps(getActivity());
        } else if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
        }
    }

    /**
     * Fills strLat and strLong from the best cached fix without waiting for a new one.
     */
    private void getLocation() {
        // Asks for both permissions only when neither is granted; with either one already granted,
        // it goes straight to reading cached fixes. After a request, the coordinates keep their
        // defaults, because nothing here reads them again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION);
        } else {
            // Reads cached fixes only and starts no location updates, so the result can be old or
            // absent. Priority is network, then GPS, then passive, and the first non-null fix
            // wins.
            Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationPassive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (locationNetwork != null) {
                double lat = locationNetwork.getLatitude();
                double longi = locationNetwork.getLongitude();
                // String concatenation turns the double into decimal text, so a latitude of 51.5
                // is sent as 51.5.
                strLat = "" + lat;
                strLong = "" + longi;
                Log.e("Location Update: ", "Lat: " + strLat + " Long: " + strLong);
            } else if (locationGPS != null) {
                double lat = locationGPS.getLatitude();
                double longi = locationGPS.getLongitude();
                strLat = "" + lat;
                strLong = "" + longi;
                Log.e("Location Update: ", "Lat: " + strLat + " Long: " + strLong);
            } else if (locationPassive != null) {
                double lat = locationPassive.getLatitude();
                double longi = locationPassive.getLongitude();
                strLat = "" + lat;
                strLong = "" + longi;
                Log.e("Location Update: ", "Lat: " + strLat + " Long: " + strLong);
            }
        }
    }

}
