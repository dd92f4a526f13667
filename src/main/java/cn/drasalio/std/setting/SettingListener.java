/*
 * Answers PRE_SETTING events by placing a new SettingFragment in the event's fragment field. The
 * cast assumes that every event delivered here is a BasicEvent.
 */
package cn.drasalio.std.setting;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class SettingListener implements Listener {
    private void preLogo(BasicEvent basicEvent) {
        basicEvent.fragment = SettingFragment.newInstance();
    }

    @Override
    public void onEvent(Event event) {
        BasicEvent basicEvent = (BasicEvent)(event);
        if (basicEvent.eventType == BasicType.PRE_SETTING) {
            preLogo(basicEvent);
        }
    }
}
