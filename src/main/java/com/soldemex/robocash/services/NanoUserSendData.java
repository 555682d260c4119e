/*
 * Request body for a send from one account to another, which Gson writes with each field under its
 * @SerializedName key. The tests show the backend refuses the send, and returns no transactionId,
 * when lastVerificationSession is not the sender's own session.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NanoUserSendData {

    /**
     * amount is a primitive double, so it is always written, as 0.0 when zero is passed; Gson's
     * default leaves null String fields out of the JSON.
     */
    @SerializedName("amount")
    @Expose
    private double amount;

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("destinationAccount")
    @Expose
    private String destinationAccount;

    @SerializedName("lastVerificationSession")
    @Expose
    private String lastVerificationSession;

    @SerializedName("sourceAccount")
    @Expose
    private String sourceAccount;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    public NanoUserSendData(double amount, String countryCode, String destinationAccount, String lastVerificationSession, String sourceAccount, String phoneNumber) {
        this.amount = amount;
        this.countryCode = countryCode;
        this.destinationAccount = destinationAccount;
        this.lastVerificationSession = lastVerificationSession;
        this.sourceAccount = sourceAccount;
        this.phoneNumber = phoneNumber;
    }
}
