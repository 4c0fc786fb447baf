// Stand-in for Google Maps' OnMapReadyCallback (map renderer, not rebuilt): receives the fragment's map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
