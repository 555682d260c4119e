/*
 * A request body with a single nanoAccount string, written under that key.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaucetRequestData {

    @SerializedName("nanoAccount")
    @Expose
    private String nanoAccount;

    public FaucetRequestData(String nanoAccount) {
        this.nanoAccount = nanoAccount;
    }
}
