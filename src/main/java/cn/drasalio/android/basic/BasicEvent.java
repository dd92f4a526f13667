/*
 * Event that carries a BasicType and an optional Fragment for listeners.
 */
package cn.drasalio.android.basic;

import androidx.fragment.app.Fragment;

import cn.drasalio.android.event.Event;

public class BasicEvent extends Event {
    public BasicType eventType;
    public Fragment fragment;

    public BasicEvent(BasicType type){
        eventType = type;
    }
}
