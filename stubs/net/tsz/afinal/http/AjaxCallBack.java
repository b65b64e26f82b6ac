// Stand-in for the afinal library's HTTP callback: FinalHttp calls these on the main thread.
package net.tsz.afinal.http;

/**
 * Callback of a FinalHttp request. The two-argument onSuccess/three-argument onFailure receive the
 * request url and by default pass on to the shorter forms, so either form may be overridden.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** Download progress: count is the total length (-1 when unknown), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onSuccess(T t, String url) {
		onSuccess(t);
	}

	public void onFailure(Throwable t, String strMsg) {
	}

	public void onFailure(Throwable t, String strMsg, String url) {
		onFailure(t, strMsg);
	}
}
