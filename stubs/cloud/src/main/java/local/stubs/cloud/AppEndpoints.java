/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The endpoint group of the app's own cloud client (apps.main cloud.RestApi) for the proximity
 * demo's attachments, answered from the stand-in's tables:
 *   attachments  device attachments {"identifier", "payload": {"tag", ...}} by identifier, as
 *                ProximityEndpoints looks them up by tag
 *   devices      the account's devices, whose "tags" (an array) the demo's attachments become
 * POST /v3/attachments {"data": {"identifier", "payload": {"tag", "session_id"}}} is a demo
 * attachment, made before any login (anyone may call it): kept under its identifier with the
 * session id and the tag as posted, its payload's tag being the session id joined to the tag,
 * the tag the demo's proximity zones look up. POST /v3/attachments/cleanup?flow=tag
 * {"data": {"session_id"}} (logged in) makes the tag of each of the session's attachments a tag of
 * that device when it is the account's, and removes the session's attachments.
 */
package local.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Map;

import static local.stubs.cloud.CloudStandIn.key;
import static local.stubs.cloud.CoreSdkEndpoints.text;

final class AppEndpoints {

    private AppEndpoints() {
    }

    static void register(CloudStandIn cloud) {
        cloud.openRoute("POST", "/v3/attachments", call -> createAttachment(cloud, call.object()));
        cloud.route("POST", "/v3/attachments/cleanup", call -> {
            if (!"tag".equals(call.query("flow"))) {
                throw new CloudStandIn.Failure(400, "Unknown flow " + call.query("flow"));
            }
            return transferToTags(cloud, text(call.object(), "data", "session_id"));
        });
    }

    private static JsonObject createAttachment(CloudStandIn cloud, JsonObject body) {
        String identifier = text(body, "data", "identifier");
        String tag = text(body, "data", "payload", "tag");
        String sessionId = text(body, "data", "payload", "session_id");
        if (identifier == null || tag == null || sessionId == null) {
            throw new CloudStandIn.Failure(400, "An identifier, a tag and a session_id are expected");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("tag", sessionId + tag);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("identifier", identifier);
        attachment.add("payload", payload);
        attachment.addProperty("session_id", sessionId);
        attachment.addProperty("tag", tag);
        cloud.put("attachments", identifier, attachment);
        return data(attachment);
    }

    private static JsonObject transferToTags(CloudStandIn cloud, String sessionId) {
        if (sessionId == null) {
            throw new CloudStandIn.Failure(400, "A session_id is expected");
        }
        JsonArray transferred = new JsonArray();
        for (Map.Entry<String, JsonObject> row : new ArrayList<>(cloud.table("attachments").entrySet())) {
            if (!sessionId.equals(text(row.getValue(), "session_id"))) {
                continue;
            }
            cloud.table("attachments").remove(row.getKey());
            JsonObject device = cloud.table("devices").get(key(text(row.getValue(), "identifier")));
            if (device == null) {
                continue;
            }
            JsonPrimitive tag = new JsonPrimitive(text(row.getValue(), "tag"));
            if (!device.has("tags")) {
                device.add("tags", new JsonArray());
            }
            if (!device.getAsJsonArray("tags").contains(tag)) {
                device.getAsJsonArray("tags").add(tag);
            }
            transferred.add(row.getValue());
        }
        return data(transferred);
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
