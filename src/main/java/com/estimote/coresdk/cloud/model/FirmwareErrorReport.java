package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * One event log read from a device, sent to the cloud with the firmware builds that wrote it.
 */
public class FirmwareErrorReport {

    /**
     * The log as hex text.
     */
    @SerializedName("log")
    public final String log;

    @SerializedName("git_commit_hash")
    public final String gitCommitHash;

    @SerializedName("git_bootloader_commit_hash")
    public final String gitBootloaderCommitHash;

    public FirmwareErrorReport(String log, String gitCommitHash, String gitBootloaderCommitHash) {
        this.log = log;
        this.gitCommitHash = gitCommitHash;
        this.gitBootloaderCommitHash = gitBootloaderCommitHash;
    }
}
