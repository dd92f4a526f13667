/*
 * Stand-in for Ultra Pull To Refresh with load more (in.srain.cube.views.ptr): not the vendor's
 * code; written from this project's calls. A PtrFrameLayout with a text header and footer; the
 * header shows when the object set by setLastUpdateTimeRelateObject last refreshed.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	private static final String SHARED_PREFERENCE_NAME = "cube_ptr_classic_last_update";

	private final TextView mHeaderText;
	private final TextView mFooterText;
	private String mLastUpdateTimeKey;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeaderText = newStateText(context);
		mFooterText = newStateText(context);
		setHeaderView(mHeaderText);
		setFooterView(mFooterText);
		onUIStateChanged(true, STATE_IDLE);
		onUIStateChanged(false, STATE_IDLE);
	}

	private static TextView newStateText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				context.getResources().getDisplayMetrics());
		text.setPadding(0, pad, 0, pad);
		return text;
	}

	/** The last refresh time is kept per class of this object. */
	public void setLastUpdateTimeRelateObject(Object object) {
		mLastUpdateTimeKey = object.getClass().getName();
		onUIStateChanged(true, STATE_IDLE);
	}

	@Override
	protected void onUIStateChanged(boolean isHeader, int state) {
		if (isHeader) {
			String text;
			switch (state) {
				case STATE_RELEASE:
					text = "Release to refresh";
					break;
				case STATE_LOADING:
					text = "Updating...";
					break;
				default:
					text = "Pull down to refresh";
					break;
			}
			long last = getLastUpdateTime();
			if (last > 0) {
				text += "\n" + DateUtils.getRelativeTimeSpanString(last, System.currentTimeMillis(),
						DateUtils.MINUTE_IN_MILLIS);
			}
			mHeaderText.setText(text);
		} else {
			switch (state) {
				case STATE_RELEASE:
					mFooterText.setText("Release to load more");
					break;
				case STATE_LOADING:
					mFooterText.setText("Loading...");
					break;
				default:
					mFooterText.setText("Pull up to load more");
					break;
			}
		}
	}

	@Override
	protected void onUIRefreshComplete(boolean isHeader) {
		if (isHeader && mLastUpdateTimeKey != null) {
			getPreferences().edit().putLong(mLastUpdateTimeKey, System.currentTimeMillis()).apply();
		}
	}

	private long getLastUpdateTime() {
		if (mLastUpdateTimeKey == null) {
			return 0;
		}
		return getPreferences().getLong(mLastUpdateTimeKey, 0);
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
