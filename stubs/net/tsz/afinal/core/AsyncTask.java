// Stand-in for the afinal framework's AsyncTask (net.tsz.afinal.core): not served; runs as android.os.AsyncTask.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
