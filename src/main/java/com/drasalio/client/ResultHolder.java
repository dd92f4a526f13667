/*
 * Carries a computed result, or the Throwable that stopped it, from the background thread to
 * onPostExecute.
 */
package com.drasalio.client;

class ResultHolder<T> {
	public T result;
	public Throwable error;
}
