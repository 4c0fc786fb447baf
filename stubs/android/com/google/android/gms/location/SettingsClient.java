// Stand-in for Google Play services' SettingsClient (a device, not rebuilt): the settings check succeeds
// when Android's LocationManager says location is on, and fails otherwise.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        if (locationManager.isLocationEnabled()) return Tasks.forResult(null);
        return Tasks.forException(new IllegalStateException("location is off"));
    }
}
