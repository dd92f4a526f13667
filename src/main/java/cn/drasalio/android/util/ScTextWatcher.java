/*
 * Watches an EditText on each change. It replaces the text with the StringUtil.stringFilter result
 * when filtering changes it, shows a toast, and puts the cursor back at the change start. It shows
 * the cancel button only while the field is non-empty.
 */
package cn.drasalio.android.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.utils.StringUtil;

import com.jalnedex.R;

public class ScTextWatcher implements TextWatcher {

	private EditText mEditText;
	private ImageView mBtnCancel;
	private Context mContext;

	private int charCount = 0;

	private int selectionEnd = 0;
	private int mMaxLength = Integer.MAX_VALUE;

	public ScTextWatcher(Context context, EditText editText, ImageView buttonCancel) {
		this.mEditText = editText;
		this.mContext = context;
		this.mBtnCancel = buttonCancel;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text beyond mMaxLength is cut from mMaxLength up to the cursor end.
		if (charCount > mMaxLength) {
			selectionEnd = mEditText.getSelectionEnd();
			s.delete(mMaxLength, selectionEnd);
			mEditText.setText(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		charCount = before + count;
		String string = mEditText.getText().toString();
		String stringFilter = StringUtil.stringFilter(string);
		// Calling setText here fires the watcher again. On that second pass the text is already
		// filtered, so the branch does not repeat.
		if (!string.equals(stringFilter)) {
			mEditText.setText(stringFilter);
			BasicApplication.getInstance().getToastUtil().showToast(mContext.getString(R.string.input_default));
			mEditText.setSelection(start);
		}

		// The length is re-read after any filtering, so the button reflects the final text.
		charCount = mEditText.length();
		if(mBtnCancel != null){
			mBtnCancel.setVisibility(charCount > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
