/*
 * Stand-in for the vendor cloud (a plain stand-in: a server the project can't have).
 *
 * The files the cloud's firmware rows point at (the `location` of a `device_firmwares` row), as
 * the SDK downloads them before an update: the table `firmware_files` holds each file under its
 * name as {"data": base64 of its bytes}; GET /v1/firmwares/files/{name} answers those bytes. Like
 * a download link, it needs no auth.
 */
package local.stubs.cloud;

import com.google.gson.JsonObject;

import java.util.Base64;

import static local.stubs.cloud.CoreSdkEndpoints.text;

final class FirmwareFileEndpoints {

    private FirmwareFileEndpoints() {
    }

    static void register(CloudStandIn cloud) {
        cloud.openRoute("GET", "/v1/firmwares/files/([^/]+)", call -> file(cloud, call.path(1)));
    }

    private static byte[] file(CloudStandIn cloud, String name) {
        JsonObject row = cloud.get("firmware_files", name);
        String data = row == null ? null : text(row, "data");
        if (data == null) {
            throw new CloudStandIn.Failure(404, "No firmware file " + name);
        }
        return Base64.getDecoder().decode(data);
    }
}
