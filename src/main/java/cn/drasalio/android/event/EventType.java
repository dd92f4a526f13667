/*
 * Marker type that EventHub uses as the key for grouping listeners.
 */
package cn.drasalio.android.event;

public interface EventType {
}
