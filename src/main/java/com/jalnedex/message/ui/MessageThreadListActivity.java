/*
 * Shows the message threads from MessageManager with a check box per row, in a mode read from the
 * "mode_key" extra. In mode 0 the checked threads are deleted after confirmation. In mode 1 their
 * phone numbers go back to the caller as the "phone_number" string list. An "onclickitemid" extra
 * preselects that thread and scrolls near it. Selection lives in each EncryptionMessage's isSelect
 * flag, which select-all writes directly, and a row click toggles that row's check box.
 */
package com.jalnedex.message.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.cloud.widget.LoadingDialog;
import com.jalnedex.message.NActivity;
import com.jalnedex.message.adapter.MessageThreadAdapter;
import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息会话列表页面,用于选择或删除会话
 */
public class MessageThreadListActivity extends NActivity implements View.OnClickListener {

	MessageThreadAdapter adapter;

	ListView listView;

	TextView selectAllButton;

	TextView deleteButton;

	TextView sureButton;

	boolean allSelected = false;

	/**
	 * 0 shows only the delete button and 1 only the submit button; any other value keeps the
	 * layout's visibility.
	 */
	private int mode = 0;

	/**
	 * Replaced in onCreate by the "onclickitemid" extra, which is null when the extra is absent.
	 */
	public String targetId = "";

	private void readMode(Intent intent) {
		mode = intent.getIntExtra("mode_key", 0);
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.list_view);
		deleteButton = (TextView) findViewById(R.id.delete_button);
		sureButton = (TextView) findViewById(R.id.sure_button);
		switch (mode) {
		case 0:
			deleteButton.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.GONE);
			break;
		case 1:
			sureButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		selectAllButton = (TextView) findViewById(R.id.select_all_button);
		adapter = new MessageThreadAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListeners() {
		deleteButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				// Only the row's check box is toggled here; this handler never writes isSelect
				// itself.
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.select_view);
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

	}

	@Override
	protected void loadData() {
		List<EncryptionMessage> messages = MessageManager.getInstance().getMessageList(this);

		// 取得两个SharedPreferences对象：
		getSharedPreferences("user_prikey_list", MODE_PRIVATE);
		getSharedPreferences("preferences", MODE_PRIVATE);

		if (targetId != "") {
			// Marks the thread whose id matches targetId as selected before the list reaches the
			// adapter.
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).get_id().equals(targetId)) {
					messages.get(i).isSelect = true;
					messages.set(i, messages.get(i));
					// Targets after index 6 scroll so three rows show above them; index 10 selects
					// row 7.
					if (i > 6) {// 定位到目标会话所在的item
						listView.setSelection(i - 3);
					} else {
						listView.setSelection(i);
					}
				}
			}
		}
		adapter.setData(messages);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all_button:
			// Every loaded row gets the same new value, overriding any row toggled on its own.
			allSelected = !allSelected;
			for (EncryptionMessage message : adapter.getData()) {
				message.isSelect = allSelected;
			}
			if (allSelected) {
				setTextViewDrawables(selectAllButton, -1,
						R.drawable.system_contact_icon_select, -1, -1);
			} else {
				setTextViewDrawables(selectAllButton, -1,
						R.drawable.system_contact_icon_unselect, -1, -1);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.str_Dialog_Confirm));
			builder.setMessage(getString(R.string.str_Delete_selected));
			builder.setPositiveButton(getString(R.string.str_button_Determine),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only rows with isSelect set are deleted. The list is reloaded right
							// away, and going back waits until the loading dialog is dismissed.
							final List<EncryptionMessage> messages = adapter.getData();
							final List<EncryptionMessage> deleteMessages = new ArrayList<EncryptionMessage>();
							for (EncryptionMessage m : messages) {
								Log.e("hl_debug", "message.isSelect :"
										+ m.isSelect);
								if (m.isSelect) {
									deleteMessages.add(m);
								}
							}

							MessageManager.getInstance().deleteMessages(
									MessageThreadListActivity.this,
									deleteMessages);
							final LoadingDialog difficultyDialog = new LoadingDialog(
									getContext(), MessageThreadListActivity.this.getString(R.string.ysx_delete_sms,deleteMessages.size()));
							difficultyDialog.show();
							difficultyDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											goBack();
										}
									});
							loadData();
						}
					});
			builder.setNegativeButton(getString(R.string.str_cafebox_canel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case R.id.sure_button:// 提交
			// Only the checked rows' numbers are returned; with none checked an empty list is
			// still returned with RESULT_OK.
			final List<EncryptionMessage> submitMessages = adapter.getData();
			ArrayList<String> phoneNumbers = new ArrayList<String>();
			for (EncryptionMessage m : submitMessages) {
				if (m.isSelect) {
					phoneNumbers.add(m.getPhoneNumber());
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("phone_number", phoneNumbers);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		targetId = getIntent().getStringExtra("onclickitemid");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_thread_list);
		// The mode is read after the layout is set; any value other than 1 gets the edit title.
		readMode(getIntent());
		switch (mode) {
		case 1:
			setTitleText(getString(R.string.str_Select_session));
			break;
		default:
			setTitleText(getString(R.string.str_Edit_private_conversation));
			break;
		}
	}
}
