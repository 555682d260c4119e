/*
 * Gson body for the incoming-call query. It holds five string fields, each sent under the JSON key
 * in its @SerializedName, with the country code and number for each party kept as separate
 * strings. The constructor fills all five fields, and the setters can replace any one afterwards.
 */
package com.soldemex.robocash.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WhiteListCallQueryData {

    @SerializedName("callerCountryCode")
    @Expose
    private String callerCountryCode;

    @SerializedName("callerNumber")
    @Expose
    private String callerNumber;

    /**
     * Sent as free text, since nothing here limits which values callerType may take.
     */
    @SerializedName("callerType")
    @Expose
    private String callerType;

    @SerializedName("callingCountryCode")
    @Expose
    private String callingCountryCode;

    @SerializedName("callingNumber")
    @Expose
    private String callingNumber;


    /**
     * All five parameters are Strings, so passing the caller and calling values in swapped order
     * still compiles but sends each value under the wrong JSON key. Null arguments are stored as
     * they are.
     */
    public WhiteListCallQueryData(String callerCountryCode, String callerNumber, String callerType, String callingCountryCode, String callingNumber) {
        this.callerCountryCode = callerCountryCode;
        this.callerNumber = callerNumber;
        this.callerType = callerType;
        this.callingCountryCode = callingCountryCode;
        this.callingNumber = callingNumber;
    }

    public String getCallerCountryCode() {
        return callerCountryCode;
    }

    /**
     * The setters do no checks, so a field can be set to null or left empty.
     */
    public void setCallerCountryCode(String callerCountryCode) {
        this.callerCountryCode = callerCountryCode;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public String getCallingCountryCode() {
        return callingCountryCode;
    }

    public void setCallingCountryCode(String callingCountryCode) {
        this.callingCountryCode = callingCountryCode;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

}
