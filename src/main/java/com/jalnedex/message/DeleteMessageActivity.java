package com.jalnedex.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.drasalio.android.log.Log;

import com.jalnedex.R;
import com.jalnedex.cloud.widget.LoadingDialog;
import com.jalnedex.message.adapter.EncryptionMessageAdapter;
import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.manager.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list for deleting or forwarding the stored messages of one phone number, decrypted
 * with the key passed in.
 */
public class DeleteMessageActivity extends NActivity implements View.OnClickListener {
    private String phoneNumber;
    private String privateKey;

    /**
     * The extra keys here must match the ones readIntent reads back.
     */
    public static Intent createIntent(Context context, String phoneNumber, String privateKey) {
        Intent i = new Intent();
        i.setClass(context, DeleteMessageActivity.class);
        i.putExtra("key_message_phonenumber", phoneNumber);
        i.putExtra("key_message_key", privateKey);
        return i;
    }

    private void readIntent(Intent intent) {
        phoneNumber = intent.getStringExtra("key_message_phonenumber");
        privateKey = intent.getStringExtra("key_message_key");
    }

    ListView listView;

    EncryptionMessageAdapter adapter;

    View deleteLayout;
    View forwardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        Log.e("hl_debug", "phoneNumber :" + phoneNumber);
        setContentView(R.layout.delete_message_activity);
        titleBar.leftButton.setText(getString(R.string.str_Clear_all));
        titleBar.leftButton.setTextColor(Color.WHITE);
        ((RelativeLayout.LayoutParams) titleBar.leftButton.getLayoutParams()).topMargin = dpToPx(10);
        ((RelativeLayout.LayoutParams) titleBar.leftButton.getLayoutParams()).bottomMargin = dpToPx(10);
        ((RelativeLayout.LayoutParams) titleBar.leftButton.getLayoutParams()).leftMargin = dpToPx(4);
        ((RelativeLayout.LayoutParams) titleBar.leftButton.getLayoutParams()).rightMargin = dpToPx(4);
        titleBar.setLeftDrawables(0, 0, 0, 0);
        titleBar.leftButton.setBackgroundResource(com.jalnedex.R.drawable.title_blue_text_background);
        titleBar.rightButton.setText(getString(R.string.str_cafebox_canel));
        titleBar.showRightButton();
        titleBar.rightButton.setTextColor(Color.WHITE);
        titleBar.setRightDrawables(0, 0, 0, 0);
        titleBar.rightButton.setBackgroundResource(com.jalnedex.R.drawable.title_blue_text_background);
        ((RelativeLayout.LayoutParams) titleBar.rightButton.getLayoutParams()).topMargin = dpToPx(10);
        ((RelativeLayout.LayoutParams) titleBar.rightButton.getLayoutParams()).bottomMargin = dpToPx(10);
        ((RelativeLayout.LayoutParams) titleBar.rightButton.getLayoutParams()).leftMargin = dpToPx(4);
        ((RelativeLayout.LayoutParams) titleBar.rightButton.getLayoutParams()).rightMargin = dpToPx(4);
        titleBar.rightButton.setGravity(Gravity.CENTER);
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear all passes every loaded message, not just the checked ones.
                showDeletePopup(adapter.getMessages());
            }
        });
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter gets the key at construction, so readIntent in onCreate has to run before
        // initViews builds it.
        adapter = new EncryptionMessageAdapter(this, privateKey);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);

                // Flipping the row's checkbox is taken to update the message's isSelect flag,
                // which getSelectedMessages reads.
                checkBox.setChecked(!checkBox.isChecked());

                // Delete stays disabled until at least one message is checked.
                deleteLayout.setEnabled(getSelectedMessages().size() > 0);
            }
        });

        // deleteLayout is assigned after the item listener is registered, but that listener only
        // runs on a tap, when the field is already set.
        deleteLayout = findViewById(R.id.delete_layout);
        forwardLayout = findViewById(R.id.zhuangfa_layout);

        deleteLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        // Reloads from storage, so the list and checkboxes reset after a delete.
        adapter.setMessages(MessageManager.getInstance().queryMessages(this, phoneNumber, "date",
                true));
    }

    /**
     * Builds a new list on every call; it is empty when nothing is checked.
     */
    private List<EncryptionMessage> getSelectedMessages() {
        List<EncryptionMessage> list = new ArrayList<EncryptionMessage>();
        for (EncryptionMessage encryptionMessage : adapter.getMessages()) {
            if (encryptionMessage.isSelect) {
                list.add(encryptionMessage);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                List<EncryptionMessage> list = getSelectedMessages();
                // This path has no empty check; an empty selection opens the popup and deletes
                // nothing.
                showDeletePopup(list);

                break;

            case R.id.zhuangfa_layout:
                List<EncryptionMessage> selected = getSelectedMessages();
                if (selected.size() == 0) {
                    showToast(getString(R.string.str_No_forwarding_content));
                    break;
                }
                // Selected messages are decrypted and joined with newlines to form one forwarded
                // body, for example two messages give "a\nb\n".
                StringBuffer buffer = new StringBuffer();
                for (EncryptionMessage message : selected) {
                    String context = message.getEncryptionMessageContext(this, privateKey);
                    buffer.append(context);
                    buffer.append("\n");
                }
                // A null number opens MessageActivity in new-conversation mode with the body
                // already filled in.
                openActivity(MessageActivity.createIntentWithContext(this, null,
                        buffer.toString()
                ));
                break;

            default:
                break;
        }
    }

    /**
     * The popup fills the screen and is anchored to listView; it captures the message list at the
     * moment it opens.
     */
    private void showDeletePopup(final List<EncryptionMessage> messages) {
        LayoutInflater inflater = LayoutInflater.from(getActivityContext());
        View popupView = inflater.inflate(R.layout.load_delwindow, null);
        View cancelItem = popupView.findViewById(R.id.cancel_item);
        View deleteItem = popupView.findViewById(R.id.delete_message_list);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                int count = 0;
                for (EncryptionMessage message : messages) {
                    // Adds up the per-message return of deleteMessage, so the success text shows
                    // the total rows removed.
                    count += MessageManager.getInstance().deleteMessage(DeleteMessageActivity.this, message);
                }

                new LoadingDialog(getActivityContext(), DeleteMessageActivity.this.getString(R.string.ysx_delete_sms_success, count)).show();
                loadData();
            }
        });
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
    }

}
