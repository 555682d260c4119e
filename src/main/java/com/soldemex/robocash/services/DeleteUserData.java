/*
 * A request body that pairs a country code, a verification session and a phone number with a
 * userId. userId is a primitive int, so Gson always writes it, even when it is 0.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteUserData {

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("lastVerificationSession")
    @Expose
    private String lastVerificationSession;

    @SerializedName("userId")
    @Expose
    private int userId;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public DeleteUserData(String countryCode, String lastVerificationSession, int userId, String phoneNumber) {
        this.countryCode = countryCode;
        this.lastVerificationSession = lastVerificationSession;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
    }
}
