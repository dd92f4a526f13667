package com.jalnedex.view;

/**
 * Told when an item of a ComboBox's list is chosen.
 */
public interface ItemSelectListener {
	void onItemSelected();
}
