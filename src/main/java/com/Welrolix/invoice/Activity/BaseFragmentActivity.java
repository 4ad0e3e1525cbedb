package com.Welrolix.invoice.Activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the terminal screens. A retained fragment keeps the running AsyncPosLinkTask across a
 * recreation of the activity; setTask() hands it to the new instance.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected AsyncPosLinkTask mTask;
    protected DataFragment dataFragment;

    protected void setTask() {
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag("poslink_data");
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            fm.beginTransaction().add(dataFragment, "poslink_data").commit();
        } else if (dataFragment.task != null) {
            mTask = dataFragment.task;
            mTask.setActivity(this);
        }
    }

    // A task that ended while this screen was stopped hands its answer over now.
    @Override
    protected void onResume() {
        super.onResume();
        if (mTask != null) mTask.setActivity(this);
    }

    /** The blocking terminal call; runs off the UI thread. */
    public abstract void run();

    /** Runs on the UI thread after run() has returned. */
    public abstract void onTaskCompleted();

    /** The dialog shown while run() is busy. */
    public abstract DialogFragment createDialog();

    public static class DataFragment extends Fragment {
        private AsyncPosLinkTask task;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setData(AsyncPosLinkTask task) {
            this.task = task;
        }

        public void removeData() {
            task = null;
        }
    }
}
