/*
 * Stand-in for Ultra Pull To Refresh with load more (in.srain.cube.views.ptr): not the vendor's
 * code; written from this project's calls. The served in.srain.cube:ultra-ptr has no load-more.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

	/** Whether the content may be pulled down to refresh now. */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** Called when a refresh starts; end it with {@link PtrFrameLayout#refreshComplete()}. */
	void onRefreshBegin(PtrFrameLayout frame);
}
