/*
 * Converts SDK model values to and from single JSON primitives for the repackaged Gson library.
 * Each nested class implements both JsonSerializer and JsonDeserializer for one type, so one
 * registration covers both directions. Most types pass through a string, either through the type's
 * own fromString and toString or through a pair of static lookup maps built once. Broadcasting
 * power passes through an integer instead. Unknown text falls back to a default constant in the
 * color, nearable-type, broadcasting-scheme and conditional-broadcasting adapters, but makes the
 * nearable-mode adapter throw.
 */
package com.estimote.coresdk.cloud.internal;

import com.estimote.coresdk.cloud.google.model.GoogleType;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializer;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonParseException;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonPrimitive;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSerializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Only a holder for the nested adapters; no nested adapter reads another's state.
 */
public class GsonTypeAdapters {

    /**
     * Maps a Date to and from a UTC timestamp of the form year-month-day, 'T',
     * hours:minutes:seconds, a dot, three millisecond digits and a literal 'Z'.
     */
    public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * SimpleDateFormat keeps mutable state between calls, so this one shared instance is used
         * only inside blocks synchronized on itself. The 'Z' is a quoted literal, so the zone is
         * never read from the text.
         */
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        static {
            // Without this the formatter would use the device's zone, and written times would
            // carry a 'Z' while holding local time.
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // Text that does not match the full pattern, such as a timestamp with no millisecond
            // part, makes parse throw ParseException. That exception is rethrown as
            // JsonParseException, so Gson reports a parse failure.
            try {
                // The lock spans the whole parse, so two threads deserializing at once cannot
                // corrupt the formatter's shared state.
                synchronized (DATE_FORMAT) {
                    return DATE_FORMAT.parse(json.getAsString());
                }
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Formatting takes the same lock as parsing, because both use the one formatter.
            synchronized (DATE_FORMAT) {
                return new JsonPrimitive(DATE_FORMAT.format(src));
            }
        }

    }

    /**
     * Uses the enum's lowercase text in both directions. Unknown text becomes TYPE_UNSPECIFIED
     * through GoogleType.fromString rather than failing.
     */
    public static class GoogleTypeAdapter implements JsonSerializer<GoogleType>, JsonDeserializer<GoogleType> {

        @Override
        public GoogleType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return GoogleType.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(GoogleType src, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Delegates both directions to EventType, so the JSON text is whatever EventType.fromString
     * and toString define.
     */
    public static class AnalyticsEventTypeAdapter implements JsonSerializer<EventType>, JsonDeserializer<EventType> {

        @Override
        public EventType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return EventType.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(EventType eventType, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(eventType.toString());
        }

    }

    /**
     * Writes UUIDs in uppercase. Reading uses UUID.fromString, which accepts hex digits in either
     * case, so a written value reads back equal.
     */
    public static class UuidTypeAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {

        @Override
        public UUID deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Malformed text makes UUID.fromString throw IllegalArgumentException, which passes
            // out as is rather than as JsonParseException.
            return UUID.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(UUID uuid, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(uuid.toString().toUpperCase());
        }
    }

    /**
     * Delegates to NfcRecordType.fromString and toString, so that enum defines the JSON text.
     */
    public static class RecordTypeAdapter implements JsonSerializer<NfcRecordType>, JsonDeserializer<NfcRecordType> {

        @Override
        public NfcRecordType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            return NfcRecordType.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(NfcRecordType nfcRecordType, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(nfcRecordType.toString());
        }
    }

    /**
     * Delegates to MeshType.fromString and toString, so that enum defines the JSON text.
     */
    public static class MeshTypeAdapter implements JsonSerializer<MeshType>, JsonDeserializer<MeshType> {

        @Override
        public MeshType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return MeshType.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(MeshType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Reads with MacAddress.fromString but writes with toHexString, not toString.
     */
    public static class MacAddressTypeAdapter implements JsonSerializer<MacAddress>, JsonDeserializer<MacAddress> {

        @Override
        public MacAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return MacAddress.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(MacAddress macAddress, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(macAddress.toHexString());
        }

    }

    /**
     * Reads with DeviceId.fromString and writes with toHexString, as the MAC adapter does.
     */
    public static class DeviceIdTypeAdapter implements JsonSerializer<DeviceId>, JsonDeserializer<DeviceId> {

        @Override
        public DeviceId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return DeviceId.fromString(json.getAsString());
        }

        @Override
        public JsonElement serialize(DeviceId deviceId, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(deviceId.toHexString());
        }

    }

    /**
     * Maps the cloud's short color names to Color constants through two static maps built once
     * from one table. Adding a row to the table updates both directions.
     */
    public static class ColorTypeAdapter implements JsonSerializer<Color>, JsonDeserializer<Color> {

        /**
         * Every key is lowercase; deserialize lowercases its input before the lookup.
         */
        static final Map<String, Color> stringToColor;
        static final Map<Color, String> colorToString;

        static {
            Map<String, Color> stringColorMap = new HashMap<>();
            stringColorMap.put("mint", Color.MINT_COCKTAIL);
            stringColorMap.put("blueberry", Color.BLUEBERRY_PIE);
            stringColorMap.put("ice", Color.ICY_MARSHMALLOW);
            stringColorMap.put("beetroot", Color.SWEET_BEETROOT);
            stringColorMap.put("lemon", Color.LEMON_TART);
            stringColorMap.put("candy", Color.CANDY_FLOSS);
            stringColorMap.put("vanilla", Color.VANILLA_JELLO);
            stringColorMap.put("liquorice", Color.LIQUORICE_SWIRL);
            stringColorMap.put("white", Color.WHITE);
            stringColorMap.put("transparent", Color.TRANSPARENT);
            stringColorMap.put("unknown", Color.UNKNOWN);

            // The reverse map is built by inverting the table. This holds only while no Color
            // appears twice, because a repeated value would keep whichever key the HashMap visits
            // last.
            Map<Color, String> colorStringMap = new HashMap<>();
            for (String key : stringColorMap.keySet()) {
                colorStringMap.put(stringColorMap.get(key), key);
            }

            // Wrapped as unmodifiable, so the shared static maps cannot change after class
            // initialization.
            stringToColor = Collections.unmodifiableMap(stringColorMap);
            colorToString = Collections.unmodifiableMap(colorStringMap);
        }

        @Override
        public Color deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The lookup ignores case: "Mint" and "MINT" both become "mint" and give
            // MINT_COCKTAIL. Any name not in the table gives UNKNOWN instead of an error.
            if (stringToColor.containsKey(json.getAsString().toLowerCase())) {
                return stringToColor.get(json.getAsString().toLowerCase());
            }
            return Color.UNKNOWN;
        }

        @Override
        public JsonElement serialize(Color color, Type type, JsonSerializationContext context) {
            // Writes the table's lowercase name, so MINT_COCKTAIL becomes "mint".
            return new JsonPrimitive(colorToString.get(color));
        }

    }

    /**
     * Uses the same two-map scheme as the color adapter, here for NearableType category names.
     */
    public static class NearableCategoryTypeAdapter implements JsonSerializer<NearableType>, JsonDeserializer<NearableType> {

        static final Map<String, NearableType> stringToNearableType;
        static final Map<NearableType, String> nearableTypeToString;

        static {
            Map<String, NearableType> stringCategoryMap = new HashMap<>();
            stringCategoryMap.put("all", NearableType.ALL);
            stringCategoryMap.put("dog", NearableType.DOG);
            stringCategoryMap.put("car", NearableType.CAR);
            stringCategoryMap.put("fridge", NearableType.FRIDGE);
            stringCategoryMap.put("bag", NearableType.BAG);
            stringCategoryMap.put("bike", NearableType.BIKE);
            stringCategoryMap.put("chair", NearableType.CHAIR);
            stringCategoryMap.put("bed", NearableType.BED);
            stringCategoryMap.put("door", NearableType.DOOR);
            stringCategoryMap.put("shoe", NearableType.SHOE);
            stringCategoryMap.put("generic", NearableType.GENERIC);
            stringCategoryMap.put("unknown", NearableType.UNKNOWN);

            // The inverse is correct only while each NearableType appears once in the table.
            Map<NearableType, String> nearableTypeStringMap = new HashMap<>();
            for (String key : stringCategoryMap.keySet()) {
                nearableTypeStringMap.put(stringCategoryMap.get(key), key);
            }

            stringToNearableType = Collections.unmodifiableMap(stringCategoryMap);
            nearableTypeToString = Collections.unmodifiableMap(nearableTypeStringMap);
        }

        @Override
        public NearableType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // Unlike the color adapter, this does not lowercase its input: "Dog" misses the key
            // "dog" and returns UNKNOWN.
            if (stringToNearableType.containsKey(json.getAsString())) {
                return stringToNearableType.get(json.getAsString());
            }

            return NearableType.UNKNOWN;
        }

        @Override
        public JsonElement serialize(NearableType nearableType, Type type, JsonSerializationContext context) {
            // Writes the lowercase table name, so BIKE becomes "bike".
            return new JsonPrimitive(nearableTypeToString.get(nearableType));
        }

    }

    /**
     * Knows three schemes; any other text reads as ESTIMOTE_DEFAULT.
     */
    public static class BroadcastingSchemeTypeAdapter implements JsonSerializer<BroadcastingScheme>, JsonDeserializer<BroadcastingScheme> {

        static final Map<String, BroadcastingScheme> stringToBroadcastingScheme;
        static final Map<BroadcastingScheme, String> broadcastingSchemeToString;

        static {
            Map<String, BroadcastingScheme> stringBroadcastingSchemeMap = new HashMap<>();
            // ESTIMOTE_DEFAULT is both the value for "estimote" and the fallback for unknown text.
            // An unknown scheme that is read and then written back therefore comes out as
            // "estimote".
            stringBroadcastingSchemeMap.put("estimote", BroadcastingScheme.ESTIMOTE_DEFAULT);
            stringBroadcastingSchemeMap.put("eddystone_uid", BroadcastingScheme.EDDYSTONE_UID);
            stringBroadcastingSchemeMap.put("eddystone_url", BroadcastingScheme.EDDYSTONE_URL);


            Map<BroadcastingScheme, String> broadcastingSchemeStringMap = new HashMap<>();
            for (String key : stringBroadcastingSchemeMap.keySet()) {
                broadcastingSchemeStringMap.put(stringBroadcastingSchemeMap.get(key), key);
            }

            stringToBroadcastingScheme = Collections.unmodifiableMap(stringBroadcastingSchemeMap);
            broadcastingSchemeToString = Collections.unmodifiableMap(broadcastingSchemeStringMap);
        }

        @Override
        public BroadcastingScheme deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // Exact, case-sensitive match: "Eddystone_UID" misses its key and falls back to
            // ESTIMOTE_DEFAULT.
            if (stringToBroadcastingScheme.containsKey(json.getAsString())) {
                return stringToBroadcastingScheme.get(json.getAsString());
            }

            return BroadcastingScheme.ESTIMOTE_DEFAULT;
        }

        @Override
        public JsonElement serialize(BroadcastingScheme broadcastingScheme, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(broadcastingSchemeToString.get(broadcastingScheme));
        }

    }

    /**
     * Takes each JSON name from the NearableMode constant's own text field, so the table cannot
     * drift from the enum's text.
     */
    public static class NearableModeTypeAdapter implements JsonSerializer<NearableMode>, JsonDeserializer<NearableMode> {

        static final Map<String, NearableMode> stringToNearableModeMap;
        static final Map<NearableMode, String> nearableModeToString;

        static {
            Map<String, NearableMode> stringNearableModeMap = new HashMap<>();
            stringNearableModeMap.put(NearableMode.NEARABLE.text, NearableMode.NEARABLE);
            stringNearableModeMap.put(NearableMode.IBEACON.text, NearableMode.IBEACON);
            stringNearableModeMap.put(NearableMode.EDDYSTONE_URL.text, NearableMode.EDDYSTONE_URL);

            Map<NearableMode, String> nearableModeStringMap = new HashMap<>();
            for (String key : stringNearableModeMap.keySet()) {
                nearableModeStringMap.put(stringNearableModeMap.get(key), key);
            }

            stringToNearableModeMap = Collections.unmodifiableMap(stringNearableModeMap);
            nearableModeToString = Collections.unmodifiableMap(nearableModeStringMap);
        }

        @Override
        public NearableMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Strict: text that matches none of the three modes' text values throws
            // JsonParseException. The other map-based adapters here fall back to a default
            // instead.
            if (stringToNearableModeMap.containsKey(json.getAsString())) {
                return stringToNearableModeMap.get(json.getAsString());
            } else {
                throw new JsonParseException("Unknown broadcasting scheme.");
            }
        }

        @Override
        public JsonElement serialize(NearableMode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(nearableModeToString.get(src));
        }
    }

    /**
     * Maps between free-text labels and three modes with plain comparisons rather than lookup
     * maps.
     */
    public static class ConditionalBroadcastingTypeAdapter implements JsonSerializer<ConditionalBroadcasting>,
            JsonDeserializer<ConditionalBroadcasting> {

        @Override
        public ConditionalBroadcasting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Matching ignores case, so "Flip To Stop" gives FLIP_TO_SLEEP. Any other text,
            // including "off" and an empty string, gives OFF.
            if ("flip to stop".equalsIgnoreCase(json.getAsString())) {
                return ConditionalBroadcasting.FLIP_TO_SLEEP;
            } else if ("motion only".equalsIgnoreCase(json.getAsString())) {
                return ConditionalBroadcasting.MOTION_ONLY;
            } else {
                return ConditionalBroadcasting.OFF;
            }
        }

        @Override
        public JsonElement serialize(ConditionalBroadcasting src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes lowercase labels. FLIP_TO_SLEEP, and any constant not tested above, lands in
            // the last branch as "flip to stop", which reads back as FLIP_TO_SLEEP.
            if (src == ConditionalBroadcasting.OFF) {
                return new JsonPrimitive("off");
            } else if (src == ConditionalBroadcasting.MOTION_ONLY) {
                return new JsonPrimitive("motion only");
            } else {
                return new JsonPrimitive("flip to stop");
            }
        }

    }

    /**
     * Stores the power in JSON as a bare integer in dBm, not as a string.
     */
    public static class BroadcastingPowerTypeAdapter implements JsonSerializer<BroadcastingPower>,
            JsonDeserializer<BroadcastingPower> {

        @Override
        public BroadcastingPower deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The element must be numeric, for example -12, and that integer is passed straight to
            // BroadcastingPower.fromDbm to choose the constant.
            return BroadcastingPower.fromDbm(json.getAsInt());
        }

        @Override
        public JsonElement serialize(BroadcastingPower src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the constant's powerInDbm field as a JSON number, the same unit the reader
            // expects.
            return new JsonPrimitive(Integer.valueOf(src.powerInDbm));
        }

    }

}
