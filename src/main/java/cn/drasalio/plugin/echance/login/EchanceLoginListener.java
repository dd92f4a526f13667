/*
 * Supplies the Echance login screen. On a PRE_LOGIN event it stores a new EchanceLoginFragment in
 * the event; other event types are ignored, and every event is cast to BasicEvent.
 */
package cn.drasalio.plugin.echance.login;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class EchanceLoginListener implements Listener {
    @Override
    public void onEvent(Event event) {
        BasicEvent ev = (BasicEvent) event;
        if (ev.eventType == BasicType.PRE_LOGIN)
            preLogo(ev);
    }

    private void preLogo(BasicEvent ev) {
        ev.fragment = EchanceLoginFragment.newInstance();
    }


}
