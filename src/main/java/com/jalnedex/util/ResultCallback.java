/*
 * Two-method callback: onResult receives a string, and onFinished takes no arguments.
 */
package com.jalnedex.util;

public interface ResultCallback {
	public void onResult(String json);
	public void onFinished();
}
