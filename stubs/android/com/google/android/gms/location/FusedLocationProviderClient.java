// Stand-in for Google Play services' FusedLocationProviderClient (a device, not rebuilt): the last location
// and location updates come from Android's LocationManager (updates: every location of its GPS and network
// providers, whatever the LocationRequest asks). While the device has Google Play services disabled, the last
// location fails, as the real client's calls do.
package com.google.android.gms.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private static final String[] LAST_KNOWN_PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static final String[] UPDATE_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final PackageManager packageManager;

    FusedLocationProviderClient(Context context) {
        packageManager = context.getPackageManager();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            if (packageManager.getApplicationEnabledSetting("com.google.android.gms") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                return Tasks.forException(new IllegalStateException("Google Play services is disabled"));
        } catch (IllegalArgumentException e) {
            // not a package the device knows: the stand-in serves
        }
        Location newest = null;
        for (String provider : LAST_KNOWN_PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: ask the next one
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        for (String provider : UPDATE_PROVIDERS) {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
            };
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, listener,
                        looper != null ? looper : Looper.getMainLooper());
                callback.listeners.add(listener);
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: use the others
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        for (LocationListener listener : callback.listeners) {
            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
                // nothing registered through a denied permission
            }
        }
        callback.listeners.clear();
        return Tasks.forResult(null);
    }
}
