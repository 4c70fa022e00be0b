/*
 * Immutable holder that Gson fills from, or writes to, a JSON object with three string keys: the
 * beacon challenge response, a new challenge response and an encrypted new key. The
 * @SerializedName strings are the wire keys, so renaming a Java field leaves the JSON format
 * unchanged.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconAuthorization {

    @SerializedName("beacon_challenge_response")
    public final String challengeResponse;
    @SerializedName("new_beacon_challenge_response")
    public final String newChallengeResponse;
    @SerializedName("new_key_encrypted")
    public final String newKeyEncrypted;

    public BeaconAuthorization(String challengeResponse, String newChallengeResponse, String newKeyEncrypted) {
        this.challengeResponse = challengeResponse;
        this.newChallengeResponse = newChallengeResponse;
        this.newKeyEncrypted = newKeyEncrypted;
    }

    @Override
    public String toString() {
        return "BeaconAuthorization{" +
                "challengeResponse='" + challengeResponse + '\'' +
                ", cloudChallenge='" + newChallengeResponse + '\'' +
                ", newKeyEncrypted='" + newKeyEncrypted + '\'' +
                '}';
    }
}
