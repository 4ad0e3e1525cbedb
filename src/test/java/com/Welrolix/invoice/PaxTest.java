package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.BatchActivity;
import com.Welrolix.invoice.Activity.Login_Activity;
import com.Welrolix.invoice.Activity.MainActivity;
import com.Welrolix.invoice.Activity.Payment_Activity;
import com.Welrolix.invoice.Activity.ReportActivity;
import com.Welrolix.invoice.Activity.SettingINI;
import com.Welrolix.invoice.Activity.Setting_Activity;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.pax.poslink.CommSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaxTest {
    private static final int[] SETTING_FIELDS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4,
            R.id.et_led, R.id.et_url, R.id.et_api_url, R.id.et_onlinepass, R.id.et_terminal,
            R.id.et_Merchant_Identifier, R.id.et_Merchant_secret, R.id.et_ip_address, R.id.et_port};
    private static final String[] TYPED = {"TCP", "60000", "10.1.2.3", "10009", "COM2", "https://bo.example/pos",
            "https://api.example/v2", "9876", "T-7", "merchant-1", "s3cret", "10.9.8.7", "40000"};
    private String api;

    @Before
    public void setUp() {
        api = Constant.api_v2;
    }

    @After
    public void tearDown() {
        Constant.api_v2 = api;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("terminal call did not finish", done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent sale(String tender, String amount) {
        return new Intent(RuntimeEnvironment.getApplication(), Payment_Activity.class)
                .putExtra("EDC_Type", tender).putExtra("Trans_type", "SALE").putExtra("Amount", amount);
    }

    private static Payment_Activity pay(String tender, String amount) throws InterruptedException {
        Payment_Activity p = Robolectric.buildActivity(Payment_Activity.class, sale(tender, amount)).setup().get();
        waitFor(() -> p.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return p;
    }

    /** Runs BATCHCLOSE on EDC type ALL (the spinners' first entries) from the batch screen. */
    private static BatchActivity closeBatch() throws InterruptedException {
        BatchActivity b = Robolectric.buildActivity(BatchActivity.class).setup().get();
        b.findViewById(R.id.batch_btn_process).performClick();
        waitFor(() -> !text(b, R.id.batch_response_resultCode).isEmpty());
        return b;
    }

    /** What is typed and saved is stored in every place the app reads it, and shown again. */
    @Test
    public void settingsSavedAndShownAgain() throws Exception {
        Setting_Activity s = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        for (int i = 0; i < SETTING_FIELDS.length; i++) ((TextView) s.findViewById(SETTING_FIELDS[i])).setText(TYPED[i]);
        ((CheckBox) s.findViewById(R.id.rb_emv)).setChecked(true);
        s.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Setting Saved", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString());
        String saved = new String(Files.readAllBytes(Paths.get(s.getFilesDir() + "save.txt")));
        assertTrue(saved, saved.startsWith("TYPE:TCP#TIMEOUT:60000#DESTIP:") && saved.endsWith(" - 10.1.2.3#PORT:10009#Led:COM2"
                + "#URL:https://bo.example/pos#Api_url:https://api.example/v2"));
        assertEquals("https://api.example/v2", Constant.api_v2);
        CommSetting c = SettingINI.getCommSettingFromFile(s.getFilesDir() + "/setting.ini");
        assertEquals("TCP 60000 10.1.2.3 10009 COM2 9600", c.getType() + " " + c.getTimeOut() + " " + c.getDestIP() + " "
                + c.getDestPort() + " " + c.getSerialPort() + " " + c.getBaudRate());
        DBHelper db = new DBHelper(s);
        assertEquals("9876 T-7 one", db.show_setting("name ='PassWord'") + " " + db.show_setting("name ='Terminal'")
                + " " + db.show_setting("name ='Check_box'"));
        db.closeDb();
        SharedPreferences p = s.getSharedPreferences("my_key", Context.MODE_PRIVATE);
        assertEquals("merchant-1 s3cret 10.9.8.7 40000", p.getString("identifier_key", "") + " " + p.getString("secret_key", "")
                + " " + p.getString("ip_address", "") + " " + p.getString("port_no", ""));

        // the next start must not put the default offline password back
        Robolectric.buildActivity(Login_Activity.class).setup();
        Setting_Activity again = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        for (int i = 0; i < SETTING_FIELDS.length; i++) assertEquals(TYPED[i], text(again, SETTING_FIELDS[i]));
        assertTrue(((CheckBox) again.findViewById(R.id.rb_emv)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.rb_paywork)).isChecked());
    }

    /** The caller's extras run on the terminal; the approved answer goes back as result extras. */
    @Test
    public void paymentApprovedReturnsResult() throws Exception {
        Payment_Activity p = pay("CREDIT", "1250");
        assertTrue(p.isFinishing());
        assertEquals(1000, shadowOf(p).getResultCode());
        Intent r = shadowOf(p).getResultIntent();
        assertEquals(MainActivity.class.getName(), r.getComponent().getClassName());
        assertEquals("Payment", r.getStringExtra("Return_From"));
        assertEquals("000000", r.getStringExtra("Result_code"));
        assertEquals("1250", r.getStringExtra("Approved_Amt"));
        assertEquals("1250", r.getStringExtra("Requested_Amt"));
        assertFalse(r.getStringExtra("Ref_Num").isEmpty());
        assertTrue(r.getStringExtra("Time_stamp").matches("\\d{14}"));
        assertEquals(100, r.getIntExtra("Success", 0));
    }

    /** An error answer (a malformed amount) asks to retry; Retry returns without a result. */
    @Test
    public void paymentErrorShowsRetry() throws Exception {
        Payment_Activity p = pay("CREDIT", "12.50");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable To Process", shadowOf(d).getTitle().toString());
        assertFalse(p.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(p.isFinishing());
        assertEquals(1000, shadowOf(p).getResultCode());
        assertNull(shadowOf(p).getResultIntent().getStringExtra("Result_code"));
    }

    /** After the retry alert, Process with a good amount is approved. */
    @Test
    public void processAgainAfterErrorIsApproved() throws Exception {
        Payment_Activity p = pay("CREDIT", "12.50");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((TextView) p.findViewById(R.id.payment_request_amount)).setText("1250");
        p.findViewById(R.id.payment_btn_process).performClick();
        waitFor(p::isFinishing);
        assertEquals("1250", shadowOf(p).getResultIntent().getStringExtra("Approved_Amt"));
    }

    /** A payment that ends while the screen is stopped is handed back when the screen resumes. */
    @Test
    public void paymentEndedWhileStoppedIsReturnedOnResume() throws Exception {
        List<Runnable> terminal = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(terminal::add);
        ActivityController<Payment_Activity> c = Robolectric.buildActivity(Payment_Activity.class, sale("CREDIT", "300")).setup();
        c.pause().stop().saveInstanceState(new Bundle());
        terminal.remove(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(c.get().isFinishing());
        c.restart().start().resume();
        waitFor(c.get()::isFinishing);
        assertEquals("300", shadowOf(c.get()).getResultIntent().getStringExtra("Approved_Amt"));
    }

    /** A batch close shows the count and amount per tender, then starts a new batch. */
    @Test
    public void batchCloseShowsTotals() throws Exception {
        closeBatch();
        pay("CREDIT", "1000");
        pay("LOYALTY", "700");
        pay("CREDIT", "250");
        BatchActivity b = closeBatch();
        assertEquals("000000", text(b, R.id.batch_response_resultCode));
        assertEquals("2/1250", text(b, R.id.batch_response_creditCount) + "/" + text(b, R.id.batch_response_creditAmount));
        assertEquals("1/700", text(b, R.id.batch_response_loyaltyCount) + "/" + text(b, R.id.batch_response_loyaltyAmount));
        assertEquals("0/0", text(b, R.id.batch_response_debitCount) + "/" + text(b, R.id.batch_response_debitAmount));
        assertEquals("0", text(closeBatch(), R.id.batch_response_creditCount));
    }

    /** The local total report counts the payments made since the last batch close. */
    @Test
    public void reportTotalsAfterTwoPayments() throws Exception {
        closeBatch();
        pay("CREDIT", "1000");
        pay("DEBIT", "250");
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
        r.findViewById(R.id.report_btn_process).performClick();
        waitFor(() -> !text(r, R.id.report_response_resultCode).isEmpty());
        assertEquals("000000", text(r, R.id.report_response_resultCode));
        assertEquals("LOCALTOTALREPORT", text(r, R.id.report_response_reportType));
        assertEquals("2", text(r, R.id.report_response_totalRecord));
        assertEquals("1/1000", text(r, R.id.report_response_creditCount) + "/" + text(r, R.id.report_response_creditAmount));
        assertEquals("1/250", text(r, R.id.report_response_debitCount) + "/" + text(r, R.id.report_response_debitAmount));
    }
}
