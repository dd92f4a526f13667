/*
 * Adds a new private contact or edits an existing one, then optionally pulls in that number's
 * system call logs and messages. createIntent packs a contact id and a mode into the Intent.
 * onCreate reads them back in loadContact and prefills the form with fillForm. Pressing OK runs
 * saveContact, which writes through ContactManager and checks the returned string against
 * localized outcome strings. On success it runs the selected syncs and finishes. When the loaded
 * contact carries a system raw contact id, the system name is also rewritten through the contacts
 * provider.
 */
package com.jalnedex.message.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.util.CallRecordHelper;
import com.jalnedex.message.widget.pinyin.PinYinHelper;
import com.jalnedex.message.NActivity;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.manager.CallLogManager;
import com.jalnedex.message.manager.ContactDataHelper;
import com.jalnedex.message.manager.ContactManager;
import com.jalnedex.message.manager.ContactPhoneHelper;
import com.jalnedex.message.manager.MessageManager;

import java.util.List;

/**
 * 添加或编辑联系人
 * 
 */
public class EditContactActivity extends NActivity implements View.OnClickListener {

	/**
	 * Extra keys shared by createIntent and loadContact; both sides must use the same keys for the
	 * id and mode to arrive.
	 */
	private static final String KEY_ID = "key_id";
	private static final String KEY_MODE = "key_mode";

	private Button okButton;// 确定
	private EditText nameInput;// 输入联系人姓名
	private EditText phoneInput;// 输入联系人电话号码
	private CheckBox syncMessageCheck;
	private CheckBox syncRecordCheck;
	private TextView nameLabel;
	private TextView phoneLabel;

	/**
	 * Stays null when no id was passed; saveContact then creates a new contact, so a null id means
	 * add and a non-null id means edit.
	 */
	private EncryptionContact contact;// 在编辑状态中，联系人对象
	/**
	 * Read with a default of 0 when the extra is missing. In this activity it is only logged.
	 */
	private int mode;// 联系人编辑的状态

	public static Intent createIntent(Context context, String id, int mode) {
		Intent intent = new Intent();
		intent.setClass(context, EditContactActivity.class);
		intent.putExtra(KEY_ID, id);
		intent.putExtra(KEY_MODE, mode);
		return intent;
	}

	private void loadContact(Intent intent) {
		String id = intent.getStringExtra(KEY_ID);
		if (id != null) {
			// The lookup result is not checked here, so a null result falls back to the add path,
			// as a missing id does.
			contact = ContactManager.getInstance().getContactById(this, id);
		}

		mode = intent.getIntExtra(KEY_MODE, 0);

		log("start EditContactActivity by id :" + id + "     currentMode:" + mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editcontact);
		setTitleText(getString(R.string.str_Private_address));
		loadContact(getIntent());
		// fillForm uses contact, so it must run after loadContact. Both run after setContentView
		// so the input fields exist.
		fillForm();
		context = this;
	}

	/**
	 * Set only by fillForm from an existing contact; for a new contact it stays null and the
	 * system-name update is skipped.
	 */
	private String rawContactId;
	private Context context;

	private void fillForm() {
		if (contact != null) {
			nameInput.setText(contact.getContactName());
			phoneInput.setText(contact.getPhoneNumber());
			rawContactId = contact.getRowcontactID();
		}
	}

	@Override
	protected void initViews() {
		nameLabel = (TextView) findViewById(R.id.activity_editcontact_textview_name);
		nameInput = (EditText) findViewById(R.id.activity_editcontact_edittext_nameinput);
		phoneLabel = (TextView) findViewById(R.id.activity_editcontact_textview_phone);
		phoneInput = (EditText) findViewById(R.id.activity_editcontact_edittext_phoneinput);
		syncMessageCheck = (CheckBox) findViewById(R.id.activity_editcontact_checkbox_loadsystemmessage);
		syncRecordCheck = (CheckBox) findViewById(R.id.activity_editcontact_checkbox_loadsystemrecord);
		okButton = (Button) findViewById(R.id.activity_editcontact_button_ok);

		okButton.setOnClickListener(this);

		// Both imports are on by default, so a plain save also pulls in the number's system call
		// logs and messages.
		syncMessageCheck.setChecked(true);
		syncRecordCheck.setChecked(true);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_editcontact_button_ok:
			saveContact();// 保存数据,加载聊天及通话记录
			break;
		}
	}

	/**
	 * 保存数据
	 */
	private void saveContact() {
		// Editing reuses the loaded object, so its id is kept and the save updates that contact
		// rather than adding a copy.
		if (contact == null) {
			contact = new EncryptionContact();
		}

		contact.setContactName(nameInput.getText().toString());
		contact.setPhoneNumber(phoneInput.getText().toString());
		// The pinyin form of the name is stored beside the name, computed from the same input
		// text.
		contact.setPinYinName(PinYinHelper.toPinYin(nameInput.getText().toString()));
		contact.setContactType(0);

		// The system contact's name is rewritten before the save result is known, so it changes
		// even when the save below reports failure or a duplicate.
		if (rawContactId != null && Integer.parseInt(rawContactId) > 0) {
			Log.e("updaterowcontactID:", rawContactId);
			updateContactName(Integer.parseInt(rawContactId), nameInput.getText().toString());
		}

		showProgress();
		String result = ContactManager.getInstance().saveContact(this, contact);
		// The manager reports its outcome as a localized string. Each failure string shows a
		// toast, hides the progress and keeps the screen open for correction; any other value
		// counts as success.
		if (result.equals(this.getString(R.string.str_Judging_condition_Failure))) {
			showToast(this.getString(R.string.str_save_Failure));
			hideProgress();
		} else if (result.equals(this.getString(R.string.str_Judging_condition_have))) {
			showToast(this.getString(R.string.str_thiscontent_have));
			hideProgress();
		} else if (result.equals(this.getString(R.string.str_Judging_condition_phonenotconsistent))) {
			showToast(this.getString(R.string.str_Judging_condition_phonenotconsistent));
			hideProgress();
		} else {
			if (syncRecordCheck.isChecked()) {
				// Call logs for this number are imported through the filter built by
				// ContactPhoneHelper.
				CallLogManager.getInstance().loadCallLogs(EditContactActivity.this, ContactPhoneHelper.getCallLogFilter(this, contact.getPhoneNumber()));
			}
			if (syncMessageCheck.isChecked()) {
				// Messages are loaded once per system raw contact tied to the number; for example,
				// two raw contacts give two loadSystemMessages calls, each using the phone stored
				// for that raw id.
				List<String> rawContactIds = ContactDataHelper.getRawContactIds(this, contact.getPhoneNumber());
				for (String rawContactId : rawContactIds) {
					String receiverPhone = ContactDataHelper.getPhoneByRawId(this, rawContactId);
					MessageManager.getInstance().loadSystemMessages(this, receiverPhone);
				}
			}
			hideProgress();
			// Existing call records for the number are renamed to the saved name before the
			// activity closes.
			CallRecordHelper.syncCallRecordName(this, contact.getPhoneNumber(), contact.getContactName());
			showToast(getString(R.string.str_save_success));
			finish();
		}
	}

	/**
	 * Sets the raw contact's structured-name data row so the full text goes to the given name and
	 * the family name is blank. Writing through the contacts provider needs the WRITE_CONTACTS
	 * permission.
	 */
	public void updateContactName(long rawContactId, String name) {
		// 更新RawContacts中的姓名,实际更新的是data表
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.FAMILY_NAME, "");
		values.put(StructuredName.GIVEN_NAME, name);
		// The filter limits the update to the structured-name row of this raw contact, leaving its
		// phone and other data rows untouched.
		String where = ContactsContract.Data.RAW_CONTACT_ID + " = ?" + "AND " + ContactsContract.Data.MIMETYPE + "=?";

		String[] selectionArgs = new String[] { String.valueOf(rawContactId), StructuredName.CONTENT_ITEM_TYPE };
		Uri updateUri = ContactsContract.Data.CONTENT_URI;
		Log.e("url", updateUri + "<>" + name);
		getContentResolver().update(updateUri, values, where, selectionArgs);
	}
}
