/*
 * Answer to a trigger; its sessionId must be sent back with the code to confirm the number.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyControllerTriggerResponse {

    @SerializedName("sessionId")
    @Expose
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
