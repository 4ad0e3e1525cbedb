package com.Welrolix.invoice.Utility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * App-wide values: the backend address and the online/printing flags that the screens share.
 */
public class Constant {
    // Backend address for every command; Setting_Activity's Api_url (save.txt) replaces it.
    public static String api_v2 = "https://www.invoiceapp.example/GiftRewardPaymentApi/Services/api_v2";
    public static boolean network_status = false;
    public static boolean network_status_first = false;
    // Printing is on unless a screen switches it off.
    public static boolean print_or_Not = true;

    /** Takes api_v2 from the Api_url field of save.txt, when one is saved. */
    public static void loadApiUrl(Context context) {
        File file = new File(context.getFilesDir() + "save.txt");
        if (!file.exists()) return;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            for (String field : br.readLine().split("#")) {
                if (field.startsWith("Api_url:") && !field.substring(8).trim().equals("")) {
                    api_v2 = field.substring(8).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
