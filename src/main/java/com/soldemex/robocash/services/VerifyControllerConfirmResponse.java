/*
 * Answer to a confirmation; verified is a primitive, so it reads false when the key is absent.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyControllerConfirmResponse {

    @SerializedName("verified")
    @Expose
    private boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
