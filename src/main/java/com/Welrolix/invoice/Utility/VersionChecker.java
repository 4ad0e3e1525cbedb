/*
 * Asynchronous task from the afinal library whose background step simply returns the newVersion
 * field.
 */
package com.Welrolix.invoice.Utility;

import net.tsz.afinal.core.AsyncTask;

public class VersionChecker extends AsyncTask<String, String, String> {

    String newVersion;

    @Override
    protected String doInBackground(String... strings) {
        return newVersion;
    }
}
