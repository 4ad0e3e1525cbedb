/*
 * Runs the app's launch screen: it asks for runtime permissions, creates the SalesPro_DATA and
 * RECEIPT folders on external storage, schedules alarms that start POS_Service, and plays a logo
 * fade sequence that ends by opening Login_Activity. When WRITE_EXTERNAL_STORAGE is already
 * granted, the setup runs in onCreate. Otherwise it runs in onRequestPermissionsResult after the
 * user answers the request. Separately, Constant's network_status_first flag is set, either by the
 * checkposStatus call in check_network_async when an api setting is stored, or by a one-shot ping
 * when none is.
 */
package com.Welrolix.invoice.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice.R;
import com.Welrolix.invoice.Utility.Constant;
import com.Welrolix.invoice.Utility.DBHelper;
import com.Welrolix.invoice.Utility.LocationService;
import com.Welrolix.invoice.Utility.LocationUtil;
import com.Welrolix.invoice.Utility.POS_Service;
import com.Welrolix.invoice.Utility.ServiceHandler;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash_Activity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    // Splash time out
    int SPLASH_TIME_OUT = 800;
    /**
     * ROOT_FOLDER_PATH and RECEIPT_FOLDRER_PATH are the folders generateAppFolders creates; each
     * is built in onCreate from the external storage root.
     */
    String ROOT_FOLDER_PATH, RECEIPT_FOLDRER_PATH, SUCCESS_FOLDER_PATH, Failed_FOLDER_PATH;
    /**
     * Both are filled from getSystemService(ALARM_SERVICE) and are given the same PendingIntent
     * for POS_Service.
     */
    AlarmManager alarmManager,alarmManager1;
    private PendingIntent pendingIntent;
    DBHelper dbHelper;
    /**
     * Holds the setup time; its millis are the first trigger time of the repeating alarms.
     */
    GregorianCalendar calendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is initialised before the rest of the setup, so failures in the steps below
        // are reported.
        Fabric.with(this, new Crashlytics());
        // Loaded before check_network_async is started below; that task posts to Constant.api_v2.
        Constant.loadApiUrl(this);
        // Example: with a storage root of /storage/emulated/0 this gives
        // /storage/emulated/0/SalesPro_DATA. The next two lines append RECEIPT and then
        // SUCCESS_INVOICE.
        ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA";
        RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
        SUCCESS_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT" + File.separator + "SUCCESS_INVOICE";
        // dbHelper is opened whether or not the permission is granted, because the api setting
        // below is read on every launch.
        dbHelper = new DBHelper(this);

        // On a launch without the permission, this returns false after raising the request, and
        // this whole block waits for onRequestPermissionsResult.
        if(isStoragePermissionGranted()) {
            generateAppFolders();
            calendar = (GregorianCalendar) Calendar.getInstance();

            Intent myIntent = new Intent(this, POS_Service.class);
            // Request code 0 and flags 0 are also used in onRequestPermissionsResult, so both
            // paths build an equal PendingIntent for POS_Service.
            pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager1 = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                // Wakes up the device in Doze Mode
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, 60000L, pendingIntent);
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, 80000L, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, 60000L, pendingIntent);
                alarmManager1.setExact(AlarmManager.RTC_WAKEUP, 80000L, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, 60000L, pendingIntent);
                alarmManager1.set(AlarmManager.RTC_WAKEUP, 80000L, pendingIntent);
            }
            // Repeating alarms start at the current time and fire every 60000 ms (one minute) and
            // every 80000 ms. RTC, unlike RTC_WAKEUP, does not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000L, pendingIntent);
            alarmManager1.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 80000L, pendingIntent);

            // The Runnable runs 800 ms later on the main thread, after setContentView below has
            // run, so findViewById finds the splash views.
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer. This will be useful when you
                 * want to show case your app logo / company
                 */
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    TextView connect =  (TextView) findViewById(R.id.tv_Connecting);
                    connect.setText("Loading environment...");

                    ImageView imglogo = (ImageView)findViewById(R.id.imageView);
                     // Five frames: animate steps through indexes 0 to 4 and, with forever false,
                     // stops after index 4.
                     int[] arrImages = new int[]{R.drawable.welrolix_logo_1, R.drawable.welrolix_logo_2, R.drawable.welrolix_logo_3,
                             R.drawable.welrolix_logo_4,R.drawable.welrolix_name_log};
                    animate(imglogo,arrImages, 0,false);


                }
            }, SPLASH_TIME_OUT);
        }
        // Called after the delayed post above; the layout only has to be in place by the time the
        // Runnable fires.
        setContentView(R.layout.splash);

        // An empty api setting means none is stored, so the check falls back to a ping.
        String APIKEY = dbHelper.show_setting("name ='api'");

        if(!APIKEY.equals(""))
        {
            new check_network_async().execute();
        }
        else
        {
            Process p1 = null;
            try {
                // ping -c 1 sends a single packet, and only the first byte of its standard output
                // is read.
                p1 = Runtime.getRuntime().exec("ping -c 1 -i 1 sms.vendor.example");
                // ping output starts with "PING" ('P' == 80) when the command ran
                int returnVal = p1.getInputStream().read();
                // Any other first byte, including -1 when there is no output, records the network
                // as down. An IOException leaves the flag as it was.
                if(returnVal == 80)
                {

                    Constant.network_status_first = true;

                }
                else
                {
                    Constant.network_status_first = false;

                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (p1 != null) {
                    // Ends the ping process whichever branch was taken.
                    p1.destroy();
                }
            }

        }



    }
    /**
     * Starts LocationService only when LocationUtil reports that it is not running, and shows a
     * long toast first.
     */
    private void startLocationTracking() {
        if (!LocationUtil.isServiceRunning(this, LocationService.class)) {
            Toast.makeText(this, "Location Required Starting service", Toast.LENGTH_LONG).show();
            Intent i = new Intent(this,LocationService.class);
            startService(i);

        }
    }

    /**
     * Each call shows one frame and registers a listener that calls animate for the next index, so
     * frames play one after another. Example with five images: indexes 0 to 3 each fade in over
     * 100 ms and fade out for 100 ms starting at 350 ms. Index 4 only fades in, and then the else
     * branch opens Login_Activity.
     */
    private void animate(final ImageView imageView,final int images[], final int imageIndex,final boolean forever) {
        //imageView <-- The View which displays the images
        //images[] <-- Holds R references to the images to display
        //imageIndex <-- index of the first image to show in images[]
        //forever <-- If equals true then after the last image it starts all over again with the first image, resulting in an infinite loop.
        int fadeInDuration = 100; // Configure time values here
        int fadeOutDuration = 100;

        imageView.setVisibility(View.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
        imageView.setImageResource(images[imageIndex]);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The 350 ms offset keeps the frame fully visible for 250 ms after the 100 ms fade-in
        // ends.
        fadeOut.setStartOffset(350);
        fadeOut.setDuration(fadeOutDuration);

        // false means each child keeps its own interpolator instead of sharing the set's.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        if (images.length - 1 > imageIndex) {
            animation.addAnimation(fadeOut);
        }
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                // Same test as the one that chooses the fade-out: true for every index except the
                // last.
                if (images.length - 1 > imageIndex) {
                    animate(imageView, images, imageIndex + 1,forever); //Calls itself until it gets to the end of the array
                } else {
                    if (forever == true){
                        animate(imageView, images, 0,forever);  //Calls itself to start the animation all over again in a loop if forever = true
                    }
                    else {
                        // Reached only on the last image with forever false. This is where the
                        // splash moves on to login once storage permission is granted.
                        imageView.setImageResource(images[imageIndex]);
                        Intent i = new Intent(Splash_Activity.this, Login_Activity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }


            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * True only when the path exists and is a directory; a plain file with that name gives false.
     */
    private boolean checkDirectoryPresence(String path) {
        File file = new File(path);
        boolean flag = true;

        if (file.exists() && file.isDirectory()) {
            flag = true;

        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * mkdir creates one level at a time, so the root is made before RECEIPT. If the root is still
     * not a directory after mkdir, RECEIPT is not attempted.
     */
    private void generateAppFolders() {
        File file, file1;

        if (checkDirectoryPresence(ROOT_FOLDER_PATH)) {
            file = new File(RECEIPT_FOLDRER_PATH);

            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            file1 = new File(ROOT_FOLDER_PATH);
            file1.mkdir();

            if (checkDirectoryPresence(ROOT_FOLDER_PATH)) {
                file = new File(RECEIPT_FOLDRER_PATH);

                if (!file.exists())
                    file.mkdir();
            }

        }

    }
    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted. The request itself asks for twelve
     * permissions.
     */
    public  boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            // permissions are requested when storage is not granted
            if (PermissionChecker.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 is matched by case 1 in onRequestPermissionsResult. The user's
                // answer arrives there asynchronously, which is why this method returns false at
                // once.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.INTERNET,Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA,
                        Manifest.permission.WAKE_LOCK,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

                return false;
            } else {


                return true;
            }
        } else { //permission is automatically granted on sdk<23 upon installation


            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only grantResults[0] is checked, which is WRITE_EXTERNAL_STORAGE in the request
                // order. If it is denied, no alarms are set and the splash moves straight on to login.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //resume tasks needing this permission
                    generateAppFolders();

                    // After the folders, this repeats onCreate's api check, splash timer and alarm
                    // setup. setContentView has already run in onCreate, so the delayed Runnable
                    // finds its views.
                    String APIKEY = dbHelper.show_setting("name ='api'");

                    if(!APIKEY.equals(""))
                    {
                        new check_network_async().execute();
                    }
                    else
                    {
                        Process p1 = null;
                        try {
                            p1 = Runtime.getRuntime().exec("ping -c 1 -i 1 sms.vendor.example");
                            int returnVal = p1.getInputStream().read();
                            if(returnVal == 80)
                            {

                                Constant.network_status_first = true;

                            }
                            else
                            {
                                Constant.network_status_first = false;

                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            if (p1 != null) {
                                p1.destroy();
                            }
                        }

                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            TextView connect =  (TextView) findViewById(R.id.tv_Connecting);
                            connect.setText("Loading environment...");
                            ImageView imglogo = (ImageView)findViewById(R.id.imageView);
                            int[] arrImages = new int[]{R.drawable.welrolix_logo_1, R.drawable.welrolix_logo_2, R.drawable.welrolix_logo_3,
                                    R.drawable.welrolix_logo_4,R.drawable.welrolix_name_log};
                            animate(imglogo,arrImages, 0,false);
                        }
                    }, SPLASH_TIME_OUT);
                    // The timer posted above fires 800 ms later, so it runs after these alarms are
                    // set even though it is posted first.
                    calendar = (GregorianCalendar) Calendar.getInstance();

                    Intent myIntent = new Intent(this, POS_Service.class);
                    pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
                    alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager1 = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Wakes up the device in Doze Mode
                        alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP, 60000L, pendingIntent);
                        alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP, 80000L, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, 60000L, pendingIntent);
                        alarmManager1.setExact(AlarmManager.RTC_WAKEUP, 80000L, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, 60000L, pendingIntent);
                        alarmManager1.set(AlarmManager.RTC_WAKEUP, 80000L, pendingIntent);
                    }
                    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000L, pendingIntent);
                    alarmManager1.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 80000L, pendingIntent);

                } else {
                    startActivity(new Intent(this, Login_Activity.class));
                    finish();
                }
            }
        }
    }
    /**
     * Posts the stored api key with the command checkposStatus, then turns the reply's message
     * field into Constant's two network flags. It is started from onCreate or
     * onRequestPermissionsResult on the main thread.
     */
    public class check_network_async extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            String jsonString = "";

            try {

                // Opened and closed within the background call, separate from the activity's
                // dbHelper field.
                DBHelper dbHelper = new DBHelper(Splash_Activity.this);
                HashMap<String, String> parameterToSend = new HashMap<>();

                parameterToSend.put("api", dbHelper.show_setting("name ='api'"));
                parameterToSend.put("command", "checkposStatus");
                dbHelper.closeDb();
                ServiceHandler serviceHandler = new ServiceHandler();
                // The reply is parsed in onPostExecute as JSON with a message field.
                jsonString = serviceHandler.makeServiceCall_namevalue2(Constant.api_v2,parameterToSend);
                // A null reply becomes an empty string, so the equals check in onPostExecute does
                // not throw.
                if(jsonString == null)
                {
                    jsonString = "";
                }


            }catch (Exception e)
            {
                // Any exception leaves jsonString empty, and onPostExecute treats an empty string
                // as offline.
                e.printStackTrace();

            }


            return jsonString ;
        }

        @Override
        public void onPostExecute(String s) {


            JSONObject JSONObject1;
            try {
                // A message of "success" sets both flags true; any other message, an empty message
                // or an empty reply sets both false. A missing message key or malformed JSON
                // throws JSONException, which leaves both flags unchanged.
                if(!s.equals("")) {
                    JSONObject1 = new JSONObject(s);
                    if(!JSONObject1.getString("message").equals(""))
                    {
                        if(JSONObject1.getString("message").equals("success"))
                        {
                            Constant.network_status_first = true;
                            Constant.network_status = true;
                        }
                        else
                        {
                            Constant.network_status_first = false;
                            Constant.network_status = false;
                        }
                    }
                    else
                    {
                        Constant.network_status_first = false;
                        Constant.network_status = false;
                    }
                }
                else
                {
                    Constant.network_status_first = false;
                    Constant.network_status = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}
