/*
 * Records analytics events for beacon sightings and uploads them to the cloud in batches. Each
 * event passes several filters: analytics must be on, the owned-beacon set must already be loaded,
 * and the beacon must belong to it. Accepted events go to an EventRepository. Once the stored
 * count reaches the batch size and no upload is running, the oldest events are posted and deleted
 * after a successful reply. The owned-beacon set is fetched lazily from the cloud by the first
 * event that finds it missing. A single shared instance comes from getInstance.
 */
package com.estimote.coresdk.observation.internal.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.Event;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.common.requirements.SystemRequirementsHelper;
import com.estimote.coresdk.observation.utils.Proximity;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class EstimoteAnalyticsManager implements AnalyticsManager {

    /**
     * Default batch size: an upload starts once 100 events are stored, and it sends at most the
     * 100 oldest.
     */
    private static final int MAX_EVENT_COUNT_PER_REQUEST = 100;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EstimoteAnalyticsManager INSTANCE;
    private final InternalEstimoteCloud estimoteCloud;

    private EventRepository eventRepository;
    private Set<Beacon> ownedDevices;

    private Context appContext;
    private final String androidDeviceId;
    private final SystemTime systemTime;

    private int maxEventCountPerRequest = MAX_EVENT_COUNT_PER_REQUEST;
    /**
     * Counts uploads that are in flight. generateEvent starts a new upload only when this is zero,
     * so batches do not overlap.
     */
    private AtomicInteger requestsInProgress;
    /**
     * Set while getBeacons runs. While it is true, generateEvent drops events and
     * fetchOwnedDevicesIfEnabled returns at once.
     */
    private boolean fetchingOwnedDevicesInProgress;

    private final LocationManager locationManager;
    private final Criteria locationCriteria;

    /**
     * Timestamp of the newest event in the batch being posted. On success, every stored event at
     * or before it is deleted.
     */
    long lastPostedEventTimestamp;

    EstimoteAnalyticsManager(Context appContext, InternalEstimoteCloud estimoteCloud, EventRepository eventRepository, SystemTime systemTime) {
        this.appContext = appContext;

        // Read once and copied into every event as its deviceId.
        this.androidDeviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.requestsInProgress = new AtomicInteger(0);
        this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        this.locationCriteria = new Criteria();
        this.locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

        this.eventRepository = eventRepository;
        this.estimoteCloud = estimoteCloud;
        this.systemTime = systemTime;
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance whatever
     * context they pass.
     */
    static EstimoteAnalyticsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (EstimoteAnalyticsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EstimoteAnalyticsManager(context.getApplicationContext(),
                            InternalEstimoteCloud.getInstance(),
                            new SqliteEventRepository(context.getApplicationContext()),
                            new SystemTime()
                    );
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public void generateEvent(Beacon beacon, EventType eventType) {
        Preconditions.checkNotNull(beacon);
        Preconditions.checkNotNull(eventType);

        // Events of a kind whose analytics is off are not recorded.
        if (eventType.isRangingEvent() ? !EstimoteSDK.isRangingAnalyticsEnabled() : !EstimoteSDK.isMonitoringAnalyticsEnabled()) {
            return;
        }

        // Events that arrive while the owned set is loading are dropped, not queued.
        if (fetchingOwnedDevicesInProgress) {
            return;
        }

        // The first event only starts the fetch and is itself dropped.
        if (ownedDevices == null) {
            fetchOwnedDevicesIfEnabled();
            return;
        }

        if (!ownedDevices.contains(beacon)) {
            return; // silently ignore unknown beacon
        }

        // beacons with Estimote's default proximity UUID are ignored
        if (beacon.getProximityUUID().equals(EstimoteBeacons.ESTIMOTE_PROXIMITY_UUID)) {
            return;
        }

        // The event is stored before the upload check, so it counts toward the threshold. With the
        // default of 100, the 100th stored event triggers a post.
        eventRepository.save(createEvent(beacon, eventType));

        // The repository size, not a local counter, drives uploads. Events saved while a post is
        // running are sent in a later batch.
        if (requestsInProgress.get() == 0 && eventRepository.size() >= getMaxEventCountPerRequest()) {
            postEventsToCloud();
        }

    }

    @Override
    public void generateEvent(Beacon beacon, Proximity newProximity) {
        // A null proximity throws NullPointerException from the switch in eventTypeForProximity.
        EventType eventType = eventTypeForProximity(newProximity);
        generateEvent(beacon, eventType);
    }

    @Override
    public void generateEvents(Collection<Beacon> beacons, EventType eventType) {
        Preconditions.checkNotNull(beacons);

        // Each beacon goes through the full filter chain on its own. The first one may start the
        // owned-devices fetch, and the rest are then dropped.
        for (Beacon beacon : beacons) {
            generateEvent(beacon, eventType);
        }
    }

    private Event createEvent(Beacon beacon, EventType eventType) {
        final Event event = new Event();

        event.timestamp = systemTime.getCurrentEpochTime();
        event.foreground = isAppInForeground(appContext);
        // The region is stored as "uuid:major:minor". For example, major 1 and minor 2 give
        // "<uuid>:1:2".
        event.region = beacon.getProximityUUID() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
        event.gpsLocation = getUserLocation();
        event.deviceId = this.androidDeviceId;
        event.eventType = eventType;

        return event;
    }

    private boolean isAppInForeground(Context context) {
        return SystemRequirementsHelper.isForegroundApp(context);
    }

    private Event.GpsLocation getUserLocation() {
        // Returns null when GPS analytics is off, when no location service exists, when no enabled
        // provider matches the coarse criteria, or when that provider has no last known location.
        if (EstimoteSDK.isGpsPositionAnalyticsEnabled() && locationManager != null) {
            String bestProvider = locationManager.getBestProvider(locationCriteria, true);

            if (bestProvider != null) {
                Location location = locationManager.getLastKnownLocation(bestProvider);

                if (location != null) {
                    return new Event.GpsLocation(location.getLatitude(), location.getLongitude());
                }
            }
        }

        return null;
    }

    private void postEventsToCloud() {
        // Incremented before the batch is read, so a generateEvent call during this method will
        // not start a second post.
        requestsInProgress.incrementAndGet();

        final EventsList eventsList = eventsToPost();
        // The shared field is overwritten here, so onEventsPostSuccess deletes up to the timestamp
        // of the latest batch posted.
        lastPostedEventTimestamp = eventsList.getTimestampOfLastEvent();

        estimoteCloud.postAnalyticsEvents(eventsList.getAll(), new CloudCallback<Void>() {
            @Override
            public void success(Void response) {
                onEventsPostSuccess(eventsList.getAll());
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                onEventsPostFailure();
            }
        });
    }

    /**
     * Only the counter is released. The events stay stored and are picked up by a later post.
     */
    void onEventsPostFailure() {
        requestsInProgress.decrementAndGet();
    }

    void onEventsPostSuccess(List<Event> posted) {
        // Deletion is by timestamp, so stored events with a timestamp equal to the batch's last
        // one are removed too, even if they were not sent.
        eventRepository.deleteAllBefore(lastPostedEventTimestamp);
        L.d("Sent " + posted.size() + " events for analytics.");

        requestsInProgress.decrementAndGet();
    }

    /**
     * Reads up to getMaxEventCountPerRequest rows, ordered oldest first by the repository.
     */
    private EventsList eventsToPost() {
        return new EventsList(eventRepository.findOldest(getMaxEventCountPerRequest()));
    }

    private int getMaxEventCountPerRequest() {
        return maxEventCountPerRequest;
    }

    /**
     * Same as the callback version with no callback. generateEvent uses this to start the lazy
     * load.
     */
    public void fetchOwnedDevicesIfEnabled() {
        fetchOwnedDevicesIfEnabled(null);
    }

    @Override
    public void fetchOwnedDevicesIfEnabled(final CloudCallback<Void> callback) {
        // Ranging or monitoring analytics must be on. If both are off, or a fetch is already
        // running, callback is never called.
        if (!EstimoteSDK.isRangingAnalyticsEnabled() && !EstimoteSDK.isMonitoringAnalyticsEnabled()) {
            return;
        }

        if (fetchingOwnedDevicesInProgress) {
            return;
        }

        // Set before the async call, so a second request made while the fetch runs returns at
        // once.
        fetchingOwnedDevicesInProgress = true;

        estimoteCloud.getBeacons(new CloudCallback<List<BeaconInfo>>() {
            @Override
            public void success(List<BeaconInfo> beaconInfo) {
                // A new set replaces the old one only on success. On failure the set stays null,
                // and the next event tries the fetch again.
                ownedDevices = Collections.synchronizedSet(new HashSet<Beacon>());

                for (BeaconInfo beacon : beaconInfo) {
                    // Built only from uuid, MAC address, major and minor, with a fresh date. The
                    // contains check in generateEvent then depends on how Beacon compares these
                    // with scanned beacons.
                    Beacon b = new Beacon(beacon.uuid, beacon.macAddress, beacon.major, beacon.minor, 0, 0, new Date(System.currentTimeMillis()));
                    ownedDevices.add(b);
                }

                fetchingOwnedDevicesInProgress = false;

                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                fetchingOwnedDevicesInProgress = false;

                L.e("Unable to obtain owned devices for Analytics", exception);

                if (callback != null) {
                    callback.failure(exception);
                }
            }
        });
    }

    @Override
    public EventType eventTypeForProximity(Proximity proximity) {
        switch (proximity) {
            case IMMEDIATE:
                return EventType.IMMEDIATE;
            case NEAR:
                return EventType.NEAR;
            case FAR:
                return EventType.FAR;
            // Every proximity other than IMMEDIATE, NEAR and FAR maps to EventType.UNKNOWN.
            default:
                return EventType.UNKNOWN;
        }
    }

    /**
     * Package-level setters let the batch size and the owned set be replaced without the cloud
     * fetch.
     */
    void setMaxEventCountPerRequest(int maxEventCountPerRequest) {
        this.maxEventCountPerRequest = maxEventCountPerRequest;
    }

    void setOwnedDevices(Set<Beacon> ownedDevices) {
        this.ownedDevices = ownedDevices;
    }
}
