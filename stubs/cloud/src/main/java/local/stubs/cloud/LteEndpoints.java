/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The endpoint group of the app's LTE beacon client (LteBeaconRestApi, the session cookie), under
 * /v3/lte/. The cloud reaches an LTE beacon through the phone: it hands the app a RexIO frame
 * [type][payload size, int32 little-endian][payload] to write to the beacon, and the app posts the
 * frame the beacon answers with to /v3/lte/rexio. A message's payload is JSON
 * {"message_id", "command", ...}; the beacon answers {"message_id", "status"} ("OK" when done).
 * Only the account's devices (CoreSdkEndpoints' table "devices") take commands and demos; a known
 * device of no account ("unowned") is refused with 403, any other with 404. Tables of its own:
 *   lte_messages  the messages handed out, by message_id: {"device_identifier", "command",
 *                 "demo_id" (a demo's), "status": "SENT" until the beacon answers, then its status}
 *   lte_demos     the demos started, by demo_id: {"demo_id", "device_identifier", "demo_identifier",
 *                 "demo_uapp_status": "PENDING", "RUNNING" once the beacon has taken the micro-app}
 *   lte_events    what LTE beacons report over their own link, by any id: {"device_identifier",
 *                 "type", "payload", "enqueued_at", "received_at"} (ISO 8601 times); a demo's events
 *                 are its device's, oldest first, those enqueued after ?since= (ms) when it is given.
 */
package local.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static local.stubs.cloud.CoreSdkEndpoints.text;

final class LteEndpoints {

    /** The frame type of the cloud's messages; a beacon answers with the type it was sent. */
    static final byte MESSAGE = 2;
    private static final int HEADER = 1 + 4;

    private LteEndpoints() {
    }

    static void register(CloudStandIn cloud) {
        cloud.route("POST", "/v3/lte/commands", call -> {
            JsonObject body = call.object();
            return message(cloud, owned(cloud, text(body, "identifier")), text(body, "command"), null);
        });
        cloud.route("POST", "/v3/lte/demos", call -> startDemo(cloud, call.object()));
        cloud.route("POST", "/v3/lte/rexio", call -> answer(cloud, call.bytes()));
        cloud.route("GET", "/v3/lte/demos/([^/]+)/status", call -> {
            JsonObject demo = demo(cloud, call.path(1));
            JsonObject status = new JsonObject();
            for (String field : new String[]{"demo_id", "device_identifier", "demo_uapp_status"}) {
                status.add(field, demo.get(field));
            }
            return data(status);
        });
        cloud.route("GET", "/v3/lte/demos/([^/]+)/events", call -> events(cloud, demo(cloud, call.path(1)), call.query("since")));
    }

    /** The identifier of a device of the account. */
    private static String owned(CloudStandIn cloud, String id) {
        if (id == null || cloud.get("devices", id) == null) {
            throw new CloudStandIn.Failure(id != null && cloud.get("unowned", id) != null ? 403 : 404,
                    "Not a device of the account: " + id);
        }
        return CloudStandIn.key(id);
    }

    private static JsonObject demo(CloudStandIn cloud, String id) {
        JsonObject demo = cloud.get("lte_demos", id);
        if (demo == null) {
            throw new CloudStandIn.Failure(404, "No demo " + id);
        }
        return demo;
    }

    private static JsonObject startDemo(CloudStandIn cloud, JsonObject body) {
        String device = owned(cloud, text(body, "device_identifier"));
        String demoId = UUID.randomUUID().toString();
        JsonObject demo = new JsonObject();
        demo.addProperty("demo_id", demoId);
        demo.addProperty("device_identifier", device);
        demo.addProperty("demo_identifier", text(body, "demo_identifier"));
        demo.addProperty("demo_uapp_status", "PENDING");
        cloud.put("lte_demos", demoId, demo);
        JsonObject started = new JsonObject();
        started.addProperty("demo_id", demoId);
        started.addProperty("rexio", hex(message(cloud, device, "INSTALL_MICRO_APP", demo)));
        return data(started);
    }

    /** A new message to the device, kept in lte_messages, as the frame to write to it. */
    private static byte[] message(CloudStandIn cloud, String device, String command, JsonObject demo) {
        if (command == null) {
            throw new CloudStandIn.Failure(400, "A command is expected");
        }
        String messageId = UUID.randomUUID().toString();
        JsonObject payload = new JsonObject();
        payload.addProperty("message_id", messageId);
        payload.addProperty("command", command);
        JsonObject sent = new JsonObject();
        sent.addProperty("device_identifier", device);
        sent.addProperty("command", command);
        sent.addProperty("status", "SENT");
        if (demo != null) {
            payload.add("app", demo.get("demo_identifier"));
            sent.add("demo_id", demo.get("demo_id"));
        }
        cloud.put("lte_messages", messageId, sent);
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(HEADER + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(MESSAGE).putInt(bytes.length).put(bytes).array();
    }

    /** A beacon's answer to a message: its status; a taken micro-app runs the message's demo. */
    private static Object answer(CloudStandIn cloud, byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        if (frame.length < HEADER || buffer.get() != MESSAGE || buffer.getInt() != frame.length - HEADER) {
            throw new CloudStandIn.Failure(400, "Not a message frame");
        }
        JsonObject reply = new JsonParser().parse(new String(frame, HEADER, frame.length - HEADER, StandardCharsets.UTF_8))
                .getAsJsonObject();
        String messageId = text(reply, "message_id");
        JsonObject sent = messageId == null ? null : cloud.get("lte_messages", messageId);
        if (sent == null) {
            throw new CloudStandIn.Failure(404, "No message " + messageId);
        }
        sent.addProperty("status", text(reply, "status"));
        if (sent.has("demo_id") && "OK".equals(text(reply, "status"))) {
            demo(cloud, text(sent, "demo_id")).addProperty("demo_uapp_status", "RUNNING");
        }
        return null;
    }

    private static JsonObject events(CloudStandIn cloud, JsonObject demo, String since) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : cloud.table("lte_events").values()) {
            if (text(demo, "device_identifier").equalsIgnoreCase(text(row, "device_identifier"))
                    && (since == null || enqueued(row).toEpochMilli() > Long.parseLong(since))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(LteEndpoints::enqueued));
        JsonArray events = new JsonArray();
        for (JsonObject row : rows) {
            events.add(row);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("page", 1);
        meta.addProperty("page_size", events.size());
        meta.addProperty("total_count", events.size());
        JsonObject answer = data(events);
        answer.add("meta", meta);
        return answer;
    }

    private static Instant enqueued(JsonObject event) {
        return Instant.parse(text(event, "enqueued_at"));
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
