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

    static void register(CloudStandIn cloud) {
        cloud.route("GET", "/v3/management/meshes", call -> meshes(cloud));
        cloud.route("GET", "/v3/management/meshes/([^/]+)/settings_version", call -> {
            JsonObject mesh = cloud.get("mesh", call.path(1));
            if (mesh == null) {
                throw new CloudStandIn.Failure(404, "No mesh " + call.path(1));
            }
            return settingsVersion(mesh.has("mesh_message")
                    ? mesh.getAsJsonObject("mesh_message").get("settingsVersion").getAsInt() : 0);
        });
        cloud.route("POST", "/v3/management/meshes/scan_reports", call -> {
            cloud.list("mesh_scan_reports").add(call.object());
            return new JsonObject();
        });
        cloud.route("POST", "/v3/management/meshes/settings_confirmations", call -> {
            for (JsonElement request : call.json().getAsJsonArray()) {
                JsonObject confirmation = request.getAsJsonObject();
                cloud.put("device_settings_versions", confirmation.get("deviceId").getAsString(),
                        settingsVersion(confirmation.get("settingsVersion").getAsInt()));
            }
            return new JsonObject();
        });
        cloud.route("GET", "/v3/management/devices/([^/]+)/mesh_message", call -> {
            for (JsonObject mesh : meshesOf(cloud, call.path(1))) {
                if (mesh.has("mesh_message")) {
                    return mesh.get("mesh_message");
                }
            }
            throw new CloudStandIn.Failure(404, "No mesh message for " + call.path(1));
        });
        cloud.route("POST", "/v3/management/devices/([^/]+)/settings_version", call -> {
            JsonObject message = call.object();
            cloud.put("device_settings_versions", call.path(1), settingsVersion(message.get("settingsVersion").getAsInt()));
            return message;
        });
        cloud.route("PUT", "/v3/management/mesh_message_buffers", call -> {
            cloud.list("mesh_message_buffers").add(call.object());
            return null;
        });
        cloud.route("GET", "/v3/management/devices/([^/]+)/commands", call -> {
            JsonObject answer = new JsonObject();
            answer.add("commands", pendingCommands(cloud, call.path(1)));
            return answer;
        });
        cloud.route("POST", "/v3/management/devices/([^/]+)/commands/confirmations", call -> {
            JsonObject confirmed = cloud.get("confirmed_commands", call.path(1));
            if (confirmed == null) {
                confirmed = cloud.put("confirmed_commands", call.path(1), new JsonObject());
                confirmed.add("commands", new JsonArray());
            }
            confirmed.getAsJsonArray("commands").addAll(call.object().getAsJsonArray("commands"));
            return null;
        });
    }

    private static JsonArray meshes(CloudStandIn cloud) {
        JsonArray meshes = new JsonArray();
        for (JsonObject mesh : cloud.table("mesh").values()) {
            JsonObject config = new JsonObject();
            config.add("meshId", mesh.get("mesh_identifier"));
            config.add("deviceIds", mesh.get("devices"));
            meshes.add(config);
        }
        return meshes;
    }

    private static List<JsonObject> meshesOf(CloudStandIn cloud, String deviceId) {
        List<JsonObject> meshes = new ArrayList<>();
        for (JsonObject mesh : cloud.table("mesh").values()) {
            for (JsonElement member : mesh.getAsJsonArray("devices")) {
                if (member.getAsString().equalsIgnoreCase(deviceId)) {
                    meshes.add(mesh);
                }
            }
        }
        return meshes;
    }

    /** The commands of the device's meshes, in order, each one the device confirmed taken out once. */
    private static JsonArray pendingCommands(CloudStandIn cloud, String deviceId) {
        JsonObject confirmedRow = cloud.get("confirmed_commands", deviceId);
        JsonArray confirmed = confirmedRow == null ? new JsonArray() : confirmedRow.getAsJsonArray("commands").deepCopy();
        JsonArray pending = new JsonArray();
        for (JsonObject mesh : meshesOf(cloud, deviceId)) {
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
