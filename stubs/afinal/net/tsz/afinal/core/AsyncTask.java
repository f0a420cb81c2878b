// A small stand-in for afinal's net.tsz.afinal.core.AsyncTask (the afinal library cannot be had):
// the android.os.AsyncTask contract as the app uses it. execute() runs onPreExecute on the calling
// (main) thread, doInBackground on a worker thread, then onPostExecute on the main thread.
package net.tsz.afinal.core;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTask<Params, Progress, Result> {

	protected abstract Result doInBackground(Params... params);

	/** Runs on the main thread before doInBackground; a hook that does nothing unless overridden. */
	protected void onPreExecute() {
	}

	/** Runs on the main thread with doInBackground's result; a hook that does nothing unless overridden. */
	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}, "AsyncTask").start();
		return this;
	}
}
