/*
 * Answers PRE_LOGO events by placing a new LogoFragment in the event's fragment field. The cast
 * assumes every event is a BasicEvent.
 */
package cn.drasalio.std.logo;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class LogoListener implements Listener {
    private void preLogo(BasicEvent e) {
        e.fragment = LogoFragment.newInstance();
    }
    public void onEvent(Event event) {
        BasicEvent e = (BasicEvent)event;
        if (e.eventType == BasicType.PRE_LOGO)
            preLogo(e);
    }
}
