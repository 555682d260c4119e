/*
 * Gson model for the wallet balance reply, holding a wallet id and its balance, read through
 * getters only.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletGetInternalBalanceRequest {

    @SerializedName("walletId")
    @Expose
    private String walletId;
    /**
     * A primitive double, so it defaults to 0.0 when the reply omits walletBalance.
     */
    @SerializedName("walletBalance")
    @Expose
    private double walletBalance;

    public String getWalletId() {
        return walletId;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

}
