/*
 * A JSON request body of four strings that Gson writes under the keys countryCode, nanoAccount,
 * lastVerificationSession and phoneNumber. The values are set once in the constructor and have no
 * accessors.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockedCallPaymentData {

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("nanoAccount")
    @Expose
    private String nanoAccount;

    @SerializedName("lastVerificationSession")
    @Expose
    private String lastVerificationSession;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public BlockedCallPaymentData(String countryCode, String nanoAccount, String lastVerificationSession, String phoneNumber) {
        this.countryCode = countryCode;
        this.nanoAccount = nanoAccount;
        this.lastVerificationSession = lastVerificationSession;
        this.phoneNumber = phoneNumber;
    }
}
