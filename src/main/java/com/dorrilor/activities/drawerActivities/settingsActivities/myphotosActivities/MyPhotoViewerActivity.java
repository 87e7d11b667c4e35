/*
 * Pages through the member's photos passed in by the caller and deletes the one on screen after a
 * confirmation. The list from the extras backs a ViewPager adapter, and a title counter follows
 * the current page. A confirmed delete posts the photo's id to the server. The success reply goes
 * through the handler field, which drops the matching entry, marks isDeleted, and either refreshes
 * the pager or closes the screen when nothing is left. Back reports isDeleted to the caller.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.adapters.MyPhotosViewPagerAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.MyPhotosModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class Name  : MyPhotoViewerActivity.java
 * Description : Pages through the member's own photos (extras intent_key_list and
 *               intent_key_position) and deletes the one shown. Answers MyPhotosActivity with
 *               "status" true when a photo was deleted, so the list is rebuilt.
 */
public class MyPhotoViewerActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mToolbarCustomTitle;
    private ImageView ImgDelete;
    private ViewPager viewPager;
    private MyPhotosViewPagerAdapter myPhotosViewPagerAdapter;
    private Dialog dialogWithTitle;

    /**
     * Starts as an empty list, so a missing extra leaves a usable empty list for the adapter and
     * title rather than null.
     */
    private ArrayList<MyPhotosModel> mList = new ArrayList<>();
    private UserInfo userInfo;
    /**
     * Set once any delete succeeds and never reset, so it stays true even if later deletes fail;
     * it is sent back as "status".
     */
    private boolean isDeleted = false;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_viewer);
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(this);
        // The list is taken only when both the extras and the serialized list exist.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("intent_key_list") != null) {
            mList = (ArrayList<MyPhotosModel>) getIntent().getExtras().getSerializable("intent_key_list");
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
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status", isDeleted);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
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
        mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
    }

    private void setWidgets() throws Exception {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ImgDelete = (ImageView) findViewById(R.id.ImgDelete);

        myPhotosViewPagerAdapter = new MyPhotosViewPagerAdapter(this, mList);
        viewPager.setAdapter(myPhotosViewPagerAdapter);
        // Jumps to the page the caller chose, default 0. The listener is added afterwards, so the
        // first title comes from the explicit setTitle call below.
        viewPager.setCurrentItem(getIntent().getIntExtra("intent_key_position", 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle();
            }
        });
        setTitle();

        ImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.isEmpty()) return;
                // The model is captured at the tap, so the request deletes the photo shown then,
                // even if the user swipes before confirming.
                final MyPhotosModel model = mList.get(viewPager.getCurrentItem());
                new AlertDialog.Builder(MyPhotoViewerActivity.this)
                        .setMessage(R.string.do_you_really_want_to_delete)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePhotoApi(model);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });
    }

    /** "2/5": the page shown out of all. */
    private void setTitle() {
        // The pager index is zero-based, hence the + 1; with no photos the title is blank.
        mToolbarCustomTitle.setText(mList.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + mList.size());
    }

    private void showDialog(String message) {
        ((TextView) dialogWithTitle.findViewById(R.id.TxtTitle)).setText(message);
        dialogWithTitle.show();
    }

    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }

    /**
     * When offline, only a toast shows; otherwise the dialog stays open until the handler or the
     * error listener closes it.
     */
    private void deletePhotoApi(final MyPhotosModel model) {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait_str));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.DELETE_PHOTO_ALBUMS_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        dataBundle.putString("Response", response);
                        // The image id travels with the reply so the handler removes the photo
                        // that was deleted, not whatever page is current when the reply arrives.
                        dataBundle.putString("imageId", model.getImageId());
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                // Status 404 shows a fixed text; 401, 400 and 500 are prefixed by the server's
                // "message", which stays empty if the body is not JSON; other statuses and error
                // classes keep "Unknown error".
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String message = "";
                    try {
                        JSONObject response = new JSONObject(new String(networkResponse.data));
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (networkResponse.statusCode == 404) {
                        errorMessage = "Resource not found";
                    } else if (networkResponse.statusCode == 401) {
                        errorMessage = message + " Please login again";
                    } else if (networkResponse.statusCode == 400) {
                        errorMessage = message + " Check your inputs";
                    } else if (networkResponse.statusCode == 500) {
                        errorMessage = message + " Something is getting wrong";
                    }
                }
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user id and the captured photo id are sent as form fields under the API's
                // key names.
                params.put(APIConstants.PARAM_PHOTOS_userid, userInfo.getUserId());
                params.put(APIConstants.PARAM_PHOTOS_imageid, model.getImageId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "deletePhotoApi");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String response = msg.getData().getString("Response");
                String imageId = msg.getData().getString("imageId");
                Log.e("Response:", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        isDeleted = true;
                        // Removes the first entry with the deleted id; e.g. five photos with the
                        // third deleted leave four, and the title is recomputed from the page the
                        // pager now shows.
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getImageId().equals(imageId)) {
                                mList.remove(i);
                                break;
                            }
                        }
                        if (mList.isEmpty()) {
                            // With nothing left to page through, the screen closes through
                            // onBackPressed, which returns status true because isDeleted was just
                            // set.
                            onBackPressed();
                        } else {
                            myPhotosViewPagerAdapter.notifyDataSetChanged();
                            setTitle();
                        }
                    } else {
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), "Unknown error");
                } finally {
                    // Runs on success, failure and parse errors alike, including after
                    // onBackPressed has closed the screen.
                    hideDialog();
                }
            }
        }
    };
}
