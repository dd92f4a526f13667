package com.jalnedex.message;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.security.AesCipher;
import com.jalnedex.util.SessionManager;
import com.jalnedex.message.adapter.ChatMessageAdapter;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.manager.ContactManager;
import com.jalnedex.message.manager.MessageManager;
import com.jalnedex.message.notify.MessageNotifier;
import com.jalnedex.message.receiver.SmsSentReceiver;
import com.jalnedex.message.util.ContactCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one number, or a blank new conversation when no number is given (chatMode 0 or
 * 1). Messages are encrypted before being sent as SMS.
 */
public class MessageActivity extends NActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, MessageNotifier.MessageListener {

	/**
	 * Static so reloadMessages can query without an instance; it holds the most recently created
	 * activity.
	 */
	public static Context activeContext;
	protected static String TAG = "MessageActivity";

	private SmsManager smsManager;

	public static Intent createIntent(Context context, String initialPhoneNumber) {
		return createIntentWithContext(context, initialPhoneNumber, null);
	}

	public static Intent createIntentWithContext(Context context,
			String initialPhoneNumber, String initialMessageContext) {
		log("requestIntentByPhoneNumber () phoneNumber:"
				+ initialPhoneNumber + "  messageContext:" + initialMessageContext);
		Intent i = new Intent(context, MessageActivity.class);
		i.putExtra("key_phone_number", initialPhoneNumber);
		// The key is spelled "ket_message_context"; readIntent reads the same spelling, so both
		// must change together.
		i.putExtra("ket_message_context", initialMessageContext);
		return i;
	}

	private String phoneNumber;
	private int chatMode;
	private EncryptionContact contact;

	/**
	 * Mode 1 locks the number field to the fixed contact.
	 */
	private void updateView(boolean scrollToBottom) {
		switch (chatMode) {
		case 0:
			break;
		case 1:
			phoneNumberEdit.setEnabled(false);
			break;
		}
		if (contact != null) {
			phoneNumberEdit.setText(contact.getPhoneNumber());
		}

		if (scrollToBottom) {
			// An empty adapter gives index -1.
			messageList.setSelection(messageAdapter.getCount() - 1);
		}

	}

	private void readIntent(Intent intent) {
		phoneNumber = intent.getStringExtra("key_phone_number");
		// No number means new-conversation mode; otherwise an unknown number gets a placeholder
		// contact, so contact is never null in mode 1.
		if (phoneNumber == null) {
			chatMode = 0;
		} else {
			chatMode = 1;
			contact = ContactManager.getInstance().getContact(this, phoneNumber);
			if (contact == null) {
				contact = new EncryptionContact();
				contact.setPhoneNumber(phoneNumber);
			}
		}

		initialContext = intent.getStringExtra("ket_message_context");

		// contextEdit is null during onCreate, so initViews sets the text again later.
		if (contextEdit != null) {
			contextEdit.setText(initialContext);
		}
		log("readIntent :" + contact +"   intentMessageContext:"+initialContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView, because static reloadMessages relies on it.
		activeContext = this;
		preferences = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		readIntent(getIntent());
		setContentView(R.layout.send_message_activity);
		SessionManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionManager.getInstance().removeActivity(this);
	}

	private MessageNotifier messageNotifier = MessageNotifier
			.getInstance();

	@Override
	protected void onStop() {
		super.onStop();
		messageNotifier.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is added on resume and removed on stop, so updates only arrive while the
		// screen is visible.
		messageNotifier.addListener(this);
		refreshMessages();
	}

	public void refreshMessages() {
		loadMessages();
	}

	/**
	 * The static view fields are overwritten by each new instance and used by reloadMessages.
	 */
	static EditText phoneNumberEdit;
	ImageView chooseButton;
	EditText contextEdit;
	TextView sendButton;

	RelativeLayout contextLayout;

	static ListView messageList;

	static ChatMessageAdapter messageAdapter;

	TextView pointOutMessage;
	View pointOutLayout;
	Handler handler = new Handler();

	@Override
	protected void initViews() {
		contextLayout = (RelativeLayout) findViewById(R.id.message_context_layout);
		phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
		chooseButton = (ImageView) findViewById(R.id.choose_button);
		contextEdit = (EditText) findViewById(R.id.message_context_edit_text);
		contextEdit.setText(initialContext);
		sendButton = (TextView) findViewById(R.id.send_button);
		messageList = (ListView) findViewById(R.id.message_list);
		// The second lookup returns the same view as the first.
		messageList = (ListView) findViewById(R.id.message_list);

		pointOutMessage = (TextView) findViewById(R.id.point_out_message);
		pointOutLayout = findViewById(R.id.point_out_layout);

		messageAdapter = new ChatMessageAdapter(this);

		messageList.setAdapter(messageAdapter);
		switch (chatMode) {
		case 0:
			titleBar.titleView.setText(getString(R.string.str_New_private_conversation));
			break;
		case 1:
			titleBar.showRightButton();
			titleBar.setRightDrawables(0, 0, R.drawable.title_edit, 0);
			titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// messageContext is passed as the key extra DeleteMessageActivity reads;
					// loadData sets it to "".
					openActivity(DeleteMessageActivity.createIntent(getBaseContext(),
							phoneNumber, messageContext));
				}
			});
			break;
		}
	}

	@Override
	protected void initListeners() {
		chooseButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		messageList.setOnItemLongClickListener(this);
	}

	@Override
	protected void loadData() {
		if (phoneNumber != null) {
			showLoading();

			new Thread() {
				@Override
				public void run() {
					try {
						// Set on the background thread; the UI runnable below reads it afterwards
						// to give the adapter its key.
						messageContext = "";
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								switch (chatMode) {
								case 0:
									titleBar.titleView
											.setText(getString(R.string.str_New_private_conversation));
									break;
								case 1:
									phoneNumberEdit.setText(contact
											.getPhoneNumber());
									loadMessages();
									updateTitle();
									scrollToBottom();
									break;
								}
								messageAdapter.setPrivateKey(messageContext);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						logError("getPrivateKey error", e);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								switch (chatMode) {
								case 0:
									titleBar.titleView
											.setText(getString(R.string.str_New_private_conversation));
									break;
								case 1:
									phoneNumberEdit.setText(contact
											.getPhoneNumber());
									loadMessages();
									updateTitle();
									scrollToBottom();
									break;
								}
								// Only the failure path registers the listener here; onResume also
								// registers it, so the listener may be added twice.
								messageNotifier.addListener(MessageActivity.this);

							}
						});
					}
				}
			}.start();
		}
	}

	private SharedPreferences preferences;


	private String messageContext;

	private void updateTitle() {
		if (contact != null) {
			titleBar.setTitle(contact.getContactName());
		} else {
			titleBar.setTitle(getString(R.string.str_Private_information));
		}
	}

	private void scrollToBottom() {
		updateView(true);
	}

	private void loadMessages() {
		List<EncryptionMessage> messageList = MessageManager.getInstance().queryMessages(
				this,
				phoneNumberEdit.getText().toString(), "date",
				true);
		messageAdapter.setMessages(messageList);

	}

	@Override
	public void onMessageUpdated(EncryptionMessage message) {
		// Stores the updated status before reloading, so the list shows it.
		MessageManager.getInstance().saveMessage(this, message);
		refreshMessages();
		showSendingStatus();
	}

	@Override
	public void onDataChanged() {
		loadMessages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			sendMessage();
			break;
		}
	}

	private int simSlot=1 ;

	private String initialContext;

	AlertDialog dialog;

	private void sendEncryptedSms(EncryptionMessage encryptionMessage) {
		encryptionMessage.setLocalType(0);
		String content = null;

		try {
			String privateKey = encryptionMessage
					.getLocalEncodeKey(MessageActivity.this);
			SharedPreferences preferences = MessageActivity.this
					.getBaseContext().getSharedPreferences(
							"sysconfig", Context.MODE_PRIVATE);
			// If encryption throws, content stays null and the sending below still runs.
			String encodeContext = AesCipher.encrypt(
					encryptionMessage.getMessageContext(), privateKey);

			String loadingUrl = preferences.getString(
					"loading_url", "");
			// Newlines are stripped from the stored URL so the message body stays on its own
			// lines.
			loadingUrl = loadingUrl.replace("\n", "");
			content = getString(R.string.ysx_send_message)
					+ encodeContext
					+ getString(R.string.ysx_click_install, loadingUrl);

		} catch (Exception e) {
			e.printStackTrace();
			String message = getString(R.string.str_Encryption_failure);

			showToast(message);
		}

		smsManager = SmsManager.getDefault();
		ArrayList<String> divideContents = smsManager.divideMessage(content);

		Intent intent = new Intent();
		intent.setClass(MessageActivity.this, SmsSentReceiver.class);
		intent.putExtra("message_key", encryptionMessage);
		ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
		// Only one PendingIntent, for the first part. FLAG_ONE_SHOT with the fixed request code
		// means a later send with the same code reuses the pending entry.
		pendingIntents.add(PendingIntent.getBroadcast(
				MessageActivity.this.getBaseContext(), 10086, intent,
				PendingIntent.FLAG_ONE_SHOT));
		try {
			// Looks up a hidden six-argument sendMultipartTextMessage that takes a SIM slot; when
			// it is missing, the catch falls back to the public API without a slot.
			Class<?> clazz = Class.forName("android.telephony.SmsManager");
			Method getDefaultMethod = clazz.getMethod("getDefault", new Class[] {});
			Object reflectedSmsManager = getDefaultMethod.invoke(clazz);
			Method divideMessageMethod = clazz.getMethod("divideMessage", new Class[] {String.class});
			Method sendMultipartMethod = clazz.getMethod("sendMultipartTextMessage",new Class[] { String.class, String.class,ArrayList.class, ArrayList.class, ArrayList.class, int.class });
			ArrayList<String> reflectedContents = (ArrayList<String>) divideMessageMethod.invoke(
					reflectedSmsManager, content);
			TelephonyManager phoneMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

			
			String dualSim = ContactCache.getSimType(this);
			switch (dualSim) {
			case "double sim":
				AlertDialog.Builder normalDialog =  new AlertDialog.Builder(this.getBaseContext());
				View myLayoutXml = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.dialog_checksim,null);
				final Button sim1Button = (Button) myLayoutXml.findViewById(R.id.dialog_btn_sim1);
				final Button sim2Button = (Button) myLayoutXml.findViewById(R.id.dialog_btn_sim2);
				normalDialog.setView(myLayoutXml);
				// show() does not block, so the invoke below runs with the simSlot value from
				// before the dialog, not the user's choice.
				final AlertDialog dialog = normalDialog.create();
				dialog.show();
				sim1Button.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 simSlot=1;
		             dialog.dismiss();
		         }
		     });
		     sim2Button.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 simSlot=2;
		             dialog.dismiss();
		         }
		     });
			break;

			default:
				// Passes the phone type constant in as the slot value.
				simSlot = phoneMgr.getPhoneType();
			}
			sendMultipartMethod.invoke(reflectedSmsManager, encryptionMessage.getPhoneNumber(), null, reflectedContents, pendingIntents, null, simSlot);
		} catch (Exception e) {
			smsManager.sendMultipartTextMessage(
					encryptionMessage.getPhoneNumber(), null, divideContents,
					pendingIntents, null);
			e.printStackTrace();
		}
		showSendingStatus();
	}

	private void showEncrypting(EncryptionMessage encryptionMessage) {
		StringBuffer buffer = new StringBuffer();
		// Preview keeps only the first 12 characters; for example, a 20-character text shows 12
		// followed by "...".
		if (encryptionMessage.getMessageContext().length() > 12) {
			buffer.append(encryptionMessage.getMessageContext().substring(0, 12));
		} else {
			buffer.append(encryptionMessage.getMessageContext());
		}
		buffer.append("...").append("\n\n")
				.append(getString(R.string.str_Encryption_ing));
		pointOutMessage.setText(buffer.toString());
		pointOutLayout.setVisibility(View.VISIBLE);
	}

	private void showSendingStatus() {
		loadMessages();
		scrollToBottom();
		pointOutMessage.setText(getString(R.string.str_Is_sending));

		// The hint hides 2 s after the send status is shown, whether or not the send has finished.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pointOutLayout.setVisibility(View.GONE);
			}
		}, 2000);
	}

	private boolean sendMessage() {
		String messagePhoneNumber = phoneNumberEdit.getText().toString();
		if (messagePhoneNumber == null || messagePhoneNumber.isEmpty()) {
			String message = getString(R.string.str_number_cannotbe_empty);
			showToast(message);
		} else {
			final EncryptionMessage encryptionMessage = new EncryptionMessage();

			switch (chatMode) {
			case 0:
				encryptionMessage.setPhoneNumber(messagePhoneNumber);
				break;
			case 1:
				encryptionMessage.setPhoneNumber(messagePhoneNumber);
				if (contact != null) {
					encryptionMessage.setUserId(contact.getUser_encryption_id());
				}
				break;
			}

			// Dated 3 s in the past, which affects where it sorts among the date-ordered messages.
			encryptionMessage.setDate(System.currentTimeMillis() - 3000);
			encryptionMessage.setType(2);
			encryptionMessage.setStatus(0);
			encryptionMessage.setMessageContext(contextEdit.getText()
					.toString());
			encryptionMessage.setUserPhoneNumber(preferences.getString(
					"binding_phone", ""));

			// Cleared before sending; the message object already holds the text.
			contextEdit.setText("");

			showEncrypting(encryptionMessage);

			// The 1 s delay lets the encrypting hint show before the send work runs on the UI
			// thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendEncryptedSms(encryptionMessage);
				}
			}, 1000);
			return true;
		}
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		EncryptionMessage message = messageAdapter.getMessages().get(position);
		showMessageMenu(message);
		return true;
	}

	private void showMessageMenu(final EncryptionMessage message) {
		// One dialog is reused; a second long press while it is showing does nothing.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(MessageActivity.this).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.getWindow().setContentView(
					R.layout.message_alert_dialog);
			TextView copy = (TextView) dialog.getWindow().findViewById(
					R.id.item1);
			TextView delete = (TextView) dialog.getWindow().findViewById(
					R.id.item3);
			TextView zhuanfa = (TextView) dialog.getWindow().findViewById(
					R.id.item2);
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipBoard.setText(message
							.getEncryptionMessageContext(
									MessageActivity.this.getBaseContext(),messageContext));
					showToast(getString(R.string.str_Copy_success));
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					final AlertDialog deleteDialog = new AlertDialog.Builder(MessageActivity.this).create();
					deleteDialog.show();
					deleteDialog.getWindow().setContentView(R.layout.high_styst_alert_dialog_layout);
					TextView title = (TextView) deleteDialog.getWindow().findViewById(
							R.id.title);
					TextView titleMessage = (TextView) deleteDialog.getWindow().findViewById(
							R.id.message);
					TextView cancelView = (TextView) deleteDialog.getWindow().findViewById(R.id.button1);
					TextView deleteView = (TextView) deleteDialog.getWindow().findViewById(R.id.button2);
					title.setVisibility(View.GONE);
					titleMessage.setText(getString(R.string.str_sure_to_delete));
					deleteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MessageManager.getInstance().deleteMessage(MessageActivity.this,message);
							refreshMessages();
							deleteDialog.dismiss();
						}
					});
					cancelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});
				}
			});
			zhuanfa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Finishes first, then opens a new blank conversation with the decrypted text
					// filled in.
					finish();
					openActivity(createIntentWithContext(getBaseContext(),
									null, message.getEncryptionMessageContext(
											MessageActivity.this.getBaseContext(),messageContext)));
				}
			});

		}
	}

	/**
	 * Static entry point; works only once an instance has set activeContext and the static views.
	 */
	public static void reloadMessages() {

		List<EncryptionMessage> messageList = MessageManager.getInstance().queryMessages(
				activeContext,
				phoneNumberEdit.getText().toString(), "date",
				true);
		messageAdapter.setMessages(messageList);

		// size() is one past the last index; ListView clamps the selection to the last row.
		MessageActivity.messageList
				.setSelection(messageList.size());
	}

}
