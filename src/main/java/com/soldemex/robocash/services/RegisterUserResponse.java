/*
 * Answer to registration with the new user's and wallet's ids; both are Integer, so a missing key
 * reads back as null, not 0.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterUserResponse {

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("walletId")
    @Expose
    private Integer walletId;

    public Integer getUserId() {
        return userId;
    }

    public Integer getWalletId() {
        return walletId;
    }
}
