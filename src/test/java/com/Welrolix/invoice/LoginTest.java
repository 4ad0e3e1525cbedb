package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.Login_Activity;
import com.Welrolix.invoice.Activity.MainActivity;
import com.Welrolix.invoice.Activity.Sales_Activity;
import com.Welrolix.invoice.Activity.Splash_Activity;
import com.Welrolix.invoice.Activity.Sync_Activity;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.PrefUtils;
import com.Welrolix.invoice.Utility.Simple_alert;

import backend.Backend;

import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String KEY = "7f3k9q2w-demo-pos-key";
    private Backend backend;

    /** Starts the stand-in, with the app pointed at its default address. */
    static Backend backend() throws Exception {
        Constant.api_v2 = "https://www.invoiceapp.example/GiftRewardPaymentApi/Services/api_v2";
        return Backend.start(443);
    }

    @Before
    public void start() throws Exception {
        backend = backend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    private Login_Activity login(String user, String password, boolean online) {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        Constant.network_status = Constant.network_status_first = online;
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Right password, first time → Sync_Activity with the reply's extras; once synced → home. */
    @Test
    public void approvedLoginOpensSyncThenHomeOnceSynced() throws Exception {
        Login_Activity login = login("demo", "demo123", true);
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Sync_Activity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(KEY, extras.getString("api"));
        assertEquals("demo", extras.getString("username"));
        assertEquals("demo@invoiceapp.example", extras.getString("useremail"));
        assertEquals("shop@invoiceapp.example", extras.getString("companyemail"));
        assertEquals("demo", backend.requests().get(0).get("username").asText());

        PrefUtils.setString(RuntimeEnvironment.getApplication(), "Isuserlogged", "false");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "isSynced", "true");
        Login_Activity again = login("clerk", "clerk456", true);
        await(again::isFinishing);
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(home_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("clerk", next.getStringExtra("username"));
        // No PIN was chosen, so the next start asks for the password, not a PIN.
        assertNull(shadowOf(Robolectric.buildActivity(Login_Activity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        Login_Activity login = login("demo", "nope", true);
        await(() -> ShadowDialog.getLatestDialog() instanceof Simple_alert);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        assertEquals("Invalid username or password", text.getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineLoginShowsToastAndSendsNothing() {
        login("demo", "demo123", false);
        ShadowLooper.idleMainLooper();
        assertEquals(" Its look like you are offline, Please check your Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().isEmpty());
    }

    /** The splash probe with a stored api key: Splash (at Setting's Api_url) online for the right key; Login offline for a wrong one. */
    @Test
    public void storedKeyProbeSetsOnlineFlags() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileWriter w = new FileWriter(app.getFilesDir() + "save.txt")) {
            w.write("TYPE:#URL:#Api_url:https://localhost/alt/api_v2");
        }
        DBHelper db = new DBHelper(app);
        db.insert_setting("api", KEY, "authenticate", "name ='api'");
        Constant.network_status = Constant.network_status_first = false;
        Robolectric.buildActivity(Splash_Activity.class).setup();
        await(() -> Constant.network_status);
        assertTrue(Constant.network_status_first);
        assertEquals("/alt/api_v2", backend.requests().get(0).get("_path").asText());
        assertEquals("checkposStatus", backend.requests().get(0).get("command").asText());

        db.insert_setting("api", "wrong-key", "authenticate", "name ='api'");
        db.closeDb();
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        await(() -> !Constant.network_status);
        assertFalse(Constant.network_status_first);
        assertEquals(View.VISIBLE, login.findViewById(R.id.img_offline).getVisibility());
    }

    /** A connectivity change becomes NETCHECK, and the offline icon and flags follow it. */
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

    /** Offline, a synced username with the offline password opens the sales screen; a wrong one is refused. */
    @Test
    public void offlineLoginOpensSalesWithSyncedUser() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insert_setting("api", KEY, "api", "name='api'");
        db.Insert_product_db(KEY, "demo", new Handler(Looper.getMainLooper()));
        db.insert_setting("PassWord", "1234", "Offline", "name ='PassWord'");
        db.closeDb();
        Constant.network_status = Constant.network_status_first = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((EditText) main.findViewById(R.id.et_username)).setText("demo");
        ((EditText) main.findViewById(R.id.et_password)).setText("9999");
        main.findViewById(R.id.bt_loging).performClick();
        assertEquals("Invalid Username and Password",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString());

        ((EditText) main.findViewById(R.id.et_username)).setText("demo");
        ((EditText) main.findViewById(R.id.et_password)).setText("1234");
        main.findViewById(R.id.bt_loging).performClick();
        Intent sales = shadowOf(main).getNextStartedActivity();
        assertEquals(Sales_Activity.class.getName(), sales.getComponent().getClassName());
        assertEquals(KEY + " demo", sales.getStringExtra("api") + " " + sales.getStringExtra("username"));
    }
}
