/*
 * Request body that saves an account address of the given cryptoType for a user, written by Gson
 * under the annotated keys.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentCryptoSaveData {

    @SerializedName("accountAddress")
    @Expose
    private String accountAddress;

    @SerializedName("cryptoType")
    @Expose
    private String cryptoType;

    /**
     * Integer rather than int, so a null userId is left out of the JSON instead of being sent as
     * 0.
     */
    @SerializedName("userId")
    @Expose
    private Integer userId;

    public PaymentCryptoSaveData(String accountAddress, String cryptoType, Integer userId) {
        this.accountAddress = accountAddress;
        this.cryptoType = cryptoType;
        this.userId = userId;
    }
}
