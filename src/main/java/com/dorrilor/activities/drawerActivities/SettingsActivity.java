/*
 * A settings hub. Each row opens another screen, and the membership button starts a Google Play
 * subscription through GoogleSubscriptionsHelper. The helper is built in onCreate with
 * googleSubscriptionResult as its callback. The callback adds the price to the buy button, and
 * after a purchase it calls saveSubscriptionApi, which posts the user id, a start date, an end
 * date 30 days later and the type basic. A success reply sets key_subscription, redraws the status
 * and reloads the banner. The billing processor receives the activity results and is released in
 * onDestroy.
 */
package com.dorrilor.activities.drawerActivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.activities.ChangePasswordActivity;
import com.dorrilor.activities.NotificationDetailsActivity;
import com.dorrilor.activities.drawerActivities.settingsActivities.AccountPrivacyActivity;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.helpers.GoogleSubscriptionsHelper;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.DeleteAccountApi;
import com.dorrilor.utils.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import hk.ids.gws.android.sclick.SClick;

/*
 * Class Name  : SettingsActivity.java
 * Description : Account privacy, notifications, password, the monthly membership (bought through
 *               Google Play, then saved with saveSubscription) and account deletion.
 */
public class SettingsActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private LinearLayout LayAccountPrivacy, LayNotifications, LayChangePassword, LayDeleteAccount;
    private TextView TxtMembershipStatus;
    private Button BtnBuyMembership;

    private GoogleSubscriptionsHelper googleSubscriptionsHelper;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        // Read once here; saveSubscriptionApi later sends this user's id.
        userInfo = PrefData.getSaveUserInfoPref(this);

        try {
            // googleSubscriptionResult is a field initialiser, so it already exists when it is
            // passed here. If construction throws, the helper stays null and the buy button shows
            // the unavailable message.
            googleSubscriptionsHelper = new GoogleSubscriptionsHelper(this, googleSubscriptionResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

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

        Utilities.loadBannerAds(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google Play's purchase screen answers through the billing processor.
        if (googleSubscriptionsHelper == null
                || !googleSubscriptionsHelper.getBillingProcessorObj().handleActivityResult(requestCode, resultCode, data)) {
            // Reached when the helper is null or the billing processor does not consume the
            // result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (googleSubscriptionsHelper != null) {
            // Releases the billing processor before the activity is torn down.
            googleSubscriptionsHelper.getBillingProcessorObj().release();
        }
        super.onDestroy();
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
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setWidgets() throws Exception {
        LayAccountPrivacy = (LinearLayout) findViewById(R.id.LayAccountPrivacy);
        LayNotifications = (LinearLayout) findViewById(R.id.LayNotifications);
        LayChangePassword = (LinearLayout) findViewById(R.id.LayChangePassword);
        LayDeleteAccount = (LinearLayout) findViewById(R.id.LayDeleteAccount);
        TxtMembershipStatus = (TextView) findViewById(R.id.TxtMembershipStatus);
        BtnBuyMembership = (Button) findViewById(R.id.BtnBuyMembership);
        // The status is drawn before the listeners are set, and it is drawn again after a purchase
        // is saved.
        setMembershipStatus();
        setListeners();
    }

    /** Shows the membership as the subscription check left it in key_subscription. */
    private void setMembershipStatus() {
        boolean isSubscribed = PrefData.getBooleanPrefs(this, PrefData.KEY_SUBSCRIPTON);
        TxtMembershipStatus.setText(isSubscribed ? R.string.settings_membership_active : R.string.settings_membership_not_bought);
        // The buy button is hidden once the flag is true, so no second purchase can start from
        // this screen.
        BtnBuyMembership.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);
    }

    private void setListeners() {
        LayAccountPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AccountPrivacyActivity.class));
            }
        });

        LayNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, NotificationDetailsActivity.class));
            }
        });

        LayChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            }
        });

        BtnBuyMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that SClick.check rejects does nothing.
                if (!SClick.check("sclick:button-click"))
                    return;
                // subscribe answers false while Google Play billing is not ready.
                boolean started = googleSubscriptionsHelper != null && googleSubscriptionsHelper.getBillingProcessorObj()
                        .subscribe(SettingsActivity.this, GoogleSubscriptionsHelper.SUBSCRIPTION_ID);
                if (!started) {
                    // Shown both when the helper is missing and when subscribe returns false.
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.settings_membership_unavailable));
                }
            }
        });

        LayDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new DeleteAccountApi for this activity and asks it to show its
                // delete alert.
                new DeleteAccountApi(SettingsActivity.this).showDeleteAccountAlert();
            }
        });
    }

    /**
     * Callback created with the activity, before onCreate runs, and handed to the helper there.
     */
    GoogleSubscriptionsHelper.GoogleSubscriptionResult googleSubscriptionResult = new GoogleSubscriptionsHelper.GoogleSubscriptionResult() {
        @Override
        public void IsSubscriptionReadyToPurchase(boolean isReady, SkuDetails skuDetails) {
            // The checks cover a price report that arrives without details or before setWidgets
            // has found the button. Example: a priceText of "$4.99" makes the label "<buy text>
            // ($4.99)".
            if (isReady && skuDetails != null && BtnBuyMembership != null) {
                BtnBuyMembership.setText(getString(R.string.settings_buy_membership) + " (" + skuDetails.priceText + ")");
            }
        }

        @Override
        public void onPurchaseSuccess(String productID, TransactionDetails transactionDetails) {
            // Google Play has taken the payment: the membership is saved for the next 30 days.
            saveSubscriptionApi();
        }
    };

    private void saveSubscriptionApi() {
        // Posts to the subscription endpoint. A reply goes through the Handler below, and errors
        // become a snackbar text here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.SUBSCRIPTION_API_URLL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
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
                // Same mapping as for login: with no response, only a timeout or a no-connection
                // error changes the text from Unknown error.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    try {
                        // The body must be JSON with a message key. Only a 404, 401, 400 or 500
                        // changes the text; any other code, or a parse failure, keeps Unknown
                        // error.
                        JSONObject response = new JSONObject(new String(networkResponse.data));
                        String message = response.getString("message");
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
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // userInfo was read from the preferences in onCreate; its id says whose membership
                // is being saved.
                params.put("userid", userInfo.getUserId());
                params.put("startdate", Utilities.getCurrentDate());
                Date today = Calendar.getInstance().getTime();
                // The end date is 30 days after the moment these parameters are built, and
                // Utilities formats both dates.
                params.put("enddate", Utilities.addDaysInDate(today, 30));
                params.put("type", "basic");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "saveSubscription");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                Log.e("Response:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        // The flag is stored before the redraw, so setMembershipStatus reads it
                        // back as true and hides the buy button.
                        PrefData.setBooleanPrefs(SettingsActivity.this, PrefData.KEY_SUBSCRIPTON, true);
                        setMembershipStatus();
                        Utilities.loadBannerAds(SettingsActivity.this);
                    } else {
                        // When success is not 1, the server's msg is shown and the flag stays
                        // unchanged. A body that is not JSON, or has no success key, is only
                        // printed.
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
