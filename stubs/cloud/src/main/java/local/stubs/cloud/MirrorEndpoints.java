/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The endpoint group of the Mirror SDK's cloud client (sdk.mirror InternalMirrorEstimoteCloudApi),
 * answered from the stand-in's tables:
 *   devices       a Mirror's record (identifier, settings, pending_settings, shadow, status_report) by
 *                 identifier; GET /v3/devices/{id} as JSON is CoreSdkEndpoints' {"data": record}
 *   keys          the device's own key {"key": hex} by identifier, the key the Mirror stand-in holds
 *   session_keys  the session key handed out last {"id", "key": hex, "ex"} by identifier
 * "Sealed" is [IV 12][AES-GCM ciphertext and 16-byte tag] under a key, of deflated (zlib) bytes where
 * the X-Deflated header or "compressed" says so.
 *   GET  /v3/devices/{id}/session_key     a new session key, and the same sealed under the device key
 *                                          as encrypted_data (key_type "device")
 *   GET  /v3/devices/{id}, octet-stream   {"settings": pending_settings, else settings} sealed under
 *                                          the device key (deflated when that is smaller)
 *   POST /v3/devices/{id}, octet-stream   the device's sealed report {"settings": ...}: its settings
 *                                          now; pending_settings are dropped
 *   POST /v3/devices/{id}, JSON           a record from the app: its settings become pending_settings
 *   POST /v3/devices/{id}/encrypt_data    the JSON body sealed under a new session key
 *   POST /v3/devices/{id}/decrypt_data    encrypted_data (key_type "session" or "device") opened to JSON
 *   GET  /v3/devices/{id}/healthcheck     the identifier is kept under "mirror_healthchecks"
 */
package local.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static local.stubs.cloud.CoreSdkEndpoints.text;

final class MirrorEndpoints {

    private static final String DEVICE = "/v3/devices/([^/]+)";
    private static final String BYTES = "application/octet-stream";
    private static final int IV_SIZE = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private MirrorEndpoints() {
    }

    static void register(CloudStandIn cloud) {
        cloud.route("GET", DEVICE + "/session_key", call -> data(sessionKey(cloud, call.path(1))));
        cloud.route("GET", DEVICE + "/healthcheck", call -> {
            device(cloud, call.path(1));
            cloud.list("mirror_healthchecks").add(new JsonPrimitive(call.path(1)));
            return null;
        });
        cloud.route("GET", DEVICE, BYTES, call -> sealedSettings(cloud, call));
        cloud.route("POST", DEVICE, BYTES, call -> report(cloud, call.path(1), call.bytes(), "true".equals(call.header("X-Deflated"))));
        cloud.route("POST", DEVICE, call -> {
            JsonObject settings = call.object().getAsJsonObject("settings");
            if (settings == null) {
                throw new CloudStandIn.Failure(400, "settings are expected");
            }
            device(cloud, call.path(1)).add("pending_settings", settings);
            return null;
        });
        cloud.route("POST", DEVICE + "/encrypt_data", call -> encrypt(cloud, call.path(1), call.json()));
        cloud.route("POST", DEVICE + "/decrypt_data", call -> decrypt(cloud, call.path(1), call.object().getAsJsonObject("encrypted_data")));
    }

    private static JsonObject device(CloudStandIn cloud, String id) {
        JsonObject device = cloud.get("devices", id);
        if (device == null) {
            throw new CloudStandIn.Failure(404, "Not found: " + id);
        }
        return device;
    }

    private static byte[] deviceKey(CloudStandIn cloud, String id) {
        device(cloud, id);
        JsonObject key = cloud.get("keys", id);
        if (key == null) {
            throw new CloudStandIn.Failure(404, "No key for device " + id);
        }
        return unhex(text(key, "key"));
    }

    /** A new session key for the device: {"session_key": {id, key, ex}, "encrypted_data": {...}}. */
    private static JsonObject sessionKey(CloudStandIn cloud, String id) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        JsonObject row = new JsonObject();
        row.addProperty("id", UUID.randomUUID().toString());
        row.addProperty("key", hex(key));
        row.addProperty("ex", System.currentTimeMillis() / 1000 + 3600);
        JsonObject answer = new JsonObject();
        answer.add("session_key", row);
        answer.add("encrypted_data", encryptedData("device", seal(deviceKey(cloud, id), key), false));
        cloud.put("session_keys", id, row);
        return answer;
    }

    private static byte[] sealedSettings(CloudStandIn cloud, CloudStandIn.Call call) {
        JsonObject device = device(cloud, call.path(1));
        JsonElement wanted = device.has("pending_settings") ? device.get("pending_settings") : device.get("settings");
        JsonObject message = new JsonObject();
        message.add("settings", wanted != null ? wanted : new JsonObject());
        byte[] plain = message.toString().getBytes(StandardCharsets.UTF_8);
        byte[] deflated = deflate(plain);
        boolean smaller = deflated.length < plain.length;
        call.exchange.getResponseHeaders().set("X-Deflated", String.valueOf(smaller));
        return seal(deviceKey(cloud, call.path(1)), smaller ? deflated : plain);
    }

    private static JsonElement report(CloudStandIn cloud, String id, byte[] sealed, boolean deflated) {
        JsonObject report = parse(open(deviceKey(cloud, id), sealed, deflated)).getAsJsonObject();
        if (!report.has("settings")) {
            throw new CloudStandIn.Failure(400, "settings are expected");
        }
        JsonObject device = device(cloud, id);
        device.add("settings", report.get("settings"));
        device.remove("pending_settings");
        return null;
    }

    private static JsonObject encrypt(CloudStandIn cloud, String id, JsonElement body) {
        JsonObject sessionKey = sessionKey(cloud, id);
        byte[] key = unhex(text(sessionKey, "session_key", "key"));
        JsonObject answer = new JsonObject();
        answer.add("encrypted_data", encryptedData("session", seal(key, body.toString().getBytes(StandardCharsets.UTF_8)), false));
        answer.add("session_key", sessionKey);
        return data(answer);
    }

    private static JsonElement decrypt(CloudStandIn cloud, String id, JsonObject encrypted) {
        if (encrypted == null || text(encrypted, "data") == null) {
            throw new CloudStandIn.Failure(400, "encrypted_data is expected");
        }
        byte[] key;
        if ("device".equals(text(encrypted, "key_type"))) {
            key = deviceKey(cloud, id);
        } else if ("session".equals(text(encrypted, "key_type")) && cloud.get("session_keys", id) != null) {
            key = unhex(text(cloud.get("session_keys", id), "key"));
        } else {
            throw new CloudStandIn.Failure(400, "No key of type " + text(encrypted, "key_type"));
        }
        return parse(open(key, unhex(text(encrypted, "data")), "true".equals(text(encrypted, "compressed"))));
    }

    private static JsonObject encryptedData(String keyType, byte[] sealed, boolean compressed) {
        JsonObject data = new JsonObject();
        data.addProperty("key_type", keyType);
        data.addProperty("data", hex(sealed));
        data.addProperty("compressed", compressed);
        return data;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonElement parse(byte[] json) {
        return new JsonParser().parse(new String(json, StandardCharsets.UTF_8));
    }

    private static byte[] seal(byte[] key, byte[] plain) {
        try {
            byte[] iv = new byte[IV_SIZE];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
            System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] open(byte[] key, byte[] sealed, boolean deflated) {
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, IV_SIZE));
            plain = cipher.doFinal(sealed, IV_SIZE, sealed.length - IV_SIZE);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CloudStandIn.Failure(400, "Data not sealed with the device's key");
        }
        return deflated ? inflate(plain) : plain;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    throw new CloudStandIn.Failure(400, "Truncated deflated data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new CloudStandIn.Failure(400, "Bad deflated data");
        } finally {
            inflater.end();
        }
        return out.toByteArray();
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
