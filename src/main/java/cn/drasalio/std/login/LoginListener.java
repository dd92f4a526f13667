/*
 * Answers PRE_LOGIN events by placing a new LoginFragment in the event's fragment field for the
 * sender to use, and ignores every other event type; Init registers it.
 */
package cn.drasalio.std.login;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class LoginListener implements Listener {

    private void preLogo(BasicEvent event) {
        LoginFragment fragment = LoginFragment.newInstance();
        event.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // Assumes the hub delivers BasicEvent instances; any other Event type fails this cast.
        BasicEvent basicEvent = (BasicEvent) event;
        if (basicEvent.eventType == BasicType.PRE_LOGIN) {
            preLogo(basicEvent);
        }
    }
}
