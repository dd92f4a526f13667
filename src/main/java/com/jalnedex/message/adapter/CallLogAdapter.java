package com.jalnedex.message.adapter;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.message.dao.EncryptionCallLog;

import java.util.List;

/**
 * Stored call log entries with a check box (R.id.select_view).
 */
public class CallLogAdapter extends SelectableAdapter<EncryptionCallLog> {

    public CallLogAdapter(Context context) {
        super(context, R.id.select_view);
    }

    public void setItems(List<EncryptionCallLog> list) {
        setList(list);
    }

    public List<EncryptionCallLog> getItems() {
        return items;
    }

    @Override
    protected String getTitle(EncryptionCallLog item) {
        return callLogTitle(item);
    }

    @Override
    protected String getDetail(EncryptionCallLog item) {
        return callLogDetail(item);
    }

    public static String callLogTitle(EncryptionCallLog item) {
        if (item.userName != null && item.userName.length() > 0) {
            return item.userName + " " + item.getPhoneNumber();
        }
        return item.getPhoneNumber();
    }

    public static String callLogDetail(EncryptionCallLog item) {
        String type;
        switch (item.getType()) {
            case EncryptionCallLog.INCOMING_TYPE:
                type = "\u2199";
                break;
            case EncryptionCallLog.OUTGOING_TYPE:
                type = "\u2197";
                break;
            case EncryptionCallLog.MISSED_TYPE:
                type = "\u2716";
                break;
            default:
                type = "";
                break;
        }
        return type + " " + MessageFormat.formatDate(item.getTimer()) + "  " + item.getDuration() + "s";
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
