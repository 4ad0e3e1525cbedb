/*
 * Lists the receipt log files in SalesPro_DATA/RECEIPT on external storage and shows the entries
 * of the one the user picks. LogsListAsync collects the .info files newest first, turns each
 * MMddyyyy file name into a MMM dd yyyy label and fills the file list. Tapping a label starts
 * LogAsync, which maps the label back to the file name, parses each comma-separated line into a
 * LogModel and shows the results through LogAdapter. The close button and the back key return from
 * the entry view to the file list, and leave the activity only when the file list is showing.
 */
package com.Welrolix.invoice.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice.Adpter.LogAdapter;
import com.Welrolix.invoice.Model.LogModel;
import com.Welrolix.invoice.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Logview_activity extends Activity {

    /**
     * Its visibility is what the close button and the back key test to choose between returning to
     * the file list and leaving.
     */
    private ListView lstLog;
    private LogAdapter logadpt;

    private ListView lstLogFiles;
    /**
     * Filled on the background thread by LogsListAsync and handed to the adapter in its
     * onPostExecute.
     */
    private ArrayList<String> arrFiles = new ArrayList<String>();
    /**
     * Column header, shown and hidden together with lstLog.
     */
    private LinearLayout listlogheader;

    private Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sales_log);

        lstLog = (ListView)findViewById(R.id.listlog);
        lstLogFiles = (ListView) findViewById(R.id.listlogFiles);
        listlogheader = (LinearLayout) findViewById(R.id.listlogheader);

        btnClose = (Button)findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lstLog.getVisibility()== View.VISIBLE){
                    lstLog.setVisibility(View.GONE);
                    listlogheader.setVisibility(View.GONE);
                    lstLogFiles.setVisibility(View.VISIBLE);
                } else{
                    finish();
                }
            }
        });

        // Nothing is listed until this task finds at least one .info file whose name parses as a
        // date.
        new LogsListAsync().execute();


        lstLogFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView txtvw = (TextView)view;
                // Passes the row label, a MMM dd yyyy date, to LogAsync, which maps it back to the
                // file name.
                new LogAsync().execute(txtvw.getText().toString().replace(".info",""));
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (lstLog.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        lstLog.setVisibility( View.GONE);
        listlogheader.setVisibility( View.GONE);
        lstLogFiles.setVisibility( View.VISIBLE);
    }

    private class LogsListAsync extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String returnresult = null;
            // The same directory that LogAsync reads.
            String LOG_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

            File path = new File(LOG_PATH);


            try {
                // listFiles returns null when the directory is missing or cannot be read;
                // Arrays.sort then throws, and the outer catch leaves returnresult null, so no
                // list is shown.
                File[] file_list = path.listFiles();

                // Sorts by last-modified time, newest first: for times 200 and 100, the first file
                // compares as -1, so the file with time 200 comes first.
                Arrays.sort(file_list, new Comparator() {
                    public int compare(Object o1, Object o2) {

                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }
                });

                for (File log_file : file_list) {
                    //to show only *.info file
                    if (log_file.isFile() && (log_file.getName().endsWith(".info"))) {
                        try{
                            DateFormat df = new SimpleDateFormat("MMM dd yyyy");
                            DateFormat dformate = new SimpleDateFormat("MMddyyyy");
                            // The name without .info is read as month, day and four-digit year and
                            // then reformatted as abbreviated month, day and year; names that fail
                            // to parse are skipped by the empty catch.
                            Date output= dformate.parse(log_file.getName().replace(".info",""));
                            arrFiles.add(df.format(output)) ;

                        }catch (Exception ex){}
                    }
                }
                // success is returned only when at least one label was produced; otherwise null
                // leaves the file list empty.
                if(arrFiles.size() > 0)
                    returnresult="success";
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return  returnresult;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                if (s.equals("success")) {
                    if (arrFiles.size() > 0) {
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                Logview_activity.this, android.R.layout.simple_list_item_1, arrFiles);
                        lstLogFiles.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();
                        lstLogFiles.setVisibility( View.VISIBLE);
                        lstLog.setVisibility( View.GONE);
                        listlogheader.setVisibility( View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Loads one receipt log: turns the label back into its MMddyyyy file name, reads that file
     * line by line and builds logadpt from the entries it can parse.
     */
    private class LogAsync extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String returnresult = null;
            String filename="";
            String LOG_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
            File path = new File(LOG_PATH);

            DateFormat df = new SimpleDateFormat("MMM dd yyyy");
            DateFormat dformate = new SimpleDateFormat("MMddyyyy");
            try {
                // If the label fails to parse, filename stays empty and the lookup targets a file
                // named .info.
                Date dt = df.parse(strings[0]);
                filename=dformate.format(dt) ;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            File file = new File(path, filename+ ".info");
            try {
                // When the file does not exist the loop is skipped and success is still returned;
                // onPostExecute then shows the adapter from an earlier load, if there is one.
                if (file.exists()) {
                    // The directory is listed again and matched by exact name, so at most one file
                    // is read.
                    File[] file_list = path.listFiles();

                    for (File summary_file : file_list) {
                        if (summary_file.isFile() && (summary_file.getName().equals(filename+".info"))) {

                            BufferedReader br = new BufferedReader(new FileReader(summary_file));

                            String line = "";

                            ArrayList<LogModel> logModel = new ArrayList<LogModel>();
                            try {
                            // Reads until readLine returns null; the inner null check skips the
                            // final null line.
                            do {
                                line = br.readLine();

                                if(line!= null){
                                    // Lines with fewer than six fields are ignored. Fields are
                                    // taken by position: posting time, arr[1] as it stands, then
                                    // type, refno, cashTendered and amount, each with its prefix
                                    // removed.
                                    if (line.split(",").length >= 6) {
                                        String arr[] = line.split(",");

                                        Date dt = new Date();


                                        try {
                                            DateFormat df1 = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");

                                            // The first field must be Posted At: followed by a
                                            // MMM-dd-yyyy HH:mm:ss time; a line that fails this
                                            // parse is dropped and reading continues.
                                            Date postDate = df1.parse(arr[0].replace("Posted At:","").trim());


                                            // Rounds to at most two decimals with no padding: 12.5
                                            // stays 12.5, 3.456 becomes 3.46 and 7 stays 7.
                                            String amount = new DecimalFormat("##.##").format(Float.parseFloat(arr[5].replace("amount:","")));

                                            LogModel log = new LogModel(postDate,arr[1],arr[2].replace("type:",""),arr[3].replace("refno:",""),arr[4].replace("cashTendered:",""),amount);

                                            logModel.add(log);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } while (line != null);
                            } finally {
                                // The finally block closes the reader even when reading a line
                                // throws.
                                br.close();
                            }

                            // An existing file with no valid lines returns no value, which
                            // onPostExecute ignores, so the file list stays in place.
                            if(logModel.size()>0){
                                logadpt = new LogAdapter(Logview_activity.this,logModel);
                            }else{
                                return "no value";
                            }

                        }
                    }
                }
                returnresult = "success";
            }catch (IOException ex){
                ex.printStackTrace();
                returnresult = null;
            }
            return returnresult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The view switches to the entries only when the background work reports success and
            // an adapter exists.
            if("success".equals(s)){
                if(logadpt !=null){
                    lstLogFiles.setVisibility(View.GONE);
                    lstLog.setVisibility(View.VISIBLE);
                    listlogheader.setVisibility(View.VISIBLE);
                    lstLog.setAdapter(logadpt);
                    logadpt.notifyDataSetChanged();
                }
            }
        }
    }

}
