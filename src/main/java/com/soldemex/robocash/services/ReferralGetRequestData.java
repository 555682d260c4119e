/*
 * Request body asking for a user's referral code; userId travels here as a JSON string.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferralGetRequestData {

    @SerializedName("userId")
    @Expose
    private String userId;

    public ReferralGetRequestData(String userId) {
        this.userId = userId;
    }
}
