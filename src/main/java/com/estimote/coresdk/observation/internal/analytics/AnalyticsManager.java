/*
 * Contract for turning beacon sightings into analytics events and for loading the set of owned
 * beacons that decides which sightings are recorded.
 */
package com.estimote.coresdk.observation.internal.analytics;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.observation.utils.Proximity;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.Collection;

public interface AnalyticsManager {

    void generateEvent(Beacon beacon, EventType eventType);
    void generateEvent(Beacon device, Proximity proximity);
    void generateEvents(Collection<Beacon> beacons, EventType eventType);
    /**
     * Gives the event type that the proximity overload of generateEvent records.
     */
    EventType eventTypeForProximity(Proximity proximity);

    void fetchOwnedDevicesIfEnabled(CloudCallback<Void> callback);
}
