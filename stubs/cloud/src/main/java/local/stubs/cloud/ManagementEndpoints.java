/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The endpoint group of the mesh configuration client (management_sdk ManagementCloud, Basic auth of
 * the app's credentials), answered from the mesh networks of CoreSdkEndpoints' table "mesh"
 * ({"mesh_identifier", "devices": [identifier...], "commands": [name...]}) and, in a mesh row,
 * "mesh_message": {"data": [byte...], "settingsVersion"}, the message its devices keep, whose
 * settings version is the mesh's. Tables of its own:
 *   device_settings_versions  {"settingsVersion"} a device holds, by identifier (set by the
 *                             device's sync and by the gateway's confirmations)
 *   confirmed_commands        {"commands": [name...]} a device has carried out, by identifier;
 *                             a device's pending commands are those of its meshes less these
 * Posted bodies are kept under "mesh_scan_reports" and "mesh_message_buffers".
 */
package local.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ManagementEndpoints {

    private ManagementEndpoints() {
    }

    static void register(CloudStandIn s) {
        s.route("GET", "/v3/management/meshes", c -> meshes(s));
        s.route("GET", "/v3/management/meshes/([^/]+)/settings_version", c -> {
            JsonObject mesh = s.get("mesh", c.path(1));
            if (mesh == null) {
                throw new CloudStandIn.Failure(404, "No mesh " + c.path(1));
            }
            return settingsVersion(mesh.has("mesh_message")
                    ? mesh.getAsJsonObject("mesh_message").get("settingsVersion").getAsInt() : 0);
        });
        s.route("POST", "/v3/management/meshes/scan_reports", c -> {
            s.list("mesh_scan_reports").add(c.object());
            return new JsonObject();
        });
        s.route("POST", "/v3/management/meshes/settings_confirmations", c -> {
            for (JsonElement request : c.json().getAsJsonArray()) {
                JsonObject confirmation = request.getAsJsonObject();
                s.put("device_settings_versions", confirmation.get("deviceId").getAsString(),
                        settingsVersion(confirmation.get("settingsVersion").getAsInt()));
            }
            return new JsonObject();
        });
        s.route("GET", "/v3/management/devices/([^/]+)/mesh_message", c -> {
            for (JsonObject mesh : meshesOf(s, c.path(1))) {
                if (mesh.has("mesh_message")) {
                    return mesh.get("mesh_message");
                }
            }
            throw new CloudStandIn.Failure(404, "No mesh message for " + c.path(1));
        });
        s.route("POST", "/v3/management/devices/([^/]+)/settings_version", c -> {
            JsonObject message = c.object();
            s.put("device_settings_versions", c.path(1), settingsVersion(message.get("settingsVersion").getAsInt()));
            return message;
        });
        s.route("PUT", "/v3/management/mesh_message_buffers", c -> {
            s.list("mesh_message_buffers").add(c.object());
            return null;
        });
        s.route("GET", "/v3/management/devices/([^/]+)/commands", c -> {
            JsonObject answer = new JsonObject();
            answer.add("commands", pendingCommands(s, c.path(1)));
            return answer;
        });
        s.route("POST", "/v3/management/devices/([^/]+)/commands/confirmations", c -> {
            JsonObject confirmed = s.get("confirmed_commands", c.path(1));
            if (confirmed == null) {
                confirmed = s.put("confirmed_commands", c.path(1), new JsonObject());
                confirmed.add("commands", new JsonArray());
            }
            confirmed.getAsJsonArray("commands").addAll(c.object().getAsJsonArray("commands"));
            return null;
        });
    }

    private static JsonArray meshes(CloudStandIn s) {
        JsonArray meshes = new JsonArray();
        for (JsonObject mesh : s.table("mesh").values()) {
            JsonObject config = new JsonObject();
            config.add("meshId", mesh.get("mesh_identifier"));
            config.add("deviceIds", mesh.get("devices"));
            meshes.add(config);
        }
        return meshes;
    }

    private static List<JsonObject> meshesOf(CloudStandIn s, String deviceId) {
        List<JsonObject> meshes = new ArrayList<>();
        for (JsonObject mesh : s.table("mesh").values()) {
            for (JsonElement member : mesh.getAsJsonArray("devices")) {
                if (member.getAsString().equalsIgnoreCase(deviceId)) {
                    meshes.add(mesh);
                }
            }
        }
        return meshes;
    }

    /** The commands of the device's meshes, in order, each one the device confirmed taken out once. */
    private static JsonArray pendingCommands(CloudStandIn s, String deviceId) {
        JsonObject confirmedRow = s.get("confirmed_commands", deviceId);
        JsonArray confirmed = confirmedRow == null ? new JsonArray() : confirmedRow.getAsJsonArray("commands").deepCopy();
        JsonArray pending = new JsonArray();
        for (JsonObject mesh : meshesOf(s, deviceId)) {
            if (mesh.has("commands")) {
                for (JsonElement command : mesh.getAsJsonArray("commands")) {
                    if (!confirmed.remove(command)) {
                        pending.add(command);
                    }
                }
            }
        }
        return pending;
    }

    private static JsonObject settingsVersion(int version) {
        JsonObject answer = new JsonObject();
        answer.addProperty("settingsVersion", version);
        return answer;
    }
}
