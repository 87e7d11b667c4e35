/*
 * Shows a paged list of events in a RecyclerView, with pull-to-refresh, infinite scroll and a
 * collapsible search panel. On setup it draws the last cached list response from preferences, then
 * posts a page-0 request. Each Volley response is wrapped in a Message whose what code (1 full
 * load, 2 next page, 3 search) decides how the handler rebuilds or extends mList before notifying
 * the adapter. Paging state is shared by the scroll listener, the page request and its handler
 * branch: loading gates the end-of-list trigger, currentPage is raised before a page request and
 * lowered again if the request cannot be sent or fails, and TotalPages comes only from full loads.
 * Search inputs go into the strSearch fields and strLat/strLong, which searchEventApi posts; the
 * search branch then resets the visible fields.
 */
package com.dorrilor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.activities.EventDetailActivity;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.adapters.EventsAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.EventsModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;
import com.schibstedspain.leku.LocationPickerActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several paths cast getActivity() to HomeActivity, so hosting this fragment in any other activity
 * would throw ClassCastException on those paths.
 */
public class EventsFragment extends Fragment {

    /**
     * Inflated once and then kept, so every later onCreateView returns the same hierarchy, with
     * its list and search text, instead of a fresh layout.
     */
    private View view = null;
    /**
     * Its refreshing spinner is the loading indicator for full loads and searches; showDialog and
     * hideDialog switch it on and off.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Outer search panel toggled by handleExpandableSearch; its expansion listener drives the app
     * bar elevation and the FAB menu.
     */
    private ExpandableLayout ExpandLaySearch;
    /**
     * Inner section holding the dates and the country; closing the outer panel also closes this
     * one.
     */
    private ExpandableLayout ExpandLayAdvancedSearch;
    /**
     * Row whose click opens or closes the advanced section and turns ImgDropDown.
     */
    private LinearLayout LayAdvancedSearch;

    // Layouts
    private LinearLayout LayStartDate;
    /**
     * Tap targets that open the date pickers and the country popup; each choice is written into
     * the matching Txt view, which BtnSearch reads later.
     */
    private LinearLayout LayEndDate;
    private LinearLayout LaySelectCountry;
    /**
     * Empty-state view: each handler branch shows it when mList ends up empty and hides it
     * otherwise.
     */
    private LinearLayout LayNoEvents;

    // Ed
    private EditText EdSearchEvent;
    /**
     * Declared as a TextView: a tap opens the location picker, this view only shows the returned
     * address, and the coordinates go to strLat and strLong.
     */
    private TextView EdSearchNear;
    /**
     * Free-text city, sent as the City parameter of a search.
     */
    private EditText EdCity;

    // Txt
    private TextView TxtStartDate;
    private TextView TxtEndDate;
    /**
     * Holds either a chosen country or the select_country placeholder; BtnSearch turns the
     * placeholder into an empty parameter.
     */
    private TextView TxtSelectCountry;

    // Img
    private ImageView ImgDropDown;
    /**
     * Reads every search field and runs searchEventApi on a new thread.
     */
    private Button BtnSearch;

    // Recyclerview
    private RecyclerView mRecyclerView;
    /**
     * Footer spinner used only for page requests, separate from the swipe spinner used by full
     * loads and searches.
     */
    private ProgressBar progressBarBottom;
    /**
     * Faded in when the search panel opens.
     */
    private View vSearchBottom;

    // Adapter
    private EventsAdapter eventsAdapter;

    // List
    private List<EventsModel> mList = new ArrayList<>();

    // Objects
    private LinearLayoutManager mLayoutManager;
    /**
     * Loaded from preferences in onCreate; its user id goes with every list and page request.
     */
    private UserInfo userInfo = null;

    // Variables
    private String strSearchEvent = "", strLat = "0", strLong = "0", strSearchStartDate = "",
            strSearchEndDate = "", strSearchCountry = "", strSearchCity = "";

    /**
     * Gate for the end-of-list trigger: while it is true, the next time the last item is on screen
     * a page may be requested. loadMore is a second gate checked after it. Every reload path sets
     * both to true.
     */
    private Boolean loading = true;
    private Boolean loadMore = true;
    /**
     * Page count from the last successful full load (what 1). It stays 0 until then, so no page
     * request is made before a full load reports a count.
     */
    private int TotalPages = 0;
    /**
     * Sent as the page parameter. It is 0 for a full load, goes up by one for each
     * scroll-triggered page, and goes back down when that page cannot be sent or its request
     * fails.
     */
    private int currentPage = 0;
    /**
     * Layout manager counts, read again on each downward scroll.
     */
    private int mVisibleItemCount, mTotalItemCount, mPastVisibleItems;

    // Request codes
    public static final int REQUEST_LOCATION_PICKER = 131;
    /**
     * Request codes passed to the activity's startActivityForResult; onActivityResult uses them to
     * tell a location pick from a return from the event detail screen.
     */
    public static final int REQUEST_EVENT = 132;
    // Current date variables
    private int mYear, mMonth, mDay;

    /**
     * Created with no Looper argument, so it delivers on the looper of the thread that builds the
     * fragment, normally the main thread. The Volley listeners pass raw response text here, and
     * every list and view change happens in handleMessage. what 1 replaces the list from a full
     * load, 2 appends a page, and 3 replaces the list with search results.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Full load from getEventsListApi. The raw text is cached in preferences only when
                // success is 1 and it differs from the stored copy, so setData can show it on the
                // next start before the network answers.
                case 1:
                    String response = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + response);

                    try
                    {
                        // getInt throws if success is absent; the catch swallows that, and the
                        // finally block still runs.
                        JSONObject object = new JSONObject(response);
                        int success = object.getInt("success");
                        if(success == 1)
                        {
                            if(getActivity() != null)
                            {
                                String strData = PrefData.getStringPrefs(getActivity(), "key_events_list_data", "");
                                if(!strData.equals(response))
                                {
                                    PrefData.setStringPrefs(getActivity(), "key_events_list_data", response);
                                }
                            }

                            // The list is cleared only after success is 1, so a failed or
                            // unparsable reload leaves the previous items on screen.
                            mList.clear();

                            // TotalPages changes only here. A response without it keeps the old
                            // count, which is 0 after any reload reset and so blocks paging.
                            if(!object.isNull("TotalPages"))
                                TotalPages = object.getInt("TotalPages");

                            JSONArray array = object.getJSONArray("data");
                            bindJsonArray(array);

                        }
                        else
                        {
                            // On failure the data field carries a message string instead of an
                            // array.
                            String strMessage = object.getString("data");
                            if(getActivity() != null)
                            {
                                ((HomeActivity)getActivity()).showSmackBar(strMessage);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The finally block runs on success, on failure and on parse errors alike,
                        // so the spinner always stops and the empty view always matches mList.
                        hideDialog();

                        if(mList.size() == 0)
                        {
                            if((LayNoEvents.getVisibility() == View.GONE))
                            {
                                LayNoEvents.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(LayNoEvents.getVisibility() == View.VISIBLE)
                                LayNoEvents.setVisibility(View.GONE);

                            // A full notify is needed because the list was cleared and rebuilt,
                            // not extended.
                            eventsAdapter.notifyDataSetChanged();
                        }
                    }

                    break;

                // Next page from getEventsListPaginationApi. Items are parsed the same way as in
                // bindJsonArray but appended, and start and count record where they land so only
                // the new range is announced to the adapter.
                case 2:

                    String response1 = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + response1);

                    // Both stay 0 when success is not 1 or parsing fails before the array is read,
                    // so the insert notice then covers no rows.
                    int start = 0;
                    int count = 0;

                    try
                    {
                        JSONObject object = new JSONObject(response1);
                        int success = object.getInt("success");
                        if(success == 1)
                        {
                            // Example: with 10 items already shown and 10 in this page, start is
                            // 10 and count 10, so notifyItemRangeInserted(10, 10) adds positions
                            // 10 to 19.
                            start = mList.size();

                            JSONArray array = object.getJSONArray("data");
                            count = array.length();

                            for(int i = 0; i < count; i++)
                            {
                                // Each string field falls back to empty, and eventStatus to 0,
                                // when its key is absent or JSON null, because isNull is true in
                                // both cases.
                                JSONObject obj = array.getJSONObject(i);

                                String id = "";
                                if(!obj.isNull("id"))
                                    id = obj.getString("id");

                                String EventLocationName = "";
                                if(!obj.isNull("EventLocationName"))
                                    EventLocationName = obj.getString("EventLocationName");

                                String Address = "";
                                if(!obj.isNull("Address"))
                                    Address = obj.getString("Address");

                                String City = "";
                                if(!obj.isNull("City"))
                                    City = obj.getString("City");

                                String State = "";
                                if(!obj.isNull("State"))
                                    State = obj.getString("State");

                                String Zipcode = "";
                                if(!obj.isNull("Zipcode"))
                                    Zipcode = obj.getString("Zipcode");

                                String Country = "";
                                if(!obj.isNull("Country"))
                                    Country = obj.getString("Country");

                                String StartTime = "";
                                if(!obj.isNull("StartTime"))
                                    StartTime = obj.getString("StartTime");

                                String EndTime = "";
                                if(!obj.isNull("EndTime"))
                                    EndTime = obj.getString("EndTime");

                                String StartDate = "";
                                if(!obj.isNull("StartDate"))
                                    StartDate = obj.getString("StartDate");

                                String EndDate = "";
                                if(!obj.isNull("EndDate"))
                                    EndDate = obj.getString("EndDate");

                                String DressCode = "";
                                if(!obj.isNull("DressCode"))
                                    DressCode = obj.getString("DressCode");

                                String EventDescription = "";
                                if(!obj.isNull("EventDescription"))
                                    EventDescription = obj.getString("EventDescription");

                                String BookingName = "";
                                if(!obj.isNull("BookingName"))
                                    BookingName = obj.getString("BookingName");

                                String BookingDescription = "";
                                if(!obj.isNull("BookingDescription"))
                                    BookingDescription = obj.getString("BookingDescription");

                                String BookingPrice = "";
                                if(!obj.isNull("BookingPrice"))
                                    BookingPrice = obj.getString("BookingPrice");

                                String TotalSpace = "";
                                if(!obj.isNull("TotalSpace"))
                                    TotalSpace = obj.getString("TotalSpace");

                                String image = "";
                                if(!obj.isNull("image"))
                                    image = obj.getString("image");

                                String CreateDate = "";
                                if(!obj.isNull("CreateDate"))
                                    CreateDate = obj.getString("CreateDate");

                                String UserId = "";
                                if(!obj.isNull("UserId"))
                                    UserId = obj.getString("UserId");

                                String username = "";
                                if(!obj.isNull("username"))
                                    username = obj.getString("username");

                                String name = "";
                                if(!obj.isNull("name"))
                                    name = obj.getString("name");

                                String userimage = "";
                                if(!obj.isNull("userimage"))
                                    userimage = obj.getString("userimage");

                                String Latitude = "";
                                if(!obj.isNull("Latitude"))
                                    Latitude = obj.getString("Latitude");

                                String Longitude = "";
                                if(!obj.isNull("Longitude"))
                                    Longitude = obj.getString("Longitude");

                                int eventStatus = 0;
                                if(!obj.isNull("eventStatus"))
                                    eventStatus = obj.getInt("eventStatus");

                                EventsModel eventsModel = new EventsModel();
                                eventsModel.setId(id);
                                eventsModel.setEventLocationName(EventLocationName);
                                eventsModel.setAddress(Address);
                                eventsModel.setCity(City);
                                eventsModel.setState(State);
                                eventsModel.setZipcode(Zipcode);
                                eventsModel.setCountry(Country);
                                eventsModel.setStartTime(StartTime);
                                eventsModel.setEndTime(EndTime);
                                eventsModel.setStartDate(StartDate);
                                eventsModel.setEndDate(EndDate);
                                eventsModel.setDressCode(DressCode);
                                eventsModel.setEventDescription(EventDescription);
                                eventsModel.setBookingName(BookingName);
                                eventsModel.setBookingDescription(BookingDescription);
                                eventsModel.setBookingPrice(BookingPrice);
                                eventsModel.setTotalSpace(TotalSpace);
                                eventsModel.setImage(image);
                                eventsModel.setCreateDate(CreateDate);
                                eventsModel.setUserId(UserId);
                                eventsModel.setUsername(name);
                                eventsModel.setUserimage(userimage);
                                eventsModel.setLatitude(Latitude);
                                eventsModel.setLongitude(Longitude);
                                eventsModel.setEventStatus(eventStatus);
                                mList.add(eventsModel);
                            }
                        }
                        else
                        {
                            String strMessage = object.getString("data");
                            if(getActivity() != null)
                            {
                                ((HomeActivity)getActivity()).showSmackBar(strMessage);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        hideDialog();

                        // loading is set true again here only when mList is non-empty. A failed
                        // request sets it true in the page error listener instead.
                        if(mList.size() == 0)
                        {
                            if((LayNoEvents.getVisibility() == View.GONE))
                            {
                                LayNoEvents.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(LayNoEvents.getVisibility() == View.VISIBLE)
                                LayNoEvents.setVisibility(View.GONE);

                            // Setting these back to true lets the next reach of the list end
                            // request the following page.
                            loading = true;
                            loadMore = true;

                            eventsAdapter.notifyItemRangeInserted(start, count);
                        }

                        // Hidden in finally, so the footer spinner goes away whether the page
                        // parsed or not.
                        hideProgressBarBottom();
                    }

                    break;

                // Search results from searchEventApi replace the whole list; TotalPages and
                // currentPage stay as they were.
                case 3:

                    String response3 = msg.getData().getString("Response");
                    Log.e("Resonse:", "" + response3);

                    try
                    {
                        JSONObject object = new JSONObject(response3);
                        int success = object.getInt("success");
                        if(success == 1)
                        {
                            mList.clear();

                            JSONArray array = object.getJSONArray("data");
                            bindJsonArray(array);
                        }
                        else
                        {
                            String strMessage = object.getString("data");
                            if(getActivity() != null)
                            {
                                ((HomeActivity)getActivity()).showSmackBar(strMessage);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        hideDialog();

                        if(mList.size() == 0)
                        {
                            if((LayNoEvents.getVisibility() == View.GONE))
                            {
                                LayNoEvents.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(LayNoEvents.getVisibility() == View.VISIBLE)
                                LayNoEvents.setVisibility(View.GONE);

                            eventsAdapter.notifyDataSetChanged();
                        }

                        // resetSearch runs in finally, so the form returns to its placeholders
                        // after every search response, including a failed one.
                        resetSearch();
                    }

                    break;
            }
        }
    };

    /**
     * Reads the saved user before any request can be built, records today's date as the starting
     * point for the date pickers, and initializes the Mobile Ads SDK with the app id string.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        userInfo = PrefData.getSaveUserInfoPref(getActivity());

        // Get Current Date
        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String strDate = dateFormat.format(new Date());

            // The yyyy-MM-dd pattern splits into year, month and day.
            String[] strArr = strDate.split("-");

            mYear = Integer.parseInt(strArr[0]);
            mMonth = Integer.parseInt(strArr[1]);
            // Kept zero-based, as Calendar and DatePickerDialog count months: a month field of 03
            // becomes 2.
            mMonth = mMonth - 1;
            mDay = Integer.parseInt(strArr[2]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Google Ad initialization
        if(getActivity() != null)
            MobileAds.initialize(getActivity(), getActivity().getResources().getString(R.string.ads_app_id));
    }

    /**
     * Returns the cached view when there is one. The first call inflates without attaching and
     * leaves the container to add the view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(view == null)
        {
            view = inflater.inflate(R.layout.fragment_events, container, false);
        }

        return view;
    }

    /**
     * Widgets are bound here, after onCreateView, because setWidgets looks them up through
     * getView(). Any exception while binding is printed, and the fragment is then left without
     * listeners or an adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try
        {
            if(getView() != null)
                setWidgets(getView());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base behaviour; no reload happens on resume, so the list changes only
     * through the reload, paging and search paths.
     */
    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Looks up every view, then calls setListeners before setData. The scroll listener reads
     * mLayoutManager only when a scroll happens, and by then setData has created it.
     */
    private void setWidgets(View view) throws Exception
    {
        TxtStartDate = view.findViewById(R.id.TxtStartDate);
        TxtEndDate = view.findViewById(R.id.TxtEndDate);
        TxtSelectCountry = view.findViewById(R.id.TxtSelectCountry);
        EdSearchEvent = view.findViewById(R.id.EdSearchEvent);
        EdSearchNear = view.findViewById(R.id.EdSearchNear);
        EdCity = view.findViewById(R.id.EdCity);
        ImgDropDown = view.findViewById(R.id.ImgDropDown);
        BtnSearch = view.findViewById(R.id.BtnSearch);
        LayAdvancedSearch = view.findViewById(R.id.LayAdvancedSearch);
        LayStartDate = view.findViewById(R.id.LayStartDate);
        LayEndDate = view.findViewById(R.id.LayEndDate);
        LaySelectCountry = view.findViewById(R.id.LaySelectCountry);
        LayNoEvents = view.findViewById(R.id.LayNoEvents);
        EdSearchNear = view.findViewById(R.id.EdSearchNear);
        vSearchBottom = view.findViewById(R.id.vSearchBottom);

        // Expand layout
        ExpandLaySearch = view.findViewById(R.id.ExpandLaySearch);
        ExpandLayAdvancedSearch = view.findViewById(R.id.ExpandLayAdvancedSearch);

        // Swipe layout
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Recyclerview
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        progressBarBottom = view.findViewById(R.id.progressBarBottom);

        setListeners();
        setData();
    }

    private void setListeners()
    {
        LayAdvancedSearch.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden first, through the HomeActivity cast.
                if(getActivity() != null)
                    ((HomeActivity)getActivity()).hideKeyboard(view);

                // Opening turns the arrow from 0 to 90 degrees and closing turns it from 90 back
                // to 0. Both directions clear the date and country texts to empty strings.
                if(!ExpandLayAdvancedSearch.isExpanded())
                {
                    ExpandLayAdvancedSearch.expand();

                    rotate(0.0f, 90f, ImgDropDown);
                    resetAdvancedSearchFields();
                }
                else
                {
                    ExpandLayAdvancedSearch.collapse();

                    rotate(90, 0, ImgDropDown);
                    resetAdvancedSearchFields();
                }
            }
        });

        // COLLAPSED restores app bar elevation 4 and shows the FAB menu. Every other state,
        // including expanding and collapsing, hides the FAB, so it stays off while any part of the
        // panel is visible.
        ExpandLaySearch.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener()
        {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state)
            {
                if(state == ExpandableLayout.State.COLLAPSED)
                {
                    // View.setElevation exists only from Lollipop, hence the version check.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        if(getActivity() != null)
                            getActivity().findViewById(R.id.appbarLayout).setElevation(4);
                    }

                    if(getActivity() != null)
                        ((HomeActivity)getActivity()).handleFabMenuButtonVisibility(true);
                }
                else
                {
                    if(getActivity() != null)
                        ((HomeActivity)getActivity()).handleFabMenuButtonVisibility(false);
                }
            }
        });

        // Both date rows open a picker seeded with the date recorded in onCreate; the chosen date
        // lands in the matching Txt view.
        LayStartDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(getActivity() != null)
                    ((HomeActivity)getActivity()).hideKeyboard(view);

                try
                {
                    Utilities.showDatePicker(mYear, mMonth, mDay, TxtStartDate, getActivity());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        LayEndDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(getActivity() != null)
                    ((HomeActivity)getActivity()).hideKeyboard(view);

                try
                {
                    Utilities.showDatePicker(mYear, mMonth, mDay, TxtEndDate, getActivity());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        LaySelectCountry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(getActivity() != null)
                    ((HomeActivity)getActivity()).hideKeyboard(view);

                try
                {
                    // The popup offers Constants.arrCountries and writes the chosen entry into
                    // TxtSelectCountry.
                    Utilities.popupMenu(view, getActivity(), TxtSelectCountry, Constants.arrCountries);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Pull-to-refresh. When offline it shows a toast and stops the spinner the gesture
        // started. Otherwise it resets paging to page 0, asks AppController to cancel pending
        // requests under both list tags, and requests page 0 again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if(getActivity() != null)
                {
                    if(!Utilities.isNetworkAvailable(getActivity()))
                    {
                        Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                        hideDialog();
                        return;
                    }

                    loading = true;
                    loadMore = true;
                    TotalPages = 0;
                    currentPage = 0;

                    AppController.getInstance().cancelPendingRequests("getEventsListApi");
                    AppController.getInstance().cancelPendingRequests("getEventsListPaginationApi");

                    try
                    {
                        getEventsListApi();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls can reach the end of the list, so upward scrolls are
                // ignored.
                if (dy > 0 && getActivity() != null) //check for scroll down
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mVisibleItemCount = mLayoutManager.getChildCount();
                            mTotalItemCount = mLayoutManager.getItemCount();
                            mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                            // Fires when the last adapter item is on screen. With 5 children
                            // visible and the first at position 15 of 20 items, 5 + 15 = 20 >= 20.
                            // Setting loading to false lets this fire once per reach of the end.
                            // It goes back to true when a page response leaves the list
                            // non-empty (what 2), when a page request fails, or on a full reload.
                            if (loading && (mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount)
                            {
                                loading = false;

                                // With loadMore false the trigger stays used up, because loading
                                // stays false until a reload or a page response sets it true
                                // again.
                                if(loadMore)
                                {
                                    try
                                    {
                                        // currentPage is raised only while a page remains, so after
                                        // a reload of page 0 the first scroll-triggered request
                                        // asks for page 1. With no page left the trigger is re-armed.
                                        if(currentPage < TotalPages)
                                        {
                                            currentPage++;
                                            getEventsListPaginationApi();
                                        }
                                        else
                                            loading = true;
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        BtnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(getActivity() == null)
                    return;

                strSearchEvent = EdSearchEvent.getText().toString();
                strSearchStartDate = TxtStartDate.getText().toString();
                strSearchEndDate = TxtEndDate.getText().toString();
                strSearchCountry = TxtSelectCountry.getText().toString();
                strSearchCity = EdCity.getText().toString();

                // A search needs at least one input: event or city text, a picked location (strLat
                // or strLong no longer "0"), or a date or country that differs from its
                // placeholder. Otherwise the keyboard is hidden and a message asks for a field.
                if((strSearchEvent.length() == 0)
                        && strLat.equals("0")
                        && strLong.equals("0")
                        && strSearchStartDate.equals(getActivity().getResources().getString(R.string.start_date))
                        && strSearchEndDate.equals(getActivity().getResources().getString(R.string.end_date))
                        && strSearchCountry.equals(getActivity().getResources().getString(R.string.select_country))
                        && (strSearchCity.length() == 0))
                {
                    if(getView() != null)
                    {
                        if(getActivity() != null)
                        {
                            Utilities.hideKeyboard(getActivity(), EdSearchEvent);
                        }

                        if(getActivity() != null)
                            ((HomeActivity)getActivity()).showSmackBar(getActivity().getResources().getString(R.string.please_select_atleast_one_field));
                    }
                }
                else
                {
                    // Placeholder texts are turned into empty parameters so the request carries no
                    // label text.
                    if(strSearchCountry.equals(getActivity().getResources().getString(R.string.select_country)))
                        strSearchCountry = "";

                    if(strSearchStartDate.equals(getActivity().getResources().getString(R.string.start_date)))
                        strSearchStartDate = "";

                    if(strSearchEndDate.equals(getActivity().getResources().getString(R.string.end_date)))
                        strSearchEndDate = "";

                    // searchEventApi runs off the UI thread; it posts its own UI work through
                    // runOnUiThread and then queues the request.
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                searchEventApi();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

        EdSearchNear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // The geolocation key comes from preferences under map_api_key, and the picker
                    // returns OK when back is pressed.
                    Intent locationPickerIntent = new LocationPickerActivity.Builder()
                            .withGeolocApiKey(PrefData.getStringPrefs(getActivity(), "map_api_key", ""))
                            .withSearchZone("es_ES")
                            .shouldReturnOkOnBackPressed()
                            .withGooglePlacesEnabled()
                            .build(getActivity());

                    // Started from the activity, so the result goes to the activity's
                    // onActivityResult; this fragment's onActivityResult sees it only if the
                    // activity passes it on. The same holds for REQUEST_EVENT in setData.
                    getActivity().startActivityForResult(locationPickerIntent, REQUEST_LOCATION_PICKER);
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ignores anything other than RESULT_OK with data. A location pick stores the coordinates and
     * shows the address; an event result with status true reloads the list from page 0, as
     * pull-to-refresh does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && data != null)
        {
            Log.d("RESULT****", "OK");

            if(requestCode == REQUEST_LOCATION_PICKER)
            {
                try
                {
                    Double lat = data.getDoubleExtra("latitude", 0.0);
                    Double longitude = data.getDoubleExtra("longitude", 0.0);
                    String address = data.getStringExtra("location_address");

                    // Coordinates are kept as text built from Double: 12.5 becomes "12.5", and the
                    // 0.0 default becomes "0.0", which differs from the "0" that BtnSearch checks.
                    // Once any pick has returned, a location therefore counts as given.
                    strLat = "" + lat;
                    strLong = "" + longitude;

                    EdSearchNear.setText(address);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(requestCode == REQUEST_EVENT)
            {
                Boolean status = data.getBooleanExtra("status", false);
                if(status)
                {
                    if(getActivity() == null)
                        return;

                    if(!Utilities.isNetworkAvailable(getActivity()))
                    {
                        Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                        hideDialog();
                        return;
                    }

                    // Same reset and tag cancel as pull-to-refresh before page 0 is requested.
                    loading = true;
                    loadMore = true;
                    TotalPages = 0;
                    currentPage = 0;

                    AppController.getInstance().cancelPendingRequests("getEventsListApi");
                    AppController.getInstance().cancelPendingRequests("getEventsListPaginationApi");

                    try
                    {
                        getEventsListApi();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Toggles the search panel. Opening it sets the app bar elevation to 0 and fades in
     * vSearchBottom over 800 ms. Closing it also closes the advanced section and hides the
     * keyboard; the expansion listener restores the elevation when the collapse completes.
     */
    public void handleExpandableSearch()
    {
        if(!ExpandLaySearch.isExpanded())
        {
            ExpandLaySearch.expand();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if(getActivity() != null)
                    getActivity().findViewById(R.id.appbarLayout).setElevation(0);
            }

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(800);

            vSearchBottom.setVisibility(View.VISIBLE);
            vSearchBottom.startAnimation(alphaAnimation);
        }
        else
        {
            ExpandLaySearch.collapse();

            if(ExpandLayAdvancedSearch.isExpanded())
                ExpandLayAdvancedSearch.collapse();

            if(getActivity() != null)
            {
                Utilities.hideKeyboard(getActivity(), EdSearchEvent);
            }
        }
    }

    /**
     * Rotates about the view's centre over 300 ms. fillAfter keeps the final angle so the arrow
     * stays turned after the animation; the next call must start from that angle, or the arrow
     * jumps.
     */
    private void rotate(float fromDegrees, float toDegrees, ImageView image)
    {
        RotateAnimation rotate = new RotateAnimation(
                fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        image.startAnimation(rotate);
    }

    /**
     * Sets the three texts to empty strings, not to the placeholders that resetSearch restores.
     */
    private void resetAdvancedSearchFields()
    {
        TxtStartDate.setText("");
        TxtEndDate.setText("");
        TxtSelectCountry.setText("");
    }

    /**
     * Builds the adapter with mList, attaches the layout manager and the adapter, shows the cached
     * response from preferences if there is one, then requests page 0 on a background thread. The
     * full-load branch of the handler later clears the cached items and replaces them.
     */
    private void setData()
    {
        eventsAdapter = new EventsAdapter(getActivity(), mList);
        eventsAdapter.setOnClickListener(new EventsAdapter.onClickListener()
        {
            @Override
            public void setOnItemClickListener(int position)
            {
                if(getActivity() != null)
                {
                    Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped model goes as a Serializable extra inside a bundle; the status
                    // the detail screen returns drives the reload in onActivityResult.
                    bundle.putSerializable("intent_value", (Serializable) mList.get(position));
                    bundle.putBoolean("key_visibility_booked", true);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivityForResult(intent, REQUEST_EVENT);
                }
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(eventsAdapter);

        if(getActivity()!= null)
        {
            String strData = PrefData.getStringPrefs(getActivity(), "key_events_list_data", "");
            // An empty string means no full-load response has been cached yet.
            if(strData.length() > 0)
                setResponse(strData);
        }

        // getEventsListApi is called off the UI thread here; its offline toast and the spinner
        // change are both posted back through runOnUiThread.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    getEventsListApi();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Starts the swipe spinner on the UI thread, so it can be called from the threads that start
     * requests.
     */
    private void showDialog(final String strTitle)
    {
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The null check covers calls made before setWidgets has bound the layout.
                    if(mSwipeRefreshLayout != null)
                    {
                        if(!mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            });
        }
    }

    /**
     * Stops the swipe spinner on the UI thread; the isRefreshing check means a second call changes
     * nothing.
     */
    private void hideDialog()
    {
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mSwipeRefreshLayout != null)
                    {
                        if(mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Shown while a further page loads; the page response (what 2) or error listener hides it.
     */
    private void showProgressBarBottom()
    {
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(progressBarBottom != null)
                    {
                        progressBarBottom.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Called from the finally block of the page branch and from the page error listener.
     */
    private void hideProgressBarBottom()
    {
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(progressBarBottom != null)
                    {
                        progressBarBottom.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // Get Events list Api
    private void getEventsListApi() throws Exception
    {
        if(getActivity() == null)
            return;

        // When offline it posts a toast to the UI thread, because it may be running on the thread
        // started in setData, and returns before the spinner is shown.
        if(!Utilities.isNetworkAvailable(getActivity()))
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // The spinner starts before the request is queued; the handler's finally block or the
        // error listener stops it.
        showDialog(getString(R.string.please_wait_str));

        // POST to the listing URL. The success listener forwards the raw text to the handler as
        // what 1, so parsing and list changes happen there.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, APIConstants.GET_EVENT_LISTING_API_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Bundle bundle = new Bundle();
                Message message = new Message();
                // setTarget followed by sendMessage queues the message on the handler's looper
                // instead of touching views from the Volley callback.
                message.setTarget(handler);
                message.what = 1;

                Log.e("Response:", "" + response);
                bundle.putString("Response", response);

                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Builds the text shown to the user. With no network response, timeouts and
                // connection failures get their own text and anything else stays Unknown error.
                // With a response, the body must be JSON with status and message fields: 401, 400
                // and 500 add a hint after the server message, 404 replaces it, and any other
                // code, or a body that fails to parse, keeps Unknown error. Example: a 401 with
                // message Token expired gives Token expired Please login again.
                Log.e("VolleyError", "" + error.toString());

                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";

                if (networkResponse == null)
                {
                    if (error.getClass().equals(TimeoutError.class))
                    {
                        errorMessage = "Request timeout";
                    }
                    else if (error.getClass().equals(NoConnectionError.class))
                    {
                        errorMessage = "Failed to connect server";
                    }
                }
                else
                {
                    // new String(byte[]) decodes the body with the platform default charset.
                    String result = new String(networkResponse.data);
                    try
                    {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404)
                        {
                            errorMessage = "Resource not found";
                        }
                        else if (networkResponse.statusCode == 401)
                        {
                            errorMessage = message+" Please login again";
                        }
                        else if (networkResponse.statusCode == 400)
                        {
                            errorMessage = message+ " Check your inputs";
                        }
                        else if (networkResponse.statusCode == 500)
                        {
                            errorMessage = message+" Something is getting wrong";
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();

                // The snackbar needs a coordinatorLayout inside the fragment's view; the spinner
                // is stopped afterwards for every kind of error.
                if(getView() != null)
                    Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), errorMessage);

                hideDialog();
            }
        }){
            // Volley calls getParams when it builds the body, so page carries currentPage at that
            // moment, which is 0 after each reset path and on first load.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", currentPage+"");
                params.put("userid", userInfo.getUserId() + "");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "getEventsListApi");
    }

    /**
     * Called on the UI thread by the scroll listener after it has raised currentPage. When offline
     * it lowers currentPage and sets loading true, so the next scroll to the end retries the same
     * page.
     */
    private void getEventsListPaginationApi() throws Exception
    {
        if(getActivity() == null)
            return;

        if(!Utilities.isNetworkAvailable(getActivity()))
        {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            currentPage--;
            loading = true;
            return;
        }

        // The footer spinner, not the swipe spinner, marks a page load.
        showProgressBarBottom();

        // Same listing URL as the full load; what 2 sends the response to the append branch of the
        // handler.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, APIConstants.GET_EVENT_LISTING_API_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.setTarget(handler);
                message.what = 2;

                Log.e("Response:", "" + response);
                bundle.putString("Response", response);

                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("VolleyError", "" + error.toString());

                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";

                if (networkResponse == null)
                {
                    if (error.getClass().equals(TimeoutError.class))
                    {
                        errorMessage = "Request timeout";
                    }
                    else if (error.getClass().equals(NoConnectionError.class))
                    {
                        errorMessage = "Failed to connect server";
                    }
                }
                else
                {
                    String result = new String(networkResponse.data);
                    try
                    {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404)
                        {
                            errorMessage = "Resource not found";
                        }
                        else if (networkResponse.statusCode == 401)
                        {
                            errorMessage = message+" Please login again";
                        }
                        else if (networkResponse.statusCode == 400)
                        {
                            errorMessage = message+ " Check your inputs";
                        }
                        else if (networkResponse.statusCode == 500)
                        {
                            errorMessage = message+" Something is getting wrong";
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();

                if(getView() != null)
                    Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout), errorMessage);

                // Takes back the raise made by the scroll listener so the failed page is asked for
                // again. Example: page 3 fails, currentPage returns to 2, and the next trigger
                // raises it to 3 again.
                currentPage--;
                loading = true;

                hideProgressBarBottom();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // Carries the page number the scroll listener has just raised.
                params.put("page", currentPage+"");
                params.put("userid", userInfo.getUserId() + "");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "getEventsListPaginationApi");
    }

    // Search Event Api
    private void searchEventApi() throws Exception
    {
        // Runs on the thread that BtnSearch starts.
        if(getActivity() == null)
            return;

        if(!Utilities.isNetworkAvailable(getActivity()))
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Starts the spinner and toggles the search panel on the UI thread. When the search began
        // from the open panel, this closes the panel and its advanced section.
        showDialog(getString(R.string.please_wait_str));
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    handleExpandableSearch();
                }
            });

        }

        // POST to the search URL; the raw text reaches the handler as what 3.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, APIConstants.SEARCH_EVENT_API_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.setTarget(handler);
                message.what = 3;

                Log.e("Response:", "" + response);
                bundle.putString("Response", response);

                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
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

                // Unlike the list requests, search errors appear through HomeActivity's snackbar,
                // and only while the fragment still has a view.
                if(getView() != null)
                    ((HomeActivity)getActivity()).showSmackBar(errorMessage);

                hideDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // An empty coordinate is sent as 0. strLat and strLong start as "0" and change
                // only after a location pick. Every other field is sent even when empty, since
                // BtnSearch has already turned the placeholders into empty strings.
                String strNewLat = strLat.equals("") ? "0" : strLat;
                String strNewLong = strLong.equals("") ? "0" : strLong;

                Map<String, String> params = new HashMap<String, String>();
                params.put("EventLocationName", ""+strSearchEvent);
                params.put("latitude", ""+ strNewLat);
                params.put("longitude", ""+ strNewLong);
                params.put("StartDate", ""+strSearchStartDate);
                params.put("EndDate", ""+strSearchEndDate);
                params.put("Country", ""+strSearchCountry);
                params.put("City", ""+strSearchCity);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "searchEventApi");
    }

    /**
     * Binds a cached full-load response, appending to mList without clearing it. The adapter is
     * notified in finally, whether parsing worked or not.
     */
    private void setResponse(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);
            int success = object.getInt("success");
            if(success == 1)
            {
                JSONArray array = object.getJSONArray("data");
                bindJsonArray(array);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            eventsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one EventsModel per array element to mList; callers that want a replacement clear
     * the list first. getString returns numbers as text, so numeric ids or prices arrive as
     * strings. An element that is not an object throws JSONException, which stops the loop and
     * keeps the models already added.
     */
    private void bindJsonArray(JSONArray array)
    {
        try
        {
            int length = array.length();
            for(int i = 0; i < length; i++)
            {
                JSONObject obj = array.getJSONObject(i);

                String id = "";
                if(!obj.isNull("id"))
                    id = obj.getString("id");

                String EventLocationName = "";
                if(!obj.isNull("EventLocationName"))
                    EventLocationName = obj.getString("EventLocationName");

                String Address = "";
                if(!obj.isNull("Address"))
                    Address = obj.getString("Address");

                String City = "";
                if(!obj.isNull("City"))
                    City = obj.getString("City");

                String State = "";
                if(!obj.isNull("State"))
                    State = obj.getString("State");

                String Zipcode = "";
                if(!obj.isNull("Zipcode"))
                    Zipcode = obj.getString("Zipcode");

                String Country = "";
                if(!obj.isNull("Country"))
                    Country = obj.getString("Country");

                String StartTime = "";
                if(!obj.isNull("StartTime"))
                    StartTime = obj.getString("StartTime");

                String EndTime = "";
                if(!obj.isNull("EndTime"))
                    EndTime = obj.getString("EndTime");

                String StartDate = "";
                if(!obj.isNull("StartDate"))
                    StartDate = obj.getString("StartDate");

                String EndDate = "";
                if(!obj.isNull("EndDate"))
                    EndDate = obj.getString("EndDate");

                String DressCode = "";
                if(!obj.isNull("DressCode"))
                    DressCode = obj.getString("DressCode");

                String EventDescription = "";
                if(!obj.isNull("EventDescription"))
                    EventDescription = obj.getString("EventDescription");

                String BookingName = "";
                if(!obj.isNull("BookingName"))
                    BookingName = obj.getString("BookingName");

                String BookingDescription = "";
                if(!obj.isNull("BookingDescription"))
                    BookingDescription = obj.getString("BookingDescription");

                String BookingPrice = "";
                if(!obj.isNull("BookingPrice"))
                    BookingPrice = obj.getString("BookingPrice");

                String TotalSpace = "";
                if(!obj.isNull("TotalSpace"))
                    TotalSpace = obj.getString("TotalSpace");

                String image = "";
                if(!obj.isNull("image"))
                    image = obj.getString("image");

                String CreateDate = "";
                if(!obj.isNull("CreateDate"))
                    CreateDate = obj.getString("CreateDate");

                String UserId = "";
                if(!obj.isNull("UserId"))
                    UserId = obj.getString("UserId");

                String username = "";
                if(!obj.isNull("username"))
                    username = obj.getString("username");

                String name = "";
                if(!obj.isNull("name"))
                    name = obj.getString("name");

                String userimage = "";
                if(!obj.isNull("userimage"))
                    userimage = obj.getString("userimage");

                String Latitude = "";
                if(!obj.isNull("Latitude"))
                    Latitude = obj.getString("Latitude");

                String Longitude = "";
                if(!obj.isNull("Longitude"))
                    Longitude = obj.getString("Longitude");

                int eventStatus = 0;
                if(!obj.isNull("eventStatus"))
                    eventStatus = obj.getInt("eventStatus");

                EventsModel eventsModel = new EventsModel();
                eventsModel.setId(id);
                eventsModel.setEventLocationName(EventLocationName);
                eventsModel.setAddress(Address);
                eventsModel.setCity(City);
                eventsModel.setState(State);
                eventsModel.setZipcode(Zipcode);
                eventsModel.setCountry(Country);
                eventsModel.setStartTime(StartTime);
                eventsModel.setEndTime(EndTime);
                eventsModel.setStartDate(StartDate);
                eventsModel.setEndDate(EndDate);
                eventsModel.setDressCode(DressCode);
                eventsModel.setEventDescription(EventDescription);
                eventsModel.setBookingName(BookingName);
                eventsModel.setBookingDescription(BookingDescription);
                eventsModel.setBookingPrice(BookingPrice);
                eventsModel.setTotalSpace(TotalSpace);
                eventsModel.setImage(image);
                eventsModel.setCreateDate(CreateDate);
                eventsModel.setUserId(UserId);
                eventsModel.setUsername(name);
                eventsModel.setUserimage(userimage);
                eventsModel.setLatitude(Latitude);
                eventsModel.setLongitude(Longitude);
                eventsModel.setEventStatus(eventStatus);
                mList.add(eventsModel);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the text fields and puts back the placeholders that BtnSearch treats as unset. strLat
     * and strLong are not touched here, so the next search still sends the last picked
     * coordinates.
     */
    private void resetSearch()
    {
        EdSearchEvent.setText("");
        EdSearchNear.setText("");
        EdCity.setText("");
        if(getActivity() != null)
        {
            // The placeholders come from resources, so when the fragment is detached these three
            // texts are left unchanged.
            TxtSelectCountry.setText(getActivity().getResources().getString(R.string.select_country));
            TxtStartDate.setText(getActivity().getResources().getString(R.string.start_date));
            TxtEndDate.setText(getActivity().getResources().getString(R.string.end_date));
        }
    }

    // Reloads the events list from the first page
    public void runAPI()
    {
        // Public reload for the host, with the same reset and tag cancel as pull-to-refresh. It
        // also stops any running spinner first, and getEventsListApi then starts it again.
        if(getActivity() == null)
            return;

        if(!Utilities.isNetworkAvailable(getActivity()))
        {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        loading = true;
        loadMore = true;
        TotalPages = 0;
        currentPage = 0;

        hideDialog();

        AppController.getInstance().cancelPendingRequests("getEventsListApi");
        AppController.getInstance().cancelPendingRequests("getEventsListPaginationApi");

        try
        {
            getEventsListApi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
