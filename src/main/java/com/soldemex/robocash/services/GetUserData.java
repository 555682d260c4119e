/*
 * The request body for loadUser's lookup. countryCode receives a region code such as "US",
 * phoneNumber the national digits, and lastVerificationSession the session id from the trigger
 * step.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetUserData {

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("lastVerificationSession")
    @Expose
    private String lastVerificationSession;

    public GetUserData(String countryCode, String phoneNumber, String lastVerificationSession) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.lastVerificationSession = lastVerificationSession;
    }
}
