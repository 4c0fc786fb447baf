// Stand-in for Google Play services' LocationCallback (a device, not rebuilt): receives location updates; it
// also keeps the LocationManager listeners registered for it.
package com.google.android.gms.location;

import android.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationCallback {
    final List<LocationListener> listeners = new ArrayList<>();

    public void onLocationResult(LocationResult result) {
    }
}
