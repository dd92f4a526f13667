/*
 * Lists the phone's SMS conversations, one row per thread, and copies the ones the user picks into
 * the app's own message and contact stores, optionally deleting them from the system afterwards.
 * loadData queries the system SMS provider on the UI thread to size a progress dialog, then runs
 * loadSystemMessages on the thread pool and hands the resulting list to the adapter on the UI
 * thread. Pressing commit opens a confirm dialog whose submit starts an import task on the pool,
 * and that task saves each selected thread's messages. Worker tasks report progress by posting
 * messages to the handler, which updates the progress views. The cancelled flag, set by the
 * progress dialog's cancel button, stops further progress posting during loading and further
 * saving during import.
 */
package com.jalnedex.message.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jalnedex.message.cache.MessageCache;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.helper.ContactDao;
import com.jalnedex.message.helper.ContactLookup;
import com.jalnedex.message.helper.MessageDao;
import com.jalnedex.message.helper.SystemSmsHelper;
import com.jalnedex.message.log.MessageLog;
import com.jalnedex.message.ui.adapter.SystemMessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载手机内部的短信
 * 
 *
 */
public class LoadSystemMessageActivity extends NActivity {
    private TextView selectAllButton;
    private ListView listView;
    private SystemMessageAdapter adapter;
    /**
     * Records what the select-all button last did, not the live selection; clicks on single rows
     * never change it.
     */
    private boolean allSelected = false;
    /**
     * Created once and reused; its content view is set again each time it is shown.
     */
    private AlertDialog selectDialog;
    private Button commitButton;
    private TextView cancelView;
    private TextView submitView;
    /**
     * Reassigned on every showSelectDialog call; the import task reads its checked state after the
     * dialog has closed to decide whether to delete threads.
     */
    private CheckBox deleteCheckBox;

    /**
     * Replaced by a new Dialog on every showProgressDialog call; the view fields below always
     * point into the latest one.
     */
    private Dialog progressDialog;
    private TextView dialogTitleView;
    private TextView dialogTipsView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    private TextView percentageView;
    private TextView scheduleView;
    private Button cancelButton;
    private Button createButton;
    /**
     * Reset to false in showProgressDialog, set by the cancel button, and read by the pool tasks
     * between rows.
     */
    private boolean cancelled;
    
    /**
     * Denominator for the progress text and the bar's maximum; only setProgressInfo assigns it.
     */
    private long totalCount;
    
    /**
     * Cleared by the completion dialog's negative button; it lasts only as long as this activity
     * instance.
     */
    private boolean showTips = true;
    
    /**
     * Built while the activity is constructed on the main thread, so its callback runs there and
     * pool threads can post to it. Codes used: 1001 updates progress, 1002 dismisses the dialog, 0
     * shows obj as a toast and then dismisses.
     */
    public Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1001:
				// 更新进度
		        if(msg.obj != null){
		        	// arg1 is the 1-based count handled so far and obj a display name, so the
		        	// third of twelve rows reads "[3/12]" followed by that name.
		        	progressTextView.setText("["+msg.arg1+"/"+totalCount+"]"+(String)msg.obj);
		        }
		        scheduleView.setText("["+msg.arg1+"/"+totalCount+"]");
		        // Float division gives the fraction done; with 3 of 12 handled, fraction is 0.25 and
		        // the label shows "25%". If totalCount is 0 the result is not a finite number.
		        float fraction= (float) msg.arg1/totalCount;
		        percentageView.setText((int)(fraction*100)+ "%");
		        Log.e("poss", fraction+"");
		        // The maximum is set again on every update, so the bar follows totalCount if
		        // setProgressInfo changed it.
		        progressBar.setMax((int) totalCount);
		        progressBar.setProgress(msg.arg1);
				break;
			case 1002:
				Log.e("msgwhat1002:", ""+msg.what);
		        if(progressDialog != null)
		        	progressDialog.dismiss();
				break;
			// There is no break here: after the toast, control falls into default and the progress
			// dialog is dismissed as well.
			case 0:
				String text = (String)msg.obj;
				showToast(text);
			default:
				if(progressDialog != null)
		        	progressDialog.dismiss();
			}
			// Returning false lets the Handler's own handleMessage run afterwards; it does nothing
			// for this handler.
			return false;
		}
	});
    
	/**
	 * 读取手机内部所有的短信联系人
	 * 
	 * @param context
	 * @return
	 */
	public List<EncryptionMessage> loadSystemMessages(Context context) {
	    // Runs on a pool thread. It reads one row per conversation, fills a message from that row,
	    // looks up the contact name by phone number and posts a 1001 update per row. Cancelling
	    // stops the updates but not the loop, so the full list is still returned.
	    String SMS_URI_ALL   = "content://sms/";
	    
	    // MAX(date) is aliased back to date; with the grouping below, SQLite takes the other bare
	    // columns from the row holding that maximum, which is each conversation's newest message.
	    String[] projection = new String[] {
	    	"MAX(date) date", "_id", "thread_id", "address", "person", "protocol", "status",
	    	"type", "read", "body"
		};
	    
	    String where = " 0=0";
	    
	    List<EncryptionMessage> list = new ArrayList<EncryptionMessage>();
	    Uri uri = Uri.parse(SMS_URI_ALL);
	    // The selection closes the parenthesis the provider wraps around it and appends GROUP BY
	    // thread_id, so the cursor yields one row per conversation, newest first.
	    Cursor cur = context.getContentResolver().query(uri, projection, where+") GROUP BY (thread_id", null, "date DESC");
	    // moveToFirst is false when the store has no messages, and an empty list is returned.
	    if (cur.moveToFirst()) {
	        int index = 0;
	        do {
	        	EncryptionMessage m = new EncryptionMessage();
				m.readFromSystem(context , cur);
				m.contact = new EncryptionContact();
				m.contact.setContactName(ContactLookup.getContactName(context, m.getPhoneNumber()));
	            list.add(m);
	            Log.e("系统短信", ""+m.getThreadId()+"<>"+m.contact.getContactName());
	            if(!cancelled){
	            	Message msg = new Message();
	            	msg.what = 1001;
	            	// Rows with no matching contact name show the unknown placeholder text in the
	            	// progress line instead.
	            	if(m.contact.getContactName()!=null && m.contact.getContactName()!=""){
	            		msg.obj = m.contact.getContactName();
	            	}else{
	            		msg.obj = getString(R.string.str_Judging_condition_Unknown);
	            	}
	            	// arg1 is 1-based: the first row reports 1 of totalCount. index still advances
	            	// while cancelled.
	            	msg.arg1 = index+1;
	            	handler.sendMessage(msg);
	            }
	            index++;
	        } while (cur.moveToNext());
	    }
	    MessageLog.print("requestSystemMessageThread messages count :" + list.size());
	    progressDialog.dismiss();
	    return list;
	}

	/**
	 * Shows the confirm dialog and binds its submit to l. When the dialog is already showing,
	 * nothing is rebound. Because the layout is set again on each show, the delete checkbox, the
	 * hidden second checkbox and both listeners are fresh every time.
	 */
	public void showSelectDialog(final View.OnClickListener l){
    	if(selectDialog == null){
    		selectDialog = new AlertDialog.Builder(this).create();
    	}
    	if(!selectDialog.isShowing()){
    		selectDialog.show();
        	selectDialog.getWindow().setContentView(R.layout.select_alert_dialog);
        	((TextView)selectDialog.getWindow().findViewById(R.id.title)).setText(this.getString(R.string.str_Import_selected_systemSMS));
        	deleteCheckBox = (CheckBox)selectDialog.getWindow().findViewById(R.id.check_box_1);
        	deleteCheckBox.setText(getString(R.string.str_Delete_selectedmessage_systemrecord));
        	selectDialog.getWindow().findViewById(R.id.check_box_2).setVisibility(View.GONE);
        	cancelView = (TextView) selectDialog.getWindow().findViewById(R.id.cancel);
        	cancelView.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			selectDialog.dismiss();
        		}
        	});
        	submitView = (TextView) selectDialog.getWindow().findViewById(R.id.submit);
        	submitView.setOnClickListener(l);
    	}
    }
	
	/**
	 * Resets cancelled, builds a new progress dialog and points every progress view field at it.
	 * It must run on the UI thread before any 1001 message arrives, since the handler writes to
	 * these fields.
	 */
	public void showProgressDialog(String title, String tips, long total){
		cancelled = false;
		progressDialog = new Dialog(this);
    	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view= View.inflate(this, R.layout.dialog_progressreminder, null);
        dialogTitleView = (TextView)view.findViewById(R.id.addDialogTitle);
        dialogTipsView = (TextView)view.findViewById(R.id.addDialogTips);
        progressTextView = (TextView)view.findViewById(R.id.addDialogprss);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        percentageView = (TextView)view.findViewById(R.id.tv_percentage);
        scheduleView = (TextView)view.findViewById(R.id.tv_schedule);
        cancelButton = (Button)view.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelled = true;
		        if(progressDialog != null)
		        	progressDialog.dismiss();
			}
		});
        createButton = (Button)view.findViewById(R.id.iv_create);
        // The create button stays hidden; its listener only closes the dialog and raises the
        // shared ImportFlags.createClicked flag.
        createButton.setVisibility(View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        if(progressDialog != null)
		        	progressDialog.dismiss();
		        ImportFlags.createClicked = true;
			}
		});
        // Called only after every view lookup, because it writes to the title, tips, schedule and
        // percentage views.
        setProgressInfo(title, tips, total);
        progressDialog.setContentView(view);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        // This later call is the one in effect, so touches outside the dialog do not close it.
        progressDialog.setCanceledOnTouchOutside(false);//设置触摸对话清除不消失
        progressDialog.show();
	}
	
	/**
	 * Null or empty title and tips leave the layout's own text; with total 12 the dialog starts at
	 * "1/12" and "0%" before any update arrives.
	 */
	public void setProgressInfo(String title, String tips, long total){
		this.totalCount = total;
    	if(title != null && !title.equals("")){
        	dialogTitleView.setText(title);
        }
    	if(tips != null && !tips.equals("")){
        	dialogTipsView.setText(tips);
        }
    	scheduleView.setText("1/"+totalCount);
    	percentageView.setText("0%");
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadsystemmessage);
        
        setTitleText(this.getString(R.string.str_System_SMS_records));
    }
    
    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        selectAllButton = (TextView) findViewById(R.id.select_all_button);
        commitButton = (Button) findViewById(R.id.commit);
        
        // The adapter starts empty; loadData fills it when the background load finishes.
        adapter = new SystemMessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        // Each click flips one row's selection, then counts all selected rows to relabel the
        // commit button. The count is passed to ysx_import_sms1; zero restores the plain import
        // label.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	adapter.getMessages().get(position).isSelect = !adapter.getMessages().get(position).isSelect;
            	adapter.notifyDataSetChanged();
            	int selectedCount = 0;
                for(EncryptionMessage cc : adapter.getMessages()){
                	selectedCount = (cc.isSelect == true ? selectedCount + 1 : selectedCount);
                }
                if(selectedCount > 0)
                	commitButton.setText(getString(R.string.ysx_import_sms1,selectedCount));
                else 
                	commitButton.setText(getString(R.string.str_Import_private_messages));
            }
        });
        // Commit only opens the confirm dialog; the import starts when that dialog's submit is
        // pressed.
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSelectDialog(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
		            	selectDialog.dismiss();
		            	// Counts the selected conversations to size the progress dialog; with none
		            	// selected the total is 0.
		            	int count = 0;
		            	for(EncryptionMessage cc : adapter.getMessages()){
		                	count = (cc.isSelect == true ? count + 1 : count);
		                }
		            	showProgressDialog(getString(R.string.str_Import_system_messages), getString(R.string.str_now_Import_system_messages), count);
		                ThreadPool.executor.submit(new Runnable() {
							@Override
							public void run() {
								// The cache's contact list is emptied first, and whatever it holds
								// after the loop is saved in one call at the end.
								MessageCache.getInstance().contacts.clear();
					            List<EncryptionMessage> selectLils = new ArrayList<EncryptionMessage>();
					            int index = 0;
					            for (EncryptionMessage conversation : adapter.getMessages()) {
					                if (conversation.isSelect){
						                // The number is saved for every selected conversation,
						                // including ones reached after cancel.
						                CallRecordHelper.saveNumber(getApplicationContext(), conversation.getPhoneNumber(),	conversation.contact.getContactName());
					                	// After cancel, the remaining selected threads are neither
					                	// copied nor added to selectLils, but index still advances
					                	// for each of them.
					                	if(!cancelled){
					                		List<EncryptionMessage> listTemp = new ArrayList<EncryptionMessage>();
							                // Copies every message of the thread, not just the
							                // newest row shown in the list.
							                listTemp.addAll(SystemSmsHelper.getThreadMessages(LoadSystemMessageActivity.this, conversation.getThreadId()));
							                EncryptionContact contact = new EncryptionContact();
							                if(conversation.contact.getContactName()!= null && conversation.contact.getContactName() != getString(R.string.str_Judging_condition_Unknown)){
							                	contact.setContactName(conversation.contact.getContactName());
							                	contact.setUser_encryption_id(ImportFlags.getUserEncryptionId(getApplicationContext()));
							                	contact.setPhoneNumber(conversation.getPhoneNumber());
							                	contact.setPhoneNumber(conversation.getPhoneNumber());
							                	ContactDao.getInstance().saveContact(LoadSystemMessageActivity.this, contact);
							                }
							                MessageDao.getInstance().saveMessages(LoadSystemMessageActivity.this, listTemp);
							                selectLils.add(conversation);
							        		Message msg = new Message();
							        		msg.what = 1001;
							        		msg.obj = conversation.contact.getContactName();
							        		// arg1 is the position among selected threads,
							        		// matching the count passed as the dialog's total.
							        		msg.arg1 = index+1;
							        		handler.sendMessage(msg);
					                	}
					                    index++;
					                }
					            }
					            StringBuffer sb = new StringBuffer(getString(R.string.str_Import_private_conversation_successfully));
					            
					            // 删除短信
					            if(deleteCheckBox.isChecked()){
					            	// Only threads whose messages were copied are deleted; ones
					            	// skipped after cancel stay in the system store.
					            	for (EncryptionMessage conversation : selectLils) {
					            		SystemSmsHelper.deleteThread(getApplicationContext(), conversation.getThreadId());
					            		Log.e("删除系统短信", ""+conversation.getThreadId()+"<>"+conversation.contact.getContactName());
					            	}
					            }
					            
					            // The success text gains the deletion note only when the checkbox
					            // was ticked.
					            if(deleteCheckBox.isChecked()){
					                sb.append("\n"+getString(R.string.str_systemmessages_hasalsobeen_deleted));
					            }
		            			ContactDao.getInstance().saveContacts(LoadSystemMessageActivity.this, MessageCache.getInstance().contacts);
		            			final StringBuffer sb_new = sb;
				        	// Runs on the UI thread: shows the result dialog unless tips were
				        	// turned off, and dismisses the progress dialog either way.
				        	runOnUiThread(new Runnable() {
								// 导入完成后在主线程中执行
								@Override
								public void run() {
									if(showTips){
									new AlertDialog.Builder(LoadSystemMessageActivity.this)
						                    .setTitle(LoadSystemMessageActivity.this.getString(R.string.str_Dialog_Prompt))
						                    .setMessage(sb_new.toString())
						                    .setPositiveButton(LoadSystemMessageActivity.this.getString(R.string.str_Dialog_Gotit), new DialogInterface.OnClickListener() {
						                        @Override
						                        public void onClick(DialogInterface dialog, int which) {
						                            dialog.dismiss();
						                            // onImportDone is reached only through this button,
						                            // so it never runs while tips are turned off.
						                            onImportDone();
						                        }
						                    }).setNegativeButton(getString(R.string.str_Dialog_Nolongertips),new DialogInterface.OnClickListener() {
					                        
					                        @Override
					                        public void onClick(DialogInterface dialog, int arg1) {
					                        	dialog.dismiss();
					                        	// Only the flag changes on this path; onImportDone
					                        	// is not called.
					                        	showTips = false;
					                        }
					                    })
						                    .show();
									}
	                    			progressDialog.dismiss();
								}
				         });
		            			// index counts every selected conversation, including ones skipped
		            			// after cancel.
		            			String tips = getString(R.string.ysx_import_sms2,index);
		        	    		Message msg = new Message();
		        	    		// Code 0 shows the toast and, by falling through, dismisses the
		        	    		// progress dialog once more.
		        	    		msg.what = 0;
		        	    		msg.obj = tips;
		        	    		handler.sendMessage(msg);
							}
		                });
		            	
					}
				});
            	
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The branch follows allSelected, which flips on every press, so after single-row
            	// clicks it may not match what the rows show.
            	if(allSelected){
            		for(EncryptionMessage cc : adapter.getMessages()){
            			cc.isSelect = false;
                    }
	            	setTextViewDrawable(selectAllButton, -1, R.drawable.system_contact_icon_unselect, -1, -1);
	            }else{
	            	for(EncryptionMessage cc : adapter.getMessages()){
            			cc.isSelect = true;
                    }
	            	setTextViewDrawable(selectAllButton, -1, R.drawable.system_contact_icon_select, -1, -1);
            	}
            	adapter.notifyDataSetChanged();
                allSelected = !allSelected;
                // Recounts after the change; the count is passed to ysx_import_sms3, and zero
                // restores the plain import label.
                int selectedCount = 0;
                for(EncryptionMessage cc : adapter.getMessages()){
                	selectedCount = (cc.isSelect == true ? selectedCount + 1 : selectedCount);
                }
                if(selectedCount > 0)
                	commitButton.setText(getString(R.string.ysx_import_sms3,selectedCount));
                else 
                	commitButton.setText(getString(R.string.str_Import_private_messages));
            }
        });
    }

    @Override
    protected void loadData() {
    	// The query here runs on the UI thread only to size the progress dialog;
    	// loadSystemMessages repeats it on a pool thread. Any exception in this block, such as a
    	// null cursor from the provider, shows the settings toast instead of loading.
    	try{
			String SMS_URI_ALL   = "content://sms/";
			String[] projection = new String[] {
				"MAX(date) date", "_id", "thread_id", "address", "person", "protocol", "status",
				"type", "read", "body"
		    };
			
		    List<EncryptionMessage> list = new ArrayList<EncryptionMessage>();
		    Uri uri = Uri.parse(SMS_URI_ALL);
		    Cursor cur = getApplicationContext().getContentResolver().query(uri, projection, " 0=0) GROUP BY (thread_id", null, "date DESC");
	    	// Sizes progress to the number of conversation rows, which is also how many 1001
	    	// updates the load can post.
	    	showProgressDialog(this.getString(R.string.str_Load_SMS), this.getString(R.string.str_now_Load_SMS), cur.getCount());
    		Log.e("xitong:", ""+cur.getCount());
        	progressDialog.show();
        	ThreadPool.executor.submit(new Runnable() {

				@Override
				public void run() {
					// Blocks this pool thread until every conversation row has been read.
					final List<EncryptionMessage> list = loadSystemMessages(getApplicationContext());
                    //主线程中执行  内容是子线程传过来的
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter is only touched on the UI thread, after the whole list
                            // has been built.
                            adapter.setMessages(list);
                            refreshView();
                        }
                    });
				}
        		
        	});
    	}catch(Exception e){
            Toast.makeText(this, this.getString(R.string.str_Please_gotoSetting_message), Toast.LENGTH_SHORT).show();
    	}
        
    }
    
}
