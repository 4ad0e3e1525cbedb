package com.Welrolix.invoice.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * On a connectivity change, tells the screens through a "NETCHECK" broadcast whose "message" is
 * "CONNECTED" or "DISCONNECTED". The screens register subclasses that read it.
 */
public class NetworkChange_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        Intent netcheck = new Intent("NETCHECK");
        netcheck.putExtra("message", info != null && info.isConnected() ? "CONNECTED" : "DISCONNECTED");
        netcheck.putExtra("networkInfo", info == null ? "" : info.getTypeName());
        context.sendBroadcast(netcheck);
    }
}
