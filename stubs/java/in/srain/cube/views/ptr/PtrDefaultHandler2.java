/*
 * Stand-in for Ultra Pull To Refresh with load more (in.srain.cube.views.ptr): not the vendor's
 * code; written from this project's calls. Refresh is possible when the content cannot scroll up
 * any more, load-more when it cannot scroll down any more.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 implements PtrHandler2 {

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return content != null && !content.canScrollVertically(-1);
	}

	@Override
	public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
		return content != null && !content.canScrollVertically(1);
	}
}
