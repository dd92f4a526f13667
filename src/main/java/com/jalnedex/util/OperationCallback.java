/*
 * Callbacks for an operation: start, success with file names, failure message, finish and cancel.
 */
package com.jalnedex.util;

import java.util.ArrayList;

public interface OperationCallback {

    public void onStart();

    public void onSucceeded(ArrayList<String> files);

    public void onFailed(String error);

    public void onFinish();

    public void onCancel();
}
