/*
 * Stand-in for the afinal HTTP library's callback, which no registry serves, in the form that
 * DataPool calls: onSuccess gets the reply's text and its bytes.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/**
	 * This stub lacks afinal's onFailure.
	 */
	public abstract void onSuccess(T t, byte[] data);
}
