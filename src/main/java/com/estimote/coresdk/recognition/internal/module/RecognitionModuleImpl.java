/*
 * Feeds each unparsed scan record into a chain of parsers, each with its own RSSI cache, and
 * forwards non-null results to a single listener along with the scan timestamp. Beacons with a
 * secure UUID, nearables and Eddystone EID frames first pass through their resolver, and reach the
 * listener only from the resolver's callback. Other packet types go straight to the listener. The
 * listener field is read at delivery time, so a listener set after construction still receives
 * later results, and nothing is delivered while it is null. turnOn and turnOff change nothing and
 * report false.
 */
package com.estimote.coresdk.recognition.internal.module;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.internal.estimators.caches.CacheType;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCacheBuilder;
import com.estimote.coresdk.recognition.internal.parsers.AbstractParser;
import com.estimote.coresdk.recognition.internal.parsers.BeaconParser;
import com.estimote.coresdk.recognition.internal.parsers.ConfigurableDeviceParser;
import com.estimote.coresdk.recognition.internal.parsers.EddystoneEidParser;
import com.estimote.coresdk.recognition.internal.parsers.EddystoneParser;
import com.estimote.coresdk.recognition.internal.parsers.EstimoteLocationParser;
import com.estimote.coresdk.recognition.internal.parsers.EstimoteTelemetryParser;
import com.estimote.coresdk.recognition.internal.parsers.MirrorParser;
import com.estimote.coresdk.recognition.internal.parsers.NearableParser;
import com.estimote.coresdk.recognition.internal.parsers.ParsersChain;
import com.estimote.coresdk.recognition.internal.parsers.UnparsedScanRecord;
import com.estimote.coresdk.recognition.internal.resolvers.EidResolver;
import com.estimote.coresdk.recognition.internal.resolvers.NearableResolver;
import com.estimote.coresdk.recognition.internal.resolvers.SecureUuidResolver;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;

class RecognitionModuleImpl implements RecognitionModule {

    /**
     * Keeps the recognized-packet debug log off; it is passed to the logging call on each
     * delivery.
     */
    private static final boolean DBG = false;

    /**
     * One instance of each resolver lives for the module's lifetime and is shared by every
     * callback that uses it.
     */
    private final NearableResolver nearableResolver;
    private final SecureUuidResolver secureUuidResolver;
    private final EidResolver eidResolver;
    private final ParsersChain parsersChain;

    private Listener listener;

    RecognitionModuleImpl() {
        nearableResolver = new NearableResolver();
        secureUuidResolver = new SecureUuidResolver();
        eidResolver = new EidResolver();

        // Each parser gets its own newly built cache, so RSSI smoothing for one device is tracked
        // separately for each packet type.
        parsersChain = createParsersChain();
    }

    @Override
    public void recognize(UnparsedScanRecord unparsedScanRecord) {
        // Results do not come back from this call; they arrive through the parser listeners set up
        // in createParsersChain.
        parsersChain.process(unparsedScanRecord);
    }

    @Override
    public boolean turnOn(PacketType packetType) {
        // Nothing is toggled; every packet type gets false.
        return false;
    }

    @Override
    public boolean turnOff(PacketType packetType) {
        return false;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A packet recognized while no listener is set is dropped, not queued for later.
     */
    private void notifyListener(final Packet packet, final long timestamp) {
        if (listener != null) {
            L.d(DBG, "Recognized packet: " + packet.getUniqueKey());
            listener.onRecognized(packet, timestamp);
        }
    }

    private ParsersChain createParsersChain() {
        /* Create parsers chain */
        ParsersChain parsersChain = new ParsersChain(8);

        /* Chain parsers with post processing. */
        parsersChain.addParser(new EstimoteTelemetryParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<EstimoteTelemetry>() {
                    @Override
                    public void onParsed(EstimoteTelemetry result, long timestamp) {
                        // Null parse results are skipped here and in each callback below, so the
                        // listener only ever receives actual packets.
                        if (result != null) {
                            notifyListener(result, timestamp);
                        }
                    }
                }
        ));

        parsersChain.addParser(new ConfigurableDeviceParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<ConfigurableDevice>() {
                    @Override
                    public void onParsed(ConfigurableDevice result, long timestamp) {
                        if (result != null) {
                            notifyListener(result, timestamp);
                        }
                    }
                }
        ));

        parsersChain.addParser(new BeaconParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<Beacon>() {
                    // Null beacons are dropped, plain beacons are delivered at once, and
                    // secure-UUID beacons are delivered only if and when the resolver calls back.
                    @Override
                    public void onParsed(Beacon result, final long timestamp) {
                        /* If Beacon is null or Secure Beacon */
                        if (result == null) {
                            // no-op
                        } else if (EstimoteBeacons.isSecureUUID(result)) {
                            // The callback reports the captured scan timestamp, not the time at
                            // which resolution finishes.
                            secureUuidResolver.tryToResolve(result, new SecureUuidResolver.ResolveCallback() {
                                @Override
                                public void onResolved(Beacon result) {
                                    notifyListener(result, timestamp);
                                }
                            });
                        } else {
                            notifyListener(result, timestamp);
                        }
                    }
                }
        ));

        // This cache resets its estimators after a 10000 ms gap instead of the builder's 5000 ms
        // default; the device sweep still uses its own 30-second age.
        parsersChain.addParser(new NearableParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE)
                        .resetThresholdMillis(10000) // 10 seconds
                        .build(),
                new AbstractParser.Listener<Nearable>() {
                    @Override
                    public void onParsed(final Nearable result, final long timestamp) {
                        if (result != null) {
                            // Every non-null nearable goes through the resolver, and what gets
                            // delivered is the object the resolver passes to onResolved, which
                            // shadows the parsed result.
                            nearableResolver.tryToResolve(result, new NearableResolver.ResolveCallback() {
                                @Override
                                public void onResolved(Nearable result) {
                                    notifyListener(result, timestamp);
                                }
                            });
                        }
                    }
                }
        ));

        parsersChain.addParser(new EddystoneParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<Eddystone>() {
                    @Override
                    public void onParsed(Eddystone result, long timestamp) {
                        if (result != null) {
                            notifyListener(result, timestamp);
                        }
                    }
                }
        ));

        parsersChain.addParser(new EddystoneEidParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<EddystoneEIDFrame>() {

                    @Override
                    public void onParsed(EddystoneEIDFrame result, final long timestamp) {
                        if (result != null) {
                            // The resolver hands back an Eddystone rather than the EID frame, so
                            // the listener receives the resolved type.
                            eidResolver.tryToResolve(result, new EidResolver.ResolveCallback() {
                                @Override
                                public void onResolved(Eddystone result) {
                                    notifyListener(result, timestamp);
                                }
                            });
                        }
                    }
                }
        ));

        parsersChain.addParser(new EstimoteLocationParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<EstimoteLocation>() {
                    @Override
                    public void onParsed(EstimoteLocation result, long timestamp) {
                        if (result != null) {
                            notifyListener(result, timestamp);
                        }
                    }
                }
        ));

        // The mirror parser is added last and, like the other non-resolved types, delivers each
        // non-null result directly.
        parsersChain.addParser(new MirrorParser(
                new RssiCacheBuilder(CacheType.SIMPLE_CACHE).build(),
                new AbstractParser.Listener<Mirror>() {
                    @Override
                    public void onParsed(Mirror result, long timestamp) {
                        if (result != null) {
                            notifyListener(result, timestamp);
                        }
                    }
                }
        ));

        return parsersChain;
    }
}
