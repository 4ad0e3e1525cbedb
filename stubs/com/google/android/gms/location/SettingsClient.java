// Stand-in for Google Play services location/tasks (com.google.android.gms): the real client needs the Play services app, which no machine here has. Plain: the settings check succeeds at once and listeners are called.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return new Task<>(new LocationSettingsResponse());
    }
}
