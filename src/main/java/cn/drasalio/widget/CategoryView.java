/*
 * Adds a fold/unfold toggle to an ActionBar and tracks whether the category menu is folded. The
 * constructor inflates the toggle and hands it to the action bar. Each tap flips foldState, swaps
 * the indicator icon and reports the new state to the listener. setFoldState changes the state and
 * icon without notifying anyone.
 */
package cn.drasalio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;

public class CategoryView {
	private Context ctx;
	private ActionBar actionBar;
	private TextView indicatorView;
	/**
	 * Starts folded, but initSubviews does not call adjustPic, so until a tap or setFoldState the
	 * indicator shows whatever the layout defines.
	 */
	private boolean foldState = true;
	private OnCategoryButtonClickListener listener;

	public CategoryView(Context ctx, ActionBar actionBar) {
		this.ctx = ctx;
		this.actionBar = actionBar;
		initSubviews();
	}

	private void adjustPic() {
		if (foldState) {
			indicatorView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.yun_fold, 0);
		} else {
			indicatorView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.yun_open, 0);
		}
	}

	private void initSubviews() {

		LinearLayout view = (LinearLayout) LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.yun_gd_action_bar_item_category, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the tap is ignored: neither the state nor the icon changes.
				if (listener != null) {
				
					if (foldState) {
						indicatorView.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.yun_open, 0);
					} else {
						indicatorView.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.yun_fold, 0);
					}
					// Flipped before notifying, so the listener receives the new state.
					foldState = !foldState;
					listener.CategoryButtonClick(foldState);
				}
			}
		});
		indicatorView = (TextView) view.findViewById(R.id.textView_category);

		actionBar.addExtraView(view);
	}

	public void setCategoryButtonClickListener(
			OnCategoryButtonClickListener listener) {
		this.listener = listener;
	}

	public void setFoldState(boolean foldState) {
		this.foldState = foldState;
		adjustPic();
	}

	public interface OnCategoryButtonClickListener {
		/**
		 * 分类按钮点击事件
		 * 
		 * @param foldState 菜单位置 true为折叠false为打开
		 */
		public void CategoryButtonClick(boolean foldState);
	}
}
