/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The endpoint group of the core SDK's cloud clients: every call of InternalEstimoteApi and
 * EstimoteApi (coresdk.cloud), answered from the stand-in's tables:
 *   devices           the account's devices (v2 Device JSON) by identifier; "mac", when given, is the device's MAC
 *   unowned           devices no account has claimed yet, by identifier or MAC
 *   beacons           the account's beacons (v1 BeaconInfo JSON) by MAC
 *   stickers          the account's nearables (NearableInfo JSON) by identifier
 *   mesh              mesh networks (MeshInfo JSON) by mesh_identifier
 *   firmwares         published v1 firmware (Firmware JSON: software, hardware, url, ...)
 *   device_firmwares  published firmware (DeviceFirmware JSON: version, hardware, location, ...), oldest first
 *   lifetimes         estimated battery lifetimes (BeaconExpectedLifetime JSON) by MAC
 *   keys              per-device secrets {"key": hex} by identifier or MAC, made on first use
 *   owners            the owners ({"email"}) of other accounts' devices, by identifier
 * Posted bodies are kept under "analytics", "telemetry", "reports" and "password_resets".
 * Challenge answers are HMAC-SHA256 of the challenge under the device's key, cut to the
 * challenge's length; a device stand-in reads the same key from the keys table.
 * Paged (v3) answers: {"data": [...], "meta": {"page", "page_size", "total_count"}};
 * a v3 device: {"data": device}; a device owner: {"data": {"email"}}.
 */
package local.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static local.stubs.cloud.CloudStandIn.key;

final class CoreSdkEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CoreSdkEndpoints() {
    }

    static void register(CloudStandIn cloud) {
        cloud.openRoute("POST", "/v1/login", call -> login(cloud, call));
        cloud.openRoute("POST", "/v1/reset_password", call -> resetPassword(cloud, call.object()));
        cloud.route("POST", "/v1/analytics/track", call -> receive(cloud, "analytics", call.json()));
        cloud.route("POST", "/v1/telemetry", call -> receive(cloud, "telemetry", call.json()));

        cloud.route("GET", "/v1/beacons", call -> rows(cloud, "beacons"));
        cloud.route("GET", "/v1/beacons/public_info", call -> publicInfo(cloud, call.query("ids")));
        cloud.route("GET", "/v1/beacons/([^/]+)", call -> beacon(cloud, call.path(1)));
        cloud.route("PUT", "/v1/beacons/([^/]+)", call -> merge(existing(cloud, "beacons", call.path(1)), call.object()));
        cloud.route("GET", "/v1/beacons/([^/]+)/estimated_lifetime", call -> existing(cloud, "lifetimes", call.path(1)));
        cloud.route("POST", "/v1/beacons/([^/]+)/claim", call -> claim(cloud, call.path(1), call.object()));
        cloud.route("POST", "/v1/beacons/([^/]+)/authorize", call -> authorize(cloud, call.path(1), call.object()));
        cloud.route("POST", "/v1/beacons/([^/]+)/confirm_new_key", call -> confirmNewKey(cloud, call.path(1)));
        cloud.route("POST", "/v1/beacons/([^/]+)/security", call -> security(cloud, call.path(1), call.object()));
        cloud.route("GET", "/v1/firmwares", call -> firmwares(cloud, call.query("mac")));
        cloud.openRoute("GET", "/v1/firmwares/([^/]+)/(app|rescue)\\.hex", call -> firmwareFile(cloud, call.path(1), call.path(2)));

        cloud.route("GET", "/v1/devices/([^/]+)/newest_firmware", call -> newestFirmware(cloud, existing(cloud, "devices", call.path(1)), true));
        cloud.route("POST", "/v1/devices/([^/]+)/auth/exchange_challenges", call -> exchangeChallenges(cloud, call.path(1), call.object()));
        cloud.route("POST", "/v1/devices/([^/]+)/auth/verify_challenge_response", call -> verifyChallengeResponse(cloud, call.path(1), call.object()));
        cloud.route("POST", "/v1/devices/([^/]+)/reports", call -> report(cloud, call.path(1), call.json()));

        cloud.route("GET", "/v1/stickers", call -> rows(cloud, "stickers"));
        cloud.route("GET", "/v1/stickers/([^/]+)(?:/info)?", call -> existing(cloud, "stickers", call.path(1)));
        cloud.route("PATCH", "/v1/stickers/([^/]+)", call -> merge(existing(cloud, "stickers", call.path(1)), call.object()));

        cloud.route("GET", "/v2/devices", call -> devices(cloud, call.query("ids")));
        cloud.route("POST", "/v2/devices", call -> syncDevices(cloud, null, call.json()));
        cloud.route("GET", "/v2/devices/updates", call -> devicesToUpdate(cloud));
        cloud.route("GET", "/v2/devices/([^/]+)", call -> device(cloud, call.path(1)));
        cloud.route("POST", "/v2/devices/([^/]+)", call -> syncDevices(cloud, call.path(1), call.json()));

        cloud.route("GET", "/v2/mesh", call -> rows(cloud, "mesh"));
        cloud.route("POST", "/v2/mesh", call -> createMesh(cloud, call.object()));
        cloud.route("GET", "/v2/mesh/([^/]+)", call -> existing(cloud, "mesh", call.path(1)));
        cloud.route("DELETE", "/v2/mesh/([^/]+)", call -> {
            JsonObject mesh = existing(cloud, "mesh", call.path(1));
            cloud.table("mesh").remove(key(call.path(1)));
            return mesh;
        });
        cloud.route("POST", "/v2/mesh/encryption/([^/]+)", call -> encryptMeshKey(cloud, call.path(1), call.object()));
        cloud.route("POST", "/v2/mesh/([^/]+)/devices", call -> meshDevices(cloud, call.path(1), call.object(), true));
        cloud.route("DELETE", "/v2/mesh/([^/]+)/devices", call -> meshDevices(cloud, call.path(1), call.object(), false));
        cloud.route("POST", "/v3/mesh/([^/]+)/commands", call -> meshCommands(cloud, call.path(1), call.object()));
        cloud.route("POST", "/v3/mesh/([^/]+)/settings", call -> {
            JsonObject mesh = existing(cloud, "mesh", call.path(1));
            if (!mesh.has("settings")) {
                mesh.add("settings", new JsonObject());
            }
            merge(mesh.getAsJsonObject("settings"), call.object());
            return null;
        });

        cloud.route("GET", "/v3/devices", call -> devicesPage(cloud, call.query("page")));
        cloud.route("GET", "/v3/devices/([^/]+)", call -> deviceV3(cloud, call.path(1), call.query("embed")));
        cloud.route("GET", "/v3/devices/([^/]+)/owner", call -> {
            if (cloud.get("owners", call.path(1)) != null) {
                return data(cloud.get("owners", call.path(1)));
            }
            existing(cloud, "devices", call.path(1));
            JsonObject owner = new JsonObject();
            owner.addProperty("email", text(cloud.user(), "email"));
            return data(owner);
        });
    }

    private static JsonElement login(CloudStandIn cloud, CloudStandIn.Call call) {
        Map<String, String> form = call.form();
        String session = cloud.openSession(form.get("username"), form.get("password"));
        if (session == null) {
            throw new CloudStandIn.Failure(401, "Wrong username or password");
        }
        call.exchange.getResponseHeaders().add("Set-Cookie", CloudStandIn.SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        return cloud.user();
    }

    private static JsonElement resetPassword(CloudStandIn cloud, JsonObject body) {
        if (!text(cloud.user(), "email").equalsIgnoreCase(text(body, "email"))) {
            throw new CloudStandIn.Failure(404, "No account for this e-mail");
        }
        return receive(cloud, "password_resets", body);
    }

    private static JsonElement receive(CloudStandIn cloud, String name, JsonElement body) {
        cloud.list(name).add(body);
        return null;
    }

    private static JsonElement report(CloudStandIn cloud, String id, JsonElement reports) {
        existing(cloud, "devices", id);
        JsonObject report = new JsonObject();
        report.addProperty("identifier", id);
        report.add("reports", reports);
        return receive(cloud, "reports", report);
    }

    private static JsonArray rows(CloudStandIn cloud, String table) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : cloud.table(table).values()) {
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject existing(CloudStandIn cloud, String table, String id) {
        JsonObject row = cloud.table(table).get(key(id));
        if (row == null) {
            throw new CloudStandIn.Failure(404, "Not found: " + id);
        }
        return row;
    }

    /** A device of the account; any other answers 404 "Device Not Found", the words the app's details screen reads. */
    private static JsonObject device(CloudStandIn cloud, String id) {
        JsonObject device = cloud.table("devices").get(key(id));
        if (device == null) {
            throw new CloudStandIn.Failure(404, "Device Not Found");
        }
        return device;
    }

    /** A device or beacon of the account, by identifier or MAC. */
    private static JsonObject owned(CloudStandIn cloud, String id) {
        JsonObject row = cloud.table("devices").get(key(id));
        return row != null ? row : existing(cloud, "beacons", id);
    }

    /** Copies the fields of from into into, objects field by field; answers into. */
    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            JsonElement old = into.get(field.getKey());
            if (old != null && old.isJsonObject() && field.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), field.getValue().getAsJsonObject());
            } else {
                into.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return into;
    }

    /** A string at a path of nested objects, or null. */
    static String text(JsonObject object, String... path) {
        JsonElement element = object;
        for (String name : path) {
            element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(name) : null;
        }
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** By MAC, or by "UUID:major:minor" of its iBeacon identity. */
    private static JsonObject beacon(CloudStandIn cloud, String id) {
        JsonObject beacon = cloud.table("beacons").get(key(id));
        if (beacon != null) {
            return beacon;
        }
        for (JsonObject row : cloud.table("beacons").values()) {
            if (id.equalsIgnoreCase(text(row, "uuid") + ":" + text(row, "major") + ":" + text(row, "minor"))) {
                return row;
            }
        }
        throw new CloudStandIn.Failure(404, "Not found: " + id);
    }

    /** The color and MAC (the row's "mac", else the id asked) of every known device among the ids, whoever owns it. */
    private static JsonArray publicInfo(CloudStandIn cloud, String ids) {
        JsonArray answer = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            for (String table : new String[]{"devices", "beacons", "unowned"}) {
                JsonObject row = cloud.table(table).get(key(id));
                if (row != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("color", text(row, "color"));
                    // each answer is named by the identifier asked, under which the app caches its colour
                    info.addProperty("mac", id);
                    answer.add(info);
                    break;
                }
            }
        }
        return answer;
    }

    private static JsonElement claim(CloudStandIn cloud, String id, JsonObject body) {
        if (!text(cloud.user(), "email").equalsIgnoreCase(text(body, "email"))) {
            throw new CloudStandIn.Failure(403, "Devices can be claimed only for the signed-in account");
        }
        if (cloud.table("devices").containsKey(key(id))) {
            throw new CloudStandIn.Failure(409, "Already claimed: " + id);
        }
        cloud.table("devices").put(key(id), existing(cloud, "unowned", id));
        cloud.table("unowned").remove(key(id));
        return null;
    }

    private static JsonObject authorize(CloudStandIn cloud, String mac, JsonObject body) {
        owned(cloud, mac);
        JsonObject answer = new JsonObject();
        answer.addProperty("beacon_challenge_response", sign(cloud, mac, text(body, "challenge")));
        return answer;
    }

    /** No key change is ever pending here, so there is nothing to confirm beyond the beacon. */
    private static JsonElement confirmNewKey(CloudStandIn cloud, String mac) {
        owned(cloud, mac);
        return null;
    }

    private static JsonObject security(CloudStandIn cloud, String mac, JsonObject body) {
        JsonObject beacon = existing(cloud, "beacons", mac);
        boolean on = body.get("security").getAsBoolean();
        if (!beacon.has("settings")) {
            beacon.add("settings", new JsonObject());
        }
        beacon.getAsJsonObject("settings").addProperty("security", on);
        if (on && !beacon.has("real_id")) {
            beacon.addProperty("real_id", 1 + RANDOM.nextInt(0xFFFF));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mac", mac);
        if (on) {
            answer.add("real_id", beacon.get("real_id"));
        }
        return answer;
    }

    private static JsonArray firmwares(CloudStandIn cloud, String mac) {
        String hardware = text(existing(cloud, "beacons", mac), "settings", "hardware");
        JsonArray answer = new JsonArray();
        for (JsonObject firmware : cloud.table("firmwares").values()) {
            if (hardware != null && hardware.equals(text(firmware, "hardware"))) {
                answer.add(firmware);
            }
        }
        return answer;
    }

    /** The HEX file of a row of `firmwares` (its `app_hex` or `rescue_hex`), as its url names it. */
    private static byte[] firmwareFile(CloudStandIn cloud, String software, String file) {
        String hex = text(existing(cloud, "firmwares", software), file + "_hex");
        if (hex == null) {
            throw new CloudStandIn.Failure(404, "No " + file + " file for " + software);
        }
        return hex.getBytes(StandardCharsets.US_ASCII);
    }

    /** The last published firmware for the device's hardware revision (null or 404 when none). */
    private static JsonObject newestFirmware(CloudStandIn cloud, JsonObject device, boolean required) {
        JsonObject newest = null;
        for (JsonObject firmware : cloud.table("device_firmwares").values()) {
            String hardware = text(firmware, "hardware");
            if (hardware != null && hardware.equals(text(device, "hardware_revision"))) {
                newest = firmware;
            }
        }
        if (newest == null && required) {
            throw new CloudStandIn.Failure(404, "No firmware for " + text(device, "identifier"));
        }
        return newest;
    }

    private static JsonObject exchangeChallenges(CloudStandIn cloud, String id, JsonObject body) {
        existing(cloud, "devices", id);
        String cloudChallenge = hex(random(16));
        deviceKey(cloud, id).addProperty("cloud_challenge", cloudChallenge);
        JsonObject answer = new JsonObject();
        answer.addProperty("beacon_challenge_response", sign(cloud, id, text(body, "beacon_challenge")));
        answer.addProperty("cloud_challenge", cloudChallenge);
        return answer;
    }

    private static JsonElement verifyChallengeResponse(CloudStandIn cloud, String id, JsonObject body) {
        JsonElement challenge = deviceKey(cloud, id).remove("cloud_challenge");
        if (challenge == null || !sign(cloud, id, challenge.getAsString()).equalsIgnoreCase(text(body, "cloud_challenge_response"))) {
            throw new CloudStandIn.Failure(403, "Challenge response does not match");
        }
        return null;
    }

    private static JsonArray devices(CloudStandIn cloud, String ids) {
        if (ids == null) {
            return rows(cloud, "devices");
        }
        JsonArray answer = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject device = id.isEmpty() ? null : cloud.table("devices").get(key(id));
            if (device != null) {
                answer.add(device);
            }
        }
        return answer;
    }

    /** Merges each posted device (an object or an array of them) into the stored one; answers the last. */
    private static JsonObject syncDevices(CloudStandIn cloud, String pathId, JsonElement body) {
        List<JsonElement> posted = new ArrayList<>();
        if (body.isJsonArray()) {
            body.getAsJsonArray().forEach(posted::add);
        } else {
            posted.add(body);
        }
        JsonObject device = null;
        for (JsonElement element : posted) {
            String id = pathId != null ? pathId : text(element.getAsJsonObject(), "identifier");
            device = existing(cloud, "devices", id);
            JsonElement identifier = device.get("identifier");
            merge(device, element.getAsJsonObject()).add("identifier", identifier != null ? identifier : new JsonPrimitive(id));
        }
        if (device == null) {
            throw new CloudStandIn.Failure(400, "No device posted");
        }
        return device;
    }

    private static JsonArray devicesToUpdate(CloudStandIn cloud) {
        JsonArray answer = new JsonArray();
        for (JsonObject device : cloud.table("devices").values()) {
            JsonElement pendingSettings = device.get("pending_settings");
            boolean settings = pendingSettings != null && pendingSettings.isJsonObject()
                    && pendingSettings.getAsJsonObject().size() > 0;
            JsonObject newest = newestFirmware(cloud, device, false);
            boolean firmware = newest != null
                    && !Objects.equals(text(newest, "version"), text(device, "status_report", "firmware_version"));
            if (settings || firmware) {
                JsonObject update = new JsonObject();
                update.addProperty("identifier", text(device, "identifier"));
                update.addProperty("pending_firmware", firmware);
                update.addProperty("pending_settings", settings);
                answer.add(update);
            }
        }
        return answer;
    }

    private static JsonObject createMesh(CloudStandIn cloud, JsonObject body) {
        int id = 1;
        for (JsonObject mesh : cloud.table("mesh").values()) {
            id = Math.max(id, mesh.get("mesh_identifier").getAsInt() + 1);
        }
        JsonObject mesh = body.deepCopy();
        mesh.addProperty("mesh_identifier", id);
        if (!mesh.has("mesh_key")) {
            mesh.addProperty("mesh_key", hex(random(16)));
        }
        if (!mesh.has("devices")) {
            mesh.add("devices", new JsonArray());
        }
        return cloud.put("mesh", String.valueOf(id), mesh);
    }

    /** The mesh key XOR-ed with a pad made from the device's key. */
    private static JsonObject encryptMeshKey(CloudStandIn cloud, String id, JsonObject body) {
        existing(cloud, "devices", id);
        byte[] meshKey = text(body, "mesh_key").getBytes(StandardCharsets.UTF_8);
        byte[] pad = hmac(keyBytes(cloud, id), "mesh_key".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < meshKey.length; i++) {
            meshKey[i] ^= pad[i % pad.length];
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mesh_key", text(body, "mesh_key"));
        answer.addProperty("encrypted_mesh_key", hex(meshKey));
        return answer;
    }

    private static JsonObject meshDevices(CloudStandIn cloud, String meshId, JsonObject body, boolean add) {
        JsonArray members = existing(cloud, "mesh", meshId).getAsJsonArray("devices");
        JsonArray errors = new JsonArray();
        JsonArray successes = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("devices")) {
            String id = element.getAsString();
            JsonElement member = null;
            for (JsonElement m : members) {
                member = m.getAsString().equalsIgnoreCase(id) ? m : member;
            }
            if (add && cloud.table("devices").containsKey(key(id)) && member == null) {
                members.add(id);
                successes.add(id);
            } else if (!add && member != null) {
                members.remove(member);
                successes.add(id);
            } else {
                errors.add(id + (add ? ": not a device of the account or already in the mesh" : ": not in the mesh"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        answer.add("successes", successes);
        return answer;
    }

    private static JsonElement meshCommands(CloudStandIn cloud, String meshId, JsonObject body) {
        JsonObject mesh = existing(cloud, "mesh", meshId);
        if (!mesh.has("commands")) {
            mesh.add("commands", new JsonArray());
        }
        mesh.getAsJsonArray("commands").addAll(body.getAsJsonArray("commands"));
        return null;
    }

    private static JsonObject devicesPage(CloudStandIn cloud, String page) {
        int number = page == null ? 1 : Integer.parseInt(page);
        List<JsonObject> all = new ArrayList<>(cloud.table("devices").values());
        int size = cloud.pageSize();
        JsonArray rows = new JsonArray();
        for (int i = (number - 1) * size; i >= 0 && i < Math.min(number * size, all.size()); i++) {
            rows.add(all.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("page", number);
        meta.addProperty("page_size", size);
        meta.addProperty("total_count", all.size());
        JsonObject answer = data(rows);
        answer.add("meta", meta);
        return answer;
    }

    /** A device of the account; one of no account is forbidden (403). */
    private static JsonObject deviceV3(CloudStandIn cloud, String id, String embed) {
        if (cloud.get("devices", id) == null && cloud.get("unowned", id) != null) {
            throw new CloudStandIn.Failure(403, "Not a device of the account: " + id);
        }
        JsonObject device = existing(cloud, "devices", id).deepCopy();
        if (embed == null || !embed.contains("iot_app")) {
            device.remove("iot_app");
        }
        return data(device);
    }

    private static JsonObject deviceKey(CloudStandIn cloud, String id) {
        JsonObject key = cloud.get("keys", id);
        return key != null ? key : cloud.put("keys", id, keyRow());
    }

    private static JsonObject keyRow() {
        JsonObject row = new JsonObject();
        row.addProperty("key", hex(random(16)));
        return row;
    }

    private static byte[] keyBytes(CloudStandIn cloud, String id) {
        return unhex(text(deviceKey(cloud, id), "key"));
    }

    /** HMAC-SHA256 of the hex challenge under the device's key, cut to the challenge's length. */
    private static String sign(CloudStandIn cloud, String id, String challenge) {
        byte[] bytes = unhex(challenge);
        byte[] mac = hmac(keyBytes(cloud, id), bytes);
        byte[] answer = new byte[Math.min(bytes.length, mac.length)];
        System.arraycopy(mac, 0, answer, 0, answer.length);
        return hex(answer);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static byte[] unhex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new CloudStandIn.Failure(400, "A hex string is expected");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
