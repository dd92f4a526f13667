/*
 * Keeps a registry of listeners and calls one of them for each event. The table is static, so
 * every EventHub shares it, and getInst just returns a new hub that writes into that shared table.
 * registListener keeps each type's list sorted by ascending priority. dispatchEvent then calls
 * only the last entry, which is the highest priority and, among equal priorities, the one
 * registered latest. A listener exception is logged and not rethrown.
 */
package cn.drasalio.android.event;

import cn.drasalio.android.log.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class EventHub {
    private static final String TAG = "EventHub";
    /**
     * Keyed by event type. The map and the lists are plain HashMap and ArrayList and are not
     * synchronized here.
     */
    public static HashMap<EventType, ArrayList<CallbackItem>> eventTable = new HashMap<>();
    public String moduleName;

    public EventHub(String name) {
        moduleName = name;
    }

    public static EventHub getInst(String moduleName) {
        return new EventHub(moduleName);
    }

    public void dispatchEvent(EventType type, Event event) {
        ArrayList<CallbackItem> listeners = eventTable.get(type);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // Only the tail entry is called. Example: registering priorities 10, 5 and then 10 again
        // gives [5, 10, 10b], and dispatch reaches only 10b.
        CallbackItem item = listeners.get(listeners.size() - 1);
        try {
            Log.v(TAG, "Dispatch event listener " + item.listener.getClass());
            item.listener.onEvent(event);
        } catch (Exception e) {
            Log.e(TAG, "Dispatch event exception=", e);
        }
    }

    public void registListener(EventType eventType, Listener listener) {
        registListener(eventType, listener, 10);
    }

    public void registListener(EventType eventType, Listener listener, int priority) {
        Log.i(TAG, "eventType=" + eventType
                + "\nlistener" + listener.getClass()
                + "\npriority=" + priority);
        CallbackItem item = new CallbackItem(priority, moduleName, listener);
        ArrayList<CallbackItem> items = eventTable.get(eventType);
        if (items == null) {
            items = new ArrayList<CallbackItem>();
            eventTable.put(eventType, items);
        }
        boolean inserted = false;
        // The new item goes before the first entry whose priority is strictly higher. Ties are not
        // earlier than the new item, so they stay ahead of it, and if nothing is higher the item
        // is appended.
        for (int i = 0; i < items.size(); i++) {
            CallbackItem t = items.get(i);
            if (item.priority < t.priority) {
                items.add(i, item);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            items.add(item);
        }
    }

    public static class CallbackItem {
        public Listener listener;
        public String moduleName;
        public int priority;

        public CallbackItem(int priority, String moduleName, Listener listener) {
            this.listener = listener;
            this.moduleName = moduleName;
            this.priority = priority;
        }
    }
}
