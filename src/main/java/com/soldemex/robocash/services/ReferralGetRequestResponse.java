/*
 * Answer carrying the user's referral code; getReferralCode returns null when the backend sends
 * none.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferralGetRequestResponse {

    @SerializedName("referralCode")
    @Expose
    private String referralCode;

    public String getReferralCode() {
        return referralCode;
    }
}
