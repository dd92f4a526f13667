package com.jalnedex.message.manager;

import android.content.Context;
import android.provider.CallLog;

import com.jalnedex.message.dao.EncryptionCallLog;
import com.jalnedex.message.util.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Call-log helpers keyed by phone number.
 */
public class ContactPhoneHelper {

    private ContactPhoneHelper() {
    }

    /**
     * The filter CallLogManager.loadCallLogs takes to import the system call log of one number.
     */
    public static String getCallLogFilter(Context context, String phoneNumber) {
        return PhoneNumberFormatter.format(phoneNumber);
    }

    /**
     * Deletes one entry of the system call log by its id.
     */
    public static int deleteCallLog(Context context, String systemId) {
        if (systemId == null) {
            return 0;
        }
        try {
            return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                    CallLog.Calls._ID + " = ?", new String[]{systemId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Ids of the stored (private) call log entries of this number.
     */
    public static List<String> getPhoneKey(Context context, String phoneNumber) {
        List<String> ids = new ArrayList<String>();
        for (EncryptionCallLog log : CallLogManager.getInstance().findCallLogs(context, phoneNumber)) {
            ids.add(log.get_id());
        }
        return ids;
    }
}
