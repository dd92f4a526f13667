/*
 * Reads the device's system contacts into the shared ContactCache list, lets the user filter and
 * select them, and imports the selected ones through ContactManager. initData compares the
 * contacts provider's row count with the count saved under "LoadPass". When the provider has more
 * rows, loadContacts scans it on ThreadPool.executor and posts each contact to handler (what 200)
 * and progress to progressHandler (what 1001); otherwise the list is rebuilt from stored temp
 * contacts. ContactCache.getInstance().contacts is changed by the handlers, the click listeners,
 * the search code and finish(), and systemContacts holds the unfiltered list that searches and
 * finish() restore from. showProgressDialog has to bind the dialog's views before any
 * progressHandler message arrives, because that handler writes into those views.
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alib.base.util.LogUtil;
import cn.alib.base.thread.ThreadPool;

import com.jalnedex.R;
import com.jalnedex.common.ImportFlags;
import com.jalnedex.util.CallRecordHelper;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.message.NActivity;
import com.jalnedex.message.dao.EncryptionContact;
import com.jalnedex.message.dao.TempEncryptionContact;
import com.jalnedex.message.cache.ContactCache;
import com.jalnedex.message.manager.CallLogManager;
import com.jalnedex.message.manager.ContactDataHelper;
import com.jalnedex.message.manager.ContactManager;
import com.jalnedex.message.manager.ContactPhoneHelper;
import com.jalnedex.message.manager.MessageManager;
import com.jalnedex.message.manager.TempContactManager;
import com.jalnedex.message.ui.adapter.ContactAdapter;
import com.jalnedex.message.widget.pinyin.PinYinHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 加载系统联系人到应用联系人页面
 */
public class LoadSystemContactActivity extends NActivity {

    /**
     * Set in initData and used again by loadContacts, so it stays null until initData has run.
     */
    private ContentResolver resolver;
    private EditText searchEdit;//搜索框
    private Button searchBtn;//搜索按钮
    private ListView contactList;//联系人列表
    private ContactAdapter adapter;
    private TextView percentText, titleText, scheduleText, dialogSubmit, selectAllBtn, dialogCancel;
    private TextView tipsText, progressText;
    private ProgressBar progressBar;
    private Button progressCreate, progressCancel, loadBtn;
    private Dialog progressDialog;
    /**
     * Set by the progress dialog's cancel button and reset to false when an import starts. The
     * import loop and loadContacts check it to skip work and progress updates, but neither loop
     * stops early.
     */
    private boolean cancelled;
    /**
     * Denominator for the progress text and bar; initProgressDialog sets it, to the number of
     * selected contacts for an import or the provider row count for a scan.
     */
    private long totalCount;
    private boolean selectAll = false;//是否全选了
    private boolean showTips = true;//是否显示导入提示
    /**
     * Contacts found during a scan whose number ContactManager.queryContact did not find; the list
     * shows these while the scan runs.
     */
    public List<EncryptionContact> newContacts = new ArrayList<EncryptionContact>();

    /**
     * Built lazily by showSelectDialog and reused for later confirmations.
     */
    AlertDialog selectDialog;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, and
     * its work touches views and the adapter there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // No code shown sends what 100; when it arrives, the view is refreshed and the adapter
            // is pointed back at the whole shared cache list.
            if (msg.what == 100) {
                refreshView();
                List<EncryptionContact> contacts = ContactCache.getInstance().contacts;
                adapter.setContacts(contacts);
            }
            // Sent by loadContacts once for each phone row, so addContact runs on the main thread
            // while the background scan continues.
            if (msg.what == 200) {
                EncryptionContact contact = (EncryptionContact) msg.obj;
                addContact(contact);
            }
        }
    };

    /**
     * Shows the import confirmation. The layout is set after show() because an AlertDialog
     * installs its own content when it is first shown, which would replace a layout set before
     * that. If the dialog is already showing, nothing changes and the new listener is not
     * attached.
     */
    public void showSelectDialog(View.OnClickListener listener) {
        if (selectDialog == null) {
            selectDialog = new AlertDialog.Builder(this).create();
        }
        if (!selectDialog.isShowing()) {
            selectDialog.show();
            selectDialog.getWindow().setContentView(R.layout.select_contact_dialog);
            dialogCancel = (TextView) selectDialog.getWindow().findViewById(R.id.contact_cancel);
            dialogCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                }
            });
            dialogSubmit = (TextView) selectDialog.getWindow().findViewById(R.id.contact_submit);

            // The caller's listener has to dismiss the dialog itself; the import listener does
            // this as its first step.
            dialogSubmit.setOnClickListener(listener);
        }
    }

    /**
     * Full unfiltered list from the scan or from stored temp contacts. Search and finish() copy it
     * back into the shared cache before filtering.
     */
    private List<EncryptionContact> systemContacts = new ArrayList<>();

    /**
     * Only a contact whose number is not already an app contact goes into the shared cache and
     * newContacts, but every contact goes into systemContacts. A later search or finish()
     * therefore brings back contacts that were filtered out here.
     */
    public void addContact(EncryptionContact contact) {

        if (ContactManager.getInstance().queryContact(this, contact.getPhoneNumber()) == null) {
            ContactCache.getInstance().contacts.add(contact);
            newContacts.add(contact);
        }
        systemContacts.add(contact);
        adapter.setContacts(newContacts);
    }


    /**
     * Created with no looper argument during construction, so it also runs on the main thread.
     * Returning false lets the default Handler.handleMessage run after this callback; that default
     * does nothing.
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (msg.obj != null) {
                        // For example, arg1 3, totalCount 10 and name "Li" give "[3/10]Li". A
                        // message with a null obj updates only the counter, percent and bar.
                        progressText.setText("[" + msg.arg1 + "/" + totalCount + "]" + (String) msg.obj);
                    }
                    scheduleText.setText("[" + msg.arg1 + "/" + totalCount + "]");
                    // The cast to float avoids integer division: 3 / 10 becomes 0.3, which gives
                    // "30%".
                    float fraction = (float) msg.arg1 / totalCount;
                    int value = (int) (fraction * 100);
                    percentText.setText(value + "%");
                    progressBar.setMax((int) totalCount);
                    progressBar.setProgress(msg.arg1);
                    break;
                case 1002: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                }
                // This case has no break, so after the toast it falls through to the default
                // branch and the dialog is also dismissed; the import's final summary uses this
                // path.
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
     * Each call creates a new dialog and rebinds every progress view field to it, so later
     * progressHandler messages update only the newest dialog. It must run on the main thread
     * because it inflates and shows views.
     */
    public void showProgressDialog(String title, String text, long totalCount) {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View progressView = View.inflate(this, R.layout.dialog_progressreminder, null);
        titleText = (TextView) progressView.findViewById(R.id.addDialogTitle);
        tipsText = (TextView) progressView.findViewById(R.id.addDialogTips);
        progressText = (TextView) progressView.findViewById(R.id.addDialogprss);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar);
        percentText = (TextView) progressView.findViewById(R.id.tv_percentage);
        scheduleText = (TextView) progressView.findViewById(R.id.tv_schedule);
        progressCancel = (Button) progressView.findViewById(R.id.iv_cancel);
        progressCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only sets the flag and closes the dialog; the running loop reads the flag on its
                // next iteration.
                cancelled = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        progressCreate = (Button) progressView.findViewById(R.id.iv_create);
        // The create button is hidden, so its listener, which sets ImportFlags.createClicked,
        // cannot be reached from this layout.
        progressCreate.setVisibility(View.GONE);
        progressCreate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ImportFlags.createClicked = true;
            }
        });

        // The views were already found on the inflated layout, so their text can be set before the
        // layout is attached to the dialog.
        initProgressDialog(title, text, totalCount);
        progressDialog.setContentView(progressView);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        // This later false setting is the one in effect, so a touch outside the dialog does not
        // close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A null or empty title or text leaves the layout's own text. The counter starts at "1/N"
     * while the percent starts at "0%".
     */
    public void initProgressDialog(String title, String text, long totalCount) {
        this.totalCount = totalCount;
        if (title != null && !title.equals("")) {
            titleText.setText(title);
        }
        if (text != null && !text.equals("")) {
            tipsText.setText(text);
        }
        scheduleText.setText("1/" + this.totalCount);
        percentText.setText("0%");
    }

    @Override
    protected void initViews() {

        searchEdit = (EditText) findViewById(R.id.activity_loadsystemcontact_edittext_searchedit);
        searchBtn = (Button) findViewById(R.id.activity_loadsystemcontact_button_searchbtn);
        contactList = (ListView) findViewById(R.id.activity_loadsystemcontact_listview);
        selectAllBtn = (TextView) findViewById(R.id.activity_loadsystemcontact_button_selectall);
        loadBtn = (Button) findViewById(R.id.activity_loadsystemcontact_button_load);

    }

    @Override
    protected void initListeners() {

        // position is used directly as an index into the shared cache list. After each toggle, the
        // selected count is recomputed over that whole list and shown on the import button, for
        // example "(3)" when three are selected.
        contactList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards the index lookup when the cache is empty.
                if (ContactCache.getInstance().contacts.size() > 0) {
                    ContactCache.getInstance().contacts.get(position).isSelect = !ContactCache.getInstance().contacts.get(position).isSelect;
                    int selectCount = 0;
                    List<EncryptionContact> contacts = ContactCache.getInstance().contacts;
                    for (EncryptionContact contact : contacts) {
                        if (contact.isSelect) {
                            selectCount++;
                        }
                    }
                    if (selectCount > 0) {
                        loadBtn.setText(getString(R.string.str_Import_privateaddress) + "(" + selectCount + ")");
                    } else {
                        loadBtn.setText(getString(R.string.str_Import_privateaddress));
                    }
                    adapter.setContacts(contacts);
                }
            }
        });

        selectAllBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectCount = 0;
                // selectAll records the last bulk action, not the current selections, so after
                // individual clicks the next press can still clear everything.
                if (selectAll) {
                    for (EncryptionContact encryptionContact : ContactCache.getInstance().contacts) {
                        encryptionContact.isSelect = false;
                    }
                    setTextDrawable(selectAllBtn, -1, R.drawable.system_contact_icon_unselect, -1, -1);
                } else {
                    for (EncryptionContact encryptionContact : ContactCache.getInstance().contacts) {
                        encryptionContact.isSelect = true;
                    }
                    setTextDrawable(selectAllBtn, -1, R.drawable.system_contact_icon_select, -1, -1);
                }
                // The flag is flipped after the loops, so it matches the state this press just
                // applied.
                selectAll = !selectAll;
                List<EncryptionContact> contacts = ContactCache.getInstance().contacts;
                for (EncryptionContact contact : contacts) {
                    if (contact.isSelect) {
                        selectCount++;
                    }
                }
                if (selectCount > 0) {
                    loadBtn.setText(getString(R.string.str_Import_privateaddress) + "(" + selectCount + ")");
                } else {
                    loadBtn.setText(getString(R.string.str_Import_privateaddress));
                }
                adapter.setContacts(contacts);
            }
        });
        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The import runs only after the user confirms in the dialog's submit button.
                showSelectDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDialog.dismiss();
                        cancelled = false;
                        // Counts only contacts in the current, possibly search-filtered, cache
                        // list; this count becomes the progress total.
                        int selectCount = 0;
                        for (EncryptionContact contact : ContactCache.getInstance().contacts) {
                            if (contact.isSelect) {
                                selectCount++;
                            }
                        }
                        String title = getString(R.string.str_Import_address);
                        String text = getString(R.string.str_now_Import_address);
                        showProgressDialog(title, text, selectCount);
                        progressDialog.show();
                        // The import runs off the main thread because every contact calls
                        // ContactManager and may delete messages and call logs.
                        ThreadPool.executor.submit(new Runnable() {

                            @Override
                            public void run() {
                                int importCount = 0;
                                int importSuccessCount = 0;
                                // Refilled below with every selected contact, including contacts
                                // processed after a cancel.
                                ContactCache.getInstance().importedContacts.clear();
                                for (EncryptionContact encryptionContact : ContactCache.getInstance().contacts) {
                                    if (encryptionContact.isSelect) {
                                        // Each selection is cleared as it is processed, so the
                                        // next import starts with nothing selected.
                                        encryptionContact.isSelect = false;
                                        String number = encryptionContact.getPhoneNumber().toString().trim();
                                        // The contains check guarantees at least three characters,
                                        // so substring(0, 3) cannot throw. Only a leading "+86" is
                                        // removed: "+86123" becomes "123".
                                        if (number.contains("+86") && number.substring(0, 3).equals("+86")) {
                                            Log.e("前：", encryptionContact.getPhoneNumber());
                                            encryptionContact.setPhoneNumber(number.substring(3));
                                            Log.e("后：", encryptionContact.getPhoneNumber());
                                        }
                                        ContactCache.getInstance().importedContacts.add(encryptionContact);
                                        // Runs for each selected contact even after a cancel,
                                        // because it sits outside the cancelled check.
                                        CallRecordHelper.addRecord(getApplicationContext(), encryptionContact.getPhoneNumber(), encryptionContact.getContactName());
                                        if (!cancelled) {
                                            String result = ContactManager.getInstance().importContact(LoadSystemContactActivity.this, encryptionContact);
                                            Message msg = new Message();
                                            msg.what = 1001;
                                            msg.obj = encryptionContact.getContactName();
                                            // arg1 is the 1-based position among the selected
                                            // contacts, because importSuccessCount counts every
                                            // contact already processed.
                                            msg.arg1 = importSuccessCount + 1;
                                            progressHandler.sendMessage(msg);
                                            // These four result strings are counted in
                                            // importCount. Any other result deletes messages for
                                            // the numbers behind the ids ContactDataHelper.getIds
                                            // returns, and call logs for the phone keys
                                            // ContactPhoneHelper returns.
                                            if (result.equals(getString(R.string.str_Judging_condition_Update_success)) || result.equals(getString(R.string.str_Judging_condition_have)) || result.equals(getString(R.string.str_Judging_condition_Failure)) || result.equals(getString(R.string.str_Judging_condition_phonenotconsistent))) {
                                                importCount++;
                                            } else {
                                                List<String> idsByPhone = ContactDataHelper.getIds(LoadSystemContactActivity.this, encryptionContact.getPhoneNumber());
                                                for (String _id : idsByPhone) {
                                                    MessageManager.getInstance().delete(LoadSystemContactActivity.this, ContactDataHelper.getNumber(LoadSystemContactActivity.this, _id));
                                                }
                                                List<String> phoneKeys = ContactPhoneHelper.getPhoneKey(LoadSystemContactActivity.this, encryptionContact.getPhoneNumber());
                                                CallLogManager.getInstance().deleteLogs(LoadSystemContactActivity.this, phoneKeys);
                                            }
                                        }
                                        // Incremented for each selected contact whatever the
                                        // import result and whether or not it was cancelled, so it
                                        // is the number processed rather than the number imported.
                                        importSuccessCount++;
                                    }
                                }
                                progressDialog.dismiss();
                                final StringBuffer tips = new StringBuffer(getString(R.string.str_Import_success));
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // showTips lives only on this activity instance, so the
                                        // "no longer" choice lasts until the activity is
                                        // recreated.
                                        if (showTips) {
                                            new AlertDialog.Builder(LoadSystemContactActivity.this)
                                                    .setTitle(getString(R.string.str_Dialog_Prompt))
                                                    .setMessage(tips.toString())
                                                    .setPositiveButton(getString(R.string.str_Dialog_Gotit), new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // Confirming the tip also leaves the screen through
                                                            // goBack.
                                                            goBack();
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.str_Dialog_Nolongertips), new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            showTips = false;
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                });
                                // The format receives the processed count and then the count of
                                // the four counted results; what 0 shows it as a toast and then
                                // closes the dialog.
                                String summary = getString(R.string.ysx_import_contact, importSuccessCount, importCount);
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = summary;
                                progressHandler.sendMessage(msg);
                            }
                        });
                    }
                });
            }
        });

        // Every edit rebuilds the shared cache from systemContacts and then filters it, so
        // deleting characters brings entries back.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ContactCache.getInstance().contacts.clear();
                ContactCache.getInstance().contacts.addAll(systemContacts);
                LogUtil.log("search:" + searchEdit.getText().toString());
                Iterator<EncryptionContact> iterator = ContactCache.getInstance().contacts.iterator();
                while (iterator.hasNext()) {
                    EncryptionContact contact = iterator.next();
                    // A contact is removed when the trimmed, lower-cased query appears in none of
                    // name, number or pinyin name. An empty query has indexOf 0 everywhere, so the
                    // full list stays. Selections survive because the same objects are reused.
                    if (contact.getContactName().toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase().trim()) < 0 && contact.getPhoneNumber().toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase().trim()) < 0 && contact.getPinYinName().toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase().trim()) < 0) {
                        iterator.remove();
                        LogUtil.log("remove:" + contact.getContactName() + " " + contact.getPhoneNumber());
                    }
                }
                List<EncryptionContact> contacts = ContactCache.getInstance().contacts;
                adapter.setContacts(contacts);
            }
        });

        // Applies the same filter as the text watcher and also hides the keyboard.
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                ContactCache.getInstance().contacts.clear();
                ContactCache.getInstance().contacts.addAll(systemContacts);
                LogUtil.log("search:" + searchEdit.getText().toString());
                Iterator<EncryptionContact> iterator = ContactCache.getInstance().contacts.iterator();
                while (iterator.hasNext()) {
                    EncryptionContact contact = iterator.next();
                    if (contact.getContactName().toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase().trim()) < 0 && contact.getPhoneNumber().toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase().trim()) < 0 && contact.getPinYinName().toLowerCase().indexOf(searchEdit.getText().toString().toLowerCase().trim()) < 0) {
                        iterator.remove();
                        LogUtil.log("remove:" + contact.getContactName() + " " + contact.getPhoneNumber());
                    }
                }
                List<EncryptionContact> contacts = ContactCache.getInstance().contacts;
                adapter.setContacts(contacts);
            }
        });
    }


    /**
     * Restores the full list to the shared cache so that a search filter does not last after this
     * screen closes.
     */
    @Override
    public void finish() {
        ContactCache.getInstance().contacts.clear();
        ContactCache.getInstance().contacts.addAll(systemContacts);
        super.finish();
    }

    /**
     * Any exception here, such as a denied contacts permission, a null cursor or an unparsable
     * "LoadPass" value, ends in the toast that asks the user to allow access in settings.
     */
    @Override
    protected void initData() {

        try {
            resolver = this.getContentResolver();
            adapter = new ContactAdapter(this, ContactCache.getInstance().contacts);

//            本地联系人数据源

            List<EncryptionContact> tempContacts = new ArrayList<EncryptionContact>();

            TempContactManager cacheTempManager = TempContactManager.getInstance();

            List<EncryptionContact> cacheTemp = new ArrayList<EncryptionContact>();

            SharedPrefsHelper ps = new SharedPrefsHelper(this);

            int readSize = 0;

            // "LoadPass" holds the number of contacts a previous scan got through; loadContacts
            // writes it after each contact.
            String loadPass = ps.getString("Contact", "LoadPass");

            if (!TextUtils.isEmpty(loadPass)) {
                readSize = Integer.parseInt(loadPass);
            }

            Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
            // For example, with "LoadPass" at 120, a provider with 130 contacts starts a new scan,
            // while one with 120 contacts rebuilds from stored temp contacts.
            if (cursor.getCount() > readSize) {
                String title = getString(R.string.str_Load_address);
                String text = getString(R.string.str_now_Load_address);
                showProgressDialog(title, text, cursor.getCount());
                progressDialog.show();
                ThreadPool.executor.submit(new Runnable() {

                    @Override
                    public void run() {
                        // The imported list and the shared cache are emptied on the worker thread
                        // before scanning; setting the adapter has to be posted back to the main
                        // thread.
                        if (ContactCache.getInstance().importedContacts != null) {
                            ContactCache.getInstance().importedContacts.clear();
                        }
                        ContactCache.getInstance().contacts.clear();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contactList.setAdapter(adapter);
                            }
                        });
                        loadContacts();
                    }
                });
            } else {
                // The stored-data path: temp rows saved by earlier scans are turned back into
                // contacts.
                ContactCache.getInstance().tempContacts.clear();

                List<EncryptionContact> encryptionContacts = tempContacts;
                // tempContacts and cacheTemp are new local lists, so these clear calls act on
                // empty lists.
                encryptionContacts.clear();

                List<EncryptionContact> tempEncryptionContacts = cacheTemp;
                tempEncryptionContacts.clear();

                List<TempEncryptionContact> storedContacts = cacheTempManager.loadAll(this);

                for (TempEncryptionContact tempEncryptionContact : storedContacts) {
                    ContactCache.getInstance().tempContacts.add(cacheTempManager.toEncryption(tempEncryptionContact));
                }

                ContactCache.getInstance().contacts.clear();

                for (EncryptionContact contact : ContactCache.getInstance().tempContacts) {

                    // Contacts whose number is already an app contact are dropped, and unlike the
                    // scan path, systemContacts also receives only the remaining ones.
                    if (ContactManager.getInstance().queryContact(this, contact.getPhoneNumber()) == null) {

                        ContactCache.getInstance().contacts.add(contact);
                        encryptionContacts.add(contact);
                    }
                }
                systemContacts.addAll(encryptionContacts);
                contactList.setAdapter(adapter);
                adapter.setContacts(encryptionContacts);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.str_Please_gotoSetting_contact), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_loadsystemcontact);
        setTitleText(getString(R.string.str_System_address));
    }

    /**
     * Runs on the worker thread and walks the provider sorted by "sort_key". For each contact it
     * takes the first raw contact id, then builds one contact for each phone row. Each one is
     * posted to handler as what 200 and saved as a temp row. The returned list is also collected
     * but initData does not use it.
     */
    private List<EncryptionContact> loadContacts() {

        ArrayList<EncryptionContact> mContacts = new ArrayList<EncryptionContact>();

        Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null, "sort_key");

        String name;

        TempContactManager cacheTempManager = TempContactManager.getInstance();

        SharedPrefsHelper ps = new SharedPrefsHelper(this);
        int readSize = 0;
        String loadPass = ps.getString("Contact", "LoadPass");
        String passName = ps.getString("Contact", "PassName");

        if (!TextUtils.isEmpty(loadPass)) {
            readSize = Integer.parseInt(loadPass);
        }

        if (cursor.moveToFirst()) {
            int contactCount = 0;
            do {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                System.out.println("name " + name);
                // Only the first raw contact's id is kept; it stays empty when the contact has no
                // raw row.
                Cursor rawCursor = resolver.query(RawContacts.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                String rowcontactID = "";
                if (rawCursor.moveToFirst()) {
                    rowcontactID = rawCursor.getString(rawCursor.getColumnIndex(RawContacts._ID));
                }
                rawCursor.close();
                Log.e("rowcontactID:", rowcontactID + "<>" + name);
                if (cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0) {
                    // The id comes from the provider's own _ID column and is concatenated into the
                    // selection.
                    Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);

                    if (phoneCursor.moveToFirst()) {
                        do {
                            EncryptionContact contact = new EncryptionContact();
                            contact.setContactName(name);
                            contact.setPinYinName(PinYinHelper.toPinYin(name));


                            contact.setSystemContactId(phoneCursor.getString(phoneCursor.getColumnIndex(Phone._ID)));

                            String number = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));

                            TempEncryptionContact tempEncryptionContact = null;

                            tempEncryptionContact = cacheTempManager.findByPhone(this, number);

                            // A temp row stored for this number replaces the contact just built,
                            // so its stored name, ids and selection win over the fresh provider
                            // values.
                            if (tempEncryptionContact != null) {
                                contact = cacheTempManager.toEncryption(tempEncryptionContact);
                            } else {
                                contact.setPhoneNumber(number);
                                contact.setRowcontactID(rowcontactID);
                                Log.e("SystemContactId:", "<>" + contact.getSystemContactId() + "<>");
                                contact.isSelect = false;
                            }
                            mContacts.add(contact);
                            Message msg = new Message();
                            msg.what = 200;
                            msg.obj = contact;
                            handler.sendMessage(msg);
                            // Saving each contact as a temp row lets a later visit rebuild the
                            // list without scanning.
                            cacheTempManager.save(this, cacheTempManager.toTemp(contact));
                        } while (phoneCursor.moveToNext());
                    }
                    phoneCursor.close();
                }

                if (!cancelled) {
                    // Contacts already counted by an earlier scan report a fixed position: with
                    // readSize 50, contacts 0 to 50 show "50" and the saved name, and contact 51
                    // shows "52" and its own name.
                    if (contactCount > readSize) {
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = name;
                        msg.arg1 = contactCount + 1;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = passName;
                        msg.arg1 = readSize;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressHandler.sendMessage(msg);
                        }
                    }
                    // 记录已读取的联系人数量和最后一个联系人名称
                    ps.putString("Contact", "LoadPass", "" + (contactCount + 1));
                    // The name stored here is what the next scan shows while it passes contacts it
                    // has already counted. Because both values are written only when not
                    // cancelled, a cancelled scan leaves the count at the last contact handled
                    // before the cancel.
                    ps.putString("Contact", "PassName", "" + name);
                }
                contactCount++;
            } while (cursor.moveToNext());
        }

        // Closes the progress dialog when the whole provider has been walked, if it is still open.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        return mContacts;

    }

}
