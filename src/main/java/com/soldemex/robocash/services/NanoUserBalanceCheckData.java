/*
 * A request body carrying a single nanoAccount string under that key.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NanoUserBalanceCheckData {

    @SerializedName("nanoAccount")
    @Expose
    private String nanoAccount;

    public NanoUserBalanceCheckData(String nanoAccount) {
        this.nanoAccount = nanoAccount;
    }
}
