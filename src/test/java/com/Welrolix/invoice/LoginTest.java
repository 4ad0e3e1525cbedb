package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.Welrolix.invoice.Activity.Login_Activity;
import com.Welrolix.invoice.Utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** S6: a connectivity change becomes NETCHECK, and the offline icon and flags follow it. */
    @Test
    public void connectivityChangeUpdatesOfflineIcon() {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        View offline = login.findViewById(R.id.img_offline);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertFalse(Constant.network_status);

        shadowOf(cm).setActiveNetworkInfo(connected);
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(Constant.network_status && Constant.network_status_first);
    }
}
