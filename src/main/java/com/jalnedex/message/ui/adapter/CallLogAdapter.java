package com.jalnedex.message.ui.adapter;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.message.adapter.SelectableAdapter;
import com.jalnedex.message.dao.EncryptionCallLog;

import java.util.List;

/**
 * System call log entries offered for import; the screen toggles isSelect and sets the list again.
 */
public class CallLogAdapter extends SelectableAdapter<EncryptionCallLog> {

    public CallLogAdapter(Context context, List<EncryptionCallLog> list) {
        super(context, R.id.select_view);
        items = list;
    }

    public void setData(List<EncryptionCallLog> list) {
        setList(list);
    }

    @Override
    protected String getTitle(EncryptionCallLog item) {
        return com.jalnedex.message.adapter.CallLogAdapter.callLogTitle(item);
    }

    @Override
    protected String getDetail(EncryptionCallLog item) {
        return com.jalnedex.message.adapter.CallLogAdapter.callLogDetail(item);
    }

    @Override
    protected boolean isSelected(EncryptionCallLog item) {
        return item.isSelect;
    }

    @Override
    protected void setSelected(EncryptionCallLog item, boolean selected) {
        item.isSelect = selected;
    }
}
