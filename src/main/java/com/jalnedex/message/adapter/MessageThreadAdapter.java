package com.jalnedex.message.adapter;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.message.dao.EncryptionMessage;

import java.util.List;

/**
 * Conversations (the newest message of each number) with a check box (R.id.select_view).
 */
public class MessageThreadAdapter extends SelectableAdapter<EncryptionMessage> {

    public MessageThreadAdapter(Context context) {
        super(context, R.id.select_view);
    }

    public void setData(List<EncryptionMessage> data) {
        setList(data);
    }

    public List<EncryptionMessage> getData() {
        return items;
    }

    @Override
    protected String getTitle(EncryptionMessage item) {
        if (item.contact != null && item.contact.getContactName() != null
                && item.contact.getContactName().length() > 0) {
            return item.contact.getContactName();
        }
        return item.getPhoneNumber();
    }

    @Override
    protected String getDetail(EncryptionMessage item) {
        return MessageFormat.formatDate(item.getDate());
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
