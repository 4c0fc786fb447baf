// Stand-in for Google Maps' CameraUpdate (map renderer, not rebuilt): a new camera position or a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return position != null ? position : new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
    }
}
