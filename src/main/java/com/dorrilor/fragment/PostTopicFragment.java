/*
 * Runs a screen for composing a forum topic: a title, a forum picked from a popup, and a rich-text
 * body edited through an RTManager with toggle buttons for formatting. On submit, the body is
 * exported as HTML and its img tags are collected. runAPIWithCounter then uploads the images one
 * at a time through uploadPhotoImage. Each upload response comes back to the handler as message 2,
 * which swaps the local tag in strDescription for the server's image name and moves to the next
 * index. After the last image, submitPostApi posts the title, description, forum and user id, and
 * message 1 reports the result and resets the form. The chain shares strDescription, imgTagsArray,
 * index and imageByteArray, so only one submit should be in flight at a time.
 */
package com.dorrilor.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dorrilor.R;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.VolleyMultipartRequest;
import com.dorrilor.onegravity.rteditor.RTEditText;
import com.dorrilor.onegravity.rteditor.RTManager;
import com.dorrilor.onegravity.rteditor.api.RTApi;
import com.dorrilor.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.dorrilor.onegravity.rteditor.api.RTProxyImpl;
import com.dorrilor.onegravity.rteditor.api.format.RTFormat;
import com.dorrilor.onegravity.rteditor.effects.Effects;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate builds the RTManager, onCreateView inflates the layout,
 * and onActivityCreated binds the widgets and listeners, which use that manager.
 */
public class PostTopicFragment extends Fragment {

    //Define Fragment Widgets
    private EditText EdTopicTitle;
    /**
     * Rich-text body field; its HTML export becomes strDescription on submit.
     */
    private RTEditText mRTMessageField;
    private TextView TxtTitleCount,TxtForum;
    /**
     * Icons drawn inside the tap targets below; each is swapped between a white (selected) and a
     * pink (unselected) drawable.
     */
    private ImageView IcBold,IcItalic,IcUnderline,IcNumberList,IcAlignLeft,IcAlignCenter,IcAlignRight,IcAddLink,IcAddImage;
    /**
     * Tap targets for the toolbar; their background switches between circle_blue_with_blue when
     * selected and circle_white_with_blue when not.
     */
    private LinearLayout LayBold,LayItalic,LayUnderline,LayNumberList,LayAlignLeft,LayAlignCenter,LayAlignRight,LayAddLink,LayAddImage,LayForum;
    private Button BtnSubmit;

    //Define Fragment Objects
    private View view=null;
    /**
     * Created in onCreate only when an activity is attached; setWidgets and every toolbar click
     * dereference it.
     */
    private RTManager mRTManager;
    /**
     * When non-null at setWidgets time, this text is loaded into the editor with rich-text editing
     * enabled.
     */
    private String message = null;
    /**
     * Button states are tracked here, flipped on each tap, and are not read back from the editor's
     * selection; testAlignStyle keeps at most one of the three align flags true.
     */
    private Boolean bBold = false,bItalic=false,bUnderline=false,bNumberList=false,bAlignLeft=false,bAlignCenter=false,bAlignRight=false;
    /**
     * Progress dialog shown before each network request and closed by hideDialog on success,
     * failure, or the end of the chain.
     */
    private Dialog dialogWithTitle;

    /**
     * Captured on submit; strDescription is then rewritten in place as each image upload returns,
     * so the final post sends the rewritten HTML.
     */
    private String strTopicTitle="",strDescription="",strForum="";
    /**
     * Local img tag strings extracted from the description; runAPIWithCounter walks this list.
     */
    private ArrayList<String> imgTagsArray;
    private UserInfo userInfo=null;
    /**
     * Cursor into imgTagsArray for the upload chain, reset to 0 on each submit that has images.
     */
    private int index=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; its user id is sent as the userid form field in submitPostApi.
        userInfo= PrefData.getSaveUserInfoPref(getActivity());

        if(getActivity()!=null){
            // Built only when an activity is attached, which is why showDialog and hideDialog
            // null-check it.
            dialogWithTitle=Utilities.getDialogWithTitle(getActivity());

            // Create RTManager
            RTApi rtApi = new RTApi(getActivity(), new RTProxyImpl(getActivity()), new RTMediaFactoryImpl(getActivity(), true));
            // Passing savedInstanceState lets the manager restore its own state after recreation.
            mRTManager = new RTManager(rtApi, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in a field, so a repeated onCreateView on this instance
        // returns the same view and keeps what was typed.
        if(view==null){
            view=inflater.inflate(R.layout.fragment_post_topic, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception while binding widgets is printed and swallowed, leaving the form without
        // listeners.
        try {
            if(getView()!=null){
                setWidgets(getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setWidgets(View view) throws Exception {
        mRTMessageField=view.findViewById(R.id.rtEditText_1);
        // Registering the field lets the manager route effect, link and image commands to this
        // editor; it must happen before any toolbar click.
        mRTManager.registerEditor(mRTMessageField, true);

        // Restores pending text as rich text only after the editor is registered.
        if (message != null) {
            mRTMessageField.setRichTextEditing(true, message);
        }

        //views...
        TxtTitleCount=view.findViewById(R.id.TxtTitleCount);
        TxtForum=view.findViewById(R.id.TxtForum);
        EdTopicTitle=view.findViewById(R.id.EdTopicTitle);
        IcBold=view.findViewById(R.id.IcBold);
        IcItalic=view.findViewById(R.id.IcItalic);
        IcUnderline=view.findViewById(R.id.IcUnderline);
        IcNumberList=view.findViewById(R.id.IcNumberList);
        IcAlignLeft=view.findViewById(R.id.IcAlignLeft);
        IcAlignCenter=view.findViewById(R.id.IcAlignCenter);
        IcAlignRight=view.findViewById(R.id.IcAlignRight);
        IcAddLink=view.findViewById(R.id.IcAddLink);
        IcAddImage=view.findViewById(R.id.IcAddImage);

        LayBold=view.findViewById(R.id.LayBold);
        LayItalic=view.findViewById(R.id.LayItalic);
        LayUnderline=view.findViewById(R.id.LayUnderline);
        LayNumberList=view.findViewById(R.id.LayNumberList);
        LayAlignLeft=view.findViewById(R.id.LayAlignLeft);
        LayAlignCenter=view.findViewById(R.id.LayAlignCenter);
        LayAlignRight=view.findViewById(R.id.LayAlignRight);
        LayAddLink=view.findViewById(R.id.LayAddLink);
        LayAddImage=view.findViewById(R.id.LayAddImage);
        LayForum=view.findViewById(R.id.LayForum);
        BtnSubmit=view.findViewById(R.id.BtnSubmit);

        // Listeners are attached only after every findViewById, so no listener can meet an unbound
        // field.
        setUpEditor();
        setListener();
    }


    private void setListener(){
        EdTopicTitle.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 80; for example, 12 typed characters
                // display "12/80". The limit is only displayed here, not enforced.
                int count_max=80;
                int count_char=EdTopicTitle.getText().toString().length();
                TxtTitleCount.setText(count_char+"/"+count_max);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

        });

        LayBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus goes to the editor first so the effect applies there and not to the title
                // field; the same step opens every toolbar handler.
                if (!mRTMessageField.requestFocus()) {
                    mRTMessageField.requestFocus();
                }
                // First tap turns bold on and paints the button as selected; the next tap turns it
                // off and restores the unselected look.
                if(!bBold){
                    mRTManager.onEffectSelected(Effects.BOLD, true);

                    bBold=true;
                    LayBold.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcBold.setImageResource(R.drawable.ic_bold_white);
                }
                else{
                    mRTManager.onEffectSelected(Effects.BOLD, false);

                    bBold=false;
                    LayBold.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcBold.setImageResource(R.drawable.ic_bold_pink);
                }
            }
        });

        LayItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRTMessageField.requestFocus()) {
                    mRTMessageField.requestFocus();
                }
                if(!bItalic){
                    mRTManager.onEffectSelected(Effects.ITALIC, true);

                    bItalic=true;
                    LayItalic.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcItalic.setImageResource(R.drawable.ic_italic_white);
                }
                else{
                    mRTManager.onEffectSelected(Effects.ITALIC, false);
                    bItalic=false;
                    LayItalic.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcItalic.setImageResource(R.drawable.ic_italic_pink);
                }
            }
        });

        LayUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRTMessageField.requestFocus()) {
                    mRTMessageField.requestFocus();
                }
                if(!bUnderline){
                    mRTManager.onEffectSelected(Effects.UNDERLINE, true);

                    bUnderline=true;
                    LayUnderline.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcUnderline.setImageResource(R.drawable.ic_underline_white);
                }
                else{
                    mRTManager.onEffectSelected(Effects.UNDERLINE, false);
                    bUnderline=false;
                    LayUnderline.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcUnderline.setImageResource(R.drawable.ic_underline_pink);
                }
            }
        });

        LayNumberList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRTMessageField.requestFocus()) {
                    mRTMessageField.requestFocus();
                }
                if(!bNumberList){
                    // NUMBER is the numbered-list effect, toggled the same way as bold.
                    mRTManager.onEffectSelected(Effects.NUMBER, true);
                    bNumberList=true;
                    LayNumberList.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcNumberList.setImageResource(R.drawable.ic_list_white);
                }
                else{
                    mRTManager.onEffectSelected(Effects.NUMBER, false);
                    bNumberList=false;
                    LayNumberList.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcNumberList.setImageResource(R.drawable.ic_list_pink);
                }
            }
        });

        LayAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alignment codes for testAlignStyle: 1 left, 2 center, 3 right.
                testAlignStyle(1);
            }
        });

        LayAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testAlignStyle(2);
            }
        });

        LayAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testAlignStyle(3);
            }
        });

        LayAddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRTMessageField.requestFocus()) {
                    mRTMessageField.requestFocus();
                }
                // The link dialog and its insertion are handled by the manager against the focused
                // editor.
                mRTManager.onCreateLink();
            }
        });

        LayAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRTMessageField.requestFocus()) {
                    mRTMessageField.requestFocus();
                }
                // Image picking is delegated to the manager; picked images end up as img tags with
                // local paths in the editor's HTML.
                mRTManager.onPickImage();
            }
        });

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is trimmed; the description is the editor's HTML and is not trimmed.
                strTopicTitle=EdTopicTitle.getText().toString().trim();
                strDescription=mRTMessageField.getText(RTFormat.HTML);
                strForum=TxtForum.getText().toString().trim();
                // The placeholder forum text counts as no forum and is sent as an empty string.
                if(strForum.equals(getString(R.string.forum_select_forum)))
                    strForum="";

                // Both title and description must be non-empty; otherwise HomeActivity shows a
                // snackbar and nothing is sent.
                if(strTopicTitle.length()==0 || strDescription.length()==0){
                    if(getActivity()!=null){
                        ((HomeActivity)getActivity()).showSmackBar(getActivity().getString(R.string.please_fill_all_the_fields));
                    }
                }
                else{
                    try {
                        // If the HTML holds any img tags, the images are uploaded first and the
                        // post is sent only when the chain finishes; with none, the post goes
                        // straight out.
                        imgTagsArray= Utilities.getImgTagsArray(strDescription);

                        if(imgTagsArray.size()>0){
                            index=0;
                            runAPIWithCounter();
                        }
                        else{
                            submitPostApi();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LayForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The popup offers Constants.arrForums and writes the chosen entry into
                    // TxtForum, which submit reads back.
                    Utilities.popupMenu(v,getActivity(),TxtForum, Constants.arrForums);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void setUpEditor() {
    }

    /**
     * Returns a fixed map from index to a font asset path: keys 0 and 2 map to the regular face,
     * keys 1 and 3 to the bold face.
     */
    public Map<Integer, String> getContentface() {
        Map<Integer, String> map = new HashMap<>();
        map.put(0,      "fonts/AvenirNextLTPro-Regular.ttf");
        map.put(1,      "fonts/AvenirNextLTPro-Bold.ttf");
        map.put(2,     "fonts/AvenirNextLTPro-Regular.ttf");
        map.put(3,      "fonts/AvenirNextLTPro-Bold.ttf");

        return map;
    }

    /**
     * Radio-like alignment toggle. Selecting one alignment clears the other two flags and icons.
     * Tapping the already selected one unselects it and applies ALIGN_NORMAL. For example, with
     * center selected, tapping right applies ALIGN_OPPOSITE and clears center and left. A pos
     * other than 1–3 only moves focus.
     */
    private void testAlignStyle(int pos) {
        if (!mRTMessageField.requestFocus()) {
            mRTMessageField.requestFocus();
        }
        if(pos==1){
            if(!bAlignLeft){
                LayAlignLeft.setBackgroundResource(R.drawable.circle_blue_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_white);
                bAlignLeft =true;
                // ALIGN_NORMAL is the start edge, which is left for left-to-right text.
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);

                LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
                bAlignCenter =false;

                LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
                bAlignRight =false;
            }
            else {
                LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
                bAlignLeft =false;
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
            }
        }
        else if(pos==2) {
            if(!bAlignCenter){
                LayAlignCenter.setBackgroundResource(R.drawable.circle_blue_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_white);
                bAlignCenter =true;
                // Center applies ALIGN_CENTER; turning it off falls back to ALIGN_NORMAL.
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_CENTER);

                LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
                bAlignLeft =false;

                LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
                bAlignRight =false;
            }
            else {
                LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
                bAlignCenter =false;
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
            }
        }
        else if(pos==3) {
            if(!bAlignRight){
                LayAlignRight.setBackgroundResource(R.drawable.circle_blue_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_white);
                bAlignRight =true;
                // ALIGN_OPPOSITE is the end edge, which is right for left-to-right text.
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_OPPOSITE);

                LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
                bAlignLeft =false;

                LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
                bAlignCenter =false;
            }
            else {
                LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
                bAlignRight =false;
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
            }
        }
    }

    /**
     * The single dialog is reused, so calling this again while it is showing only replaces the
     * title text.
     */
    private void showDialog(String msg) {
        if(dialogWithTitle!=null){
            TextView TxtTitle=dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(msg);
            dialogWithTitle.show();
        }
    }

    /**
     * The isShowing check makes a repeated call, or a call before any show, do nothing.
     */
    private void hideDialog() {
        if (dialogWithTitle != null) {
            if (dialogWithTitle.isShowing()){
                dialogWithTitle.dismiss();
            }
        }
    }

    /**
     * Returns silently if the fragment is detached; without network it shows a toast and returns
     * before the dialog appears, so no dialog is left open.
     */
    private void submitPostApi() throws Exception{
        if(getActivity()==null)
            return;

        if (!Utilities.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog(getString(R.string.please_wait_str));
        // On success, the raw body is forwarded to the handler as message 1, which parses it and
        // closes the dialog.
        StringRequest strReq = new StringRequest(Request.Method.POST, APIConstants.ADDPOST_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle bundle = new Bundle();
                final Message msg = new Message();
                msg.setTarget(handler);
                msg.what=1;
                Log.e("Response:", "" + response);
                bundle.putString("Response", response);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error.toString());

                String strMsg = "Unknown error";
                // Without a network response, the error is classified by exact class, so a timeout
                // or no-connection error gets its own text and any other error stays "Unknown
                // error".
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        strMsg = "Request timeout";
                    }
                    else if (error.getClass().equals(NoConnectionError.class)) {
                        strMsg = "Failed to connect server";
                    }
                }
                else {
                    // With a response, the body must be JSON holding both status and message.
                    // Otherwise a JSONException leaves "Unknown error". For example, a 401 whose
                    // message is "Token expired" shows "Token expired Please login again", while a
                    // code outside 400, 401, 404 and 500 keeps "Unknown error".
                    String result = new String(error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (error.networkResponse.statusCode == 404) {
                            strMsg = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            strMsg = message+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            strMsg = message+" Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            strMsg = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error",strMsg);
                error.printStackTrace();

                // The snackbar needs the fragment's view, but the dialog is hidden either way.
                if(getView()!=null)
                    Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout),strMsg);

                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields read at send time; by then strDescription holds the server image
                // names in place of any local paths that were uploaded.
                Map<String, String> params = new HashMap<>();
                params.put("title",strTopicTitle);
                params.put("description",strDescription);
                params.put("forum",strForum);
                params.put("userid",userInfo.getUserId());

                return params;
            }
        };
        // Queued through the app-wide Volley queue under the tag "submitPostApi".
        AppController.getInstance().addToRequestQueue(strReq, "submitPostApi");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response;
            Bundle msgBundle;

            switch (msg.what) {
                case 1:
                    msgBundle = msg.getData();
                    response = msgBundle.getString("Response");
                    Log.e("Resonse:", "" + response);

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // With success 1, the default text is replaced by msg when present and the
                        // form is reset. Any other value requires msg; if it is missing, the
                        // JSONException is only printed. The finally block closes the dialog in
                        // every case.
                        int success = jObj.getInt("success");
                        String message = "Post added successfully!!!";

                        if (success == 1) {
                            if(!jObj.isNull("msg"))
                                message=jObj.getString("msg");

                            if(getActivity()!=null){
                                ((HomeActivity)getActivity()).showSmackBar(message);
                            }
                            //empty fields...
                            resetAllFields();
                        }
                        else {
                            message = jObj.getString("msg");
                            if(getActivity()!=null){
                                ((HomeActivity)getActivity()).showSmackBar(message);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        hideDialog();
                    }
                    break;
                case 2:

                    msgBundle = msg.getData();
                    response = msgBundle.getString("Response");
                    String imgWithTag = msgBundle.getString("imgWithTag");
                    Log.e("Resonse:", "" + response);

                    // Starts at 0, so a body that fails to parse counts as a failure and stops the
                    // chain.
                    int success = 0;
                    try {
                        JSONObject jObj = new JSONObject(response);
                        success = jObj.getInt("success");
                        String message;

                        if (success == 1) {
                            String imgPath="";
                            if(!jObj.isNull("ImageName"))
                                imgPath=jObj.getString("ImageName");


                            // A non-empty ImageName is wrapped as an img tag and replaces the
                            // exact local tag text. For example, <img src="/sdcard/a.jpg"> with
                            // ImageName b.jpg becomes <img src="b.jpg">. String.replace rewrites
                            // every identical occurrence at once. An empty ImageName leaves the
                            // tag as it was.
                            if(imgPath.length()>0){
                                imgPath="<img src=\""+imgPath+"\">";
                                if(imgWithTag!=null){
                                    strDescription=strDescription.replace(imgWithTag,imgPath);
                                    Log.e("strDescription ", ""+strDescription);
                                }
                            }
                        }
                        else {
                            message = jObj.getString("msg");
                            if(getActivity()!=null){
                                ((HomeActivity)getActivity()).showSmackBar(message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // continue with the next image only after a successful upload
                        if(success==1){
                            index++;
                            runAPIWithCounter();
                        }
                        else{
                            hideDialog();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void runAPIWithCounter(){
        if(index<imgTagsArray.size()){
            String strImgWithTag=imgTagsArray.get(index);
            String imagePath=strImgWithTag.replace("<img src=\"","").replace("\">","");
            Bitmap bitmap= Utilities.uriToBitmap(getActivity(),Uri.parse("file://"+imagePath));

            if(bitmap!=null)
                Log.e("Image bitmap ", "index "+index+"bitmap "+bitmap);

            if(imagePath.length()>0 && bitmap!=null){
                // The unstripped tag is passed along so the handler can find that exact text in
                // strDescription.
                uploadPhotoImage(("file://"+imagePath),bitmap,imgTagsArray.get(index));
            }
            else{
                index++;
                runAPIWithCounter();
            }
        }
        else{
            //here we finished with loop, and with server response too...
            try {
                submitPostApi();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //upload photo image
    byte[] imageByteArray=null;
    private void uploadPhotoImage(String imagePath,Bitmap bitmap,String imgWithTag){
        // Without network, a snackbar with a retry action appears and no dialog is shown; the
        // chain pauses until retry calls this method again with the same arguments.
        if(!Utilities.isNetworkAvailable(getActivity())) {
            Utilities.showSnackBarWithButton((CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                @Override
                public void setOnClickSnackBarListeners(Snackbar mSnackBar, Boolean isTrue) {
                    if(isTrue){
                        uploadPhotoImage(imagePath,bitmap,imgWithTag);
                    }
                }
            });

            return;
        }

        showDialog(getString(R.string.please_wait_str));

        File sourceFile = new File(imagePath);
        final String imageName=imagePath.substring(imagePath.lastIndexOf("/") + 1);

        if(bitmap!=null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Every image is re-encoded as JPEG at quality 100 whatever its source format, which
            // matches the image/jpeg type declared in getByteData.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageByteArray = stream.toByteArray();
        }

        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("uploadedfile", new FileBody(sourceFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, APIConstants.UPLOAD_TOPIC_PHOTOS_API_URL, new com.android.volley.Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The response bytes are decoded with the platform default charset and forwarded
                // as message 2 together with the tag they belong to.
                String resultResponse = new String(response.data);

                Bundle bundle = new Bundle();
                final Message msg = new Message();
                msg.setTarget(handler);
                msg.what=2;
                bundle.putString("Response", resultResponse);
                bundle.putString("imgWithTag", imgWithTag);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This listener logs and shows the error and hides the dialog. It sends no handler
                // message, so a failed upload leaves the chain stopped at the current index.
                String message = "Unknown error";
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    }
                    else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                }
                else {
                    String result = new String(error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String msg = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", msg);

                        if (error.networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            message = msg+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            message = msg+" Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            message = msg+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Error",message);
                error.printStackTrace();
                if(getView()!=null)
                    Utilities.showSnackBar((CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout),message);
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part name "uploadedfile" is the field the upload endpoint reads; the bytes
                // come from imageByteArray as it stands when the body is built.
                params.put("uploadedfile", new DataPart(imageName, imageByteArray, "image/jpeg"));
                return params;
            }
        };

        //adding the request to volley
        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        multipartRequest.setRetryPolicy(retryPolicy);

        AppController.getInstance().addToRequestQueue(multipartRequest, "uploadPhotoImage");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Called after a successful post. It clears the title and body and sets the forum back to the
     * first entry of Constants.arrForums. Only effects currently marked on are turned off through
     * the manager. All three alignment buttons are unpainted and alignment is set to ALIGN_NORMAL
     * regardless of the flags.
     */
    private void resetAllFields(){
        EdTopicTitle.setText("");
        mRTMessageField.setText("");
        TxtForum.setText(Constants.arrForums[0]);
        // Focus returns to the title, so the next composition starts at the top of the form.
        EdTopicTitle.requestFocus();

        if(bBold){
            mRTManager.onEffectSelected(Effects.BOLD, false);

            bBold=false;
            LayBold.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcBold.setImageResource(R.drawable.ic_bold_pink);
        }
        if(bItalic){
            mRTManager.onEffectSelected(Effects.ITALIC, false);
            bItalic=false;
            LayItalic.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcItalic.setImageResource(R.drawable.ic_italic_pink);
        }
        if(bUnderline){
            mRTManager.onEffectSelected(Effects.UNDERLINE, false);
            bUnderline=false;
            LayUnderline.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcUnderline.setImageResource(R.drawable.ic_underline_pink);
        }

        if(bNumberList){
            mRTManager.onEffectSelected(Effects.NUMBER, false);
            bNumberList=false;
            LayNumberList.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcNumberList.setImageResource(R.drawable.ic_list_pink);
        }

        LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
        IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
        bAlignCenter =false;
        LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
        IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
        bAlignRight =false;
        LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
        IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
        bAlignLeft =false;

        mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
    }

}
