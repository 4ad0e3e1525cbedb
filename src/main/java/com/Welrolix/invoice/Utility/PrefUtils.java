/*
 * Stores app settings as key=value lines in setting.dat under the app's private files folder, and
 * mirrors each write into the SharedPreferences file named config. Setters write both stores, but
 * getters read only setting.dat, so a value put into config some other way is not seen here. A
 * missing key reads as an empty string, which getBoolean and getInt turn into false and 0.
 */
package com.Welrolix.invoice.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PrefUtils {
    public static final String PREF_NAME = "config";

    public static boolean getBoolean(Context ctx, String key){
        // Only "true", in any letter case, parses to true; any other stored text gives false.
        return readSettings(ctx, key).equals("") ? false : Boolean.parseBoolean(readSettings(ctx, key));
    }

    public static void setBoolean(Context ctx, String key, boolean value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, 0); // 0 = mode private
        sp.edit().putBoolean(key, value).apply();
        writeSettings(ctx, key, String.valueOf(value));
    }

    public static String getString(Context ctx, String key){
        return readSettings(ctx, key);
    }

    public static void setString(Context ctx, String key, String value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, 0); // 0 = mode private
        sp.edit().putString(key, value).apply();
        writeSettings(ctx, key, String.valueOf(value));
    }

    public static int getInt(Context ctx, String key){
        // A stored value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException.
        return readSettings(ctx, key).equals("") ? 0 : Integer.parseInt(readSettings(ctx, key));
    }

    public static void setInt(Context ctx, String key, int value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, 0); // 0 = mode private
        sp.edit().putInt(key, value).apply();
        writeSettings(ctx, key, String.valueOf(value));
    }

    /**
     * Same as setString plus a confirmation toast, so call it from the main thread.
     */
    public static void saveWifiAddress(Context ctx, String key, String value){
        SharedPreferences sp = ctx.getSharedPreferences(PREF_NAME, 0); // 0 = mode private
        sp.edit().putString(key, value).apply();
        writeSettings(ctx, key, String.valueOf(value));
        Toast.makeText(ctx, "Saved Successfully", Toast.LENGTH_SHORT).show();
    }

    public static String getWifiAddress(Context ctx, String key){
        return readSettings(ctx, key);
    }

    /**
     * Rewrites the whole file. Every line is copied, the line whose key matches pref is replaced,
     * and a missing key is appended. With x=1 and y=2 stored, setting y to 5 leaves x=1 and y=5.
     * The key is the text before the first =. Returns true on success; any exception is swallowed
     * and gives false.
     */
    public static boolean writeSettings(Context mcontext, String pref, String val) {
        File file = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        try
        {
            file = new File(mcontext.getFilesDir() + "/setting.dat");
            if(!file.exists())
                file.createNewFile();

            br = new BufferedReader(new FileReader(file));
            String line = null;
            String data = "";
            boolean savflag = false;
            while((line = br.readLine()) != null)
            {
                if(line.split("=")[0].equals(pref))
                {
                    line = pref + "=" + val;
                    savflag = true;
                }
                data += line + "\r\n";
            }
            // A new key on an empty file is written without a line ending. The next rewrite reads
            // that line back and adds \r\n, so lines stay separated.
            if(!savflag)
                if(data.equals(""))
                    data = pref + "=" + val;
                else
                    data += (pref + "=" + val + "\r\n");
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(data);
            return true;
        } catch (Exception ex) {

        }
        finally {
            if(br != null)
                try {
                    br.close();
                } catch (IOException e) {

                }
            if(bw != null)
                try {
                    bw.close();
                } catch (IOException e) {

                }
        }
        return false;
    }
    /**
     * Returns the text after the first = on the first line whose key matches, e.g. reading a from
     * the line a=b=c gives b=c. A missing file, missing key or read error gives an empty string.
     */
    public static String readSettings(Context mcontext, String pref) {
        File file = null;
        BufferedReader br = null;
        String val = "";
        try
        {
            file = new File(mcontext.getFilesDir() + "/setting.dat");
            if(!file.exists()) return val;

            br = new BufferedReader(new FileReader(file));
            String line = null;
            while((line = br.readLine()) != null)
            {
                if(line.split("=")[0].equals(pref))
                {
                    val = line.substring(line.indexOf("=") + 1);
                    break;
                }
            }
            return val;
        } catch (Exception ex) {

        }
        finally {
            if(br != null)
                try {
                    br.close();
                } catch (IOException e) {

                }
        }
        return val;
    }
}
