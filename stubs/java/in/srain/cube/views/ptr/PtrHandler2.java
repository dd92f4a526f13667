/*
 * Stand-in for Ultra Pull To Refresh with load more (in.srain.cube.views.ptr): not the vendor's
 * code; written from this project's calls. A handler that also loads more when pulled up.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

	/** Whether the content may be pulled up to load more now. */
	boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

	/** Called when loading more starts; end it with {@link PtrFrameLayout#refreshComplete()}. */
	void onLoadMoreBegin(PtrFrameLayout frame);
}
