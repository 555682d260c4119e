/*
 * Request body confirming a phone number with the code that was sent to it.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyControllerConfirmData {

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    /**
     * sessionId comes from the trigger answer. The tests show a wrong code yields verified false,
     * and this session with another number is answered 404.
     */
    @SerializedName("sessionId")
    @Expose
    private String sessionId;

    @SerializedName("code")
    @Expose
    private String code;

    public VerifyControllerConfirmData(String countryCode, String phoneNumber, String sessionId, String code) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.sessionId = sessionId;
        this.code = code;
    }
}
