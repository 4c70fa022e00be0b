/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The endpoint group of the proximity observer's cloud client (proximity_sdk ProximityCloud),
 * answered from the stand-in's tables:
 *   attachments       device attachments {"identifier", "payload": {"tag", key: value...}} by identifier
 *   secure_locations  what secure packets stand for {"identifier", "measured_power"}, by the hex of the
 *                     packet's payload (the service data a beacon broadcasts)
 * Posted bodies are kept under "proximity_events" (each batch: an array of events),
 * "proximity_usage" and "proximity_telemetry".
 */
package local.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static local.stubs.cloud.CoreSdkEndpoints.text;

final class ProximityEndpoints {

    private ProximityEndpoints() {
    }

    static void register(CloudStandIn cloud) {
        cloud.route("GET", "/v3/attachments", call -> attachments(cloud, call.query("tag")));
        cloud.route("POST", "/v3/locations/resolve", call -> resolve(cloud, text(call.object(), "payload")));
        cloud.route("POST", "/v3/analytics/proximity/events", call -> receive(cloud, "proximity_events", events(call.json())));
        cloud.route("POST", "/v3/analytics/proximity/usage", call -> receive(cloud, "proximity_usage", identified(call.object())));
        cloud.route("POST", "/v3/telemetry", call -> receive(cloud, "proximity_telemetry", identified(call.object())));
    }

    /** The attachments whose payload has the tag, as one page. */
    private static JsonObject attachments(CloudStandIn cloud, String tag) {
        if (tag == null) {
            throw new CloudStandIn.Failure(400, "A tag is expected");
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : cloud.table("attachments").values()) {
            if (tag.equals(text(row, "payload", "tag"))) {
                data.add(row);
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("page", 1);
        meta.addProperty("page_size", data.size());
        meta.addProperty("total_count", data.size());
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("meta", meta);
        return answer;
    }

    private static JsonObject resolve(CloudStandIn cloud, String payload) {
        JsonObject location = payload == null ? null : cloud.get("secure_locations", payload);
        if (location == null) {
            throw new CloudStandIn.Failure(404, "No location for payload " + payload);
        }
        return location;
    }

    private static JsonArray events(JsonElement body) {
        if (!body.isJsonArray()) {
            throw new CloudStandIn.Failure(400, "An array of events is expected");
        }
        for (JsonElement event : body.getAsJsonArray()) {
            if (!event.isJsonObject() || text(event.getAsJsonObject(), "event_type") == null
                    || text(event.getAsJsonObject(), "packet_identifier") == null) {
                throw new CloudStandIn.Failure(400, "An event needs event_type and packet_identifier");
            }
        }
        return body.getAsJsonArray();
    }

    private static JsonObject identified(JsonObject body) {
        if (text(body, "identifier") == null) {
            throw new CloudStandIn.Failure(400, "An identifier is expected");
        }
        return body;
    }

    private static JsonElement receive(CloudStandIn cloud, String name, JsonElement body) {
        cloud.list(name).add(body);
        return null;
    }
}
