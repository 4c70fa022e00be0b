/*
 * Obtains the firmware package for a URL and turns it into the zip files the DFU service uploads.
 * start reuses a file of the same name in the app cache directory unless caching is disabled or
 * none is found; otherwise it downloads the package with OkHttp into that directory. A .tar
 * package is split into two zips, one holding the bootloader entries and one the application
 * entries, while a .zip package is passed on as both. The result reaches the callback
 * synchronously for a cached file, or on an OkHttp worker thread after a download.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.content.Context;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Callback;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.OkHttpClient;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Protocol;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Request;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Response;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.BufferedSink;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.Okio;
import com.estimote.mgmtsdk.repackaged.jtar.TarEntry;
import com.estimote.mgmtsdk.repackaged.jtar.TarInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class FirmwareDownloadManager {

    private static final String FILE_NAME_MANIFEST = "manifest.json";

    private static final String FILE_NAME_BOOTLOADER = "bootloader.hex";
    private static final String FILE_NAME_FACTORY_STARTUP = "factory_startup.hex";
    private static final String FILE_NAME_SOFTDEVICE = "softdevice.hex";
    private static final String FILE_NAME_APPLICATION = "application.hex";

    private static final String INIT_PACKET_BOOTLOADER = "bootloader.dat";
    private static final String INIT_PACKET_SYSTEM = "system.dat";
    private static final String INIT_PACKET_APPLICATION = "application.dat";

    /**
     * Tar entries copied into the bootloader zip; bootloader.dat is renamed to system.dat while
     * copying.
     */
    private static final Set<String> bootloaderFileList = new HashSet<>();

    static {
        bootloaderFileList.add(FILE_NAME_BOOTLOADER);
        bootloaderFileList.add(FILE_NAME_MANIFEST);
        bootloaderFileList.add(INIT_PACKET_BOOTLOADER);
        bootloaderFileList.add(INIT_PACKET_SYSTEM);
    }

    /**
     * Tar entries copied into the application zip; any other entry name is skipped.
     */
    private static final Set<String> applicationFileList = new HashSet<>();

    static {
        applicationFileList.add(FILE_NAME_APPLICATION);
        applicationFileList.add(FILE_NAME_MANIFEST);
        applicationFileList.add(INIT_PACKET_APPLICATION);
    }

    private final Context context;
    private final OkHttpClient client;
    private final String firmwareUrl;

    private final FirmwareDownloadManagerCallback callback;
    private boolean softdeviceNeedsUpdate;
    private boolean bootloaderNeedsUpdate;
    private boolean applicationNeedsUpdate;

    FirmwareDownloadManager(Context context, String firmwareUrl, FirmwareDownloadManagerCallback callback) {
        this.firmwareUrl = firmwareUrl;
        this.callback = callback;
        this.context = context;

        // Each connect, read or write may take up to 30 seconds before the call fails through
        // onFailure.
        client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        // Allows HTTP/2 as well as HTTP/1.1; OkHttp requires HTTP/1.1 to be present in this list.
        List<Protocol> protocolList = new ArrayList<Protocol>();
        protocolList.add(Protocol.HTTP_1_1);
        protocolList.add(Protocol.HTTP_2);
        client.setProtocols(protocolList);
    }

    public void start() {

        File cachedFirmwareFile = getCachedFirmwareFile(firmwareUrl);

        // When caching is disabled or no matching file exists, the package is fetched again and
        // overwrites any file with the downloaded name.
        if (Flags.DISABLE_FIRMWARE_CACHING.isSet(context) || cachedFirmwareFile == null) {
            L.v("start() -> downloading firmware file");
            Request request = new Request.Builder().url(firmwareUrl).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    callback.onFailure(new EstimoteException("Could not download firmware", e));
                }

                @Override
                public void onResponse(Response response) {

                    L.d(response.toString());

                    // A non-2xx response has its body closed and fails with the HTTP status code;
                    // nothing is written to the cache.
                    if (!response.isSuccessful()) {
                        closeQuietly(response.body());
                        callback.onFailure(new EstimoteException("Could not download firmware: HTTP " + response.code()));
                        return;
                    }

                    // Both zips are built from the same saved file, bootloader first. An
                    // IOException is rewrapped keeping only its message, while an
                    // EstimoteException from the format check or tar conversion passes through
                    // unchanged.
                    try {
                        // The saved name drops any query or fragment, so processFirmwareFile can
                        // judge the format from the extension.
                        String fileName = getFileNameFromUrl(firmwareUrl);
                        File downloadedFile = getFileFromResponse(response, fileName);
                        File bootloaderFileSystem = processFirmwareFile(downloadedFile, true);
                        File applicationFileSystem = processFirmwareFile(downloadedFile, false);
                        callback.onSuccess(bootloaderFileSystem, applicationFileSystem);
                    } catch (IOException e) {
                        callback.onFailure(new EstimoteException(e.getMessage()));
                    } catch (EstimoteException e) {
                        callback.onFailure(e);
                    }
                }
            });
        } else {
            L.v("start() -> using cached firmware file");
            try {
                File bootloaderFileSystem = processFirmwareFile(cachedFirmwareFile, true);
                File applicationFileSystem = processFirmwareFile(cachedFirmwareFile, false);
                callback.onSuccess(bootloaderFileSystem, applicationFileSystem);
            } catch (EstimoteException e) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Chooses by file extension only: .tar is converted into a new zip for the requested part,
     * .zip is returned as is for both parts, and anything else throws.
     */
    private File processFirmwareFile(File file, boolean isBootloader) {

        if (file.getName().endsWith(".tar")) {
            return convertTarFileToZip(file, isBootloader);
        } else if (file.getName().endsWith(".zip")) {
            return file;
        } else {
            throw new EstimoteException("Downloaded firmware file is in wrong format");
        }
    }

    private File getFileFromResponse(Response response, String filename) throws IOException {

        // Written into the app cache directory under the URL's file name, which is where
        // getCachedFirmwareFile looks on later starts.
        File firmwareFile = new File(context.getCacheDir(), filename);

        BufferedSink sink = Okio.buffer(Okio.sink(firmwareFile));
        try {
            sink.writeAll(response.body().source());
            sink.close();
        } catch (IOException e) {
            // A failed write deletes the partial file, because the cache lookup matches by name
            // alone and would otherwise reuse a truncated package. The finally block closes the
            // response body on both paths.
            closeQuietly(sink);
            firmwareFile.delete();
            throw e;
        } finally {
            response.body().close();
        }

        L.d("UnpackFirmwareFile() -> unpacked file: " + firmwareFile.getName() + " (size = " + firmwareFile.length() + ")");

        return firmwareFile;
    }

    private File getCachedFirmwareFile(String firmwareUrl) {

        Preconditions.checkNotNull(firmwareUrl);

        // The cache name is the text after the last slash; with no slash, lastIndexOf returns -1
        // and the whole URL is used.
        String filename = firmwareUrl.substring(firmwareUrl.lastIndexOf("/") + 1, firmwareUrl.length());

        // Returns the first regular file with exactly that name; directories are skipped.
        for (File file : context.getCacheDir().listFiles()) {
            if (file.isFile() && file.getName().equals(filename))
                return file;
        }

        return null;
    }

    private File convertTarFileToZip(File tarFile, boolean isBootloader) {
        TarInputStream tarInputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {

            Preconditions.checkNotNull(tarFile);

            if (!tarFile.exists())
                throw new IOException("Firmware file does not exist");

            // The output name is the tar name without its extension plus a suffix, so "fw.tar"
            // becomes "fw-bl.zip" or "fw-app.zip" in the cache directory, replacing any earlier
            // file of that name.
            File outputFile = new File(context.getCacheDir(), tarFile.getName().substring(0, tarFile.getName().lastIndexOf(".")) +
                    (isBootloader ? "-bl.zip" : "-app.zip"));

            tarInputStream = new TarInputStream(new BufferedInputStream(new FileInputStream(tarFile)));
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));

            TarEntry tarEntry;
            // For each accepted entry, the inner loop copies data until read returns -1 before the
            // next entry is requested; rejected entries are not read here.
            while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                byte[] bytes = new byte[2048];
                if (verifyFile(tarEntry.getName(), isBootloader)) {
                    if (tarEntry.getName().equals(INIT_PACKET_BOOTLOADER)) {
                        // Bootloader init packet is stored in the zip as "system.dat"
                        tarEntry.setName(INIT_PACKET_SYSTEM);
                    }

                    L.d("convertTarFileToZip() -> Adding file to zip: " + tarEntry.getName());

                    zipOutputStream.putNextEntry(new ZipEntry(tarEntry.getName()));
                    int len = 0;
                    while ((len = tarInputStream.read(bytes)) != -1) {
                        zipOutputStream.write(bytes, 0, len);
                    }
                }
            }

            // Closing here, before the length is logged and the file returned, completes the zip.
            // A failure while closing becomes an EstimoteException like any other IOException. The
            // finally block closes again quietly for paths that threw earlier.
            zipOutputStream.flush();
            zipOutputStream.close();
            tarInputStream.close();

            L.d("convertTarFileToZip() -> filesize=" + outputFile.length() + " filename=" + outputFile.getCanonicalPath());
            return outputFile;

        } catch (IOException e) {
            L.e("Error while converting firmware file from .tar to .zip", e);
            throw new EstimoteException("Error while converting firmware file from .tar to .zip", e);
        } finally {
            closeQuietly(tarInputStream);
            closeQuietly(zipOutputStream);
        }
    }

    /**
     * Accepts null so it can run on streams that were never opened, and ignores any IOException
     * from closing.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Names must match exactly, so an entry stored under a folder in the tar, such as
     * "dir/application.hex", is skipped.
     */
    private boolean verifyFile(String tarEntryName, boolean isBootloader) {
        boolean result;
        if (isBootloader) {
            result = bootloaderFileList.contains(tarEntryName);
        } else {
            result = applicationFileList.contains(tarEntryName);
        }
        return result;
    }

    /**
     * Takes the text after the last slash and cuts it at the first "?" and then at the first "#";
     * for example, "a/b/fw.tar?v=2#x" gives "fw.tar".
     */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
    }

    /**
     * onSuccess receives the bootloader zip and the application zip, which are the same file when
     * the package is a .zip.
     */
    interface FirmwareDownloadManagerCallback {
        void onSuccess(File bootloaderFilesystem, File applicationFilesystem);

        void onFailure(EstimoteException e);
    }

}
