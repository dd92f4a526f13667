/*
 * Callback that EventHub invokes with the dispatched event. EventHub catches any exception it
 * throws.
 */
package cn.drasalio.android.event;

public interface Listener {
    public void onEvent(Event event);
}
