/*
 * Supplies the custom settings fragment: a PRE_SETTING event gets a new settings fragment in its
 * fragment field, and other events are ignored. Every event must be a BasicEvent for the cast to
 * succeed.
 */
package cn.drasalio.plugin.haier.setting;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class HaierSettingListener implements Listener{

    private void preLogo(BasicEvent event) {
        event.fragment = HaierSettingFragment.newInstance();
    }

    @Override
    public void onEvent(Event event) {
        BasicEvent e = (BasicEvent) event;
        if ((e.eventType == BasicType.PRE_SETTING)) {
            preLogo(e);
        }
    }
}
