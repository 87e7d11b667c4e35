/*
 * Lets the member add a cropped photo with a description to their album. The bitmap is read from
 * the static Utilities.croppedBitmap rather than from the intent and is released when the screen
 * finishes. An upload compresses it to full-quality JPEG and sends it with the user id and trimmed
 * description as a multipart POST. The reply reaches the handler field on the main looper, which
 * on success returns "status" true and finishes, and otherwise shows the server's message.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.VolleyMultipartRequest;
import com.dorrilor.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import hk.ids.gws.android.sclick.SClick;

/*
 * Class Name  : MyPhotosDescActivity.java
 * Description : Shows the cropped photo (Utilities.croppedBitmap, its file in the extra
 *               intent_key_image_uri), takes a description and adds both to the member's album.
 *               Answers MyPhotosActivity with "status" true once the photo is added.
 */
public class MyPhotosDescActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ImageView ImgPhoto;
    private EditText EdDescription;
    private Button BtnUpload;
    private Dialog dialogWithTitle;

    private UserInfo userInfo;
    /**
     * Local reference to the shared cropped bitmap, taken in onCreate and used for the preview and
     * for compression at upload time.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos_desc);
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        dialogWithTitle = Utilities.getDialogWithTitle(this);
        userInfo = PrefData.getSaveUserInfoPref(this);
        // Read each time the activity is created, so an instance recreated after rotation finds
        // the same bitmap as long as onDestroy did not clear it.
        bitmap = Utilities.croppedBitmap;
        // The image extra is only logged; the picture itself comes from the field above.
        Log.e("intent_key_image_uri", "" + getIntent().getStringExtra("intent_key_image_uri"));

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

    /**
     * Clears the shared bitmap only when the screen finishes; a configuration change destroys it
     * without finishing, and the new instance reads the bitmap again in onCreate.
     */
    @Override
    protected void onDestroy() {
        // The bitmap was handed over only for this screen.
        if (isFinishing()) Utilities.croppedBitmap = null;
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
        ImgPhoto = (ImageView) findViewById(R.id.ImgPhoto);
        EdDescription = (EditText) findViewById(R.id.EdDescription);
        BtnUpload = (Button) findViewById(R.id.BtnUpload);

        // Without a bitmap, the preview keeps the layout's default, and the upload button reports
        // the selection error instead of sending.
        if (bitmap != null) ImgPhoto.setImageBitmap(bitmap);

        BtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes on only when SClick.check passes for this key; otherwise it is
                // dropped silently.
                if (!SClick.check("sclick:button-click"))
                    return;
                if (bitmap == null) {
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.unable_select_photo_msg));
                    return;
                }
                Utilities.hideKeyboard(MyPhotosDescActivity.this, v);
                try {
                    // The description is trimmed and may be empty; it is sent as it is.
                    uploadPhotoApi(EdDescription.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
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
     * The network is checked before compressing, so an offline tap costs no encoding. Quality 100
     * keeps the album copy at full JPEG quality, larger than the profile upload's 70.
     */
    private void uploadPhotoApi(final String description) throws Exception {
        if (!Utilities.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        final byte[] imageByteArray = out.toByteArray();

        // The dialog opens only after the bytes are ready; from here on, the handler or the error
        // listener must close it.
        showDialog(getString(R.string.please_wait_str));
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                APIConstants.UPLOAD_ALBUM_PHOTOS_API_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Bundle dataBundle = new Bundle();
                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.what = 1;
                        dataBundle.putString("Response", new String(response.data));
                        msg.setData(dataBundle);
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                    // Parsing and the status mapping share one try: a body that is not JSON or
                    // lacks "message" leaves "Unknown error" even for a 404, while a 401 with
                    // {"message":"Session ended"} gives "Session ended Please login again".
                    try {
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
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user id and the trimmed description go as form fields under the API's key
                // names, and the image goes as the "uploadedfile" part.
                params.put(APIConstants.PARAM_UPLOADPHOTOS_userid, userInfo.getUserId());
                params.put(APIConstants.PARAM_UPLOADPHOTOS_description, description);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The name is album_ plus the current time in milliseconds, so it differs from one
                // upload to the next.
                params.put("uploadedfile", new DataPart("album_" + System.currentTimeMillis() + ".jpg", imageByteArray, "image/jpeg"));
                return params;
            }
        };
        // Each attempt may take up to 30000 ms, as for the profile picture; the retry count and
        // backoff keep Volley's defaults.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest, "uploadPhotoImage");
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
                    // The result is set before finish, so the caller receives status true;
                    // finishing also makes onDestroy clear the shared bitmap.
                    if (jsonObject.getInt("success") == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("status", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Failure text is read from "msg"; if that key or valid JSON is missing,
                        // the catch only logs the trace and no message is shown.
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog on every outcome, including after finish on success.
                    hideDialog();
                }
            }
        }
    };
}
