/*
 * Answer to an incoming-call query: the action, which the tests see as BLOCK, LOWBALANCE or
 * ALLOWED, and the callId used later to end the call.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WhiteListCallQueryResponse {

    @SerializedName("action")
    @Expose
    private String action;

    /**
     * An int, so it reads 0 when the backend sends no callId.
     */
    @SerializedName("callId")
    @Expose
    private int callId;

    public String getAction() {
        return action;
    }

    public int getCallId() {
        return callId;
    }
}
