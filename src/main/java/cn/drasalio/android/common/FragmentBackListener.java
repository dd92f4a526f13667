/*
 * Declares a single no-argument callback, onBackPressed, returning a boolean to its caller.
 */
package cn.drasalio.android.common;

public interface FragmentBackListener {

    public boolean onBackPressed();

}
