// A small stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library cannot be had):
// the callback that FinalHttp calls on the main thread with the reply body or the failure.
package net.tsz.afinal.http;

import android.util.Log;

public abstract class AjaxCallBack<T> {

	/** Gets the reply body (a String) of a 2xx reply. Subclasses override it to read the body. */
	public void onSuccess(T t) {
		Log.d("AjaxCallBack", "onSuccess: " + t);
	}

	/** errorNo is the HTTP status of a non-2xx reply, or 0 when the request failed with an IOException. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		Log.w("AjaxCallBack", "onFailure " + errorNo + ": " + strMsg, t);
	}
}
