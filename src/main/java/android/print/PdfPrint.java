package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Writes a print adapter's document to a PDF file without the print dialog. It lives in android.print to
 * reach the result callbacks' constructors.
 */
public class PdfPrint {
    private final PrintAttributes attributes;

    public PdfPrint(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    // The file is created at once; the adapter fills it when its layout and write finish.
    public void print(final PrintDocumentAdapter adapter, File dir, String fileName) {
        dir.mkdirs();
        final ParcelFileDescriptor fd;
        try {
            fd = ParcelFileDescriptor.open(new File(dir, fileName),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                            | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        final PrintDocumentAdapter.WriteResultCallback written = new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                done(adapter, fd);
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                done(adapter, fd);
            }
        };
        adapter.onStart();
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), written);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                done(adapter, fd);
            }
        }, null);
    }

    private static void done(PrintDocumentAdapter adapter, ParcelFileDescriptor fd) {
        adapter.onFinish();
        try {
            fd.close();
        } catch (IOException e) {
        }
    }
}
