/*
 * Shows a two-column staggered grid of photo entries, each with a height drawn at random from a
 * fixed pool. It also hides or shows an add button as the list scrolls, and resizes a custom
 * toolbar title. onCreate fills the height pool first, then builds the toolbar, then the widgets.
 * setWidgets finds the views; setData attaches an adapter built over mList; bindList then appends
 * entries to that same list and notifies the adapter. The height pool must exist before bindList
 * runs, because every entry calls anyHeight.
 */
package com.dorrilor.activities.drawerActivities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorrilor.R;
import com.dorrilor.adapters.MyPhotosAdapter;
import com.dorrilor.models.MyPhotosModel;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyPhotosActivity extends AppCompatActivity {

    //region Variables

    // toolbar
    private Toolbar mToolbar;

    // photos list
    private RecyclerView mRecyclerView;
    /**
     * Passed to the adapter in setData and later filled by bindList, so it must stay the same list
     * object for the adapter's refresh to show the entries.
     */
    private List<MyPhotosModel> mList = new ArrayList<>();
    /**
     * Must be non-empty when anyHeight runs, since Random.nextInt throws IllegalArgumentException
     * for a bound of zero.
     */
    private List<Integer> mHeights;
    private MyPhotosAdapter myPhotosAdapter;
    /**
     * Reassigned to a new instance for each entry in bindList, so the list never holds the same
     * model twice.
     */
    private MyPhotosModel myPhotosModel;
    private Random randomGenerator;

    // fabAdd
    private FloatingActionButton fabAdd;

    //endregion

    //region onCreate Method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        // Ads are initialized here, before the banner is loaded at the end of onCreate.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));

        // Each setup step has its own try block, so one failure only prints a stack trace and
        // later steps still run. If this block failed, anyHeight would throw inside setWidgets,
        // and the third block would catch that.
        try {
            randomGenerator = new Random();
            mHeights = new ArrayList<>();
            mHeights.add(150);
            mHeights.add(200);
            mHeights.add(300);
            mHeights.add(350);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            setToolbar();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            setWidgets();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        Utilities.loadBannerAds(MyPhotosActivity.this);
    }

    //endregion

    //region Toolbar Creation

    @SuppressLint("RestrictedApi")
    private void setToolbar() throws Exception {

        this.mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The action bar title is blanked because a separate TextView in the layout shows the
        // title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // The up arrow behaves exactly like the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView mToolbarCustomTitle = findViewById(R.id.toolbar_title);
        // The resize is queued rather than run now, so the widths it reads come from a measured
        // layout instead of zero.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int toolBarWidth = mToolbar.getWidth();
                // The title's width becomes twice its own width minus the toolbar width. For
                // example, a toolbar of 1080 and a title of 700 give dif 380, newPadding 760 and a
                // final width of 320. Nothing changes when the title is at least as wide as the
                // toolbar.
                int dif = toolBarWidth - mToolbarCustomTitle.getWidth();
                if(dif > 0) {
                    int newPadding = dif * 2;
                    newPadding = toolBarWidth - newPadding;
                    mToolbarCustomTitle.setMinimumWidth(newPadding);
                    mToolbarCustomTitle.getLayoutParams().width = newPadding;
                }
            }
        },0);
    }

    //endregion

    //region Set All Widgets Methods

    private void setWidgets() throws Exception {

        this.mRecyclerView = findViewById(R.id.mRecyclerView);
        this.fabAdd = findViewById(R.id.fabAdd);

        setData();
        setListeners();
    }

    private void setListeners() {

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means scrolling toward later items. The visibility checks stop
                // hide and show from being called again on every scroll frame.
                if (dy > 0 && fabAdd.getVisibility() == View.VISIBLE) {
                    fabAdd.hide();
                } else if (dy < 0 && fabAdd.getVisibility() != View.VISIBLE) {
                    fabAdd.show();
                }
            }
        });
    }

    private void setData() throws Exception {

        myPhotosAdapter = new MyPhotosAdapter(this, mList);
        // A staggered grid lets items of different heights pack into two vertical columns without
        // aligning rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(myPhotosAdapter);
        // The list is filled only after the adapter is attached, so the notify call in bindList
        // redraws a grid that is already showing.
        bindList();
    }


    //endregion

    private void bindList() throws Exception {

        // Builds thirteen entries in a fixed order, each pairing a random height with a fixed
        // image address.
        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://mobw.org/wp-content/uploads/2017/04/Hd-Nature-Wallpaper-For-Android-414x736.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("https://api.appdownloader.net/app/images/t/a/com.taraki.hdnaturewallpaper-bigIcon.png");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://www.villreal.com/img46/udiflrclkcvpsrkxvfvi.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://www.techagesite.com/hd-720x1280/1/mobile-phone-wallpapers-android-neon-butterfly-colors.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://www.techagesite.com/hd-720x1280/1/720x1280-wallpaper-for-mobile-glowing-mushrooms.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://www.techagesite.com/hd-720x1280/1/720x1280-wallpaper-for-mobile-android-rocket.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("https://wallpaperscute.com/wp-content/uploads/2017/12/Hello-Summer-Cute-Girly-Wallpaper-Android.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://imgsdown.1mobile.com/group3/M00/C9/95/S34UR1dDiDiAdor0AABq2Xogz4865.jpeg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://imgsdown.1mobile.com/group3/M00/C9/95/S34UR1dDiDiAJSKYAAFT70JEoXk71.jpeg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://globalmedicalco.com/photos/globalmedicalco/25/124111.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("http://www.vatikag.com/screenshots/androidss11/1376839252-screenshot-www.wallpaperg.com.png");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("https://static.getjar.com/ss/4e/700143.jpg");
        mList.add(myPhotosModel);

        myPhotosModel = new MyPhotosModel();
        myPhotosModel.setHeight(anyHeight());
        myPhotosModel.setImgUrl("https://androidhdwallpapers.com/media/uploads/2016/04/Cute-Smile-Love-Heart-Couple-Fold-Paper.jpg");
        mList.add(myPhotosModel);

        // A single notify after all the appends redraws the whole grid once instead of once per
        // entry.
        myPhotosAdapter.notifyDataSetChanged();

    }

    /**
     * Picks uniformly from the four pooled heights. nextInt(4) returns 0 to 3, so for example 2
     * yields 300. Repeats are possible, and each entry keeps the height chosen at bind time.
     */
    public Integer anyHeight() {
        int rnd = randomGenerator.nextInt(mHeights.size());
        return mHeights.get(rnd);
    }
}
