package com.jalnedex.message.adapter;

import android.content.Context;
import android.view.Gravity;

import com.jalnedex.R;
import com.jalnedex.message.dao.EncryptionMessage;

import java.util.List;

/**
 * Messages of one conversation with a check box (R.id.check_box) each, for deleting or
 * forwarding.
 */
public class EncryptionMessageAdapter extends SelectableAdapter<EncryptionMessage> {

    private final String privateKey;

    public EncryptionMessageAdapter(Context context, String privateKey) {
        super(context, R.id.check_box);
        this.privateKey = privateKey;
    }

    public void setMessages(List<EncryptionMessage> messages) {
        setList(messages);
    }

    public List<EncryptionMessage> getMessages() {
        return items;
    }

    @Override
    protected String getTitle(EncryptionMessage item) {
        return item.getEncryptionMessageContext(context, privateKey);
    }

    @Override
    protected String getDetail(EncryptionMessage item) {
        return MessageFormat.formatDate(item.getDate());
    }

    @Override
    protected int getGravity(EncryptionMessage item) {
        return item.getType() == EncryptionMessage.SEND ? Gravity.RIGHT : Gravity.LEFT;
    }

    @Override
    protected boolean isSelected(EncryptionMessage item) {
        return item.isSelect;
    }

    @Override
    protected void setSelected(EncryptionMessage item, boolean selected) {
        item.isSelect = selected;
    }
}
