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

    static void register(CloudStandIn s) {
        s.openRoute("POST", "/v1/login", c -> login(s, c));
        s.openRoute("POST", "/v1/reset_password", c -> resetPassword(s, c.object()));
        s.route("POST", "/v1/analytics/track", c -> receive(s, "analytics", c.json()));
        s.route("POST", "/v1/telemetry", c -> receive(s, "telemetry", c.json()));

        s.route("GET", "/v1/beacons", c -> rows(s, "beacons"));
        s.route("GET", "/v1/beacons/public_info", c -> publicInfo(s, c.query("ids")));
        s.route("GET", "/v1/beacons/([^/]+)", c -> beacon(s, c.path(1)));
        s.route("PUT", "/v1/beacons/([^/]+)", c -> merge(existing(s, "beacons", c.path(1)), c.object()));
        s.route("GET", "/v1/beacons/([^/]+)/estimated_lifetime", c -> existing(s, "lifetimes", c.path(1)));
        s.route("POST", "/v1/beacons/([^/]+)/claim", c -> claim(s, c.path(1), c.object()));
        s.route("POST", "/v1/beacons/([^/]+)/authorize", c -> authorize(s, c.path(1), c.object()));
        s.route("POST", "/v1/beacons/([^/]+)/confirm_new_key", c -> confirmNewKey(s, c.path(1)));
        s.route("POST", "/v1/beacons/([^/]+)/security", c -> security(s, c.path(1), c.object()));
        s.route("GET", "/v1/firmwares", c -> firmwares(s, c.query("mac")));
        s.openRoute("GET", "/v1/firmwares/([^/]+)/(app|rescue)\\.hex", c -> firmwareFile(s, c.path(1), c.path(2)));

        s.route("GET", "/v1/devices/([^/]+)/newest_firmware", c -> newestFirmware(s, existing(s, "devices", c.path(1)), true));
        s.route("POST", "/v1/devices/([^/]+)/auth/exchange_challenges", c -> exchangeChallenges(s, c.path(1), c.object()));
        s.route("POST", "/v1/devices/([^/]+)/auth/verify_challenge_response", c -> verifyChallengeResponse(s, c.path(1), c.object()));
        s.route("POST", "/v1/devices/([^/]+)/reports", c -> report(s, c.path(1), c.json()));

        s.route("GET", "/v1/stickers", c -> rows(s, "stickers"));
        s.route("GET", "/v1/stickers/([^/]+)(?:/info)?", c -> existing(s, "stickers", c.path(1)));
        s.route("PATCH", "/v1/stickers/([^/]+)", c -> merge(existing(s, "stickers", c.path(1)), c.object()));

        s.route("GET", "/v2/devices", c -> devices(s, c.query("ids")));
        s.route("POST", "/v2/devices", c -> syncDevices(s, null, c.json()));
        s.route("GET", "/v2/devices/updates", c -> devicesToUpdate(s));
        s.route("GET", "/v2/devices/([^/]+)", c -> device(s, c.path(1)));
        s.route("POST", "/v2/devices/([^/]+)", c -> syncDevices(s, c.path(1), c.json()));

        s.route("GET", "/v2/mesh", c -> rows(s, "mesh"));
        s.route("POST", "/v2/mesh", c -> createMesh(s, c.object()));
        s.route("GET", "/v2/mesh/([^/]+)", c -> existing(s, "mesh", c.path(1)));
        s.route("DELETE", "/v2/mesh/([^/]+)", c -> {
            JsonObject mesh = existing(s, "mesh", c.path(1));
            s.table("mesh").remove(key(c.path(1)));
            return mesh;
        });
        s.route("POST", "/v2/mesh/encryption/([^/]+)", c -> encryptMeshKey(s, c.path(1), c.object()));
        s.route("POST", "/v2/mesh/([^/]+)/devices", c -> meshDevices(s, c.path(1), c.object(), true));
        s.route("DELETE", "/v2/mesh/([^/]+)/devices", c -> meshDevices(s, c.path(1), c.object(), false));
        s.route("POST", "/v3/mesh/([^/]+)/commands", c -> meshCommands(s, c.path(1), c.object()));
        s.route("POST", "/v3/mesh/([^/]+)/settings", c -> {
            JsonObject mesh = existing(s, "mesh", c.path(1));
            if (!mesh.has("settings")) {
                mesh.add("settings", new JsonObject());
            }
            merge(mesh.getAsJsonObject("settings"), c.object());
            return null;
        });

        s.route("GET", "/v3/devices", c -> devicesPage(s, c.query("page")));
        s.route("GET", "/v3/devices/([^/]+)", c -> deviceV3(s, c.path(1), c.query("embed")));
        s.route("GET", "/v3/devices/([^/]+)/owner", c -> {
            if (s.get("owners", c.path(1)) != null) {
                return data(s.get("owners", c.path(1)));
            }
            existing(s, "devices", c.path(1));
            JsonObject owner = new JsonObject();
            owner.addProperty("email", text(s.user(), "email"));
            return data(owner);
        });
    }

    private static JsonElement login(CloudStandIn s, CloudStandIn.Call c) {
        Map<String, String> form = c.form();
        String session = s.openSession(form.get("username"), form.get("password"));
        if (session == null) {
            throw new CloudStandIn.Failure(401, "Wrong username or password");
        }
        c.exchange.getResponseHeaders().add("Set-Cookie", CloudStandIn.SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        return s.user();
    }

    private static JsonElement resetPassword(CloudStandIn s, JsonObject body) {
        if (!text(s.user(), "email").equalsIgnoreCase(text(body, "email"))) {
            throw new CloudStandIn.Failure(404, "No account for this e-mail");
        }
        return receive(s, "password_resets", body);
    }

    private static JsonElement receive(CloudStandIn s, String name, JsonElement body) {
        s.list(name).add(body);
        return null;
    }

    private static JsonElement report(CloudStandIn s, String id, JsonElement reports) {
        existing(s, "devices", id);
        JsonObject report = new JsonObject();
        report.addProperty("identifier", id);
        report.add("reports", reports);
        return receive(s, "reports", report);
    }

    private static JsonArray rows(CloudStandIn s, String table) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : s.table(table).values()) {
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject existing(CloudStandIn s, String table, String id) {
        JsonObject row = s.table(table).get(key(id));
        if (row == null) {
            throw new CloudStandIn.Failure(404, "Not found: " + id);
        }
        return row;
    }

    /** A device of the account; any other answers 404 "Device Not Found", the words the app's details screen reads. */
    private static JsonObject device(CloudStandIn s, String id) {
        JsonObject device = s.table("devices").get(key(id));
        if (device == null) {
            throw new CloudStandIn.Failure(404, "Device Not Found");
        }
        return device;
    }

    /** A device or beacon of the account, by identifier or MAC. */
    private static JsonObject owned(CloudStandIn s, String id) {
        JsonObject row = s.table("devices").get(key(id));
        return row != null ? row : existing(s, "beacons", id);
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
    private static JsonObject beacon(CloudStandIn s, String id) {
        JsonObject beacon = s.table("beacons").get(key(id));
        if (beacon != null) {
            return beacon;
        }
        for (JsonObject row : s.table("beacons").values()) {
            if (id.equalsIgnoreCase(text(row, "uuid") + ":" + text(row, "major") + ":" + text(row, "minor"))) {
                return row;
            }
        }
        throw new CloudStandIn.Failure(404, "Not found: " + id);
    }

    /** The color and MAC (the row's "mac", else the id asked) of every known device among the ids, whoever owns it. */
    private static JsonArray publicInfo(CloudStandIn s, String ids) {
        JsonArray answer = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            for (String table : new String[]{"devices", "beacons", "unowned"}) {
                JsonObject row = s.table(table).get(key(id));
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

    private static JsonElement claim(CloudStandIn s, String id, JsonObject body) {
        if (!text(s.user(), "email").equalsIgnoreCase(text(body, "email"))) {
            throw new CloudStandIn.Failure(403, "Devices can be claimed only for the signed-in account");
        }
        if (s.table("devices").containsKey(key(id))) {
            throw new CloudStandIn.Failure(409, "Already claimed: " + id);
        }
        s.table("devices").put(key(id), existing(s, "unowned", id));
        s.table("unowned").remove(key(id));
        return null;
    }

    private static JsonObject authorize(CloudStandIn s, String mac, JsonObject body) {
        owned(s, mac);
        JsonObject answer = new JsonObject();
        answer.addProperty("beacon_challenge_response", sign(s, mac, text(body, "challenge")));
        return answer;
    }

    /** No key change is ever pending here, so there is nothing to confirm beyond the beacon. */
    private static JsonElement confirmNewKey(CloudStandIn s, String mac) {
        owned(s, mac);
        return null;
    }

    private static JsonObject security(CloudStandIn s, String mac, JsonObject body) {
        JsonObject beacon = existing(s, "beacons", mac);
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

    private static JsonArray firmwares(CloudStandIn s, String mac) {
        String hardware = text(existing(s, "beacons", mac), "settings", "hardware");
        JsonArray answer = new JsonArray();
        for (JsonObject firmware : s.table("firmwares").values()) {
            if (hardware != null && hardware.equals(text(firmware, "hardware"))) {
                answer.add(firmware);
            }
        }
        return answer;
    }

    /** The HEX file of a row of `firmwares` (its `app_hex` or `rescue_hex`), as its url names it. */
    private static byte[] firmwareFile(CloudStandIn s, String software, String file) {
        String hex = text(existing(s, "firmwares", software), file + "_hex");
        if (hex == null) {
            throw new CloudStandIn.Failure(404, "No " + file + " file for " + software);
        }
        return hex.getBytes(StandardCharsets.US_ASCII);
    }

    /** The last published firmware for the device's hardware revision (null or 404 when none). */
    private static JsonObject newestFirmware(CloudStandIn s, JsonObject device, boolean required) {
        JsonObject newest = null;
        for (JsonObject firmware : s.table("device_firmwares").values()) {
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

    private static JsonObject exchangeChallenges(CloudStandIn s, String id, JsonObject body) {
        existing(s, "devices", id);
        String cloudChallenge = hex(random(16));
        deviceKey(s, id).addProperty("cloud_challenge", cloudChallenge);
        JsonObject answer = new JsonObject();
        answer.addProperty("beacon_challenge_response", sign(s, id, text(body, "beacon_challenge")));
        answer.addProperty("cloud_challenge", cloudChallenge);
        return answer;
    }

    private static JsonElement verifyChallengeResponse(CloudStandIn s, String id, JsonObject body) {
        JsonElement challenge = deviceKey(s, id).remove("cloud_challenge");
        if (challenge == null || !sign(s, id, challenge.getAsString()).equalsIgnoreCase(text(body, "cloud_challenge_response"))) {
            throw new CloudStandIn.Failure(403, "Challenge response does not match");
        }
        return null;
    }

    private static JsonArray devices(CloudStandIn s, String ids) {
        if (ids == null) {
            return rows(s, "devices");
        }
        JsonArray answer = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject device = id.isEmpty() ? null : s.table("devices").get(key(id));
            if (device != null) {
                answer.add(device);
            }
        }
        return answer;
    }

    /** Merges each posted device (an object or an array of them) into the stored one; answers the last. */
    private static JsonObject syncDevices(CloudStandIn s, String pathId, JsonElement body) {
        List<JsonElement> posted = new ArrayList<>();
        if (body.isJsonArray()) {
            body.getAsJsonArray().forEach(posted::add);
        } else {
            posted.add(body);
        }
        JsonObject device = null;
        for (JsonElement element : posted) {
            String id = pathId != null ? pathId : text(element.getAsJsonObject(), "identifier");
            device = existing(s, "devices", id);
            JsonElement identifier = device.get("identifier");
            merge(device, element.getAsJsonObject()).add("identifier", identifier != null ? identifier : new JsonPrimitive(id));
        }
        if (device == null) {
            throw new CloudStandIn.Failure(400, "No device posted");
        }
        return device;
    }

    private static JsonArray devicesToUpdate(CloudStandIn s) {
        JsonArray answer = new JsonArray();
        for (JsonObject device : s.table("devices").values()) {
            JsonElement pendingSettings = device.get("pending_settings");
            boolean settings = pendingSettings != null && pendingSettings.isJsonObject()
                    && pendingSettings.getAsJsonObject().size() > 0;
            JsonObject newest = newestFirmware(s, device, false);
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

    private static JsonObject createMesh(CloudStandIn s, JsonObject body) {
        int id = 1;
        for (JsonObject mesh : s.table("mesh").values()) {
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
        return s.put("mesh", String.valueOf(id), mesh);
    }

    /** The mesh key XOR-ed with a pad made from the device's key. */
    private static JsonObject encryptMeshKey(CloudStandIn s, String id, JsonObject body) {
        existing(s, "devices", id);
        byte[] meshKey = text(body, "mesh_key").getBytes(StandardCharsets.UTF_8);
        byte[] pad = hmac(keyBytes(s, id), "mesh_key".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < meshKey.length; i++) {
            meshKey[i] ^= pad[i % pad.length];
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mesh_key", text(body, "mesh_key"));
        answer.addProperty("encrypted_mesh_key", hex(meshKey));
        return answer;
    }

    private static JsonObject meshDevices(CloudStandIn s, String meshId, JsonObject body, boolean add) {
        JsonArray members = existing(s, "mesh", meshId).getAsJsonArray("devices");
        JsonArray errors = new JsonArray();
        JsonArray successes = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("devices")) {
            String id = element.getAsString();
            JsonElement member = null;
            for (JsonElement m : members) {
                member = m.getAsString().equalsIgnoreCase(id) ? m : member;
            }
            if (add && s.table("devices").containsKey(key(id)) && member == null) {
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

    private static JsonElement meshCommands(CloudStandIn s, String meshId, JsonObject body) {
        JsonObject mesh = existing(s, "mesh", meshId);
        if (!mesh.has("commands")) {
            mesh.add("commands", new JsonArray());
        }
        mesh.getAsJsonArray("commands").addAll(body.getAsJsonArray("commands"));
        return null;
    }

    private static JsonObject devicesPage(CloudStandIn s, String page) {
        int number = page == null ? 1 : Integer.parseInt(page);
        List<JsonObject> all = new ArrayList<>(s.table("devices").values());
        int size = s.pageSize();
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
    private static JsonObject deviceV3(CloudStandIn s, String id, String embed) {
        if (s.get("devices", id) == null && s.get("unowned", id) != null) {
            throw new CloudStandIn.Failure(403, "Not a device of the account: " + id);
        }
        JsonObject device = existing(s, "devices", id).deepCopy();
        if (embed == null || !embed.contains("iot_app")) {
            device.remove("iot_app");
        }
        return data(device);
    }

    private static JsonObject deviceKey(CloudStandIn s, String id) {
        JsonObject key = s.get("keys", id);
        return key != null ? key : s.put("keys", id, keyRow());
    }

    private static JsonObject keyRow() {
        JsonObject row = new JsonObject();
        row.addProperty("key", hex(random(16)));
        return row;
    }

    private static byte[] keyBytes(CloudStandIn s, String id) {
        return unhex(text(deviceKey(s, id), "key"));
    }

    /** HMAC-SHA256 of the hex challenge under the device's key, cut to the challenge's length. */
    private static String sign(CloudStandIn s, String id, String challenge) {
        byte[] bytes = unhex(challenge);
        byte[] mac = hmac(keyBytes(s, id), bytes);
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
