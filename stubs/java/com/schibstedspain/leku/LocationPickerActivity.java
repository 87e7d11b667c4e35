/*
 * Stand-in for com.schibstedspain.leku.LocationPickerActivity (the leku location picker, not
 * served by any registry here). Written from the app's calls: the Builder (withGeolocApiKey,
 * withSearchZone, shouldReturnOkOnBackPressed, withGooglePlacesEnabled, build) and the result
 * extras EventsFragment reads ("latitude", "longitude", "location_address"). A plain screen where
 * a place is typed; Done (or Back, when the builder asks for an OK on back) looks the place up with
 * the platform Geocoder in the search zone's locale and answers RESULT_OK with the address and,
 * when the lookup finds it, its coordinates. Google's map, geocoding and Places services are not
 * reached: the API key and the Places switch are accepted and have no effect.
 */
package com.schibstedspain.leku;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrilor.R;

import java.util.List;
import java.util.Locale;

public class LocationPickerActivity extends AppCompatActivity {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOCATION_ADDRESS = "location_address";

    private static final String EXTRA_SEARCH_ZONE = "leku_search_zone";
    private static final String EXTRA_BACK_PRESSED_RETURN_OK = "leku_back_pressed_return_ok";

    private EditText addressField;
    private boolean finishing;

    public static class Builder {
        private String searchZone;
        private boolean returnOkOnBackPressed;

        public Builder withGeolocApiKey(String apiKey) {
            return this;
        }

        /** A locale such as "es_ES", used for the place lookup. */
        public Builder withSearchZone(String zone) {
            searchZone = zone;
            return this;
        }

        public Builder shouldReturnOkOnBackPressed() {
            returnOkOnBackPressed = true;
            return this;
        }

        public Builder withGooglePlacesEnabled() {
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, LocationPickerActivity.class);
            intent.putExtra(EXTRA_SEARCH_ZONE, searchZone);
            intent.putExtra(EXTRA_BACK_PRESSED_RETURN_OK, returnOkOnBackPressed);
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_location_picker);
        addressField = (EditText) findViewById(R.id.stub_location_address);
        findViewById(R.id.stub_location_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressField.getText().toString().trim().length() == 0) {
                    addressField.setError(getString(R.string.stub_location_empty));
                } else {
                    returnPlace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_BACK_PRESSED_RETURN_OK, false)) {
            returnPlace();
        } else {
            super.onBackPressed();
        }
    }

    /** Looks the typed place up (off the main thread), then answers RESULT_OK and closes. */
    private void returnPlace() {
        if (finishing) return;
        finishing = true;
        final String typed = addressField.getText().toString().trim();
        if (typed.length() == 0 || !Geocoder.isPresent()) {
            answer(typed, null);
            return;
        }
        final Geocoder geocoder = new Geocoder(this, locale(getIntent().getStringExtra(EXTRA_SEARCH_ZONE)));
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(typed, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(typed, addresses.isEmpty() ? null : addresses.get(0));
                }

                @Override
                public void onError(String errorMessage) {
                    answer(typed, null);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    List<Address> list = geocoder.getFromLocationName(typed, 1);
                    if (list != null && !list.isEmpty()) found = list.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answer(typed, found);
            }
        }).start();
    }

    /** Answers RESULT_OK with the typed address and the found place's coordinates, on the main thread. */
    private void answer(String typed, Address found) {
        final Intent data = new Intent();
        data.putExtra(LOCATION_ADDRESS, typed);
        if (found != null && found.hasLatitude() && found.hasLongitude()) {
            data.putExtra(LATITUDE, found.getLatitude());
            data.putExtra(LONGITUDE, found.getLongitude());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private static Locale locale(String zone) {
        if (zone == null || zone.length() == 0) return Locale.getDefault();
        String[] parts = zone.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
