package com.jalnedex.message.adapter;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.message.dao.EncryptionContact;

import java.util.List;

/**
 * Contacts with a check box (R.id.select_view).
 */
public class ContactAdapter extends SelectableAdapter<EncryptionContact> {

    public ContactAdapter(Context context) {
        super(context, R.id.select_view);
    }

    public void setItems(List<EncryptionContact> list) {
        setList(list);
    }

    public List<EncryptionContact> getItems() {
        return items;
    }

    @Override
    protected String getTitle(EncryptionContact item) {
        return item.getContactName();
    }

    @Override
    protected String getDetail(EncryptionContact item) {
        return item.getPhoneNumber();
    }

    @Override
    protected boolean isSelected(EncryptionContact item) {
        return item.isSelect;
    }

    @Override
    protected void setSelected(EncryptionContact item, boolean selected) {
        item.isSelect = selected;
    }
}
