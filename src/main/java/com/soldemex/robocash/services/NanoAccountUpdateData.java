/*
 * The request body for saving a Nano account. PhoneNumberFragment fills accountAddress with the
 * account and cryptoType with "NANO", and takes the rest from the verified user. countryCode
 * carries a region code such as "US", and phoneNumber carries the national number.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NanoAccountUpdateData {

    @SerializedName("accountAddress")
    @Expose
    private String accountAddress;

    @SerializedName("cryptoType")
    @Expose
    private String cryptoType;

    /**
     * Boxed, so a null id is left out of the JSON, since Gson skips nulls by default.
     */
    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("lastVerificationSession")
    @Expose
    private String lastVerificationSession;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public NanoAccountUpdateData(String accountAddress, String cryptoType, Integer userId, String countryCode, String lastVerificationSession, String phoneNumber) {
        this.accountAddress = accountAddress;
        this.cryptoType = cryptoType;
        this.userId = userId;
        this.countryCode = countryCode;
        this.lastVerificationSession = lastVerificationSession;
        this.phoneNumber = phoneNumber;
    }
}
