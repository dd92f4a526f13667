package com.jalnedex.message.ui.adapter;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.message.adapter.SelectableAdapter;
import com.jalnedex.message.dao.EncryptionContact;

import java.util.List;

/**
 * System contacts offered for import; the screen toggles isSelect and sets the list again.
 */
public class ContactAdapter extends SelectableAdapter<EncryptionContact> {

    public ContactAdapter(Context context, List<EncryptionContact> list) {
        super(context, R.id.select_view);
        items = list;
    }

    public void setContacts(List<EncryptionContact> list) {
        setList(list);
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
