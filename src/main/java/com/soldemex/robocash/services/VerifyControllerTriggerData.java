/*
 * Request body that asks the backend to send a code to the number. It is split into countryCode
 * and the national phoneNumber, as the tests pass "US" and "2015550123".
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyControllerTriggerData {

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public VerifyControllerTriggerData(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }
}
