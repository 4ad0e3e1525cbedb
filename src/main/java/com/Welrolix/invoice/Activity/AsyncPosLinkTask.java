package com.Welrolix.invoice.Activity;

import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;

/**
 * Shows the screen's dialog, calls its run() in the background, then its onTaskCompleted() on the
 * UI thread. If the screen was recreated meanwhile, the new one only gets its dialog dismissed: the
 * answer is held by the PosLink of the instance that ran.
 */
public class AsyncPosLinkTask extends AsyncTask<Void, Void, Void> {
    private static final String DIALOG_TAG = "poslink_dialog";
    private BaseFragmentActivity activity, runner;
    private boolean done;

    public AsyncPosLinkTask(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
        if (activity != null && done) complete();
    }

    @Override
    protected void onPreExecute() {
        runner = activity;
        activity.createDialog().show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    @Override
    protected Void doInBackground(Void... params) {
        runner.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        done = true;
        if (activity != null) complete();
    }

    private void complete() {
        done = false;
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) dialog.dismissAllowingStateLoss();
        if (activity == runner) activity.onTaskCompleted();
    }
}
