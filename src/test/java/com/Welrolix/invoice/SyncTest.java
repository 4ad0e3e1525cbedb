package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.Login_Activity;
import com.Welrolix.invoice.Activity.PinSettingsActivity;
import com.Welrolix.invoice.Activity.Sync_Activity;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.PrefUtils;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The full sync from the login's extras. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(443);
        Constant.network_status_first = true;
        DBHelper.Exppageindex = 0;
        DBHelper.Exptotalproducts = 0;
        DBHelper.Exppagelimit = 2000;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the sync as Login starts it and waits until the reply to lastCommand is handled. */
    private Sync_Activity sync(String api, String lastCommand) throws Exception {
        Intent i = new Intent().putExtra("api", api).putExtra("username", "demo")
                .putExtra("useremail", "demo@invoiceapp.example").putExtra("companyemail", "shop@invoiceapp.example");
        Sync_Activity sync = Robolectric.buildActivity(Sync_Activity.class, i).setup().get();
        for (int n = 0; n < 300 && !backend.requests().toString().contains(lastCommand); n++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        for (int n = 0; n < 5; n++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return sync;
    }

    private static long rows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void syncFillsTablesAndContinueAsksForPinThenGoesHome() throws Exception {
        Sync_Activity sync = sync("7f3k9q2w-demo-pos-key", "currencieslist");

        SQLiteDatabase db = new DBHelper(sync).getReadableDatabase();
        assertEquals(8, rows(db, "tbl_welrolix_product"));
        assertEquals(5, rows(db, "tbl_welrolix_category"));
        assertEquals(3, rows(db, "tbl_welrolix_customer"));
        assertEquals(2, rows(db, "tbl_welrolix_user"));
        assertEquals(5, rows(db, "tbl_welrolix_countries"));
        assertEquals(3, rows(db, "tbl_welrolix_expencesProductList"));
        assertEquals(2, rows(db, "tbl_welrolix_supplier"));
        assertEquals(2, rows(db, "tbl_welrolix_location"));
        assertEquals(4, rows(db, "tbl_welrolix_GlaccountGroup"));
        assertEquals(2, rows(db, "tbl_welrolix_taxauthority"));
        assertEquals(2, rows(db, "tbl_welrolix_taxprovinces"));
        assertEquals(3, rows(db, "tbl_welrolix_currency"));
        assertEquals("true", PrefUtils.getString(sync, "isSynced"));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("All the Settings has been synced successfully.", ((TextView) done.findViewById(R.id.text_dialog)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();

        Button next = sync.findViewById(R.id.tryagin);
        assertEquals("Continue", next.getText().toString());
        PrefUtils.setString(sync, "pinpassword", "1234");
        next.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Please set 4 digit PIN for quick login!", ((TextView) ask.findViewById(R.id.text_dialog)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        Intent pin = shadowOf(sync).getNextStartedActivity();
        assertEquals(PinSettingsActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("PIN_CHANGE_REQUEST", pin.getStringExtra("action"));

        PrefUtils.setString(sync, "pinpassword", "4321");
        next.performClick();
        Intent home = shadowOf(sync).getNextStartedActivity();
        assertEquals(home_activity.class.getName(), home.getComponent().getClassName());
        assertEquals("7f3k9q2w-demo-pos-key", home.getStringExtra("api"));
    }

    @Test
    public void refusedKeyLeavesTryAgainWhichGoesBackToLogin() throws Exception {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "pinpassword", "4321");
        Sync_Activity sync = sync("expired-key", "listitemsbylimit");

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Something Went Wrong,try again later", ((TextView) alert.findViewById(R.id.text_dialog)).getText().toString());
        assertFalse(backend.requests().toString().contains("getDebtorsListbyMobile"));
        alert.findViewById(R.id.btn_ok).performClick();
        Button retry = sync.findViewById(R.id.tryagin);
        assertEquals("Try Again", retry.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(Login_Activity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefUtils.getString(sync, "pinpassword"));
        assertEquals("false", PrefUtils.getString(sync, "Isuserlogged"));
    }
}
