package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.Welrolix.invoice.Utility.POS_Service;
import com.fasterxml.jackson.databind.node.ObjectNode;

import backend.Backend;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** POS_Service posts the queued files, as the alarm starts it. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
    private final File log = new File(dir, new SimpleDateFormat("MMddyyyy").format(new Date()) + ".info");
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = LoginTest.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir.mkdirs();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private File queue(String name, String json) throws Exception {
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(json + "\n");
        }
        return f;
    }

    /** Sales_Activity's file: command, api, payment [{type, refno, amount, ...}]. */
    private static String invoice(String command, String key, String payment) {
        return "{\"command\":\"" + command + "\",\"api\":\"" + key + "\",\"username\":\"demo\",\"total\":\"12.50\","
                + "\"orderlines\":[{\"stockid\":\"P001\",\"Qty\":1,\"price\":\"12.50\"}],\"payment\":[" + payment + "]}";
    }

    private void runService() {
        Robolectric.buildService(POS_Service.class).create().startCommand(0, 1);
        for (Looper l : new ArrayList<>(ShadowLooper.getAllLoopers())) shadowOf(l).idle();
    }

    @Test
    public void queuedFilesArePostedLoggedAndCleared() throws Exception {
        File unpaid = queue("1001.invoice", invoice("makeinvoicewithserial", LoginTest.KEY,
                "{\"type\":\"UNPAID\",\"refno\":\"1001\",\"amount\":\"12.50\"}"));
        File cash = queue("1002.invoice", invoice("makeinvoice", LoginTest.KEY,
                "{\"type\":\"CASH\",\"refno\":\"1002\",\"amount\":\"12.50\",\"cashTendered\":\"20.00\",\"change\":\"7.50\"}"));
        queue("1003.propay", "{\"command\":\"productpayment\",\"api\":\"" + LoginTest.KEY + "\",\"refno\":\"1003\",\"total\":\"40.00\"}");
        queue("1004.paybill", "{\"command\":\"paybills\",\"api\":\"" + LoginTest.KEY + "\",\"refno\":\"1004\",\"total\":\"9.00\"}");
        File old = queue("01012020.info", "Posted At:Jan-01-2020 10:00:00,Success,type:CASH,refno:1,cashTendered:1,amount:1");

        runService();

        List<String> commands = new ArrayList<>();
        for (ObjectNode q : backend.requests()) commands.add(q.get("command").asText() + "/" + q.get("_type").asText());
        assertEquals(4, commands.size());
        assertTrue(commands.containsAll(List.of("makeinvoicewithserial/json", "makeinvoice/json", "productpayment/json", "paybills/json")));
        assertFalse(unpaid.exists() || cash.exists() || old.exists());
        assertTrue(new File(dir, "1003.prp").exists() && new File(dir, "1004.pbl").exists());
        String lines = new String(Files.readAllBytes(log.toPath()));
        assertTrue(lines, lines.matches("(?s).*Posted At:\\w{3}-\\d\\d-\\d{4} [\\d:]{8},Success,type:Unpaid,refno:1001,cashTendered:0.00,amount:12.50\n.*"));
        assertTrue(lines, lines.contains(",Success,type:CASH,refno:1002,cashTendered:20.00,amount:12.50\n"));
    }

    @Test
    public void rejectedFilesStayQueued() throws Exception {
        File inv = queue("2001.invoice", invoice("makeinvoice", "bad-key", "{\"type\":\"CASH\",\"refno\":\"2001\",\"amount\":\"5.00\",\"cashTendered\":\"5.00\"}"));
        File serial = queue("2002.invoice", invoice("makeinvoicewithserial", "bad-key", "{\"type\":\"UNPAID\",\"refno\":\"2002\",\"amount\":\"5.00\"}"));
        File bill = queue("2003.paybill", "{\"command\":\"paybills\",\"api\":\"bad-key\"}");

        runService();

        assertEquals(3, backend.requests().size());
        assertTrue(inv.exists() && serial.exists() && bill.exists());
        assertFalse(log.exists());
    }
}
