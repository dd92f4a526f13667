// Stand-in for the Banner library's OnBannerListener: not the vendor's code; told which page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
	void OnBannerClick(int position);
}
