/*
 * Collects the SalesPro_DATA folder from external storage into a zip archive and uploads it,
 * showing the outcome as a toast. A tap makes the start button unclickable, checks that the folder
 * exists, builds a timestamped archive path and runs fupload in the background. fupload zips the
 * folder with zipFileAtPath, which walks subfolders through zipSubFolder, then sends the archive
 * with ServiceHandler using the username and api taken from the intent extras. onPostExecute makes
 * the button clickable again whatever the result.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.Welrolix.invoice.Utility.Sliding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Diagnostics extends Activity {

    private static int key = 0;
    private NumberFormat formatter;

    static ProgressDialog progressDialog;
    /**
     * api and username come from the intent extras and stay null when there are none; username is
     * also part of the archive name.
     */
    String ROOT_FOLDER_PATH, api, username;
    private TextView backarrow;
    Sliding popup_drawer;
    String Diagnostics_ZIPPATH;
    Button start_dignostics;
    private Dialog summary_dialog;
    String command;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);

        //create decimal format for 2 decimal places
        formatter = new DecimalFormat("#0.00");

        // The folder to collect; the archive is written beside it, not inside it.
        ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA";
        backarrow=(TextView)findViewById(R.id.show_nevigation_drawer);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Diagnostics_ZIPPATH = Environment.getExternalStorageDirectory().toString() + File.separator;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            api=bundle.getString("api");
            username=   bundle.getString("username");
        }



        start_dignostics = (Button) findViewById(R.id.start_dignostics);
        start_dignostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Kept unclickable until the run ends, so another tap cannot start a second
                    // upload; each path below makes it clickable again.
                    start_dignostics.setClickable(false);

                    if(checkDirectoryPresence(ROOT_FOLDER_PATH)){

                        Toast.makeText(Diagnostics.this, "Collecting Diagnostics Information... ", Toast.LENGTH_LONG).show();

                                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date dateobj = new Date();
                                String date=df.format(dateobj).toString();
                                // No separator is added, so the archive lands next to the folder,
                                // named SalesPro_DATA followed by the yyyyMMddHHmmss stamp, an
                                // underscore, the username and .zip; with no extras the username
                                // part reads "null".
                                String zippath=ROOT_FOLDER_PATH+date+"_"+username+".zip";



                        Toast.makeText(Diagnostics.this, "Creating  Diagnostics Report ", Toast.LENGTH_LONG).show();
                        new fupload(Diagnostics.this).execute(zippath);
                    } else {
                        // With the folder missing nothing is collected and no message is shown;
                        // the button is just enabled again.
                        start_dignostics.setClickable(true);
                    }

            }

        });
    }

    /**
     * Returns true only when the archive was written and both streams closed without an exception;
     * any exception is printed and gives false, which may leave a partial file at toLocation.
     */
    public boolean  zipFileAtPath(String sourcePath, String toLocation) {
    final int BUFFER = 2048;

    File sourceFile = new File(sourcePath);
    boolean result=false;
    try {
        FileOutputStream dest = new FileOutputStream(toLocation);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                dest));
        try {
        if (sourceFile.isDirectory()) {
            // Passing the parent path's length makes each entry name start at the folder itself:
            // with parent /sdcard (7 characters), /sdcard/SalesPro_DATA/log.txt becomes the entry
            // /SalesPro_DATA/log.txt.
            zipSubFolder(out, sourceFile, sourceFile.getParent().length());
        } else {
            byte data[] = new byte[BUFFER];
            FileInputStream fi = new FileInputStream(sourcePath);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
            // A single file is stored under its bare name, with no folders.
            ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
            entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        }
        } finally {
            // The nested finally closes dest even if closing the zip stream throws.
            try {
                out.close();
            } finally {
                dest.close();
            }
        }
        result=true;
    } catch (Exception e) {
        e.printStackTrace();
    }
    return result;

}

    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {

        final int BUFFER = 2048;

        // listFiles gives null if the folder cannot be read; the loop then throws and
        // zipFileAtPath returns false. Empty folders add no entries, since only files are written.
        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                // basePathLength is passed on unchanged, so files deep in the tree still get names
                // relative to the top folder's parent.
                zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();

                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);

                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified()); // to keep modification
                    // time after unzipping
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Each input file is closed as soon as it is copied, even when copying fails,
                    // so open files do not pile up over a large tree.
                    origin.close();
                }
            }
        }
    }

    public String getLastPathComponent(String filePath) {
        // Splits on '/' and keeps the last piece, e.g. a/b/log.txt gives log.txt; split drops
        // trailing empty strings, so input made only of slashes yields no segments and an empty
        // name.
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];

        return lastPathComponent;

    }
    private boolean checkDirectoryPresence(String s) {
        File folder = new File(s);
        // True only for an existing directory; a plain file at the path counts as absent.
        if ((folder.exists()) && (folder.isDirectory())) {
            return true;
        } else{
            return false;
        }

    }

    public class fupload extends AsyncTask<String,String,String> {

        Activity activity;

        public fupload(Activity act) {
            super();

            activity = act;
        }

        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String...param) {
            // Ends up as the upload's reply, a fixed text when zipping fails, or the exception's
            // message, which becomes the text "null" when the exception has none.
            String msg="";
            try {
                // The folder is zipped here, off the UI thread.
                if (!zipFileAtPath(ROOT_FOLDER_PATH, param[0])) {
                    return "Could not create the diagnostics archive.";
                }
                // The upload runs only after zipping succeeded, on the same background thread.
                ServiceHandler sh=new ServiceHandler();
                msg=sh.uplodFilewithInfo("", param[0],username, api);
            }
            catch (Exception ex)
            {
                msg=String.valueOf(ex.getMessage());
            }
            return msg;
        }

        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            // Runs on the UI thread whatever the outcome, ending the lock set in the click
            // handler.
            start_dignostics.setClickable(true);
            // Only the exact reply DONE:SUCESS counts as success; any other text, including the
            // zip failure message, is shown after a generic prefix.
            if(msg.equals("DONE:SUCESS")){
                Toast.makeText(Diagnostics.this,msg,Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(Diagnostics.this,"Something went wrong. "+msg,Toast.LENGTH_LONG).show();
            }
        }
    }
}
