/*
 * Handles PRE_LOGIN events by setting the event's fragment field to a new TZBankLoginFragment, and
 * ignores every other event type.
 */
package cn.drasalio.plugin.tzbank.login;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class LoginListener implements Listener {

    private void preLogo(BasicEvent e) {
        e.fragment = TZBankLoginFragment.newInstance();
    }

    @Override
    public void onEvent(Event event) {
        // Every event delivered here must be a BasicEvent, or the cast throws ClassCastException.
        BasicEvent basicEvent = (BasicEvent) event;
        if (basicEvent.eventType == BasicType.PRE_LOGIN) {
            preLogo(basicEvent);
        }
    }
}
