/*
 * Lets a signed-in user write a forum post with a title, a rich-text body and a chosen forum, then
 * sends it to the server. On submit, the body is exported as HTML and its image tags are
 * collected. Each image whose file loads as a bitmap is uploaded in turn, and each successful
 * reply swaps the local path in strDescription for the server's image name before index moves on.
 * When index passes the last tag, submitPostApi posts the title, description, forum and user id.
 * Volley callbacks pass every server reply to handler as a Message (what 1 for the post, 2 for an
 * image), and handler parses the JSON success code to drive the upload chain, the progress dialog
 * and the snackbars.
 */
package com.dorrilor.activities;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.SettingsActivity;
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

public class AddPostActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Shows the live title length as "n/150"; the watcher in setListener only displays the count
     * and does not cap the text.
     */
    private TextView TxtTitleCount;
    private EditText EdTopicTitle;

    private LinearLayout LayBold,LayItalic,LayUnderline,LayNumberList,LayAlignLeft,LayAlignCenter,LayAlignRight,LayAddLink,LayAddImage,LayForum;
    private ImageView IcBold,IcItalic,IcUnderline,IcNumberList,IcAlignLeft,IcAlignCenter,IcAlignRight,IcAddLink,IcAddImage;
    private TextView TxtForum;
    private Button BtnSubmit;
    /**
     * Each flag mirrors whether its toolbar button is drawn as active; the click handlers read the
     * flag to decide whether to switch the editor effect on or off, so a flag and its button image
     * must be changed together.
     */
    private  Boolean bBold=false,bItalic=false,bUnderline=false,bNumberList=false,bAlignLeft=false,bAlignCenter=false,bAlignRight=false;


    /* rich text editor */
    private RTEditText mRTMessageField;
    private RTManager mRTManager;
    /**
     * When non-null, setWidgets loads this text into the editor as rich text right after the
     * editor is registered.
     */
    private String message = null;

    /**
     * Snapshot of the form taken when Submit is pressed; getParams reads these fields later, when
     * Volley builds the request, and the image upload replies rewrite strDescription in between.
     */
    private String strTopicTitle="",strDescription="",strForum="";
    /**
     * Progress dialog whose TxtTitle view carries the text; showDialog and hideDialog both
     * tolerate it being null.
     */
    private Dialog dialogWithTitle;


    /**
     * Loaded from saved preferences in onCreate; getParams calls getUserId on it when the post
     * request is built.
     */
    private UserInfo userInfo =null;
    /**
     * Image tags found in the HTML description at submit time, in the order returned by
     * Utilities.getImgTagsArray; runAPIWithCounter walks it by index.
     */
    private   ArrayList<String> imgTagsArray;
    /**
     * Position in imgTagsArray of the image being handled; the submit button resets it to 0, and
     * it moves forward after a successful upload or a skipped image.
     */
    private int index=0;
    /**
     * Set when the server answers the post with success code 1 or 3, and returned to the caller as
     * the "status" extra in onBackPressed.
     */
    private boolean isAPICalled=false;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 carries the reply to the post submission; code 2 carries the reply to one
            // image upload plus the image tag it belongs to.
            int ID = msg.what;
            if (ID == 1) {
                String Response = msg.getData().getString("Response");
                Log.e("Resonse:", "" + Response);
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    // getInt throws when "success" is missing or is not a number; the catch below
                    // only prints the error, and the dialog is still hidden after the branch.
                    int success = jsonObject.getInt("success");

                    // On success the default text is shown unless the reply has a non-null "msg",
                    // and the form is cleared so a new post can be written.
                    if (success == 1) {
                        String strMessage = "Post added successfully!!!";

                        if (!jsonObject.isNull("msg")) {
                            strMessage = jsonObject.getString("msg");
                        }

                        isAPICalled=true;
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), strMessage);
                        resetAllFields();
                    }else if (success == 3) {

                        String strMessage = "Something went wrong.";

                        if (!jsonObject.isNull("msg")) {
                            strMessage = jsonObject.getString("msg");
                        }

                        isAPICalled=true;

                        showPostLimitDialog(strMessage);


                    }else {

                        // Any other code needs a "msg" field; without one getString throws and
                        // nothing is shown to the user.
                        String strMessage = jsonObject.getString("msg");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), strMessage);

                    }


                } catch (Exception e) {
                    // A body that is not JSON lands here; no snackbar is shown, but the dialog is
                    // still dismissed after the branch.
                    e.printStackTrace();
                }
            }else if (ID == 2) {

                // The bundle holds the raw reply and the exact image tag taken from imgTagsArray,
                // which is the text to replace in strDescription.
                Bundle bundle = msg.getData();
                String Response = bundle.getString("Response");
                String imgWithTag = bundle.getString("imgWithTag");
                Log.e("Resonse:", "" + Response);

                // Starts at 0 so that a parse failure counts as a failure when the finally block
                // decides whether to continue.
                int success = 0;
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    success = jsonObject.getInt("success");
                    if (success == 1) {

                        String imageName = "";
                        if (!jsonObject.isNull("ImageName")) {
                            imageName = jsonObject.getString("ImageName");
                        }

                        // An empty or missing ImageName leaves strDescription unchanged, but the
                        // reply still counts as success and the chain moves on to the next image.
                        if (imageName.length() > 0) {

                            // For example, an ImageName of "abc.jpg" gives the tag <img
                            // src="abc.jpg">, which takes the place of the local-path tag.
                            String imgURLString = "<img src=\"" + imageName + "\">";
                            if (imgWithTag != null) {
                                // String.replace swaps every occurrence, so the same image
                                // inserted twice is rewritten in a single step.
                                strDescription = strDescription.replace(imgWithTag, imgURLString);
                                Log.e("strDescription ", "" + strDescription);
                            }
                        }
                    } else {
                        // A non-success upload reply shows its "msg"; index is not advanced and no
                        // further upload or post submission is started from here.
                        String strMessage = jsonObject.getString("msg");
                        Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), strMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // The dialog is closed before the next step because runAPIWithCounter may call
                    // uploadPhotoImage or submitPostApi, which open it again.
                    hideDialog();
                    // Only success code 1 advances to the next tag; when the last tag is done,
                    // runAPIWithCounter submits the post.
                    if (success == 1) {
                        index++;
                        runAPIWithCounter();
                    }
                }
            }

            // Upload responses hide the dialog in the finally block, before the next upload is
            // started.
            if (ID != 2) {
                hideDialog();
            }
        }
    };
    /**
     * JPEG bytes of the image being uploaded; uploadPhotoImage fills it and the request's
     * getByteData reads it when Volley builds the body, so each upload overwrites the previous
     * bytes.
     */
    byte[] imageByteArray = null;

    public AddPostActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        // Starts the Mobile Ads SDK with the app id stored in string resources before the banner
        // is loaded at the end of onCreate.
        MobileAds.initialize(AddPostActivity.this, getResources().getString(R.string.ads_app_id));

        userInfo = PrefData.getSaveUserInfoPref(this);
        dialogWithTitle=Utilities.getDialogWithTitle(this);

        // The RTManager is created before setWidgets because setWidgets registers the editor with
        // it; passing savedInstanceState lets the manager restore its own state after recreation.
        RTApi mRTApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        mRTManager = new RTManager(mRTApi, savedInstanceState);





        // setToolbar and setWidgets each sit in their own try, so a failure in one is printed and
        // the other still runs, and the banner is still loaded.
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

        Utilities.loadBannerAds(AddPostActivity.this);
    }

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {
        // Sets the toolbar as the action bar with an up arrow and an empty title, and routes the
        // arrow to onBackPressed so the result extra is always sent back.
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
        // A zero delay still queues the runnable behind the current main-thread work, so the
        // widths are read after onCreate rather than during it, when getWidth still returns 0.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int width = mToolbar.getWidth();
                // Example: a 1000 px toolbar with a 700 px title gives remain 300 and eachSide
                // 1000 - 600 = 400, which becomes the title's minimum and layout width; when the
                // title is at least as wide as the toolbar, nothing changes.
                final int remain = width - mToolbarCustomTitle.getWidth();
                if (remain > 0) {
                    final int eachSide = width - (remain * 2);
                    mToolbarCustomTitle.setMinimumWidth(eachSide);
                    mToolbarCustomTitle.getLayoutParams().width = eachSide;
                }
            }
        }, 0);

    }


    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with "status" set to whether the server has accepted or limited a post
        // during this screen's life.
        Intent mIntent = new Intent();

        mIntent.putExtra("status",  isAPICalled);
        setResult(RESULT_OK, mIntent);

        super.onBackPressed();
    }


    private void setWidgets() throws Exception {

        // Finds every view first; setListener runs last because its listeners refer to these
        // fields.
        mRTMessageField = (RTEditText) findViewById(R.id.rtEditText_1);


        // register the editor with the manager
        mRTManager.registerEditor(mRTMessageField, true);
        if(message != null) {
            mRTMessageField.setRichTextEditing(true, message);
        }

        TxtTitleCount = (TextView) findViewById(R.id.TxtTitleCount);
        TxtForum = (TextView) findViewById(R.id.TxtForum);
        EdTopicTitle = (EditText) findViewById(R.id.EdTopicTitle);

        IcBold = (ImageView)findViewById(R.id.IcBold);
        IcItalic = (ImageView)findViewById(R.id.IcItalic);
        IcUnderline = (ImageView)findViewById(R.id.IcUnderline);
        IcNumberList = (ImageView)findViewById(R.id.IcNumberList);
        IcAlignLeft = (ImageView)findViewById(R.id.IcAlignLeft);
        IcAlignCenter = (ImageView)findViewById(R.id.IcAlignCenter);
        IcAlignRight = (ImageView)findViewById(R.id.IcAlignRight);
        IcAddLink = (ImageView)findViewById(R.id.IcAddLink);
        IcAddImage = (ImageView)findViewById(R.id.IcAddImage);

        LayBold = (LinearLayout)findViewById(R.id.LayBold);
        LayItalic = (LinearLayout)findViewById(R.id.LayItalic);
        LayUnderline = (LinearLayout)findViewById(R.id.LayUnderline);
        LayNumberList = (LinearLayout)findViewById(R.id.LayNumberList);
        LayAlignLeft = (LinearLayout)findViewById(R.id.LayAlignLeft);
        LayAlignCenter = (LinearLayout)findViewById(R.id.LayAlignCenter);
        LayAlignRight = (LinearLayout)findViewById(R.id.LayAlignRight);
        LayAddLink = (LinearLayout)findViewById(R.id.LayAddLink);
        LayAddImage = (LinearLayout)findViewById(R.id.LayAddImage);
        LayForum= (LinearLayout) findViewById(R.id.LayForum);

        BtnSubmit = (Button) findViewById(R.id.BtnSubmit);
        // setUpEditor has an empty body; setListener must follow the view lookups above, since
        // each listener uses those fields.
        setUpEditor();
        setListener();
    }
    private void setListener() {

        // Recounts the whole title on every change, so pasted text and resetAllFields also update
        // the counter.
        EdTopicTitle.addTextChangedListener(new TextWatcher() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                int characterCount = EdTopicTitle.getText().toString().length();
                TxtTitleCount.setText("" + characterCount + "/150");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Bold, italic, underline and numbered list share one pattern: focus the editor, switch
        // the effect to the opposite of the flag, then flip the flag and swap the button's
        // background and icon.
        LayBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // requestFocus is called a second time only when the first call returns false, so
                // the effect is applied to the editor rather than to the title field.
                final boolean isFocused = mRTMessageField.requestFocus();
                if(!isFocused) {
                    mRTMessageField.requestFocus();
                }
                if(bBold)
                {
                    mRTManager.onEffectSelected(Effects.BOLD, false);
                    bBold = false;
                    LayBold.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcBold.setImageResource(R.drawable.ic_bold_pink);
                }
                else
                {
                    mRTManager.onEffectSelected(Effects.BOLD, true);
                    bBold = true;
                    LayBold.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcBold.setImageResource(R.drawable.ic_bold_white);
                }
            }
        });

        LayItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isFocused = mRTMessageField.requestFocus();
                if(!isFocused) {
                    mRTMessageField.requestFocus();
                }
                if(bItalic)
                {
                    mRTManager.onEffectSelected(Effects.ITALIC, false);
                    bItalic = false;
                    LayItalic.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcItalic.setImageResource(R.drawable.ic_italic_pink);
                }
                else
                {
                    mRTManager.onEffectSelected(Effects.ITALIC, true);
                    bItalic = true;
                    LayItalic.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcItalic.setImageResource(R.drawable.ic_italic_white);
                }
            }
        });

        LayUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isFocused = mRTMessageField.requestFocus();
                if(!isFocused) {
                    mRTMessageField.requestFocus();
                }
                if(bUnderline)
                {
                    mRTManager.onEffectSelected(Effects.UNDERLINE, false);
                    bUnderline = false;
                    LayUnderline.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcUnderline.setImageResource(R.drawable.ic_underline_pink);
                }
                else
                {
                    mRTManager.onEffectSelected(Effects.UNDERLINE, true);
                    bUnderline = true;
                    LayUnderline.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcUnderline.setImageResource(R.drawable.ic_underline_white);
                }
            }
        });

        LayNumberList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isFocused = mRTMessageField.requestFocus();
                if(!isFocused) {
                    mRTMessageField.requestFocus();
                }
                if(bNumberList)
                {
                    mRTManager.onEffectSelected(Effects.NUMBER, false);
                    bNumberList = false;
                    LayNumberList.setBackgroundResource(R.drawable.circle_white_with_blue);
                    IcNumberList.setImageResource(R.drawable.ic_list_pink);
                }
                else
                {
                    mRTManager.onEffectSelected(Effects.NUMBER, true);
                    bNumberList = true;
                    LayNumberList.setBackgroundResource(R.drawable.circle_blue_with_blue);
                    IcNumberList.setImageResource(R.drawable.ic_list_white);
                }
            }
        });

        // The three alignment buttons share testAlignStyle with codes 1 (left), 2 (centre) and 3
        // (right).
        LayAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        // Focuses the editor before RTManager opens its link flow, so the link goes into the
        // message body.
        LayAddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isFocused = mRTMessageField.requestFocus();
                if(!isFocused) {
                    mRTMessageField.requestFocus();
                }
                mRTManager.onCreateLink();
            }
        });

        // RTManager.onPickImage starts the image picker for the focused editor; the picked image
        // ends up as an img tag in the HTML that submit later scans.
        LayAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isFocused = mRTMessageField.requestFocus();
                if(!isFocused) {
                    mRTMessageField.requestFocus();
                }
                mRTManager.onPickImage();
            }
        });

        // Validation marks the empty fields with error messages and sends nothing; once both
        // fields are filled, either the image chain or the direct post request starts.
        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strTopicTitle = EdTopicTitle.getText().toString().trim();
                // The body is taken as HTML, so formatting and image tags travel to the server
                // inside the description text.
                strDescription = mRTMessageField.getText(RTFormat.HTML);
                strForum = TxtForum.getText().toString().trim();
                // The placeholder label means no forum was picked, so it is sent as an empty
                // string.
                if (strForum.equals(getString(R.string.forum_select_forum)))
                    strForum = "";

                if (strTopicTitle.length() == 0 && strDescription.length() == 0) {
                    EdTopicTitle.setError(getString(R.string.please_enter_the_topic_title));
                    mRTMessageField.setError(getString(R.string.please_enter_the_topic_desc));
                } else if (strTopicTitle.length() == 0) {
                    EdTopicTitle.setError(getString(R.string.please_enter_the_topic_title));
                } else if (strDescription.length() == 0) {
                    mRTMessageField.setError(getString(R.string.please_enter_the_topic_desc));
                } else {
                    try {
                        // With at least one image tag, the upload chain starts at index 0 and
                        // submitPostApi runs after the last tag; with none, the post is sent at
                        // once.
                        imgTagsArray = Utilities.getImgTagsArray(strDescription);
                        if (imgTagsArray.size() > 0) {
                            index = 0;
                            runAPIWithCounter();
                        } else {
                            submitPostApi();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The popup writes the chosen entry of Constants.arrForums into TxtForum, which the submit
        // handler reads back as strForum.
        LayForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utilities.popupMenu(v, AddPostActivity.this, TxtForum, Constants.arrForums);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    private void setUpEditor() {
    }

    /**
     * Maps keys 0 to 3 to font asset paths, with 0 and 2 pointing to the regular face and 1 and 3
     * to the bold face; a new map is built on each call.
     */
    public Map<Integer, String> getContentface(){
        Map<Integer, String> contentface = new HashMap<Integer,String>();
        contentface.put(0, "fonts/AvenirNextLTPro-Regular.ttf");
        contentface.put(1, "fonts/AvenirNextLTPro-Bold.ttf");
        contentface.put(2, "fonts/AvenirNextLTPro-Regular.ttf");
        contentface.put(3, "fonts/AvenirNextLTPro-Bold.ttf");
        return contentface;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }
    /**
     * Alignment works like a radio group that may also be empty: picking one side turns the other
     * two off, and tapping the active side turns it off and sets ALIGN_NORMAL; a code other than
     * 1, 2 or 3 only focuses the editor.
     */
    private void testAlignStyle(int type) {
        final boolean isFocused = mRTMessageField.requestFocus();
        if(!isFocused) {
            mRTMessageField.requestFocus();
        }
        if(type == 1)
        {
            if(bAlignLeft == false)
            {
                LayAlignLeft.setBackgroundResource(R.drawable.circle_blue_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_white);
                bAlignLeft = true;
                // ALIGN_NORMAL is used for left, which is also the value every "off" branch falls
                // back to.
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);

                //Center Align
                LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
                bAlignCenter = false;

                //Right Align
                LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
                bAlignRight = false;

            }
            else
            {
                LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
                bAlignLeft = false;

                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
            }
        }
        else if(type == 2)
        {
            if(bAlignCenter == false)
            {
                LayAlignCenter.setBackgroundResource(R.drawable.circle_blue_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_white);
                bAlignCenter = true;
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_CENTER);

                //Left Align
                LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
                bAlignLeft = false;

                //Right Align
                LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
                bAlignRight = false;
            }
            else
            {
                LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
                bAlignCenter = false;
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
            }
        }
        else if(type == 3)
        {
            if(bAlignRight == false)
            {
                LayAlignRight.setBackgroundResource(R.drawable.circle_blue_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_white);
                bAlignRight = true;
                // ALIGN_OPPOSITE is the Android alignment used for the right button.
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_OPPOSITE);

                //Left Align
                LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
                bAlignLeft = false;

                //Center Align
                LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
                bAlignCenter = false;
            }
            else
            {
                LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
                IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
                bAlignRight = false;
                mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);
            }
        }

    }
    /**
     * Reuses the single dialog, so a new message replaces the previous title text instead of
     * stacking dialogs.
     */
    private void showDialog(String strMessage) {
        if (dialogWithTitle != null) {
            TextView TxtTitle = (TextView) dialogWithTitle.findViewById(R.id.TxtTitle);
            TxtTitle.setText(strMessage);
            dialogWithTitle.show();
        }
    }
    /**
     * The isShowing check makes a second call harmless, which matters because a post reply hides
     * the dialog both in onResponse and in handler.
     */
    private void hideDialog() {
        if (dialogWithTitle != null && dialogWithTitle.isShowing())
            dialogWithTitle.dismiss();
    }
    /**
     * The network check comes first; when offline, a toast is shown and no request is queued, so
     * the dialog never opens.
     */
    private void submitPostApi() throws Exception {
        if (Utilities.isNetworkAvailable(AddPostActivity.this)) {
            showDialog(getString(R.string.please_wait_str));
        } else {
            Toast.makeText(AddPostActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest strRequest = new StringRequest(Request.Method.POST, APIConstants.ADDPOST_API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden here and again in handler; the second call does nothing
                // because of the isShowing check.
                hideDialog();

                Log.d("sexyy",""+response);

                Bundle mBundle = new Bundle();
                // The reply is handed to handler rather than parsed here, so parsing and UI
                // changes happen in handleMessage under code 1.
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

                // Without an HTTP response, only timeout and no-connection errors get their own
                // text; anything else stays "Unknown error".
                String errMessage = "Unknown error";

                Log.d("sexyy",""+error.toString());

                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errMessage = "Failed to connect server";
                    }
                } else {
                    // Any HTTP error body must be JSON with both "status" and "message"; if either
                    // is missing, the JSONException is caught and the text stays "Unknown error".
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String Error = jsonObject.getString("status");
                        String Message = jsonObject.getString("message");

                        Log.e("Error Status", Error);
                        Log.e("Error Message", Message);

                        // Example: a 401 reply whose message is "Session ended" shows "Session
                        // ended Please login again"; a 404 ignores the server message, and codes
                        // other than 400, 401, 404 and 500 keep "Unknown error".
                        if (response.statusCode == 404) {
                            errMessage = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errMessage = Message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errMessage = Message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errMessage = Message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errMessage);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errMessage);
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the body, so the values are whatever the
                // fields hold at that moment, including the rewritten image tags in
                // strDescription.
                Map<String, String> params = new HashMap<String, String>();

                params.put("title", strTopicTitle);
                params.put("description", strDescription);
                // strForum is the forum picked in TxtForum, or empty while none is picked.
                params.put("forum", strForum);
                params.put("userid", userInfo.getUserId());

                return params;
            }
        };

        // The request is added to the app-wide Volley queue under the tag "submitPostApi".
        AppController.getInstance().addToRequestQueue(strRequest, "submitPostApi");
    }
    /**
     * Handles the tag at index: uploads it when its file loads as a bitmap, skips it otherwise,
     * and submits the post once index reaches the end of the list.
     */
    private void runAPIWithCounter() {


        if (index < imgTagsArray.size()) {
            String URL = imgTagsArray.get(index).replace("<img src=\"", "").replace("\">", "");


            Bitmap bitmap = Utilities.uriToBitmap(this, Uri.parse("file://" + URL));

            if (bitmap != null) {
                Log.e("Image bitmap ", "index " + index + "bitmap " + bitmap);
            }


            // An empty path or an unreadable image is skipped without an upload, so its local tag
            // stays unchanged in strDescription.
            if (URL.length() > 0 && bitmap != null) {
                uploadPhotoImage("file://" + URL, bitmap, imgTagsArray.get(index));
            } else {
                // Skipping calls this method again directly, so a run of skipped tags nests one
                // call per tag before the next upload or the submit.
                index++;
                runAPIWithCounter();
            }
        } else {
            // all images handled, submit the post
            try {
                // Reached once every tag has been uploaded or skipped; strDescription now holds
                // the server names of the uploaded images.
                submitPostApi();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Uploads one bitmap as a JPEG multipart part named "uploadedfile" and reports the reply to
     * handler under code 2, together with the tag it came from.
     */
    private void uploadPhotoImage(final String imagePath, Bitmap photoBitmap, final String imgWithTag) {

        if (Utilities.isNetworkAvailable(AddPostActivity.this)) {
            showDialog(getString(R.string.please_wait_str));
        } else {

            // When offline, the snackbar's retry button calls this method again with the same
            // path, bitmap and tag; no retry means the chain waits until the user acts.
            Utilities.showSnackBarWithButton((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.please_check_your_internet_connection), new Utilities.CallBackSnackBar() {
                @Override
                public void setOnClickSnackBarListeners(Snackbar snackbar, Boolean isRetry) {
                    if (isRetry) {
                        uploadPhotoImage(imagePath, photoBitmap, imgWithTag);
                    }
                }
            });

            return;
        }

        final File ImagePath = new File(imagePath);
        final String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

        // Compresses at quality 100 into the shared imageByteArray, which getByteData reads when
        // Volley builds the request.
        if (photoBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageByteArray = stream.toByteArray();
        }

        try {
            MultipartEntity entity = new MultipartEntity();
            FileBody sendfileBody = new FileBody(ImagePath);
            entity.addPart("uploadedfile", sendfileBody);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, APIConstants.UPLOAD_TOPIC_PHOTOS_API_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {


                // The raw reply bytes are decoded with the platform's default charset and passed
                // to handler along with imgWithTag.
                String resultResponse = new String(response.data);
                Bundle mBundle = new Bundle();
                Message mMessage = new Message();
                mMessage.setTarget(handler);
                mMessage.what = 2;
                mBundle.putString("Response", resultResponse);
                mBundle.putString("imgWithTag", imgWithTag);
                mMessage.setData(mBundle);
                handler.sendMessage(mMessage);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Status codes are mapped to text the same way as in submitPostApi; this listener
                // only shows the message and hides the dialog, and does not advance index.
                String errMessage = "Unknown error";
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String Error = jsonObject.getString("status");
                        String Message = jsonObject.getString("message");

                        Log.e("Error Status", Error);
                        Log.e("Error Message", Message);

                        if (response.statusCode == 404) {
                            errMessage = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errMessage = Message + " Please login again";
                        } else if (response.statusCode == 400) {
                            errMessage = Message + " Check your inputs";
                        } else if (response.statusCode == 500) {
                            errMessage = Message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errMessage);
                error.printStackTrace();
                Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errMessage);
                hideDialog();

            }
        }) {

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // The part's content type is always image/jpeg, matching the compression done
                // above.
                params.put("uploadedfile", new VolleyMultipartRequest.DataPart(imageName, imageByteArray, "image/jpeg"));
                return params;
            }
        };

        // Each upload attempt gets a 30000 ms timeout, with one retry and a backoff multiplier of
        // 1.0, so the retry uses the same timeout.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(multipartRequest, "uploadPhotoImage");

    }


    /**
     * Clears the form after a successful post: title, body and forum label go back to their
     * starting values, and the effects that are on are switched off together with their buttons.
     */
    private void resetAllFields() {
        EdTopicTitle.setText("");
        mRTMessageField.setText("");
        // The first entry of Constants.arrForums is used as the reset label for the forum
        // selector.
        TxtForum.setText(Constants.arrForums[0]);
        EdTopicTitle.requestFocus();
        // Each effect is switched off only when its flag is set, so effects that are already off
        // are not toggled.
        if(bBold)
        {
            mRTManager.onEffectSelected(Effects.BOLD, false);
            bBold = false;
            LayBold.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcBold.setImageResource(R.drawable.ic_bold_pink);
        }
        if(bItalic)
        {
            mRTManager.onEffectSelected(Effects.ITALIC, false);
            bItalic = false;
            LayItalic.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcItalic.setImageResource(R.drawable.ic_italic_pink);
        }
        if(bUnderline)
        {
            mRTManager.onEffectSelected(Effects.UNDERLINE, false);
            bUnderline = false;
            LayUnderline.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcUnderline.setImageResource(R.drawable.ic_underline_pink);
        }
        if(bNumberList)
        {
            mRTManager.onEffectSelected(Effects.NUMBER, false);
            bNumberList = false;
            LayNumberList.setBackgroundResource(R.drawable.circle_white_with_blue);
            IcNumberList.setImageResource(R.drawable.ic_list_pink);
        }
        // All three alignment buttons are reset whatever their state, and ALIGN_NORMAL is then
        // applied to the editor once.
        LayAlignCenter.setBackgroundResource(R.drawable.circle_white_with_blue);
        IcAlignCenter.setImageResource(R.drawable.ic_center_align_pink);
        bAlignCenter = false;

        //Right Align
        LayAlignRight.setBackgroundResource(R.drawable.circle_white_with_blue);
        IcAlignRight.setImageResource(R.drawable.ic_right_align_pink);
        bAlignRight = false;

        LayAlignLeft.setBackgroundResource(R.drawable.circle_white_with_blue);
        IcAlignLeft.setImageResource(R.drawable.ic_left_align_pink);
        bAlignLeft = false;


        mRTManager.onEffectSelected(Effects.ALIGNMENT, Layout.Alignment.ALIGN_NORMAL);

    }

    /**
     * Hands the view to Utilities.hideKeyboard with this activity.
     */
    public void hideKeyboard(View v) {
        Utilities.hideKeyboard(this,v);
    }

    /**
     * Shown when the server answers a post with code 3; "Buy Membership" finishes this screen and
     * opens SettingsActivity, while "Cancel" only closes the dialog.
     */
    public void showPostLimitDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage(message);

        builder.setPositiveButton("Buy Membership", (dialog, which) -> {
            finish();
            startActivity(new Intent(this, SettingsActivity.class));
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        builder.create().show();
    }

}
