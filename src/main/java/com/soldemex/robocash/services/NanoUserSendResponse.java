/*
 * Answer to a send; getTransactionId returns null when the JSON has no transactionId, as after a
 * refused send.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NanoUserSendResponse {

    @SerializedName("transactionId")
    @Expose
    private String transactionId;

    public String getTransactionId() {
        return transactionId;
    }
}
