package com.Welrolix.invoice.Utility;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Takes location updates while running and reports each one to the backend with the api and
 * username extras it was started with.
 */
public class LocationService extends Service implements LocationListener {
    String api, username;
    LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            api = intent.getStringExtra("api");
            username = intent.getStringExtra("username");
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) locationManager.requestLocationUpdates(provider, 10000, 5, this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        final HashMap<String, String> parameterToSend = new HashMap<>();
        parameterToSend.put("command", "updatelocation");
        parameterToSend.put("api", api);
        parameterToSend.put("username", username);
        parameterToSend.put("latitude", String.valueOf(location.getLatitude()));
        parameterToSend.put("longitude", String.valueOf(location.getLongitude()));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ServiceHandler().makeServiceCall(Constant.api_v2, parameterToSend);
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
