package com.Welrolix.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice.Activity.Logview_activity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sale log lists the daily logs; one opened shows its entries. */
@RunWith(RobolectricTestRunner.class)
public class LogviewTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "SalesPro_DATA/RECEIPT");

    private void log(String name, long modified, String text) throws Exception {
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        f.setLastModified(modified);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void logsListedAndOneOpenedShowsEntries() throws Exception {
        dir.mkdirs();
        log("03142025.info", 2000000000000L, "Posted At:Mar-14-2025 09:15:02,Success,type:Unpaid,refno:1001,cashTendered:0.00,amount:12.50\n"
                + "Posted At:Mar-14-2025 09:20:40,Success\n"
                + "Posted At:Mar-14-2025 10:01:00,Success,type:CASH,refno:1002,cashTendered:20.00,amount:8.00\n");
        log("03132025.info", 1000000000000L, "Posted At:Mar-13-2025 11:00:00,Success,type:CASH,refno:900,cashTendered:5.00,amount:5.00\n");
        log("testalarm.txt", 3000000000000L, "Posted At:Mar-14-2025 09:00:00,Success\n");
        Logview_activity screen = Robolectric.buildActivity(Logview_activity.class).setup().get();
        ListView files = screen.findViewById(R.id.listlogFiles), entries = screen.findViewById(R.id.listlog);
        LoginTest.await(() -> files.getAdapter() != null);
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("Mar 14 2025", files.getAdapter().getItem(0));
        assertEquals("Mar 13 2025", files.getAdapter().getItem(1));

        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        LoginTest.await(() -> entries.getAdapter() != null);
        assertEquals(View.VISIBLE, entries.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listlogheader).getVisibility());
        assertEquals(2, entries.getAdapter().getCount());
        View row = entries.getAdapter().getView(1, null, entries);
        assertEquals("Mar-14-2025 10:01:00", text(row, R.id.postDate));
        assertEquals("CASH", text(row, R.id.type));
        assertEquals("Success", text(row, R.id.Status));
        assertEquals("1002", text(row, R.id.refno));
        assertEquals("20.00", text(row, R.id.Tendered));
        assertEquals("8", text(row, R.id.amount));

        screen.findViewById(R.id.close).performClick();
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(View.GONE, entries.getVisibility());
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        LoginTest.await(() -> entries.getVisibility() == View.VISIBLE);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, files.getVisibility());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }
}
