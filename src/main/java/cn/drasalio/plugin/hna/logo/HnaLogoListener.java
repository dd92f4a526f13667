/*
 * Supplies the logo screen: on a PRE_LOGO event it puts a new HnaLogoFragment into the event, and
 * other event types are ignored.
 */
package cn.drasalio.plugin.hna.logo;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class HnaLogoListener implements Listener{
    private void preLogo(BasicEvent e){
        e.fragment = HnaLogoFragment.newInstance();
    }
    @Override
    public void onEvent(Event event) {
        // Assumes every event delivered here is a BasicEvent.
        BasicEvent e = (BasicEvent)event;
        switch (e.eventType){
            case PRE_LOGO:
                preLogo(e);
                break;
            default:
                break;
        }
    }
}
