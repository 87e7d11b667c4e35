/*
 * Loads and lists the users returned by a profile-viewers endpoint for the signed-in user.
 * onCreate sets up the toolbar and ads, then binds an adapter to mList before sending a Volley
 * POST that carries the saved user id. A successful response string is not parsed on the Volley
 * callback; it is wrapped in a Message and handed to the handler, which rebuilds mList in place
 * from the JSON and refreshes the adapter. Failures from Volley or the server end in a snackbar
 * message, and tapping a row opens MemberDetailActivity with that row's model.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.dorrilor.adapters.MembersAdapter;
import com.dorrilor.adapters.ProfileViewersAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewersActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBarBottom;
    LinearLayoutManager linearLayoutManager;
    private ProfileViewersAdapter membersAdapter;
    /**
     * Shared between the adapter, the handler and the click listener; the handler clears and
     * refills this same list object and never reassigns it, so positions from the adapter index
     * straight into it.
     */
    private List<FriendsModel> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_viewers);

        setToolbar();
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // Must be found before setupAdapter, which sets the layout manager and adapter on this
        // view.
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_viewersList);

        // Runs before the request so that membersAdapter exists by the time the handler calls
        // notifyDataSetChanged.
        setupAdapter();
        getMembersListApi();
    }

    private void getMembersListApi() {

        // Declared final so the anonymous request's getParams can read it later, when Volley
        // builds the POST body.
        final UserInfo userInfo = PrefData.getSaveUserInfoPref(ProfileViewersActivity.this);

        // Offline means a toast and an early return; nothing is retried, so the list stays empty
        // until the screen is opened again.
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                APIConstants.PROFILE_VIEWERS_API, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Only forwards the raw body; the handler ignores any Message whose what is not 1,
                // so the code set here must match its check.
                Bundle b = new Bundle();
                Message m = new Message();
                m.setTarget(handler);
                m.what = 1;
                Log.e("Response:", "" + response);
                b.putString("Response", response);
                m.setData(b);
                handler.sendMessage(m);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Without a network response, only an exact TimeoutError or NoConnectionError gets
                // its own text (getClass().equals does not match subclasses); any other error
                // keeps "Unknown error".
                Log.e("VolleyError", "" + error.toString());
                NetworkResponse response = error.networkResponse;
                String message = "Unknown error";
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    // The body is decoded with the platform default charset and must be JSON
                    // holding both "status" and "message"; if either is missing, JSONException
                    // leaves the message at "Unknown error", even for a 404.
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String error_message = jsonObject.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", error_message);

                        // Only 404, 401, 400 and 500 are mapped; for example a 401 whose body
                        // message is "Token expired" yields "Token expired Please login again",
                        // while a 403 keeps "Unknown error".
                        if (response.statusCode == 404) {
                            message = "Resource not found";
                        } else if (response.statusCode == 401) {
                            message = error_message + " Please login again";
                        } else if (response.statusCode == 400) {
                            message = error_message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            message = error_message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", message);
                error.printStackTrace();
                showSmackBar(message);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                 Map<String, String> params = new HashMap<>();
                // The POST body holds this one field; concatenating with "" turns the id into text
                // whatever its type.
                params.put("userid", "" + userInfo.getUserId());

                return params;
            }


        };
        AppController.getInstance().addToRequestQueue(strReq, "getProfileListApi");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Resonse:", "" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing or non-numeric "success" throws to the outer catch, which only
                    // logs, so the list and screen stay as they were and no message is shown.
                    int success = object.getInt("success");
                    if (success == 1) {
                        // Cleared before checking "data", so a success reply whose "data" is
                        // absent or null shows an empty list rather than the old rows.
                        mList.clear();
                        if (!object.isNull("data")) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each field defaults to "" when its key is absent or JSON null;
                                // isNull is true in both cases, so the getString call below is
                                // only reached for a present value.
                                String id = "";
                                if (!jsonObject.isNull("id")) {
                                    id = jsonObject.getString("id");
                                }

                                String userName = "";
                                if (!jsonObject.isNull("username")) {
                                    userName = jsonObject.getString("username");
                                }

                                String email = "";
                                if (!jsonObject.isNull("email")) {
                                    email = jsonObject.getString("email");
                                }

                                String fullName = "";
                                if (!jsonObject.isNull("name")) {
                                    fullName = jsonObject.getString("name");
                                }

                                String dob = "";
                                if (!jsonObject.isNull("dob")) {
                                    dob = jsonObject.getString("dob");
                                }

                                String gender = "";
                                if (!jsonObject.isNull("gender")) {
                                    gender = jsonObject.getString("gender");
                                }

                                String MaritalStatus = "";
                                if (!jsonObject.isNull("MaritalStatus")) {
                                    MaritalStatus = jsonObject.getString("MaritalStatus");
                                }

                                String LookingFor = "";
                                if (!jsonObject.isNull("LookingFor")) {
                                    LookingFor = jsonObject.getString("LookingFor");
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

                                String loginStatus = "";
                                // The login value is read from the "loginDate" key and stored
                                // through setLoginStatus.
                                if (!jsonObject.isNull("loginDate")) {
                                    loginStatus = jsonObject.getString("loginDate");
                                }

                                FriendsModel model = new FriendsModel();
                                model.setId(id);
                                model.setUsername(userName);
                                model.setEmail(email);
                                model.setName(fullName);
                                model.setDob(dob);
                                model.setGender(gender);
                                model.setMaritalStatus(MaritalStatus);
                                model.setLookingFor(LookingFor);
                                model.setCountry(country);
                                model.setCity(city);
                                model.setStatus(status);
                                model.setImage(image);
                                model.setDate(date);
                                model.setFirebaseToken(firebaseToken);
                                model.setDeviceType(deviceType);
                                model.setTo_find(To_find);
                                model.setHeight(Height);
                                model.setEyeColor(EyeColor);
                                model.setBodyType(BodyType);
                                model.setEthnicity(Ethnicity);
                                model.setSmoker(Smoker);
                                model.setDrinks(drinks);
                                model.setDrugs(drugs);
                                model.setCars(cars);
                                model.setChildrens(childrens);
                                model.setLoginStatus(loginStatus);
                                mList.add(model);
                            }
                        }
                        try {
                            // Redraws every row at once; any exception here is only logged, and
                            // the list already holds the new data.
                            membersAdapter.notifyDataSetChanged();
                        } catch (Exception t) {
                            t.printStackTrace();
                        }
                    } else {
                        try {
                            // On a non-1 success value, "data" is expected to hold the text to
                            // show; if it is missing, the exception is logged and nothing is
                            // shown.
                            String data = object.getString("data");
                            showSmackBar(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Looks the coordinator up on each call and passes it to Utilities.showSnackBar; used both by
     * the Volley error listener and by the handler.
     */
    public void showSmackBar(String message) {
        CoordinatorLayout snack_coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        Utilities.showSnackBar(snack_coordinator, message);
    }

    private void setupAdapter() {
        membersAdapter = new ProfileViewersAdapter(ProfileViewersActivity.this, mList);
        // The listener type comes from MembersAdapter even though the adapter is a
        // ProfileViewersAdapter.
        membersAdapter.setOnClickListener(new MembersAdapter.onClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
                Intent intent = new Intent(ProfileViewersActivity.this, MemberDetailActivity.class);
                // The tapped model is indexed from mList and sent as a Serializable extra,
                // together with a true "intent_chat_button" flag.
                intent.putExtra("extra_intent_value", (Serializable) mList.get(position));
                intent.putExtra("intent_chat_button", true);
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(ProfileViewersActivity.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(membersAdapter);
    }

    /**
     * Makes the layout toolbar the action bar, blanks the built-in title so only the custom
     * TextView title shows, and sends the navigation icon to onBackPressed.
     */
    private void setToolbar() {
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
        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        // Posted with no delay, so it runs on a later pass of the main looper rather than now;
        // widths read before the views are laid out would be 0.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolbarWidth = mToolbar.getWidth();
                int titleWidth = mToolbarCustomTitle.getWidth();
                // Traced with a 1080 px toolbar and a 600 px title: margin is 480, then 1080 - 960
                // = 120, which becomes both the title's minimum width and its layout width; the
                // title is left alone when it is as wide as the toolbar or wider.
                int margin = toolbarWidth - titleWidth;
                if (margin > 0) {
                    margin = toolbarWidth - margin * 2;
                    mToolbarCustomTitle.setMinimumWidth(margin);
                    ViewGroup.LayoutParams lp = mToolbarCustomTitle.getLayoutParams();
                    lp.width = margin;
                }
            }
        }, 0);
    }

}
