/*
 * Answer to a referral payment; Gson fills transactionId by reflection.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferralPaymentRequestResponse {

    @SerializedName("transactionId")
    @Expose
    private String transactionId;
}
