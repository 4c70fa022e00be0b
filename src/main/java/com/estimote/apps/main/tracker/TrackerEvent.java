/*
 * Holds an analytics event name and a property map that callers fill through the addProperty
 * overloads. getEventProperties then converts the map to a JSONObject for a Tracker, turning List
 * values into JSON arrays and passing every other value through unchanged.
 */
package com.estimote.apps.main.tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerEvent {
    private final String eventName;
    /**
     * The map given to the second constructor is stored as is, so later addProperty calls write
     * into the caller's map; a null map makes every other method here throw NullPointerException.
     */
    private Map<String, Object> eventProperties;


    public TrackerEvent(String eventName) {
        this.eventName = eventName;
        this.eventProperties = new HashMap<>();
    }

    public TrackerEvent(String eventName, Map<String, Object> eventProperties) {
        this.eventName = eventName;
        this.eventProperties = eventProperties;
    }

    public void addProperty(String propertyName, String propertyValue) {
        // HashMap put replaces any earlier value under the same name, whatever its type.
        eventProperties.put(propertyName, propertyValue);
    }

    public void addProperty(String propertyName, int propertyValue) {
        eventProperties.put(propertyName, propertyValue);
    }

    public void addProperty(String propertyName, boolean propertyValue) {
        eventProperties.put(propertyName, propertyValue);
    }

    public void addProperties(String propertyName, List<String> propertyValues) {
        eventProperties.put(propertyName, propertyValues);
    }

    public String getEventName() {
        return eventName;
    }

    public boolean hasProperties() {
        return eventProperties.size() != 0;
    }

    public JSONObject getEventProperties() {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry entry: eventProperties.entrySet()) {
            try {
                // Lists are copied element by element into a JSONArray, so a property
                // ["red","blue"] arrives as a JSON array, not as a string.
                if(entry.getValue() instanceof List) {
                    JSONArray jsonArray = new JSONArray();
                    for(Object object : (List)entry.getValue()) {
                        jsonArray.put(object);
                    }
                    jsonObject.put((String)entry.getKey(), jsonArray);
                }else {
                    jsonObject.put((String)entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                // An entry that JSONObject rejects is printed and left out, and the remaining
                // entries are still added.
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
