package com.jalnedex.message.adapter;

import android.content.Context;
import android.view.Gravity;

import com.jalnedex.message.dao.EncryptionMessage;

import java.util.List;

/**
 * Messages of one conversation: sent ones on the right, received ones on the left, each with its
 * readable text and date.
 */
public class ChatMessageAdapter extends SelectableAdapter<EncryptionMessage> {

    private String privateKey;

    public ChatMessageAdapter(Context context) {
        super(context, 0);
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        notifyDataSetChanged();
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
}
