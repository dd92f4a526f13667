package com.jalnedex.message.notify;

import com.jalnedex.message.dao.EncryptionMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open message screens about sent-status changes and new data.
 */
public class MessageNotifier {

    public interface MessageListener {
        void onMessageUpdated(EncryptionMessage message);

        void onDataChanged();
    }

    private static final MessageNotifier instance = new MessageNotifier();

    private final List<MessageListener> listeners = new ArrayList<MessageListener>();

    private MessageNotifier() {
    }

    public static MessageNotifier getInstance() {
        return instance;
    }

    public synchronized void addListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns false when no screen was listening.
     */
    public boolean notifyMessageUpdated(EncryptionMessage message) {
        List<MessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<MessageListener>(listeners);
        }
        for (MessageListener l : copy) {
            l.onMessageUpdated(message);
        }
        return !copy.isEmpty();
    }

    public void notifyDataChanged() {
        List<MessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<MessageListener>(listeners);
        }
        for (MessageListener l : copy) {
            l.onDataChanged();
        }
    }
}
