/*
 * Lists the device's system call log so the user can pick entries and copy them into the app's own
 * store, optionally deleting them from the system log afterwards. loadData counts the call-log
 * rows to size a progress dialog, then a pool thread runs loadCallLogs, which posts per-row
 * progress to messageHandler and finally signals loadHandler to hand the filled list to the
 * adapter. The shared list ContactCache.getInstance().callLogs holds the rows and their isSelect
 * flags, which the row click and select-all handlers toggle. The import handler copies the
 * selected rows on a pool thread and reports progress and a summary through messageHandler. The
 * cancelled flag, set by the progress dialog's cancel button, is read by both worker threads.
 */
package com.jalnedex.message.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alib.base.thread.ThreadPool;

import com.jalnedex.R;
import com.jalnedex.common.ImportFlags;
import com.jalnedex.util.CallRecordHelper;
import com.jalnedex.message.NActivity;
import com.jalnedex.message.cache.ContactCache;
import com.jalnedex.message.dao.EncryptionCallLog;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.manager.CallLogManager;
import com.jalnedex.message.manager.ContactManager;
import com.jalnedex.message.manager.ContactPhoneHelper;
import com.jalnedex.message.ui.adapter.CallLogAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoadSystemRecordActivity extends NActivity {
	private ContentResolver resolver;
	private ListView listView;
	private TextView selectAllButton;
	private CallLogAdapter adapter;
	private Button importButton;
	private TextView titleText;
	private TextView tipsText;
	private TextView progressText;
	private ProgressBar progressBar;
	private TextView percentText;
	private TextView scheduleText;
	private Button cancelButton;
	private Button createButton;

	private Dialog progressDialog;

	/**
	 * Mirrors the select-all toggle; it flips on every select-all click and is not updated when
	 * single rows are toggled.
	 */
	private boolean allSelected = false;

	// 导入完成后是否弹出提示框
	private boolean showTips = true;

	/**
	 * Denominator of every progress text, set by updateProgress; with 40 rows and arg1 5,
	 * messageHandler shows "[5/40]" and 12%.
	 */
	private long totalCount;

	/**
	 * Set true by the progress dialog's cancel button and read by the worker threads; it is reset
	 * to false only when an import is confirmed.
	 */
	private boolean cancelled;

	/**
	 * Built during construction with the no-argument Handler constructor, so it runs on the thread
	 * that created the activity; message 100 is sent once loadCallLogs has replaced the cached
	 * list.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				onDataLoaded();
				// The worker assigns a new list to callLogs, so the adapter must be given the
				// current reference here rather than keep the one passed to its constructor.
				adapter.setData((ContactCache.getInstance().callLogs));
			}
		}
	};

	/**
	 * 加载系统通话记录
	 */
	private List<EncryptionCallLog> loadCallLogs() {
		// Runs on a pool thread and reads every column of every call-log row in the provider's
		// default order.
		Cursor cursor = getContentResolver().query(
				CallLog.Calls.CONTENT_URI,// 系统通话记录地址
				null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);// 读取全部通话记录
		List<EncryptionCallLog> list = new ArrayList<EncryptionCallLog>();
		// 循环遍历
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex(CallLog.Calls._ID);
			int phoneNumberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int calldate = cursor.getColumnIndex(CallLog.Calls.DATE);
			int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int durationColumn = cursor
					.getColumnIndex(CallLog.Calls.DURATION);
			int i = 0;
			do {
				EncryptionCallLog callLog = new EncryptionCallLog();
				callLog.setSystemId(cursor.getString(idColumn));
				callLog.setPhoneNumber(cursor.getString(phoneNumberColumn));
				// TYPE and DATE are read as strings and parsed into int and long.
				callLog.setType(Integer
						.parseInt(cursor.getString(typeColumn)));
				callLog.setTimer(Long.parseLong(cursor.getString(calldate)));
				callLog.userName = cursor.getString(nameColumn);
				callLog.setDuration(cursor.getLong(durationColumn));
				list.add(callLog);
				Log.e("系统通话记录", callLog.getSystemId() + "<>"
						+ callLog.userName);
				// After a cancel only the progress messages stop; the loop still reads every row,
				// so the returned list is complete.
				if (!cancelled) {
					android.os.Message message = new android.os.Message();
					message.what = 1001;
					if (callLog.userName != null && !callLog.userName.equals("")) {
						message.obj = callLog.userName;
					} else {
						message.obj = LoadSystemRecordActivity.this
								.getString(R.string.str_Judging_condition_Unknown);
					}
					// arg1 is the 1-based row count, so the first row reports "[1/N]".
					message.arg1 = i + 1;
					messageHandler.sendMessage(message);
				}
				i++;
			} while (cursor.moveToNext());
		}
		// The dialog closes here, before the list is returned and before loadHandler receives
		// message 100.
		progressDialog.dismiss();
		return list;
	}

	private AlertDialog alertDialog;
	/**
	 * Read later by the import worker to decide whether the imported rows are removed from the
	 * system call log.
	 */
	private CheckBox deleteCheckBox;

	private TextView cancelText;

	private TextView submitText;

	/**
	 * Creates the AlertDialog once and reuses it; each time it is not already showing, the content
	 * view is set again, so the views and listeners are bound anew, while a call during display
	 * does nothing. The action goes on the submit view and must dismiss the dialog itself.
	 */
	public void showImportDialog(View.OnClickListener action) {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
			alertDialog.getWindow().setContentView(R.layout.select_alert_dialog);
			((TextView) alertDialog.getWindow().findViewById(R.id.title))
					.setText(getString(R.string.str_Import_selected_callrecord));
			deleteCheckBox = (CheckBox) alertDialog.getWindow().findViewById(
					R.id.check_box_1);
			deleteCheckBox.setText(getString(R.string.str_Delete_selected_from_systemrecord));
			alertDialog.getWindow().findViewById(R.id.check_box_2)
					.setVisibility(View.GONE);
			cancelText = (TextView) alertDialog.getWindow().findViewById(
					R.id.cancel);
			cancelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

				}
			});
			submitText = (TextView) alertDialog.getWindow().findViewById(
					R.id.submit);
			submitText.setOnClickListener(action);

		}
	}

	/**
	 * Each call creates a new Dialog and rebinds the progress view fields that messageHandler and
	 * updateProgress write to, so it must run before any progress message arrives.
	 */
	public void showProgressDialog(String title,String tips, long totalCount) {
		progressDialog = new Dialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		View view = View.inflate(this, R.layout.dialog_progressreminder, null);
		
		titleText = (TextView) view.findViewById(R.id.addDialogTitle);
		tipsText = (TextView) view.findViewById(R.id.addDialogTips);
		progressText = (TextView) view.findViewById(R.id.addDialogprss); // 进度值
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar); // 进度条
		percentText = (TextView) view.findViewById(R.id.tv_percentage); // 百分比文本值
		scheduleText = (TextView) view.findViewById(R.id.tv_schedule); // 进度值
		cancelButton = (Button) view.findViewById(R.id.iv_cancel); // 取消按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the dialog closes, so a worker sees it at its next check.
				cancelled = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		createButton = (Button) view.findViewById(R.id.iv_create);
		// The button is hidden, but its listener still sets the shared ImportFlags.createClicked
		// when clicked.
		createButton.setVisibility(View.GONE);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ImportFlags.createClicked = true;
			}
		});

		updateProgress(title,tips, totalCount);
		progressDialog.setContentView(view);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.getWindow().setGravity(Gravity.CENTER);

		// This later call overrides the one above, so touches outside the dialog do not close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 1001 updates the progress views, 1002 closes the dialog, 0 shows msg.obj as a toast and
	 * falls through to default, and every other code also closes the dialog. Returning false lets
	 * the Handler's own handleMessage run as well.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (msg.obj != null) {
					progressText.setText("[" + msg.arg1 + "/" + totalCount
							+ "]" + (String) msg.obj);
				}
				scheduleText.setText("[" + msg.arg1 + "/" + totalCount + "]");
				// With totalCount 0 the float division gives Infinity and the cast shows
				// Integer.MAX_VALUE percent.
				float fraction = (float) msg.arg1 / totalCount;
				percentText.setText((int) (fraction * 100) + "%");

				Log.e("poss", fraction + "");

				// The maximum is reset on every message because totalCount may have changed since
				// the last dialog.
				progressBar.setMax((int) totalCount);
				progressBar.setProgress(msg.arg1);
				break;
			case 1002:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 0:
				String text = (String) msg.obj;
				showToast(text);
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * A null or empty title or tips leaves the text from the layout; the schedule text starts at
	 * "1/N" before any item is counted.
	 */
	public void updateProgress(String title, String tips,
			long totalCount) {
		this.totalCount = totalCount;
		if (title != null && !title.equals("")) {
			titleText.setText(title);
		}
		if (tips != null && !tips.equals("")) {
			tipsText.setText(tips);
		}
		scheduleText.setText("1/" + this.totalCount);
		percentText.setText("0%");
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.activity_loadsystemrecord_listview);
		selectAllButton = (TextView) findViewById(R.id.activity_loadsystemrecord_button_selectall);
		importButton = (Button) findViewById(R.id.activity_loadsystemrecord_button_load);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// position indexes callLogs directly, so the adapter must show that list in the
				// same order.
				if (ContactCache.getInstance().callLogs.size() > 0) {
					ContactCache.getInstance().callLogs.get(postion).isSelect = !ContactCache
							.getInstance().callLogs.get(postion).isSelect;
					// The selected count is recomputed with a full scan on each click to label the
					// import button.
					int count = 0;
					for (EncryptionCallLog callLog : ContactCache.getInstance().callLogs) {
						if (callLog.isSelect) {
							count++;
						}
					}
					if (count > 0) {
						importButton.setText(getString(R.string.ysx_import_record,count));
					} else {
						importButton
								.setText(getString(R.string.str_Import_private_calls));
					}

					adapter.setData((ContactCache.getInstance().callLogs));
				}
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets every row to the opposite of the current toggle state, discarding
				// single-row changes.
				if (allSelected) {
					for (EncryptionCallLog callLog : ContactCache.getInstance().callLogs) {
						callLog.isSelect = false;
					}
					setTextViewDrawables(selectAllButton, -1,
							R.drawable.system_contact_icon_unselect, -1, -1);
				} else {
					for (EncryptionCallLog callLog : ContactCache.getInstance().callLogs) {
						callLog.isSelect = true;
					}
					setTextViewDrawables(selectAllButton, -1,
							R.drawable.system_contact_icon_select, -1, -1);
				}
				allSelected = !allSelected;
				int count = 0;
				for (EncryptionCallLog callLog : ContactCache.getInstance().callLogs) {
					if (callLog.isSelect) {
						count++;
					}
				}
				if (count > 0) {
					importButton.setText(getString(R.string.ysx_import_record,count));
				} else {
					importButton.setText(getString(R.string.str_Import_private_calls));
				}
				adapter.setData((ContactCache.getInstance().callLogs));
			}
		});
		importButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImportDialog(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Cleared here so a cancel from an earlier load or import does not stop
						// this run.
						cancelled = false;
						int count = 0;
						for (EncryptionCallLog callLog : ContactCache.getInstance().callLogs) {
							if (callLog.isSelect) {
								count++;
							}
						}
						// The progress dialog is sized by the number of selected rows.
						showProgressDialog(getString(R.string.str_Import_calls),
								getString(R.string.str_now_Import_calls),
								count);
						ThreadPool.executor.submit(new Runnable() {

							@Override
							public void run() {
								int selectedCount = 0;
								int importedCount = 0;
								int processedCount = 0;
								// Both shared lists are emptied so this run starts from nothing.
								ContactCache.getInstance().importedItems.clear();
								ContactCache.getInstance().selectedCallLogs.clear();
								for (EncryptionCallLog callLog : ContactCache
										.getInstance().callLogs) {
									if (callLog.isSelect) {
										selectedCount++;
										// Each selected row is unselected as it is taken,
										// including rows taken after a cancel.
										callLog.isSelect = false;
										ContactCache.getInstance().selectedCallLogs.add(callLog);
										// Saving the number and adding the contact both happen
										// before the cancel check, so they run for every selected
										// row.
										CallRecordHelper.saveNumber(getContext(),
												callLog.getPhoneNumber(),
												callLog.userName);
										EncryptionContact contact = new EncryptionContact();
										if (callLog.userName != null
												&& callLog.userName != getString(R.string.str_Judging_condition_Unknown)) {
											contact.setContactName(callLog.userName);
											contact.setUser_encryption_id(ImportFlags
													.getUserEncryptionId(getApplicationContext()));
											contact.setContactType(callLog
													.getType());
											contact.setPhoneNumber(callLog
													.getPhoneNumber());
											ContactManager.getInstance().addContact(
													LoadSystemRecordActivity.this,
													contact);
										}
										// After a cancel, rows are still collected but neither
										// imported nor reported, so processedCount keeps the count
										// reached before the cancel.
										if (cancelled) {
											continue;
										}
										// The whole growing selectedCallLogs list is passed each
										// time; the third selected row passes three entries, and a
										// positive result counts this row as imported.
										int result = CallLogManager.getInstance()
												.importCallLogs(getContext(),
														ContactCache.getInstance().selectedCallLogs);
										processedCount = selectedCount;
										Message message = new Message();
										message.what = 1001;
										message.obj = callLog.userName;
										message.arg1 = selectedCount;
										messageHandler.sendMessage(message);
										if (result > 0) {
											importedCount++;
										}
									}
								}
								// Deletion uses the system id read at load time and covers only
								// the selected entries passed to the import before any cancel.
								if (deleteCheckBox.isChecked()) {//删除系统记录
									int deleteIndex = 0;
									for (EncryptionCallLog callLog : ContactCache
											.getInstance().selectedCallLogs) {
										if (deleteIndex++ >= processedCount) {
											break;
										}
										ContactPhoneHelper.deleteCallLog(
												LoadSystemRecordActivity.this,
												callLog.getSystemId());
										Log.e("删除系统通话记录", callLog.getSystemId()
												+ "<>" + callLog.userName);
									}
								}
								// The summary text is built on the worker and gets a second line
								// when deletion was chosen.
								final StringBuffer sb = new StringBuffer(getString(R.string.str_Import_private_callrecord_successfully));
								if (deleteCheckBox.isChecked()) {
									sb.append("\n" + getString(R.string.str_systemcallrecords_arealso_deleted));
								}
								// The alert is shown on the UI thread; "Got it" goes back, and "No
								// longer tips" sets showTips false, so later imports in this
								// activity show no alert. The progress dialog closes either way.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (showTips) {
											new AlertDialog.Builder(
													LoadSystemRecordActivity.this)
													.setTitle(getString(R.string.str_Dialog_Prompt))
													.setMessage(sb.toString())
													.setPositiveButton(
															getString(R.string.str_Dialog_Gotit),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	goBack();
																}
															})
													.setNegativeButton(
															getString(R.string.str_Dialog_Nolongertips),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	showTips = false;
																}
															}).show();
										}
										progressDialog.dismiss();
									}
								});
								// Formatted with the selected and failed counts; with 10 selected
								// and 8 imported it gets 10 and 2. Message 0 shows it as a toast
								// and, by falling through, closes the dialog.
								String content = LoadSystemRecordActivity.this.getString(R.string.ysx_import_record1,selectedCount,selectedCount-importedCount);
								Message message = new Message();
								message.what = 0;
								message.obj = content;
								messageHandler.sendMessage(message);
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected void loadData() {
		try {
			resolver = getContentResolver();
			// The adapter gets the current list before it is cleared; later setData calls hand it
			// the list the worker builds.
			adapter = new CallLogAdapter(this, ContactCache.getInstance().callLogs);
			ContactCache.getInstance().callLogs.clear();
			// The list was just cleared, so this branch runs on each call.
			if (ContactCache.getInstance().callLogs.size() == 0) {
				// This query is used only for the row count that sizes the progress dialog;
				// loadCallLogs queries again on the worker.
				Cursor cursor = getContentResolver().query(
						CallLog.Calls.CONTENT_URI,// 系统通话记录地址
						null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);// 读取全部通话记录
				showProgressDialog(getString(R.string.str_Load_callrecord),
						getString(R.string.str_now_Load_callrecord),cursor.getCount());

				progressDialog.show();
				ThreadPool.executor.submit(new Runnable() {
					@Override
					public void run() {
						ContactCache.getInstance().callLogs = loadCallLogs();

						loadHandler
								.sendEmptyMessage(100);

					}
				});
			}

			// The adapter shows an empty list until loadHandler receives message 100.
			listView.setAdapter(adapter);
			adapter.setData((ContactCache.getInstance().callLogs));
		} catch (Exception e) {
			// Any exception here, such as a refused call-log permission, ends in this toast
			// instead of a crash.
			Toast.makeText(this, getString(R.string.str_Please_gotoSetting_record), Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadsystemrecord);
		setTitleText(getString(R.string.str_System_callrecording));
	}

}
