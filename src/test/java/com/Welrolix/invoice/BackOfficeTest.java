package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.Welrolix.invoice.Activity.BatchActivity;
import com.Welrolix.invoice.Activity.MainActivity;
import com.Welrolix.invoice.Activity.ManageActivity;
import com.Welrolix.invoice.Activity.Payment_Activity;
import com.Welrolix.invoice.Activity.Printer_Setting_Activity;
import com.Welrolix.invoice.Activity.ReportActivity;
import com.Welrolix.invoice.Activity.Setting_Activity;
import com.Welrolix.invoice.Activity.home_activity;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;

import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The back office in MainActivity, and Manage. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    private static final String PAGE = "https://www.invoiceapp.example/sms";
    private MainActivity main;
    private WebView web;
    private MainActivity.MyJavaScriptInterface page;

    @Before
    public void openBackOffice() throws Exception {
        Constant.network_status_first = true;
        try (FileWriter w = new FileWriter(RuntimeEnvironment.getApplication().getFilesDir() + "save.txt")) {
            w.write("Terminal:1#URL:" + PAGE);
        }
        main = open(new Intent());
    }

    private MainActivity open(Intent extras) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        web = main.findViewById(R.id.web1);
        page = (MainActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction");
        return main;
    }

    private IntentForResult started(Class<? extends Activity> screen) {
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void loadsTheStoredUrl() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void dashboardLinkOnlyFromTheSameSite() {
        open(new Intent().putExtra("dash", "https://www.invoiceapp.example/sms/dash"));
        assertEquals("https://www.invoiceapp.example/sms/dash", shadowOf(web).getLastLoadedUrl());
        open(new Intent().putExtra("dash", "https://other.example/sms/dash"));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensTheScreens() {
        page.Batch();
        assertEquals(1000, started(BatchActivity.class).requestCode);
        page.Report();
        assertEquals(1000, started(ReportActivity.class).requestCode);
        page.CommSetting();
        started(Setting_Activity.class);
        page.Setting_TO_Printer_one();
        started(Printer_Setting_Activity.class);
        page.Sales_screen("7f3k9q2w-demo-pos-key", "listitemsbylimit", "demo");
        Intent home = started(home_activity.class).intent;
        assertEquals("7f3k9q2w-demo-pos-key", home.getStringExtra("api"));
        assertEquals("demo", home.getStringExtra("username"));

        ComponentName companion = new ComponentName("com.Welrolix.POS.OrderPrint", "com.Welrolix.POS.OrderPrint.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(companion);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(companion, launcher);
        page.Setting_TO_Printer_two();
        assertEquals("kulja_Setting", shadowOf(main).getNextStartedActivity().getStringExtra("Printer_2_print"));
        page.print_Printer_Two("TABLE 4");
        assertEquals("TABLE 4", shadowOf(main).getNextStartedActivity().getStringExtra("Printer_2_print"));
    }

    @Test
    public void cardPaymentResultGoesToThePage() throws Exception {
        DBHelper db = new DBHelper(main);
        db.insert_setting("Check_box", "one", "check", "name ='Check_box'");
        db.closeDb();
        page.emv_display("CREDIT", "SALE", "1250", "0", "0", "7", "R1", "42");
        IntentForResult pay = started(Payment_Activity.class);
        assertEquals(1000, pay.requestCode);
        assertEquals("1250", pay.intent.getStringExtra("Amount"));
        assertEquals("42", pay.intent.getStringExtra("Number"));

        shadowOf(main).receiveResult(pay.intent, 1000, new Intent().putExtra("Return_From", "Payment")
                .putExtra("Result_code", "000000").putExtra("Auth_code", "A1B2").putExtra("Approved_Amt", "1250"));
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:EMV_Respons(\"") && js.endsWith("\");"));
        JSONObject r = new JSONObject(new JSONArray("[" + js.substring(23, js.length() - 2) + "]").getString(0))
                .getJSONArray("Response").getJSONObject(0);
        assertEquals("000000", r.getString("Result_code"));
        assertEquals("A1B2", r.getString("Auth_code"));
        assertEquals("1250", r.getString("Approved_Amt"));
    }

    @Test
    public void manageReturnsToTheBackOfficeWithResult1000() {
        page.Manage();
        IntentForResult manage = started(ManageActivity.class);
        assertEquals(1000, manage.requestCode);
        ManageActivity screen = Robolectric.buildActivity(ManageActivity.class, manage.intent).setup().get();
        screen.findViewById(R.id.back_manage).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1000, shadowOf(screen).getResultCode());

        shadowOf(main).receiveResult(manage.intent, 1000, shadowOf(screen).getResultIntent());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }
}
