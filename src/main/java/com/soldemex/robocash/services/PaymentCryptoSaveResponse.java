/*
 * Answer to saving an account address: a message and the address the backend already holds. Each
 * getter returns null when its key is missing from the JSON.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentCryptoSaveResponse {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("currentDatabaseAccountAddress")
    @Expose
    private String currentDatabaseAccountAddress;

    public String getMessage() {
        return message;
    }

    public String getCurrentDatabaseAccountAddress() {
        return currentDatabaseAccountAddress;
    }
}
