/*
 * Creates the share-settings fragment on PRE_SHARE_SET and returns it through the event's fragment
 * field. On POST_SHARE_SET it calls back() on that same stored fragment, so a post event must
 * follow a pre event on this listener instance.
 */
package cn.drasalio.std.share;

import cn.drasalio.android.basic.BasicEvent;
import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.Event;
import cn.drasalio.android.event.Listener;

public class ShareSetListener implements Listener {
    ShareSetFragment mShareSetFragement;

    private void postShareSet(BasicEvent basicEvent) {
        mShareSetFragement.back();
    }

    private void preShareSet(BasicEvent basicEvent) {
        mShareSetFragement = ShareSetFragment.newInstance();
        basicEvent.fragment = mShareSetFragement;
    }

    @Override
    public void onEvent(Event event) {
        BasicEvent basicEvent = (BasicEvent)(event);
        if (basicEvent.eventType == BasicType.PRE_SHARE_SET) {
            preShareSet(basicEvent);
        }

        if (basicEvent.eventType == BasicType.POST_SHARE_SET) {
            postShareSet(basicEvent);
        }
    }
}
