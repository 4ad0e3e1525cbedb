package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.Welrolix.invoice.Activity.PinSettingsActivity;
import com.Welrolix.invoice.Activity.Splash_Activity;
import com.Welrolix.invoice.Activity.Sync_Activity;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Activity.pin_login;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** PIN unlock and set PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    private static final String API = "7f3k9q2w-demo-pos-key";

    @Before
    public void setUp() {
        // What a finished login and sync leave behind.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insert_setting("api", API, "authenticate", "name ='api'");
        db.insert_setting("username", "demo", "authenticate", "name ='username'");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "Isuserlogged", "true");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "isSynced", "true");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "pinpassword", "1234");
    }

    private static boolean tap(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    private static pin_login type(String pin) {
        pin_login pad = Robolectric.buildActivity(pin_login.class).setup().get();
        for (char c : pin.toCharArray()) assertTrue(tap(pad.findViewById(R.id.blurlockview), String.valueOf(c)));
        ShadowLooper.idleMainLooper();
        return pad;
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void setPinRefusesEmptyTooLongAnd1234ThenSavedPinUnlocks() {
        Intent fromSync = new Intent().putExtra("api", API).putExtra("username", "demo")
                .putExtra("useremail", "demo@invoiceapp.example").putExtra("companyemail", "shop@invoiceapp.example")
                .putExtra("action", "PIN_CHANGE_REQUEST");
        PinSettingsActivity settings = Robolectric.buildActivity(PinSettingsActivity.class, fromSync).setup().get();
        EditText pin = settings.findViewById(R.id.password);
        String[][] refused = {{"", "Please enter a PIN"}, {"12345", "PIN must be at most 4 digits"}, {"1234", "Please enter PIN other than 1234"}};
        for (String[] r : refused) {
            pin.setText(r[0]);
            settings.findViewById(R.id.go).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            assertEquals("1234", PrefUtils.getString(settings, "pinpassword"));
        }
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        pin.setText("4321");
        settings.findViewById(R.id.go).performClick();
        assertEquals("PIN saved successfully", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals(API, home.getStringExtra("api"));

        assertEquals(home_activity.class.getName(), next(type("4321")));
    }

    @Test
    public void rightPinOpensHomeOrSyncAndWrongPinIsRefused() {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "pinpassword", "2580");
        pin_login pad = type("2580");
        Intent home = shadowOf(pad).getNextStartedActivity();
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals(API, home.getStringExtra("api"));
        assertEquals("demo", home.getStringExtra("username"));

        pad = type("2581");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(pad));

        PrefUtils.setString(RuntimeEnvironment.getApplication(), "isSynced", "false");
        assertEquals(Sync_Activity.class.getName(), next(type("2580")));
    }

    @Test
    public void logoutAsksAndYesGoesToStartScreen() {
        pin_login pad = type("");
        assertTrue(tap(pad.findViewById(R.id.blurlockview), "Logout"));
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_no).performClick();
        assertFalse(ask.isShowing());
        assertEquals("true", PrefUtils.getString(pad, "Isuserlogged"));

        tap(pad.findViewById(R.id.blurlockview), "Logout");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(Splash_Activity.class.getName(), next(pad));
        assertTrue(pad.isFinishing());
        assertEquals("false", PrefUtils.getString(pad, "Isuserlogged"));
    }
}
