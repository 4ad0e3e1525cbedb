package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.Welrolix.invoice.Activity.MainActivity;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;

import io.mpos.core.mock.MockConfigurationImpl;
import io.mpos.mock.MockConfiguration.GatewayBehavior;
import io.mpos.ui.shared.TransactionActivity;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Processor "two" runs the payment through the io.mpos SDK (its mock reader and mock gateway). */
@RunWith(RobolectricTestRunner.class)
public class MposPaymentTest {
    private final MockConfigurationImpl mock = (MockConfigurationImpl) MockConfigurationImpl.getInstance();

    @After
    public void resetMock() {
        mock.gatewayBehavior = GatewayBehavior.APPROVE_EARLY;
    }

    /** The back office asks for a refund of 12.34 (in cents); the page gets the approved refund. */
    @Test
    public void refundIsApprovedAndReachesThePage() throws Exception {
        JSONObject response = payFromPage("RETURN", "1234");
        assertEquals("APPROVED", response.getString("Result_code"));
        assertEquals("REFUND", response.getString("Message"));
        assertEquals("1234", response.getString("Approved_Amt"));
        assertEquals("VISA", response.getString("Cade_Type"));
    }

    /** A sale is charged, not refunded. */
    @Test
    public void saleIsChargedAndReachesThePage() throws Exception {
        JSONObject response = payFromPage("SALE", "750");
        assertEquals("APPROVED", response.getString("Result_code"));
        assertEquals("CHARGE", response.getString("Message"));
    }

    /** A gateway error while executing ends the payment as FAILED, with no approved amount. */
    @Test
    public void gatewayErrorReachesThePageAsFailed() throws Exception {
        mock.gatewayBehavior = GatewayBehavior.ERROR_DURING_EXECUTE;
        JSONObject response = payFromPage("RETURN", "500");
        assertEquals("FAILED", response.getString("Result_code"));
        assertEquals("500", response.getString("Requested_Amt"));
        assertFalse(response.has("Approved_Amt"));
    }

    private JSONObject payFromPage(String trans, String cents) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileWriter w = new FileWriter(new File(app.getFilesDir() + "save.txt"))) {
            w.write("URL:https://127.0.0.1/sms");
        }
        DBHelper db = new DBHelper(app);
        db.insert_setting("Check_box", "two", "check", "name ='Check_box'");
        db.closeDb();
        Constant.network_status_first = true;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(R.id.web1);
        assertEquals("https://127.0.0.1/sms", shadowOf(web).getLastLoadedUrl());
        ((MainActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
                .emv_display("CREDIT", trans, cents, "0", "0", "1", "7", "1");

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        TransactionActivity ui = Robolectric.buildActivity(TransactionActivity.class, started.intent).setup().get();
        for (int i = 0; i < 200 && !ui.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ui.isFinishing());

        shadowOf(main).receiveResult(started.intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:EMV_Respons(\"") && url.endsWith("\");"));
        return new JSONObject(new JSONArray("[" + url.substring(23, url.length() - 2) + "]").getString(0))
                .getJSONArray("Response").getJSONObject(0);
    }
}
