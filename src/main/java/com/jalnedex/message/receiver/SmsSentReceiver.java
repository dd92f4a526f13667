package com.jalnedex.message.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnedex.message.dao.EncryptionMessage;
import com.jalnedex.message.log.MessageLog;
import com.jalnedex.message.manager.MessageManager;
import com.jalnedex.message.notify.MessageNotifier;

/**
 * Receives the sent-result of an SMS (the PendingIntent of MessageActivity, extra "message_key"):
 * sets the message's status to success or failure and hands it to the open chat screen, which
 * stores it; with no screen open it is stored here.
 */
public class SmsSentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EncryptionMessage message = (EncryptionMessage) intent.getSerializableExtra("message_key");
        if (message == null) {
            return;
        }
        message.setStatus(getResultCode() == Activity.RESULT_OK
                ? EncryptionMessage.STATUS_SUCCESS : EncryptionMessage.STATUS_FAIL);
        MessageLog.log("SmsSentReceiver status :" + message.getStatus());
        if (!MessageNotifier.getInstance().notifyMessageUpdated(message)) {
            MessageManager.getInstance().saveMessage(context, message);
        }
    }
}
