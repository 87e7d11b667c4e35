/*
 * Shows the signed-in user's photos in a two-column staggered grid. The grid is filled first from
 * a cached server response kept in preferences, then refreshed by a POST to the photo albums
 * endpoint. Adding a photo goes from the floating button through a picker dialog, runtime
 * permission checks, the camera (via EasyImage) or the gallery picker, a rectangular crop, and
 * then a description screen started for a result. A successful result from that screen or from the
 * photo viewer triggers a refetch. Volley responses are passed to a Handler, which parses them
 * into mList, skips ids already present, caches the raw JSON and toggles the empty-state layout.
 * mList is shared by the adapter, the viewer launch and both parsers, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.dorrilor.activities.drawerActivities.settingsActivities.myphotosActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrilor.R;
import com.dorrilor.adapters.MyPhotosAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.dialogs.ImagePickerDialog;
import com.dorrilor.easyImage.DefaultCallback;
import com.dorrilor.easyImage.EasyImage;
import com.dorrilor.models.MyPhotosModel;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.utils.Utilities;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the photo list, the picker and permission flow, and every activity result that feeds back
 * into the list.
 */
public class MyPhotosActivity extends AppCompatActivity
{
    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout LayNoPhotos;
    private FloatingActionButton fabAdd;
    private ImagePickerDialog imagePickerDialog;
    /**
     * Request codes for the two runtime permission requests; onRequestPermissionsResult switches
     * on them to decide whether to open the camera or the gallery.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE=1001, REQUEST_GALLERY_PERMISSION_CODE=1002;
    /**
     * Rebuilt on each permission check and holds only the permissions not yet granted, which are
     * then requested together in one call.
     */
    private ArrayList<String> listpermissionsNeeded;

    /**
     * Request codes for the description screen and the photo viewer; both results carry a boolean
     * "status" extra that onActivityResult reads.
     */
    private final int REQUEST_CODE_PHOTO_DESC = 950, REQUEST_CODE_PHOTO_VIEWER = 951;
    /**
     * Integer objects that are unboxed when compared with the int requestCode in onActivityResult;
     * SELECT_FILE is the code galleryIntent starts the picker with.
     */
    private final Integer REQUEST_CAMERA=10001, SELECT_FILE=10002;
    /**
     * Base name of the temporary JPEG in the external storage root that onDestroy deletes if it
     * exists.
     */
    protected final String CAMERA_IMAGE_NAME = "dorriLorTempCameraPic";
    /**
     * Read by onCaptureImageResult, which starts the crop only when this is non-null.
     */
    private Uri capturedImageUri;

    /**
     * Together with mHeights, supplies a random card height per photo so the staggered grid gets
     * uneven rows.
     */
    private Random randomGenerator;
    private List<Integer> mHeights;

    private MyPhotosAdapter myPhotosAdapter;
    /**
     * Passed by reference to the adapter, so appending or clearing here changes what the grid
     * shows once the adapter is notified.
     */
    private List<MyPhotosModel> mList = new ArrayList<>();
    /**
     * Scratch reference that each parser reassigns to the model it is about to append.
     */
    private MyPhotosModel myPhotosModel;

    /**
     * Loaded in onCreate; getParams reads its user id for every photo request, so it must be set
     * before the first fetch.
     */
    private UserInfo userInfo = null;
    /**
     * Uri of the latest cropped image, passed on as a string extra to the description screen.
     */
    private Uri resultUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(R.layout.activity_my_photos);
        // Initializes the Mobile Ads SDK with the app id from resources before the banner is
        // loaded at the end of onCreate.
        MobileAds.initialize(this,getResources().getString(R.string.ads_app_id));
        // Must run before setWidgets, because setData can call getPhotosApi, whose getParams
        // dereferences userInfo.
        userInfo = PrefData.getSaveUserInfoPref(this);

        // Each setup step has its own try block, so an exception in one step still lets the later
        // steps run.
        try {
            imagePickerDialog = new ImagePickerDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The three candidate heights that anyHeight picks from; anyHeight needs this list to
            // be non-empty.
            randomGenerator = new Random();
            mHeights = new ArrayList<>();
            mHeights.add(250);
            mHeights.add(300);
            mHeights.add(350);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setToolbar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Binds the views, loads the list and attaches the listeners, in that order.
            setWidgets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the banner ad once the layout is in place.
        Utilities.loadBannerAds(MyPhotosActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the leftover camera temp file from the external storage root; the result of
            // delete is only logged, and any exception is swallowed.
            File fileDeleted = new File(Environment.getExternalStorageDirectory().getPath(), CAMERA_IMAGE_NAME + ".jpg");
            if (fileDeleted.exists()) {
                Log.e("Is Image deleted: ", "" + fileDeleted.delete());
            }
        }catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Wires the toolbar's up arrow to onBackPressed and clears the built-in title, because a
     * custom TextView shows the title instead.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);
        // Posted with zero delay so it runs after layout, when both widths are known. Example: a
        // toolbar 1080 wide and a title 900 wide give dif 180, so the title width becomes 1080 -
        // 360 = 720. If the title is as wide as the toolbar or wider, dif is not positive and
        // nothing changes.
        mToolbar.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                int width = mToolbar.getWidth();
                int dif = width - mToolbarCustomTitle.getWidth();
                if (dif > 0) {
                    mToolbarCustomTitle.setMinimumWidth(width - dif * 2);
                    mToolbarCustomTitle.getLayoutParams().width = width - dif * 2;
                }
            }
        }, 0);
    }

    private void setWidgets() throws Exception
    {
        // Every view is bound before setData, because setData may fetch right away and the fetch
        // turns on the swipe layout's spinner.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LayNoPhotos = (LinearLayout) findViewById(R.id.LayNoPhotos);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        setData();
        setListeners();
    }

    private void setListeners()
    {
        // Pull-to-refresh hides the empty-state layout and refetches with both flags false, so the
        // response is merged in and only ids not already in mList are appended.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if(LayNoPhotos.getVisibility() == View.VISIBLE){
                    LayNoPhotos.setVisibility(View.GONE);
                }
                try {
                    getPhotosApi(false,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Scrolling down (dy > 0) hides the add button and scrolling up shows it; the visibility
        // checks stop hide or show from being called again while already in that state.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && fabAdd.getVisibility() == View.VISIBLE) {
                    fabAdd.hide();
                } else if (dy < 0 && fabAdd.getVisibility() != View.VISIBLE) {
                    fabAdd.show();
                }
            }
        });

        // Shows the picker and then sets its listener, replacing any listener from an earlier
        // click. Id 1 goes to the camera and id 2 to the gallery. From Android M on, the launch
        // happens here only if every permission is already granted; otherwise a request is made
        // and onRequestPermissionsResult launches after the user grants. Below M, permissions are
        // granted at install time, so the launch is direct.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                imagePickerDialog.showImagePicker();
                imagePickerDialog.setOnImagePickerListener(new ImagePickerDialog.onImagePickerListener()
                {
                    @Override
                    public void setOnImagePickerListener(int imagePickerId)
                    {
                        if(imagePickerId == 1){
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if(checkAndRequestPermissionsCamera()){
                                    try {
                                        cameraIntent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                try {
                                    cameraIntent();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }else if(imagePickerId == 2){
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if(checkAndRequestPermissionsGallery()){
                                    try {
                                        galleryIntent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                try {
                                    galleryIntent();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
            }
        });
    }

    private void setData() throws Exception
    {
        // The adapter gets the same list instance that the parsers fill.
        myPhotosAdapter = new MyPhotosAdapter(this, mList);
        myPhotosAdapter.setOnClickListener(new MyPhotosAdapter.onClickListener() {
            @Override
            public void setOnItemClickListener(int pos) {
                // The viewer receives the whole list plus the tapped position. The Serializable
                // cast relies on mList being an ArrayList, and its items must be serializable for
                // the extras to be written.
                Intent intent = new Intent(MyPhotosActivity.this, MyPhotoViewerActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("intent_key_list", (Serializable) mList);
                intent.putExtras(args);
                intent.putExtra("intent_key_position", pos);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_VIEWER);
            }
        });
        // Two vertical columns; the random heights from anyHeight give the staggered rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(myPhotosAdapter);

        // The cached raw JSON from the last successful fetch. An empty string means nothing is
        // cached, so the list is fetched directly. bindResponse also fetches when it finishes, so
        // both paths reach the network once.
        String prefResponse = PrefData.getStringPrefs(MyPhotosActivity.this,"key_my_photos_response", "");
        if(prefResponse.length() > 0)
        {
            bindResponse(prefResponse);
        }else{
            getPhotosApi(false, false);
        }
    }

    /**
     * nextInt(3) returns 0, 1 or 2, so each call returns 250, 300 or 350 with equal chance.
     */
    public Integer anyHeight()
    {
        int index = randomGenerator.nextInt(mHeights.size());
        return mHeights.get(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage checks the request code and reports only its own results to these callbacks;
        // the code after it handles the activity's own request codes.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback()
        {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type)
            {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type)
            {
                // Only the first returned file is sent to the crop screen.
                if(imagesFiles != null) {
                    Log.e("imageFiles ",""+ String.valueOf(imagesFiles.get(0)));
                    CropImage.activity(Uri.fromFile(imagesFiles.get(0)))
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .start(MyPhotosActivity.this);
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type)
            {
                // A cancelled camera capture leaves behind the file EasyImage created for it, so
                // that file is deleted here.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MyPhotosActivity.this);
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }
        });

        // The crop result is handled in the switch below instead of here, because it must also
        // react to the crop error result code and not only to RESULT_OK.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_FILE)
            {
                onSelectFromGalleryResult(data);
            }
            else if (requestCode == REQUEST_CAMERA)
            {
                onCaptureImageResult(data);
            }
            else if (requestCode == REQUEST_CODE_PHOTO_DESC)
            {
                // getBooleanExtra returns false when the "status" extra is missing, so no refetch
                // happens without an explicit success.
                Boolean photoSuccess = data.getBooleanExtra("status", false);
                if(photoSuccess.booleanValue() == true){
                    try {
                        // isAdded true makes the handler scroll to the last item, where a newly
                        // appended photo ends up.
                        getPhotosApi(false, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == REQUEST_CODE_PHOTO_VIEWER)
            {
                Boolean photoSuccess = data.getBooleanExtra("status", false);
                if(photoSuccess.booleanValue() == true){
                    try {
                        // isDeleted true makes the handler clear mList before parsing. Merging
                        // only appends, so without the clear a photo deleted in the viewer would
                        // stay in the grid.
                        getPhotosApi(true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        switch (requestCode)
        {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK)
                {
                    // Uri of the cropped image file written by the crop library.
                    resultUri = result.getUri();
                    Log.e("resultUri ",""+ resultUri);

                    Bitmap originalBitmap = null;

                    try {
                        // Decodes the cropped image, recompresses it as JPEG at quality 70 in
                        // memory and decodes that again, so the bitmap passed on already shows the
                        // compression loss. On an IOException, originalBitmap stays null and the
                        // description screen is not opened.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        ByteArrayOutputStream out=new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        originalBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(originalBitmap != null) {
                        Intent intent = new Intent(MyPhotosActivity.this, MyPhotosDescActivity.class);
                        // The bitmap goes through the static field Utilities.croppedBitmap; the
                        // intent carries only the Uri string.
                        Utilities.croppedBitmap = originalBitmap;
                        intent.putExtra("intent_key_image_uri", resultUri.toString());
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_DESC);
                    }

                }
                else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                {
                    // A crop failure shows a snackbar and opens nothing.
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), getString(R.string.unable_select_photo_msg));
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data)
    {
        // data.getData() is the Uri of the picked image, which goes straight to a rectangular
        // crop.
        if (data != null) {
            try {
                CropImage.activity(data.getData())
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onCaptureImageResult(Intent data)
    {
        // The crop starts only when a capture Uri has been stored.
        if(capturedImageUri != null){
            CropImage.activity(capturedImageUri)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .start(this);
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermissionsCamera()
    {
        // Returns true only when CAMERA, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are all
        // granted. Otherwise it requests just the missing ones in one dialog and returns false,
        // leaving the camera launch to onRequestPermissionsResult.
        listpermissionsNeeded = new ArrayList<>();
        listpermissionsNeeded.clear();

        int camerapermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // readStorageCheck holds the write-storage result and writeStorageCheck the read-storage
        // result; each is compared below against the permission it was checked for.
        int readStorageCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int writeStorageCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);

        if(camerapermissionCheck != PackageManager.PERMISSION_GRANTED){
            listpermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if(readStorageCheck!=PackageManager.PERMISSION_GRANTED){
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(writeStorageCheck!=PackageManager.PERMISSION_GRANTED){
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]), REQUEST_CAMERA_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermissionsGallery()
    {
        // Same scheme as the camera check, limited to the two storage permissions and using the
        // gallery request code.
        listpermissionsNeeded = new ArrayList<>();
        listpermissionsNeeded.clear();

        int readStorageCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int writeStorageCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);

        if(readStorageCheck!=PackageManager.PERMISSION_GRANTED){
            listpermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(writeStorageCheck!=PackageManager.PERMISSION_GRANTED){
            listpermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listpermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,listpermissionsNeeded.toArray(new String[listpermissionsNeeded.size()]), REQUEST_GALLERY_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Msg ", "Permission callback called-------");

        switch (requestCode)
        {
            case REQUEST_CAMERA_PERMISSION_CODE:
                // Starting from granted means permissions missing from the request count as
                // granted. Example: only CAMERA was requested and granted, so both storage entries
                // keep their default and the camera opens.
                Map<String,Integer> perms_Camera = new HashMap<>();
                // Treat every permission as granted unless the results say otherwise
                perms_Camera.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms_Camera.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
                perms_Camera.put(Manifest.permission.READ_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);

                // An empty result array, which happens when the request is cancelled, launches
                // nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++){
                        perms_Camera.put(permissions[i], grantResults[i]);
                    }

                    // The Integer values are unboxed for the comparison; the camera opens only
                    // when all three are granted.
                    if(perms_Camera.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            perms_Camera.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms_Camera.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");

                        try {
                            cameraIntent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case REQUEST_GALLERY_PERMISSION_CODE:
                // Any denial in the results leaves the gallery closed.
                Map<String,Integer> perms_Gallery = new HashMap<>();
                // Treat both permissions as granted unless the results say otherwise
                perms_Gallery.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
                perms_Gallery.put(Manifest.permission.READ_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++){
                        perms_Gallery.put(permissions[i], grantResults[i]);
                    }

                    if(perms_Gallery.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms_Gallery.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Msg ", "External Storage & Audio Record permission granted");

                        try {
                            galleryIntent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    private void cameraIntent() {
        // EasyImage starts the camera, and its result comes back through the callbacks in
        // onActivityResult; the 0 passed here returns as the type argument in those callbacks.
        EasyImage.openCameraForImage(this,0);
    }

    private void galleryIntent() {
        // Picks from external-storage images; the result comes back under SELECT_FILE and goes to
        // onSelectFromGalleryResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, SELECT_FILE);
    }

    /**
     * The swipe layout's spinner serves as the progress indicator; the null check covers calls
     * made before the layout is bound.
     */
    private void showDialog()
    {
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideDialog()
    {
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the user's photos. isDeleted makes the handler clear the list before parsing, and
     * isAdded makes it scroll to the end afterwards. With no network it shows a toast, stops the
     * spinner and sends no request.
     */
    private void getPhotosApi(final Boolean isDeleted, final Boolean isAdded) throws Exception
    {
        if (Utilities.isNetworkAvailable(MyPhotosActivity.this))
        {
            showDialog();
            StringRequest strReq = new StringRequest(Request.Method.POST, APIConstants.PHOTO_ALBUMS_API_URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    // The response and both flags travel in a Message with what = 1 to the
                    // handler, which does all parsing and UI updates.
                    final Bundle b = new Bundle();
                    final Message msg = new Message();
                    msg.setTarget(handler);
                    msg.what = 1;
                    b.putString("Response", response);
                    b.putBoolean("isDeleted", isDeleted);
                    b.putBoolean("isAdded", isAdded);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("VolleyError", "" + error.toString());
                    // Without a network response, the exact error class picks the message, and any
                    // other class keeps "Unknown error". With a response, the body must be JSON
                    // with both "status" and "message", or a JSONException keeps "Unknown error"
                    // even for a 404, because the status code is checked only after parsing.
                    // Example: a 401 with message "Session ended" gives "Session ended Please
                    // login again".
                    String errorMessage = "Unknown error";
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        String result = new String(error.networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            if (error.networkResponse.statusCode == 404) {
                                errorMessage = "Resource not found";
                            } else if (error.networkResponse.statusCode == 401) {
                                errorMessage = message + " Please login again";
                            } else if (error.networkResponse.statusCode == 400) {
                                errorMessage = message + " Check your inputs";
                            } else if (error.networkResponse.statusCode == 500) {
                                errorMessage = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMessage);
                    error.printStackTrace();
                    // Every failure ends with a snackbar and the spinner turned off.
                    Utilities.showSnackBar((CoordinatorLayout) findViewById(R.id.coordinatorLayout), errorMessage);
                    hideDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userInfo.getUserId());
                    return params;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "getPhotosApi");

        }
        else
        {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            hideDialog();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what==1)
            {
                Bundle b=msg.getData();
                String response=b.getString("Response");
                Boolean isDeleted =b.getBoolean("isDeleted");
                Boolean isAdded =b.getBoolean("isAdded");

                Log.e("Response:", ""+response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int JsonSuccess = jsonObj.getInt("success");
                    // Only success == 1 updates the cache and parses the data; any other value
                    // empties the list, and the finally block then shows the empty-state layout.
                    if (JsonSuccess == 1)
                    {
                        // The cache is rewritten only when the response differs from the stored
                        // one.
                        if(!(PrefData.getStringPrefs(MyPhotosActivity.this,"key_my_photos_response", "")).equals(response)) {
                            PrefData.setStringPrefs(MyPhotosActivity.this, "key_my_photos_response", response);
                        }
                        JSONArray jsonArrayData = jsonObj.getJSONArray("data");

                        if(jsonArrayData != null)
                        {
                            // With isDeleted the list is rebuilt in server order. Otherwise new
                            // ids are appended after the existing items, so photos already shown
                            // keep their positions and their random heights.
                            if(isDeleted.booleanValue() == true){
                                mList.clear();
                            }
                            int length = jsonArrayData.length();

                            for(int i = 0; i< length; i++)
                            {
                                JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);

                                // A missing or null field becomes an empty string, so every model
                                // gets non-null values.
                                String imageId = "";
                                String imageName = "";
                                String des = "";
                                String date = "";
                                if(!jsonObjectData.isNull("imageId")){
                                    imageId = jsonObjectData.getString("imageId");
                                }
                                if(!jsonObjectData.isNull("imageName")){
                                    imageName = jsonObjectData.getString("imageName");
                                }
                                if(!jsonObjectData.isNull("description")){
                                    des = jsonObjectData.getString("description");
                                }
                                if(!jsonObjectData.isNull("date")){
                                    date = jsonObjectData.getString("date");
                                }

                                // Skips ids already present. Two items without an imageId both
                                // become "", so only the first of them is added.
                                if(checkIdFromList(imageId) == false)
                                {
                                    myPhotosModel = new MyPhotosModel();
                                    myPhotosModel.setImageId(imageId);
                                    myPhotosModel.setImgUrl(imageName);
                                    myPhotosModel.setDescription(des);
                                    myPhotosModel.setDate(date);
                                    // A photo's height is chosen once, when it is first added.
                                    myPhotosModel.setHeight(anyHeight());
                                    mList.add(myPhotosModel);
                                }

                            }

                        }

                    }else{
                        mList.clear();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    // Runs on every handled message: stops the spinner, shows the empty-state
                    // layout only when the list is empty, and notifies the adapter.
                    hideDialog();
                    if(mList.size() > 0){
                        LayNoPhotos.setVisibility(View.GONE);
                    }else{
                        LayNoPhotos.setVisibility(View.VISIBLE);
                    }
                    myPhotosAdapter.notifyDataSetChanged();

                    // Posted so the scroll runs after the adapter has laid out the new items; the
                    // target is the last index, where appended photos land.
                    if(isAdded.booleanValue() && mList.size()>0){
                        mRecyclerView.post(new  Runnable() {
                            public void  run(){
                                mRecyclerView.smoothScrollToPosition(mList.size() - 1);
                            }
                        });
                    }

                }
            }

        }
    };

    /**
     * Linear scan that matches on an exact equals against each stored id; parsed ids are never
     * null because missing ones default to "".
     */
    private Boolean checkIdFromList(String imageId){
        for (MyPhotosModel mModel : mList){
            if(mModel.getImageId().equals(imageId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Parses cached JSON the same way as the handler, but without clearing, caching or updating
     * the empty state. In every case the finally block then fetches fresh data, whose response
     * merges in. Example: the cache holds ids A and B, and the server returns A, B and C, so only
     * C is appended.
     */
    private void bindResponse(String response)
    {
        try {
            JSONObject jsonObj = new JSONObject(response);
            int JsonSuccess = jsonObj.getInt("success");
            if (JsonSuccess == 1)
            {
                JSONArray jsonArrayData = jsonObj.getJSONArray("data");

                if(jsonArrayData != null) {

                    int length = jsonArrayData.length();

                    for(int i =0; i< length; i++)
                    {
                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);


                        String imageId = "";
                        String imageName = "";
                        String des = "";
                        String date = "";
                        if(!jsonObjectData.isNull("imageId")){
                            imageId = jsonObjectData.getString("imageId");
                        }
                        if(!jsonObjectData.isNull("imageName")){
                            imageName = jsonObjectData.getString("imageName");
                        }
                        if(!jsonObjectData.isNull("description")){
                            des = jsonObjectData.getString("description");
                        }
                        if(!jsonObjectData.isNull("date")){
                            date = jsonObjectData.getString("date");
                        }

                        if(checkIdFromList(imageId) == false)
                        {
                            myPhotosModel = new MyPhotosModel();
                            myPhotosModel.setImageId(imageId);
                            myPhotosModel.setImgUrl(imageName);
                            myPhotosModel.setDescription(des);
                            myPhotosModel.setDate(date);
                            myPhotosModel.setHeight(anyHeight());
                            mList.add(myPhotosModel);
                        }

                    }

                    // Notified only when the cache parsed with success == 1 and a data array.
                    myPhotosAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // Runs even when the cache fails to parse, so the list is always refreshed from
                // the server.
                getPhotosApi(false,false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
