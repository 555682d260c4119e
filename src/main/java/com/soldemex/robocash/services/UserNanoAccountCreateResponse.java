/*
 * Gson model for the account-creation reply, pairing the new wallet account string with a user id,
 * and mutable through setters.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserNanoAccountCreateResponse {

    @SerializedName("nanoNodeWalletAccount")
    @Expose
    private String nanoNodeWalletAccount;
    /**
     * A boxed Integer, so it stays null when the reply omits userId, and unboxing it then throws.
     */
    @SerializedName("userId")
    @Expose
    private Integer userId;

    /**
     * Gson uses this no-arg constructor before it sets fields from the JSON.
     */
    public UserNanoAccountCreateResponse() {
    }

    public String getNanoNodeWalletAccount() {
        return nanoNodeWalletAccount;
    }

    public void setNanoNodeWalletAccount(String nanoNodeWalletAccount) {
        this.nanoNodeWalletAccount = nanoNodeWalletAccount;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

}
