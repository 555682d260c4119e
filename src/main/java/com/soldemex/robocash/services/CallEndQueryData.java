/*
 * Request body for the call-end endpoint: a call id and a duration that Gson writes under the keys
 * "callDuration" and "callId". The constructor sets both values, and the setters can change them
 * before the request is sent.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallEndQueryData {

    @SerializedName("callDuration")
    @Expose private int callDuration;
    public int getCallDuration() {
        return callDuration;
    }
    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    @SerializedName("callId")
    @Expose private int callId;

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public CallEndQueryData(int callDuration, int callId) {
        this.callDuration = callDuration;
        this.callId = callId;
    }
}
