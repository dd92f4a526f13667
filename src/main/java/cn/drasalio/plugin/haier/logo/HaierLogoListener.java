/*
 * Supplies the custom splash fragment: for a PRE_LOGO event it stores a new logo fragment in the
 * event's fragment field and ignores other event types. Every event must be a BasicEvent for the
 * cast to succeed.
 */
package cn.drasalio.plugin.haier.logo;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class HaierLogoListener implements Listener {

    private void preLogo(BasicEvent event) {
        /**
         * 创建自定义logo的fragment*/
        event.fragment = HaierLogoFragment.newInstance();;
    }

    @Override
    public void onEvent(Event event) {
        BasicEvent e = (BasicEvent) event;
        if ((e.eventType == BasicType.PRE_LOGO)) {
            preLogo(e);
        }

    }

}
