package com.jalnedex.message.ui.adapter;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.message.adapter.MessageFormat;
import com.jalnedex.message.adapter.SelectableAdapter;
import com.jalnedex.message.dao.EncryptionMessage;

import java.util.List;

/**
 * System SMS conversations offered for import (one row per thread: name or number, date, text).
 */
public class SystemMessageAdapter extends SelectableAdapter<EncryptionMessage> {

    public SystemMessageAdapter(Context context) {
        super(context, R.id.select_view);
    }

    public void setMessages(List<EncryptionMessage> messages) {
        setList(messages);
    }

    public List<EncryptionMessage> getMessages() {
        return items;
    }

    @Override
    protected String getTitle(EncryptionMessage item) {
        String name = item.contact != null ? item.contact.getContactName() : null;
        if (name != null && name.length() > 0) {
            return name + " " + item.getPhoneNumber();
        }
        return item.getPhoneNumber();
    }

    @Override
    protected String getDetail(EncryptionMessage item) {
        return MessageFormat.formatDate(item.getDate()) + "  " + item.getMessageContext();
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
