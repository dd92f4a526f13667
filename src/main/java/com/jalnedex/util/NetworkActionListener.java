package com.jalnedex.util;

/**
 * Answer of NetworkChecker: go on with the network action, or leave it.
 */
public interface NetworkActionListener {
	void onProceed();

	void onCancel();
}
