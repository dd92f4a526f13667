/*
 * Builds an analytics event as a Gson JsonObject of string properties, with action, category and
 * label as fixed keys and any further key/value pairs merged in. toString yields the JSON text
 * that Tracker.send hands on. Instances come only from the nested Builder, whose setters write
 * straight into a single Event and return the builder for chaining.
 */
package com.huawei.anyoffice.sdk.tracker;

import com.google.gson.JsonObject;

import java.util.Map;

public class Event
{
    private static String mBasic;
    private JsonObject mOperate;
    
    static {
        Event.mBasic = null;
    }
    
    private Event() {
        this.mOperate = new JsonObject();
    }
    
    public void addOperation(final Map<String, String> map) {
        if (map.isEmpty()) {
            return;
        }
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            // addProperty replaces an existing key, so a map entry named action, category or label
            // overwrites, or is overwritten by, the matching setter, depending on call order.
            this.mOperate.addProperty(entry.getKey(), entry.getValue());
        }
    }
    
    public void setAction(final String action) {
        this.mOperate.addProperty("action", action);
    }
    
    public void setCategory(final String category) {
        this.mOperate.addProperty("category", category);
    }
    
    public void setLabel(final String label) {
        this.mOperate.addProperty("label", label);
    }
    
    @Override
    public String toString() {
        return this.mOperate.toString();
    }
    
    public static class Builder
    {
        Event mEvent;
        
        public Builder() {
            this.mEvent = new Event();
        }
        
        public Builder addOperation(final Map<String, String> map) {
            this.mEvent.addOperation(map);
            return this;
        }
        
        /**
         * Returns the same Event the builder keeps editing, so builder calls made after build
         * still change the returned event.
         */
        public Event build() {
            return this.mEvent;
        }
        
        public Builder setAction(final String action) {
            this.mEvent.setAction(action);
            return this;
        }
        
        public Builder setCategory(final String category) {
            this.mEvent.setCategory(category);
            return this;
        }
        
        public Builder setLabel(final String label) {
            this.mEvent.setLabel(label);
            return this;
        }
    }
}
