package com.jalnedex.util;

/**
 * Answer of NetworkChecker: onProceed when the network work may go on, onCancel when it must not.
 */
public interface NetworkActionListener {

    public void onProceed();

    public void onCancel();
}
