/*
 * Gson model for the balance reply. A missing nanoAmount leaves 0.0, so a zero balance and an
 * absent field look the same.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NanoUserBalanceCheckResponse {

    @SerializedName("nanoAmount")
    @Expose
    private double nanoAmount;

    public double getNanoAmount() {
        return nanoAmount;
    }

    public void setNanoAmount(double nanoAmount) {
        this.nanoAmount = nanoAmount;
    }
}
