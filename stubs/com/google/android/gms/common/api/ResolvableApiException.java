// Stand-in for Google Play services location/tasks (com.google.android.gms): the real client needs the Play services app, which no machine here has. Plain: the settings check succeeds at once and listeners are called.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
