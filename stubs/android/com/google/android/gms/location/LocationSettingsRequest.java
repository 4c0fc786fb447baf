// Stand-in for Google Play services' LocationSettingsRequest (a device, not rebuilt): the requests whose
// settings are to be checked; the stand-in only checks that location is on.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
