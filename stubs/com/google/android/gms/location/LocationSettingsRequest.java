// Stand-in for Google Play services location/tasks (com.google.android.gms): the real client needs the Play services app, which no machine here has. Plain: the settings check succeeds at once and listeners are called.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
