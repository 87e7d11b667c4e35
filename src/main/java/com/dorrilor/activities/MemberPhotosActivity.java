/*
 * Displays a swipeable set of photos. The list arrives serialized in the intent extras under
 * INTENT_KEY_LIST, and setData hands it to a MyPhotosViewPagerAdapter installed on the ViewPager.
 * onCreate reads the list before setWidgets, so the adapter receives it. Toolbar and widget setup
 * each sit in their own try block, so a failure in one is only printed and the other still runs;
 * the toolbar's navigation button routes to onBackPressed.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.dorrilor.R;
import com.dorrilor.adapters.MyPhotosViewPagerAdapter;
import com.dorrilor.models.MyPhotosModel;
import com.dorrilor.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MemberPhotosActivity extends AppCompatActivity
{
    private Toolbar mToolbar;
    private ViewPager viewPager;
    private MyPhotosViewPagerAdapter myPhotosViewPagerAdapter;
    private List<MyPhotosModel> mList;
    public static final String INTENT_KEY_LIST = "intent_key_list";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_photos);

        //Start Ad
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // The extra is cast straight to ArrayList<MyPhotosModel>. The sender has to put a list of
        // that type under INTENT_KEY_LIST, because this line runs outside the try blocks.
        mList = (ArrayList<MyPhotosModel>)getIntent().getExtras().getSerializable(INTENT_KEY_LIST);

        try
        {
            setToolbar();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            setWidgets();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Utilities.loadBannerAds(this);
    }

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
    }

    private void setWidgets() throws Exception
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // viewPager has to be assigned before setData, which installs the adapter on it.
        setData();
    }

    private void setData()
    {
        myPhotosViewPagerAdapter = new MyPhotosViewPagerAdapter(this, mList);
        viewPager.setAdapter(myPhotosViewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }
}
