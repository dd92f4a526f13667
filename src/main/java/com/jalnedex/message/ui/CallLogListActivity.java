/*
 * Shows the stored call logs as a checkable list and deletes the checked entries after the user
 * confirms. loadData reads the logs through CallLogManager, marks the row whose id came in with
 * the launching Intent, scrolls to it and hands the list to the adapter. The select-all button and
 * the delete button share one click handler. After a delete, the activity reports the count and
 * calls loadData again, so the list is rebuilt from the store.
 */
package com.jalnedex.message.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.common.ImportFlags;
import com.jalnedex.cloud.widget.LoadingDialog;
import com.jalnedex.message.NActivity;
import com.jalnedex.message.adapter.CallLogAdapter;
import com.jalnedex.message.dao.EncryptionCallLog;
import com.jalnedex.message.manager.CallLogManager;

import java.util.ArrayList;
import java.util.List;

public class CallLogListActivity extends NActivity implements View.OnClickListener {
	/**
	 * Id of the call log to pre-check and scroll to, read from the "onclickitemid" Intent extra in
	 * onCreate and compared against each loaded log's id in loadData.
	 */
	public String selectedId = "";
	ListView listView;
	TextView deleteButton;
	TextView selectAllButton;

	CallLogAdapter adapter;
	/**
	 * Select-all state kept by this screen alone: each press of the select-all button flips it.
	 * Checking rows one by one does not change it.
	 */
	boolean allSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read before the rest of setup, so selectedId holds the launching value by
		// the time loadData compares ids.
		selectedId = this.getIntent().getStringExtra("onclickitemid");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log_list);
		titleBar.titleText.setText(getString(R.string.str_Edit_calllog));
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		deleteButton = (TextView) findViewById(R.id.delete_button);
		selectAllButton = (TextView) findViewById(R.id.select_all_button);
		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap anywhere on a row flips that row's checkbox view, so the user does not
				// have to hit the box itself.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_view);
				checkBox.setChecked(!checkBox.isChecked());

			}

		});
	}

	@Override
	protected void loadData() {
		// Logs are loaded with the import flags stored for this context, and the adapter gets the
		// whole result even when no row matches selectedId.
		List<EncryptionCallLog> result = CallLogManager.getInstance().loadCallLogs(this, ImportFlags.getFlags(this));
		if (selectedId != "") {
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i).get_id().equals(selectedId)) {
					result.get(i).isSelect = true;
					result.set(i, result.get(i));
					// For a match past the seventh row the list stops three rows short of it so
					// the match is not pinned to the top; for example, a match at index 10 scrolls
					// to 7 and a match at index 4 scrolls to 4.
					if (i > 6) {
						listView.setSelection(i - 3);
					} else {
						listView.setSelection(i);
					}
				}
			}
		}
		adapter.setItems(result);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_all_button:
			toggleSelectAll();
			break;
		case R.id.delete_button:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the new allSelected value into every adapter item, swaps the button's icon to match,
	 * then refreshes the list so the checkboxes redraw.
	 */
	private void toggleSelectAll() {
		allSelected = !allSelected;
		for (EncryptionCallLog log : adapter.getItems()) {
			log.isSelect = allSelected;
		}
		if (allSelected) {
			setTextViewDrawables(selectAllButton, -1, R.drawable.system_contact_icon_select, -1, -1);
		} else {
			setTextViewDrawables(selectAllButton, -1, R.drawable.system_contact_icon_unselect, -1, -1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a confirm dialog. Nothing is deleted unless the positive button is pressed, and the
	 * negative button only closes the dialog.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_Dialog_Confirm));
		builder.setMessage(getString(R.string.str_Delete_selected));
		builder.setPositiveButton(getString(R.string.str_button_Determine), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only items whose isSelect flag is true are collected, so an empty selection
				// passes an empty list to the manager.
				List<EncryptionCallLog> logs = adapter.getItems();
				List<EncryptionCallLog> deleteLogs = new ArrayList<EncryptionCallLog>();
				for (EncryptionCallLog log : logs) {
					if (log.isSelect) {
						deleteLogs.add(log);
					}
				}
				// The count returned by the manager fills the success message's format argument;
				// for example, 3 fills the message's placeholder with 3.
				int nums = CallLogManager.getInstance().deleteCallLogs(CallLogListActivity.this, deleteLogs);

				final LoadingDialog promptDialog = new LoadingDialog(getDialogContext(), getString(R.string.ysx_delete_record_success, new Object[] { nums }));
				promptDialog.show();

				promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Dismissing the success prompt hands control to onPromptDismissed.
						onPromptDismissed();
					}
				});
				// The list is reloaded from the store rather than edited in place. The reload also
				// checks the selectedId row again if it still exists, and allSelected keeps its
				// last value.
				loadData();
			}
		});
		builder.setNegativeButton(getString(R.string.str_cafebox_canel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
