/*
 * Shows one point on a Google map. The coordinates and an event record arrive as intent extras.
 * When the map fragment reports ready, the map is cleared, the camera moves to the point and one
 * tinted marker is added, titled with the event's address parts. Toolbar setup and map setup each
 * sit in their own try block, so a failure in one only prints a stack trace and the other still
 * runs.
 */
package com.dorrilor.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrilor.R;
import com.dorrilor.models.EventsModel;
import com.dorrilor.utils.Utilities;

public class MapViewActivity extends AppCompatActivity
{
    public static final String INTENT_MODEL = "intent_model";
    public static final String KEY_LATTITUDE = "key_lat";
    public static final String KEY_LONGITUDE = "key_lng";
    private Toolbar mToolbar;
    private Double lat = 0.0;
    private Double lng = 0.0;
    private EventsModel eventsModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_view);

        //Start Ad
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        Utilities.LoadInterstitialAd(this);

        // A missing coordinate extra falls back to 0.0, so without both keys the marker sits at
        // latitude 0, longitude 0.
        lat = getIntent().getDoubleExtra(KEY_LATTITUDE, 0.0);
        lng = getIntent().getDoubleExtra(KEY_LONGITUDE, 0.0);
        eventsModel = (EventsModel) getIntent().getSerializableExtra(INTENT_MODEL);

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
        final TextView mToolbarCustomTitle = (TextView) findViewById(R.id.toolbar_title);

        // Resize the custom title once the toolbar has been laid out
        final Runnable correctToolbar = new Runnable()
        {
            public void run()
            {
                // The new width is 2 × title width − toolbar width. For example, a 1000 px toolbar
                // and a 600 px title give diff 400 and margin 1000 − 800 = 200. Nothing changes
                // unless the toolbar is wider than the title.
                int t_width = mToolbar.getWidth();
                int c_width = mToolbarCustomTitle.getWidth();
                int diff = t_width - c_width;
                if (diff > 0)
                {
                    int margin = t_width - diff*2;
                    mToolbarCustomTitle.setMinimumWidth(margin);
                    mToolbarCustomTitle.getLayoutParams().width = margin;
                }
            }
        };

        // Posting defers the resize to a later main-thread message, so the widths are read after
        // layout rather than in onCreate, where they are still zero.
        mToolbar.postDelayed(correctToolbar, 0);
    }

    @Override
    public void onBackPressed()
    {
        // The toolbar's navigation click also ends up here, so both back paths load an
        // interstitial after the default back handling.
        super.onBackPressed();
        Utilities.LoadInterstitialAd(this);
    }

    private void setWidgets() throws Exception
    {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Without a map fragment in the layout, no ready callback is registered and no marker is
        // ever shown.
        if (mapFragment != null)
        {
            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    setupMarker(googleMap);
                }
            });
        }
    }

    private void setupMarker(GoogleMap googleMap)
    {
        LatLng myCoordinates =
                new LatLng(lat,
                        lng);

        MarkerOptions options = new MarkerOptions();

        options.position(myCoordinates);
        options.title(getAddress());
        options.icon(getMarkerIcon("#e11285"));

        // Clearing first keeps a single marker if the ready callback runs more than once. Zoom 14
        // goes in the same update as the target, so centring and zooming animate together.
        googleMap.clear();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myCoordinates, 14));
        googleMap.addMarker(options);
    }

    public BitmapDescriptor getMarkerIcon(String color)
    {
        // Only the hue is passed on, because the default marker can be recoloured by hue alone;
        // saturation and brightness of the given colour are dropped.
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    private String getAddress()
    {
        // Joins the non-empty parts among address, city, state and country with ", ", so no
        // separator leads or doubles. For example, parts "", "A", "", "B" give "A, B", and
        // all-empty parts give an empty title.
        String address = "";
        if(eventsModel.getAddress().length() > 0)
            address += eventsModel.getAddress();
        if(eventsModel.getCity().length() > 0)
        {
            if(address.length() > 0) {
                address += ", " + eventsModel.getCity();
            } else {
                address += eventsModel.getCity();
            }
        }
        if(eventsModel.getState().length() > 0)
        {
            if(address.length() > 0) {
                address += ", " + eventsModel.getState();
            } else {
                address += eventsModel.getState();
            }
        }
        if(eventsModel.getCountry().length() > 0)
        {
            if(address.length() > 0) {
                address += ", " + eventsModel.getCountry();
            } else {
                address += eventsModel.getCountry();
            }
        }
        return address;
    }
}
