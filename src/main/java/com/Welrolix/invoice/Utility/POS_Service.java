/*
 * Posts queued sales requests from the receipt folder on external storage to the web API and
 * records the outcome. Each run of onHandleIntent first checks storage permission and appends a
 * heartbeat line to testalarm.txt. It then walks the receipt folder. Each .invoice file is posted
 * and handed to updateLog, which writes a dated .info log and deletes the file on success. Each
 * .propay or .paybill file is posted and renamed to .prp or .pbl on success. Files left in place
 * are retried on the next run, and the public static isServiceRunning is true while a scan is in
 * progress.
 */
package com.Welrolix.invoice.Utility;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and intents are handled one at a
 * time.
 */
public class POS_Service extends IntentService {

    /**
     * Set from Constant.api_v2 at the start of every permitted run. It is static, so all instances
     * see the last value assigned.
     */
    public static String APIURL;
    /**
     * First assigned inside onHandleIntent just before the scan. updateLog and LogCreate read it,
     * and they are only called after that point.
     */
    String ROOT_FOLDER_PATH;
    /**
     * Receipt folder that holds both the queued request files and the daily .info logs.
     */
    String RECEIPT_FOLDRER_PATH;
    /**
     * True from just after the heartbeat write until the folder scan ends. It is reset both there
     * and in onDestroy.
     */
    public static boolean isServiceRunning = false;
    private static final ArrayList<String> queuedFile = new ArrayList<>();
    public ArrayList<String> Invoice;
    public ArrayList<String> inv_filename;
    /**
     * Reply of the most recent API call, overwritten for each file in the scan.
     */
    public String result;
    public static final String TAG_INTERVAL = "interval";


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag when the service is destroyed, in case a scan set it and did not
        // reach its reset.
        isServiceRunning = false;
    }

    public POS_Service() {
        // The name passed to IntentService is used for its worker thread.
        super("test-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without write permission the whole run is skipped, and every queued file stays for a
        // later run.
        boolean result_message = isStoragePermissionGranted();

        if (result_message) {
            APIURL = Constant.api_v2;
            RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

            try {

                // Heartbeat log: each permitted run appends one "Posted At" line with the current
                // time, creating the file first if needed. An IOException here is printed and the
                // scan still goes on.
                File f = new File(RECEIPT_FOLDRER_PATH, "testalarm.txt");
                if (f.exists()) {
                    BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                    Date date = new Date();
                    DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                    buf.append("Posted At:" + dateFormat1.format(date) + "," + "Success");
                    buf.newLine();
                    buf.close();
                } else {
                    f.createNewFile();
                    BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                    Date date = new Date();
                    DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                    buf.append("Posted At:" + dateFormat1.format(date) + "," + "Success");
                    buf.newLine();
                    buf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            isServiceRunning = true;

            // ROOT_FOLDER_PATH gets its value only here, so updateLog and LogCreate must not run
            // before this line.
            ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA";
            RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

            try {
                // Nothing is posted unless both the root and receipt folders already exist; this
                // method does not create them.
                if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                    ServiceHandler objService = new ServiceHandler();
                    String invoice = "";
                    final File dir = new File(RECEIPT_FOLDRER_PATH);
                    if (dir.exists()) {

                        // traverse the directory
                        final File[] files = dir.listFiles();
                        // Each file is handled inside its own try. A file that fails to read,
                        // parse or post is printed, and the loop moves on to the next file.
                        for (File file_invoice : files) {
                            try {
                            // Only the first line of the file is read, so each queued request must
                            // be a single-line JSON object with a command field.
                            if (file_invoice.isFile() && file_invoice.getName().endsWith(".invoice")) {

                                BufferedReader br = new BufferedReader(new FileReader(file_invoice));

                                invoice = br.readLine();
                                br.close();
                                JSONObject jsonObject = new JSONObject(invoice);
                                // Both command kinds are posted and passed to updateLog the same
                                // way here. updateLog is where makeinvoicewithserial and other
                                // commands are handled differently.
                                if (jsonObject.getString("command").equals("makeinvoicewithserial")) {
                                    /* Call Web API Service */
                                    result = objService.makeServiceCall_2(APIURL, invoice);

                                    /* Update Log and Delete File */
                                    updateLog(result, invoice, file_invoice.getName());
                                } else {
                                    /* Call Web API Service */
                                    result = objService.makeServiceCall_2(APIURL, invoice);

                                    /* Update Log and Delete File */
                                    updateLog(result, invoice, file_invoice.getName());
                                }

                            } else if (file_invoice.isFile() && file_invoice.getName().endsWith(".propay")) {

                                // .propay files are posted the same way, but success is recorded
                                // by renaming the file instead of logging it.
                                BufferedReader br = new BufferedReader(new FileReader(file_invoice));

                                invoice = br.readLine();
                                br.close();

                                /* Call Web API Service */
                                result = objService.makeServiceCall_2(APIURL, invoice);

                                // The reply must be JSON with a data object whose Status is
                                // exactly Success. The suffix then changes, e.g. R12.propay
                                // becomes R12.prp. That name matches no branch, so the file is not
                                // posted again. Any other reply leaves the name unchanged, and the
                                // file is retried.
                                if (result != null) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject != null && jsonObject.getJSONObject("data").getString("Status").equals("Success")) {
                                        file_invoice.renameTo(new File(file_invoice.getParentFile(), file_invoice.getName().replace(".propay", ".prp")));
                                    }
                                }

                            } else if (file_invoice.isFile() && file_invoice.getName().endsWith(".paybill")) {

                                BufferedReader br = new BufferedReader(new FileReader(file_invoice));

                                invoice = br.readLine();
                                br.close();

                                /* Call Web API Service */
                                result = objService.makeServiceCall_2(APIURL, invoice);
                                if (result != null) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject != null && jsonObject.getJSONObject("data").getString("Status").equals("Success")) {
                                        // Same rule as .propay: on Success, B3.paybill becomes
                                        // B3.pbl; otherwise it is posted again on the next run.
                                        file_invoice.renameTo(new File(file_invoice.getParentFile(), file_invoice.getName().replace(".paybill", ".pbl")));
                                    }
                                }
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after the scan even when something failed, because both the per-file and
            // outer exceptions are caught above.
            isServiceRunning = false;
        }
    }

    /**
     * On API level 23 and above this only checks the runtime state of WRITE_EXTERNAL_STORAGE; it
     * never requests it.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Decides from the API reply whether a posted .invoice file is done. An empty reply does
     * nothing, so the file stays for the next run. For makeinvoicewithserial, the top-level Status
     * must equal Success. For other commands, data.status must equal lower-case success. On
     * success the outcome is logged and the queued file is deleted.
     */
    private void updateLog(String result, String Invoice, String qFilename) {
        if (!result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject invoiceObject = new JSONObject(Invoice);

                if (invoiceObject.getString("command").equals("makeinvoicewithserial")) {

                    if (jsonObject != null && jsonObject.getString("Status").equals("Success")) {
                        try

                        {
                            // The log file name is the current date as two-digit month, two-digit
                            // day and four-digit year plus .info, so all posts of one day share
                            // one file.
                            Date date = new Date();
                            DateFormat dformate = new SimpleDateFormat("MMddyyyy");
                            File f = new File(RECEIPT_FOLDRER_PATH, dformate.format(date) + ".info");
                            if (f.exists()) {
                                BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                                String paymentInfo = "";
                                JSONArray paymentArray = invoiceObject.getJSONArray("payment");
                                for (int i = 0; i < paymentArray.length(); i++) {

                                    JSONObject paymentObject = paymentArray.getJSONObject(i);
                                    paymentInfo = paymentInfo + "type:" + "Unpaid" + "," + "refno:" + qFilename.replace(".invoice", "") + "," + "cashTendered:" + "0.00" + "," + "amount:" + paymentObject.getString("amount");


                                }
                                DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                                buf.append("Posted At:" + dateFormat1.format(date) + "," + "Success" + "," + paymentInfo);
                                buf.newLine();
                                buf.close();
                                // The queued file is deleted only after its log line has been
                                // written and closed.
                                if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                    File file_d = new File(RECEIPT_FOLDRER_PATH, qFilename);
                                    file_d.delete();
                                }
                            } else {
                                // Same line as the branch above, for the first post of the day. On
                                // a new empty file opened in append mode, write adds at the end
                                // just as append does.
                                f.createNewFile();
                                BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                                String paymentInfo = "";
                                JSONArray paymentArray = invoiceObject.getJSONArray("payment");
                                for (int i = 0; i < paymentArray.length(); i++) {
                                    JSONObject paymentObject = paymentArray.getJSONObject(i);
                                    paymentInfo = paymentInfo + "type:" + "Unpaid" + "," + "refno:" + qFilename.replace(".invoice", "") + "," + "cashTendered:" + "0.00" + "," + "amount:" + paymentObject.getString("amount");
                                }
                                DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                                buf.write("Posted At:" + dateFormat1.format(date) + "," + "Success" + "," + paymentInfo);
                                buf.newLine();
                                buf.close();

                                if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                    File file_d = new File(RECEIPT_FOLDRER_PATH, qFilename);
                                    file_d.delete();
                                }

                            }

                        } catch (Exception e) {
                            // A failure while building or writing the log still deletes the queued
                            // file. A request the server accepted is therefore not sent again,
                            // though its log line may be missing.
                            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                File file_d = new File(RECEIPT_FOLDRER_PATH, qFilename);
                                file_d.delete();
                            }

                        }
                    }
                } else {
                    try {

                        // Non-serial commands read the lower-case status key inside data and
                        // compare it with lower-case success.
                        JSONObject resultObject = new JSONObject(result);
                        JSONObject dataObject = resultObject.getJSONObject("data");

                        if (dataObject.getString("status").equals("success")) {

                            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {

                                // LogCreate records the payments and deletes the queued file; the
                                // delete that follows has the same target.
                                LogCreate(qFilename, Invoice);
                                File file_d = new File(RECEIPT_FOLDRER_PATH, qFilename);
                                file_d.delete();
                            }

                        } else if (dataObject.getString("status").equals("error")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the path exists and is a directory; a regular file at that path gives false.
     */
    private boolean checkDirectoryPresence(String directoryName) {
        boolean presentStatus = false;
        final File myDir = new File(directoryName);
        if (myDir.exists() && myDir.isDirectory()) {
            presentStatus = true;
        } else {
            presentStatus = false;
        }
        return presentStatus;
    }

    /*===============================================Create Log File=====================================================*/
    private void LogCreate(String qFilename, String Invoice) {

        // Prunes old logs, appends the payment lines of a successful non-serial post to today's
        // .info file, and then deletes the queued request. An IO or JSON failure is printed and
        // ends the method early, skipping the later steps including the delete.
        try {

            String LOG_PATH;

            Date datetemp = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(datetemp);
            // The cutoff is now minus seven days, with the time of day kept.
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            Date weekago = calendar.getTime();

            LOG_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

            File directory = new File(LOG_PATH);

            // get all the files from a directory
            File[] file_list = directory.listFiles();
            // A .info file is deleted when the date in its name is at or before the cutoff. Parsed
            // names fall at midnight, so a file named for exactly seven days back is already
            // before the cutoff and is removed. A file for six days back is kept. Names that do
            // not parse are skipped silently.
            for (File file_LOG : file_list) {
                if (file_LOG.isFile() && file_LOG.getName().endsWith(".info")) {

                    DateFormat dformate = new SimpleDateFormat("MMddyyyy");
                    try

                    {
                        Date filedate = dformate.parse(file_LOG.getName().replace(".info", ""));

                        if (filedate.compareTo(weekago) <= 0) {
                            file_LOG.delete();
                        }
                    } catch (Exception e) {

                    }
                }
            }

            Date date = new Date();
            DateFormat dformate = new SimpleDateFormat("MMddyyyy");
            File f = new File(RECEIPT_FOLDRER_PATH, dformate.format(date) + ".info");
            // Existing file: each CASH or CARD payment gets its own line, and other payment types
            // are skipped. CASH lines carry refno, cashTendered and amount; CARD lines carry
            // refno, maskedCardNum and amount.
            if (f.exists()) {
                BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                JSONObject invoiceObject = new JSONObject(Invoice);
                if (!invoiceObject.getString("command").equals("makeinvoicewithserial")) {

                    JSONArray paymentArray = invoiceObject.getJSONArray("payment");
                    if (paymentArray != null) {

                        for (int i = 0; i < paymentArray.length(); i++) {
                            JSONObject paymentObject = paymentArray.getJSONObject(i);

                            if (paymentObject.getString("type").equals("CASH")) {
                                String paymentInfo = "type:" + paymentObject.getString("type") + "," + "refno:" + paymentObject.getString("refno") + "," + "cashTendered:" + paymentObject.getString("cashTendered") + "," + "amount:" + paymentObject.getString("amount");
                                DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                                buf.append("Posted At:" + dateFormat1.format(date) + "," + "Success" + "," + paymentInfo);
                                buf.newLine();

                            } else if (paymentObject.getString("type").equals("CARD")) {
                                String paymentInfo = "type:" + paymentObject.getString("type") + "," + "refno:" + paymentObject.getString("refno") + "," + "maskedCardNum:" + paymentObject.getString("maskedCardNum") + "," + "amount:" + paymentObject.getString("amount");
                                DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                                buf.append("Posted At:" + dateFormat1.format(date) + "," + "Success" + "," + paymentInfo);
                                buf.newLine();
                            }

                        }
                    }
                    buf.close();
                }

            } else {
                // New file: paymentInfo holds the last CASH or CARD payment. It is written only
                // when a later CASH or CARD payment arrives, and once more after the loop. For
                // payments CASH then CARD, the first pass writes nothing, the second writes the
                // CASH line, and the final write adds the CARD line, two lines in all. With no
                // CASH or CARD payment, one line with an empty payment part is written.
                f.createNewFile();
                BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
                JSONObject invoiceObject = new JSONObject(Invoice);
                if (!invoiceObject.getString("command").equals("makeinvoicewithserial")) {

                    String paymentInfo = "";
                    JSONArray paymentArray = invoiceObject.getJSONArray("payment");
                    if (paymentArray != null) {

                        for (int i = 0; i < paymentArray.length(); i++) {
                            JSONObject paymentObject = paymentArray.getJSONObject(i);
                            if (!paymentInfo.equals("") && (paymentObject.getString("type").equals("CASH") || paymentObject.getString("type").equals("CARD"))) {
                                buf.write("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Success" + "," + paymentInfo);
                                buf.newLine();
                            }
                            if (paymentObject.getString("type").equals("CASH")) {
                                paymentInfo = "type:" + paymentObject.getString("type") + "," + "refno:" + paymentObject.getString("refno") + "," + "cashTendered:" + paymentObject.getString("cashTendered") + "," + "amount:" + paymentObject.getString("amount");

                            } else if (paymentObject.getString("type").equals("CARD")) {
                                paymentInfo = "type:" + paymentObject.getString("type") + "," + "refno:" + paymentObject.getString("refno") + "," + "maskedCardNum:" + paymentObject.getString("maskedCardNum") + "," + "amount:" + paymentObject.getString("amount");
                            }

                        }
                    }
                    DateFormat dateFormat1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                    buf.write("Posted At:" + dateFormat1.format(date) + "," + "Success" + "," + paymentInfo);
                    buf.newLine();
                    buf.close();
                }

            }

            // Deletes the queued request once logging is done. This is reached only when no
            // exception was thrown above.
            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                File file_d = new File(RECEIPT_FOLDRER_PATH, qFilename);
                file_d.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
