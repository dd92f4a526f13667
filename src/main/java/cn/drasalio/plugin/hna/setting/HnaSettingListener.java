/*
 * Answers PRE_SETTING events by placing a new HnaSettingFragment in the event's fragment field;
 * every other event type is ignored.
 */
package cn.drasalio.plugin.hna.setting;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class HnaSettingListener implements Listener {

	private void preLogo(BasicEvent basicEvent){
		HnaSettingFragment hnaSettingFragment = (HnaSettingFragment) HnaSettingFragment.newInstance();
		basicEvent.fragment = hnaSettingFragment;
	}

	@Override
	public void onEvent(final Event event) {
		// The cast assumes every delivered event is a BasicEvent; any other Event subtype throws
		// ClassCastException.
		final BasicEvent basicEvent = (BasicEvent) event;
        switch (basicEvent.eventType) {
            case PRE_SETTING:
                preLogo(basicEvent);
            	break;
        }
	}

}
