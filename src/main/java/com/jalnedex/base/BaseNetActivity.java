/*
 * Abstract BaseActivity subclass whose onCreate only delegates to the parent.
 */
package com.jalnedex.base;

import android.os.Bundle;

public abstract class BaseNetActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
