/*
 * Answers PRE_LOGO events by storing a new SxgslLogoFragment in the event's fragment field, so
 * whoever raised the event shows this splash screen; events of other types are left untouched.
 */
package cn.drasalio.plugin.sxgsl.logo;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class SxgslLogoListener implements Listener {
    private void preLogo(BasicEvent event) {
        event.fragment = SxgslLogoFragment.newInstance();
    }

    @Override
    public void onEvent(Event event) {
        // The cast assumes every event delivered here is a BasicEvent; any other Event subtype
        // throws ClassCastException.
        BasicEvent basicEvent = (BasicEvent) event;
        if (basicEvent.eventType == BasicType.PRE_LOGO) {
            preLogo(basicEvent);
        }
    }
}
