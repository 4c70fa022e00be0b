/*
 * Immutable pair of strings mapped by Gson to the JSON keys "beacon_challenge_response" and
 * "cloud_challenge". The first key matches the one in BeaconAuthorization, so the same response
 * text can be read by either class. The class only stores and prints the values.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class ChallengeResponse {

    @SerializedName("beacon_challenge_response")
    public final String challengeResponse;
    @SerializedName("cloud_challenge")
    public final String cloudChallenge;

    public ChallengeResponse(String challengeResponse, String cloudChallenge) {
        this.challengeResponse = challengeResponse;
        this.cloudChallenge = cloudChallenge;
    }

    @Override
    public String toString() {
        return "ChallengeResponse{" +
                "challengeResponse='" + challengeResponse + '\'' +
                ", cloudChallenge='" + cloudChallenge + '\'' +
                '}';
    }
}
