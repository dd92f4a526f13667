package com.jalnedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 下拉选择框：a text field with a dropdown of suggestions; tapping the field opens the dropdown and
 * choosing an item puts it in the field and tells the listener.
 */
public class ComboBox extends LinearLayout {

	public AutoCompleteTextView textInput;
	private ItemSelectListener listener;

	public ComboBox(Context context) {
		super(context);
		init(context);
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		textInput = new AutoCompleteTextView(context);
		textInput.setThreshold(0);
		textInput.setFocusable(false);
		textInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textInput.showDropDown();
			}
		});
		textInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemSelected();
				}
			}
		});
		addView(textInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLinstener(ItemSelectListener listener) {
		this.listener = listener;
	}

	public void setSuggestionSource(List<String> suggestions) {
		textInput.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, suggestions));
	}

	public String getText() {
		return textInput.getText().toString();
	}
}
