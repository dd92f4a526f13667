/*
 * Answers PRE_SECURITY events by placing a new SecurityFragment in the event's fragment field. The
 * cast assumes every event is a BasicEvent.
 */
package cn.drasalio.std.security;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class SecurityListener implements Listener {
    public void onEvent(Event event) {
        BasicEvent e = (BasicEvent)event;
        if (e.eventType == BasicType.PRE_SECURITY)
            e.fragment = SecurityFragment.getInstance();
    }
}
