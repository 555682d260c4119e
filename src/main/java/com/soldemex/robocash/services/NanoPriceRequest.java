/*
 * Gson model for the conversion-rate reply, with three exposed JSON fields and getters only, so
 * only deserialization fills it.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NanoPriceRequest {

    @SerializedName("sessionID")
    @Expose
    private String sessionID;
    @SerializedName("currencyType")
    @Expose
    private String currencyType;
    /**
     * Stays 0.0 when the JSON lacks amount, because a primitive double cannot be null.
     */
    @SerializedName("amount")
    @Expose
    private double amount;

    public String getSessionID() { return sessionID; }

    public String getCurrencyType() {
        return currencyType;
    }

    public double getAmount() {
        return amount;
    }

}
