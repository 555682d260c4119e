/*
 * The lookup result that loadUser reads. The ids are boxed Integers, so keys missing from the JSON
 * stay null, not 0. A null or empty nanoAccount leads loadUser to create an account.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetUserResponse {

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("walletId")
    @Expose
    private Integer walletId;

    @SerializedName("nanoAccount")
    @Expose
    private String nanoAccount;

    public Integer getUserId() {
        return userId;
    }

    public Integer getWalletId() {
        return walletId;
    }

    public String getNanoAccount() {
        return nanoAccount;
    }
}
