/*
 * Lists the user's contacts with checkboxes and deletes the checked ones after confirmation. A
 * deleted contact also takes with it the call logs and messages found by its phone number.
 * loadData reads contacts through ContactManager, checks and scrolls to the row named by the
 * launching Intent, and fills the adapter. The select-all and delete buttons share one click
 * handler, and row taps are handled by this activity too. After a delete, the count of removed
 * contacts is shown and the list is reloaded.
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
import com.jalnedex.cloud.widget.LoadingDialog;
import com.jalnedex.message.NActivity;
import com.jalnedex.message.adapter.ContactAdapter;
import com.jalnedex.message.dao.EncryptionCallLog;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.manager.CallLogManager;
import com.jalnedex.message.manager.ContactManager;
import com.jalnedex.message.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends NActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Id of the contact to pre-check and scroll to, set from the "onclickitemid" Intent extra in
	 * onCreate and matched against each contact's id in loadData.
	 */
	public String selectedId = "";
	ListView listView;
	TextView deleteButton;
	TextView selectAllButton;
	ContactAdapter adapter;

	/**
	 * Select-all state owned by this screen. It flips on each select-all press and is not updated
	 * when rows are checked one at a time.
	 */
	boolean allSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken from the Intent first, so the value is in place before any loadData call compares
		// ids.
		selectedId = this.getIntent().getStringExtra("onclickitemid");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_contact);
		setTitleText(getString(R.string.str_Edit_address));
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		deleteButton = (TextView) findViewById(R.id.delete_button);
		selectAllButton = (TextView) findViewById(R.id.select_all_button);
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		// Every contact from the manager goes to the adapter, whether or not one matches
		// selectedId.
		List<EncryptionContact> result = ContactManager.getInstance().getContacts(this);
		if (selectedId != "") {
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i).get_id().equals(selectedId)) {
					result.get(i).isSelect = true;
					result.set(i, result.get(i));
					// Matches below the seventh row are scrolled three rows short so they appear
					// lower on screen; for example, index 9 scrolls to 6 and index 2 scrolls to 2.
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
	 * Sets every contact's isSelect to the flipped flag, picks the matching checked or unchecked
	 * icon for the button and redraws the list.
	 */
	private void toggleSelectAll() {
		allSelected = !allSelected;
		for (EncryptionContact contact : adapter.getItems()) {
			contact.isSelect = allSelected;
		}
		if (allSelected) {
			setTextViewDrawables(selectAllButton, -1, R.drawable.system_contact_icon_select, -1, -1);
		} else {
			setTextViewDrawables(selectAllButton, -1, R.drawable.system_contact_icon_unselect, -1, -1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The confirm message warns that calls go too. Only the positive button changes any data.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.str_Dialog_Confirm));
		builder.setMessage(getString(R.string.str_Delete_contactandcalls));
		builder.setPositiveButton(getString(R.string.str_button_Determine), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<EncryptionContact> contacts = adapter.getItems();
				List<EncryptionContact> deleteContacts = new ArrayList<EncryptionContact>();
				List<EncryptionCallLog> deleteCalls = new ArrayList<EncryptionCallLog>();
				List<EncryptionMessage> deleteMessages = new ArrayList<EncryptionMessage>();
				// One pass over the adapter items builds three lists: the checked contacts, plus
				// the call logs and messages found for each checked contact's phone number. Two
				// checked contacts that share a number would add that number's logs and messages
				// twice.
				for (EncryptionContact contact : contacts) {
					if (contact.isSelect) {
						deleteContacts.add(contact);
						deleteCalls.addAll(CallLogManager.getInstance().findCallLogs(ContactListActivity.this, contact.getPhoneNumber()));
						deleteMessages.addAll(MessageManager.getInstance().findMessages(ContactListActivity.this, contact.getPhoneNumber(), "date", true));
					}
				}
				// nums counts only the contacts removed. The counts from the call-log and message
				// deletions are ignored, so the prompt reports contacts alone.
				int nums = ContactManager.getInstance().deleteContacts(ContactListActivity.this, deleteContacts);
				CallLogManager.getInstance().deleteCallLogs(ContactListActivity.this, deleteCalls);
				MessageManager.getInstance().deleteMessages(ContactListActivity.this, deleteMessages);

				// The contact count fills the success string's format argument. Dismissing the
				// prompt runs onPromptDismissed.
				final LoadingDialog promptDialog = new LoadingDialog(getDialogContext(), getString(R.string.ysx_delete_contact_success, new Object[] { nums }));
				promptDialog.show();
				promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						onPromptDismissed();
					}
				});
				// Rebuilds the list from the store so deleted contacts disappear. allSelected is
				// left as it was.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_view);
		checkBox.setChecked(!checkBox.isChecked());
	}
}
