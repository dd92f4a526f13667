/*
 * Answers PRE_LOGIN events by storing a new SDGovLoginFragment in the event's fragment field, so
 * whoever raised the event gets this screen; events of other types are left untouched.
 */
package cn.drasalio.plugin.sdgov.login;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class LoginListener implements Listener {
    private void preLogo(BasicEvent event) {
        event.fragment = SDGovLoginFragment.newInstance();
    }

    @Override
    public void onEvent(Event event) {
        // The cast assumes every event delivered here is a BasicEvent; any other Event subtype
        // throws ClassCastException.
        BasicEvent basicEvent = (BasicEvent) event;
        if (basicEvent.eventType == BasicType.PRE_LOGIN) {
            preLogo(basicEvent);
        }
    }
}
