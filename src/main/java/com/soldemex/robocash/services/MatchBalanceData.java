/*
 * A request body with a decimal amount and an int walletId. Both are primitives, so Gson always
 * writes them.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatchBalanceData {

    @SerializedName("amount")
    @Expose
    private double amount;

    @SerializedName("walletId")
    @Expose
    private int walletId;

    public MatchBalanceData(double amount, int walletId) {
        this.amount = amount;
        this.walletId = walletId;
    }
}
