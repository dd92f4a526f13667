/*
 * Shows a plain-text note and lets the user edit and upload it. With a "path" extra the file is
 * read and shown read-only until the edit button is pressed; without one the screen opens empty in
 * edit mode. Typing passes an emoji warning filter and a 10000-character cap. Back, the left bar
 * item or the finish item call doBackSave, which writes the text with CRLF line breaks to a local
 * file and asks the transfer service to upload it. A broadcast receiver then dismisses the upload
 * dialog and attaches a note name built from the start of the text.
 */
package cn.drasalio.android.filebrowser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.EmojiFilter;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.NetworkTypeUtil;
import com.jalnedex.util.UserSafeboxUtil;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteActivity extends BasicActivity{
	private static final String TAG = "NoteActivity";
	private EditText mEditText;
	private Dialog mDialog = null;
	private ActionBar mActionBar;
	public TextActionBarItem mManagerActionBarItem;
	private String path;
	private Long fid;
	private MyBrodcastReceiver myBrodcastReceiver;
	private TextView mBtnEdit;
	/**
	 * True while the text is editable; it decides whether back saves or simply finishes.
	 */
	private boolean isEdit = false;
	/**
	 * Character cap shared by the length input filter and by the check in doBackSave.
	 */
	private int MAX_EN=10000;
	/**
	 * Text as last loaded from path, compared with the edited text in doBackSave; it stays null
	 * for a new note, so any non-empty text counts as changed.
	 */
	private String content;
	/**
	 * Used both to decode in getTextFromFile and to encode in writeTxtContent, so a note is read
	 * back in the charset it was written in.
	 */
	private String charsetName = "UTF-8";
	private static final String rootname = "隐身侠记事本";
	/**
	 * Remote folder that uploads go into.
	 */
	private static final String root = File.separator+rootname;
    private Handler handler=new Handler();
	/**
	 * First 30 characters of the saved text, set before each upload and read by the receiver to
	 * name the note.
	 */
	private String fileName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		// Defaults to 0 when the extra is missing.
		fid = intent.getLongExtra("fid", 0);

		// initUIBar creates mManagerActionBarItem, which refreshUIView then configures, so this
		// order is required.
		initUIBar();
		initUIView();
		refreshUIView();
		registerBrodcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBrodcastReceiver in onCreate.
		unregisterReceiver(myBrodcastReceiver);
	}

	@Override
	public int getNeedServiceType() {
		return  7;
	}

	@Override
	public int getContentViewID() {
		return R.layout.yun_activity_notetext;
	}

	@Override
	public ActionBar.Type getActionBarType() {
		return ActionBar.Type.Back;
	}

	public void initUIView() {
		mEditText=(EditText)findViewById(R.id.edittext_note);
		mBtnEdit=(TextView)findViewById(R.id.btn_note_edit);
		mBtnEdit.setOnClickListener(onClickListener);
		//过滤emoji表情、限制字数在10000
		InputFilter emojiFilter=new InputFilter() {
			Pattern emoji=Pattern .compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher= emoji.matcher(source);
                if ( emojiMatcher.find()) {
                    showMsgToast(getString(R.string.not_support_emoji));
	            // Returning null accepts the typed text unchanged, so matching characters only
	            // trigger a warning toast here; doBackSave strips emoji through EmojiFilter before
	            // saving.
	            return null;
				}
                return null;
				}
             };
		InputFilter lengthfilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				int  MAX = MAX_EN;
				int dest_len = dest.toString().length();
				int source_len=source.toString().length();
				// When the edit would pass MAX, only the first MAX minus the current length
				// characters of source are kept: with 9998 characters present and a 5-character
				// paste, 2 are inserted. If the text is already over MAX the loop does not run and
				// an empty string is returned.
				if (dest_len+source_len >MAX) {
					int temp_star =0;
					String str = "";
					for (int i = (MAX-dest_len); i >0; i--) {
						str =str+source.charAt(temp_star++);
					}
					showMsgToast(getString(R.string.ysx_ui_note_no_more_than_message));
					return str;
				}
				return source;
			}
		};
		InputFilter[] filter={emojiFilter,lengthfilter};
		mEditText.setFilters(filter);
	}

	public void refreshUIView() {
			// Existing note: load it into a read-only field and hide the finish item until the
			// edit button is pressed.
			if(path!=null) 	{		
				isEdit = false;	
				mManagerActionBarItem.setContentDescription(getString(R.string.ysx_ui_edit));
				mManagerActionBarItem.getItemView().setVisibility(View.INVISIBLE);
				mEditText.setText(getTextFromFile(new File(path)));
				content =getTextFromFile(new File(path));
				mEditText.setFocusable(false);
				mEditText.setFocusableInTouchMode(false);
			}else {
				isEdit = true;
				mBtnEdit.setVisibility(View.GONE);
				mManagerActionBarItem.setContentDescription(getString(R.string.ysx_finish));
				mEditText.setFocusableInTouchMode(true);
				mEditText.setFocusable(true);
				mEditText.requestFocus();
			}
	}

	public void initUIBar() {
		this.setTitle(getString(R.string.title_textnote));		
		mActionBar = getSuActionBar();
		mManagerActionBarItem = mActionBar.newActionBarItem(TextActionBarItem.class);
		mManagerActionBarItem.setContentDescription(getString(R.string.ysx_finish));
		addActionBarItem(mManagerActionBarItem,2001);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case 2001:
			// With focus the field is in edit mode, so the item acts as finish; without focus it
			// makes the field editable and shows the keyboard, leaving isEdit unchanged.
			if (mEditText.hasFocus()){
				doBackSave();
			}else{
				mManagerActionBarItem.setContentDescription(getString(R.string.ysx_finish));
				mEditText.setFocusableInTouchMode(true);
				mEditText.setFocusable(true);
				mEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onHandleLeftActionBarItemClick(int position) {
		if (isEdit) {
			doBackSave();
		} else {
			finish();
		}
		return true;
	}

	/**
	 * Every key event is reported as handled; back saves when editing and otherwise finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit) {
				doBackSave();
			} else {
				NoteActivity.this.finish();
			}
		}
		return true;
	}

	@Override
	protected void onServiceConnected(int serviceType) {
		switch (serviceType) {
		case TRANSPORT_SERVICE:
			connectedCount++;
			break;
		case ACCOUNT_SERVICE:
		case ACTION_SERVICE:
			connectedCount++;
			break;
		}
		// Each of the three service types adds one; after three connections the view is reloaded
		// and the counter reset, so a later round of reconnections reloads it again.
		if (connectedCount >= 3) {
			connectedCount = 0;
			refreshUIView();
		}
	}

	int connectedCount = 0;
	/**
	 * Ends an edit session. Text over the limit stays in edit mode with a warning. Otherwise, with
	 * emoji stripped: empty text finishes without saving; while editing, unchanged and changed
	 * text are both saved and uploaded and the field turns read-only; outside edit mode the
	 * activity finishes.
	 */
	private void doBackSave(){	
		InputMethodManager imm=(InputMethodManager)NoteActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);	    
		if (mEditText.getText().toString().length() >MAX_EN){
			showMsgToast(getString(R.string.ysx_ui_note_no_more_than_message));
			return;
		}else{
			mBtnEdit.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(EmojiFilter.filterEmoji(mEditText.getText().toString())) ||
					EmojiFilter.filterEmoji(mEditText.getText().toString()).equals(content)){
				if (!TextUtils.isEmpty(EmojiFilter.filterEmoji(mEditText.getText().toString())) &&
					EmojiFilter.filterEmoji(mEditText.getText().toString()).equals(content)){
					if (isEdit) {
						isEdit = false;
						String localPath = saveTextNote();
						// fileName is computed from the editor again, so it matches what
						// saveTextNote just wrote.
						fileName = preTxtName(preTxtContent());
						final String[] paths = {localPath};
						uploadNotebyPath(root,paths);
					} else {
						finish();
						return;
					}
				}else {
						if (isEdit && !TextUtils.isEmpty(EmojiFilter.filterEmoji(mEditText.getText().toString()))) {
							isEdit = false;
						} else {
							finish();
							return;
						}
				}
			}else {		
				if (isEdit) {
					isEdit = false;
					String localPath = saveTextNote();	
					fileName = preTxtName(preTxtContent());			
					final String[] paths = {localPath};
					uploadNotebyPath(root,paths);
				} else {
					finish();
					return;
				}
			}
		}
		// Reached only when the session ended without finish; the field goes back to read-only and
		// the finish item is hidden.
		mEditText.setFocusable(false);
		mEditText.setFocusableInTouchMode(false);
		mManagerActionBarItem.getItemView().setVisibility(View.INVISIBLE);
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Edit button: enter edit mode, show the finish item and bring up the keyboard.
			case R.id.btn_note_edit:
				isEdit = true;
				mBtnEdit.setVisibility(View.GONE);
				mManagerActionBarItem.setContentDescription(getString(R.string.ysx_finish));
				mManagerActionBarItem.getItemView().setVisibility(View.VISIBLE);
				mEditText.setFocusableInTouchMode(true);
				mEditText.setFocusable(true);
				mEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
				break;
			default:
				break;
			}
		}
	};

	public void setExattr(String attr,long fid){
		try {
			// The callback's updateUI is empty, so the result is not acted on here.
			mActionService.setFileExattr(getCurrentAccount(),0,fid, attr, new BasicCallback(this) {
				@Override
				protected void updateUI(Result result) {
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the proxy with the four detectors added here and returns the detected charset name,
	 * UTF-8 when none is found, and null if any exception is thrown.
	 */
	public static String getFileEncode(String path) {
		try {
			File file = new File(path);
			CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
			detector.add(new ParsingDetector(false));
			detector.add(JChardetFacade.getInstance());
			detector.add(ASCIIDetector.getInstance());
			detector.add(UnicodeDetector.getInstance());
			Charset charset = null;
			charset = detector.detectCodepage(file.toURI().toURL());

			if (charset != null) {
				return charset.name();
			} else {
				return "UTF-8";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private File getDestFile() {
		File destFile = null;
		String localBasePath = AppConstants.userGuid;
		String noteDirName = UserSafeboxUtil.getNoteDir(localBasePath);
		File destDirFile = new File(noteDirName);
		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
		}
		Date date = new Date();
		// Names the file after the current time to the second, so two saves within the same second
		// resolve to one file.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String name = format.format(date);
			destFile = new File(destDirFile.getAbsolutePath(), name + ".txt");
		return destFile;
	}

	private String getTextFromFile(File file) {
		try {
			// 先读取全部字节再解码，避免多字节字符在缓冲区边界被截断
			ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
			BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
			byte[] content = new byte[1024];
			int len;
			while ((len = bi.read(content)) != -1) {
				textBytes.write(content, 0, len);
			}
			return new String(textBytes.toByteArray(), charsetName);
		} catch (IOException e) {
			Log.e(TAG, "meet IOException when getTextFromFile", e);
			e.printStackTrace();
		}
		// Returns null on IOException.
		return null;
	}



	private boolean writeTxtContent(String content, File destFile) {
		OutputStreamWriter writer = null;
		try {
			if (!destFile.exists()) {
				if (!destFile.createNewFile()) {
					return false;
				}
			}
			// Append is off, so an existing file, such as the one at path, is fully replaced.
			writer = new OutputStreamWriter(new BufferedOutputStream(
					new FileOutputStream(destFile, false)), charsetName);
			writer.write(content);
			// Closed here so the write is flushed before success is reported; the close in finally
			// covers the exception path.
			writer.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "textNote Create File", e);
			showMsgToast(getString(R.string.error_ioexception));
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private void isTransWifi(){
		try {
			// Only warns and never stops the upload: -1 from getNetworkType always warns, 0 warns
			// only when isTransWifiOnly returns true.
			if (NetworkTypeUtil.getNetworkType(getBaseContext())==-1) {
				showMsgToast(getString(R.string.ysx_ui_note_transwifi));
			}
			else if (NetworkTypeUtil.getNetworkType(getBaseContext())==0) {
				if (mAccountService.isTransWifiOnly()) {
					showMsgToast(getString(R.string.ysx_ui_note_transwifi));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private String preTxtContent(){
		String content_text = EmojiFilter.filterEmoji(mEditText.getText().toString());
		String destContent = "";
		for (int i=0;i<content_text.length();i++){
			char letter = content_text.charAt(i);
			// Turns each lone \n into \r\n and leaves existing \r\n pairs alone; the first
			// character is compared against 0. Example: "a\nb\r\nc" becomes "a\r\nb\r\nc".
			char lastLetter = i>=1?(content_text.charAt(i-1)):0;
			if (letter=='\n' && lastLetter!='\r'){
				destContent=destContent+"\r\n";
			} else {
				destContent=destContent+letter;
			}
		}
		return destContent;
	}
	private String preTxtName(String str){
		String destString;
		str=str.trim();
		// Trimming first drops leading and trailing blanks; a 45-character text then yields its
		// first 30 characters.
		if (str.length()>30){
			destString=str.substring(0,30);
		}else {
			destString=str;
		}
		return  destString;
	}
	private String saveTextNote() {
		File destFile;
		String destContent = preTxtContent();
		// Text that is empty after emoji stripping is refused with a toast and null is returned.
		if (TextUtils.isEmpty(destContent)) {
			showMsgToast(getString(R.string.error_empty_text));
			return null;
		}
		// A new note gets a timestamped file; an opened note overwrites its own path.
		if (path == null) {
			 destFile = getDestFile();
		}else  {
		     destFile = new File(path);
		}
		if (writeTxtContent(destContent, destFile)) {
			return destFile.getPath();
		} else {
			return null;
		}
	}

	class MyBrodcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only successful non-download transfers are handled; a missing status defaults to
			// failed and is ignored.
			if (intent.getAction().equals("com.jalnedex.SU_SERV_TRANS")) {
				int state = intent.getIntExtra("status", TransModel.STATUS_FAILED);
				int task_type = intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
				switch (state) {
					case TransModel.STATUS_SUCCEED: {
						if (task_type != TransModel.TASK_DOWNLOAD) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							if (fileName!=null){
								String noteName = fileName;
								// Caps the note name at 64 characters before building the
								// attribute.
								if (noteName.length()>64){
									noteName=noteName.substring(0,64);
								}
								fid = intent.getLongExtra("fid", 0);								
								// Taking the uploaded file's local path makes later saves
								// overwrite that file instead of creating another timestamped one.
								path = intent.getStringExtra("local_path");							
								// Builds a single-quoted attribute; a name abc gives
								// {'notename':'abc'}.
								String jointName = "'"+noteName+"'";						
								setExattr("{'notename':" + jointName+"}",intent.getLongExtra("fid", 0));
							}
						}
						break;
					}
				}
			}
		}
	} 

	public void uploadNotebyPath(String DirectoryName, String[] remotePath){
		isTransWifi();
		// Nothing is shown or uploaded when there are no paths or the folder name is null or
		// empty.
		if (remotePath.length > 0 && !("").equals(DirectoryName) && (null != DirectoryName)) {
			if (mDialog == null) {
				mDialog = LoadingDialogUtil.createMessageDialog(NoteActivity.this,getString(R.string.ysx_ui_uploading));
			}
			mDialog.show();
		    // Dismisses the loading dialog after 10 seconds even if no success broadcast arrives.
		    handler.postDelayed(new Runnable() {
				public void run() {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			},10000);
			try {
				// Uploads into root followed by a separator.
				mTransService.addUploadByPathTask(getCurrentAccount(), 0,
						root+ File.separator, remotePath, true, false, true, new BasicCallback(this) {
					@Override
					protected void updateUI(Result result) {

					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void registerBrodcastReceiver(){
		myBrodcastReceiver = new MyBrodcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalnedex.SU_SERV_TRANS");
		registerReceiver(myBrodcastReceiver, filter);
	}

}
