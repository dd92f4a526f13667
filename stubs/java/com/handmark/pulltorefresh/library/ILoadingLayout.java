/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): not the vendor's
 * code; written from this project's calls. The texts shown by the pull header or footer.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
