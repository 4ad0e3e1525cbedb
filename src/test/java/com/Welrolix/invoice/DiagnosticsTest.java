package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.Welrolix.invoice.Activity.Diagnostics;
import com.fasterxml.jackson.databind.node.ObjectNode;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Diagnostics zips SalesPro_DATA and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = LoginTest.backend();
        File dir = new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "1001.invoice"))) {
            w.write("{\"command\":\"makeinvoice\"}\n");
        }
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void runDiagnostics(String api) throws Exception {
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), Diagnostics.class)
                .putExtra("api", api).putExtra("username", "demo").putExtra("comman", "listitemsbylimit");
        Diagnostics screen = Robolectric.buildActivity(Diagnostics.class, extras).setup().get();
        screen.findViewById(R.id.start_dignostics).performClick();
        LoginTest.await(() -> !ShadowToast.getTextOfLatestToast().startsWith("Creating"));
        assertTrue(screen.findViewById(R.id.start_dignostics).isClickable());
    }

    @Test
    public void dataFolderZippedAndUploaded() throws Exception {
        runDiagnostics(LoginTest.KEY);
        assertEquals("DONE:SUCESS", ShadowToast.getTextOfLatestToast());
        ObjectNode upload = backend.requests().get(0);
        assertEquals("multipart", upload.get("_type").asText());
        assertEquals("demo", upload.get("username").asText());
        assertTrue(upload.get("filename").asText().matches("SalesPro_DATA\\d{14}_demo\\.zip"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.get("file").binaryValue()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        }
        assertEquals(List.of("/SalesPro_DATA/RECEIPT/1001.invoice"), entries);
    }

    @Test
    public void refusedUploadShowsServerReply() throws Exception {
        runDiagnostics("wrong-key");
        assertEquals("Something went wrong. ERROR:Invalid api key", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingDataFolderLeavesStartClickable() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA");
        assertTrue(new File(dir, "RECEIPT/1001.invoice").delete() && new File(dir, "RECEIPT").delete() && dir.delete());
        Diagnostics screen = Robolectric.buildActivity(Diagnostics.class).setup().get();
        screen.findViewById(R.id.start_dignostics).performClick();
        assertTrue(screen.findViewById(R.id.start_dignostics).isClickable());
        assertTrue(backend.requests().isEmpty());
    }
}
