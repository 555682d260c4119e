/*
 * Application subclass holding process-wide user state in memory through plain getters and
 * setters: phone number, nano account, user and wallet ids, last verification session, country
 * code, and a new-user flag. Every value lasts only as long as the process. All start null except
 * the two version strings and the flag, which starts true. The fragments in this package read the
 * same user items from the "prefs" file instead.
 */
package com.soldemex.robocash.fragments;

import android.app.Application;

public class GlobalClass extends Application {

    /**
     * Fixed defaults that change only through the setters. Nothing here reads them from the
     * installed package.
     */
    private String _versionCode = "1";
    private String _versionName = "1.0.1";

    private String globalUserPhoneNumber = null;
    private String globalUserNanoAccount = null;
    /**
     * Starts true, so each new process treats the user as new until the setter stores false.
     */
    private boolean globalNewFaucetUser = true;
    /**
     * Boxed so that null can mean "not set", unlike the 0 default the fragments use when reading
     * globalUserId from prefs.
     */
    private Integer globalUserId = null;
    /**
     * Null until set, and nothing in this class assigns it otherwise.
     */
    private Integer globalWalletId = null;
    private String globalLastVerificationSession = null;
    private String globalCountryCode = null;

    public String getVersionCode() {
        return _versionCode;
    }

    public void setVersionCode(String versionCode) {
        this._versionCode = versionCode;
    }

    public String getVersionName() {
        return _versionName;
    }

    public void setVersionName(String versionName) {
        this._versionName = versionName;
    }

    public String getGlobalUserPhoneNumber() {
        return globalUserPhoneNumber;
    }

    /**
     * Stores the given value under globalUserPhoneNumber despite the different parameter name.
     */
    public void setGlobalUserPhoneNumber(String globalUserNumber) {
        this.globalUserPhoneNumber = globalUserNumber;
    }

    public String getGlobalUserNanoAccount() {
        return globalUserNanoAccount;
    }

    public void setGlobalUserNanoAccount(String globalUserNanoAccount) {
        this.globalUserNanoAccount = globalUserNanoAccount;
    }

    public boolean getGlobalNewFaucetUser() {
        return globalNewFaucetUser;
    }

    public void setGlobalNewFaucetUser(boolean globalNewFaucetUser) {
        this.globalNewFaucetUser = globalNewFaucetUser;
    }

    public Integer getGlobalUserId() {
        return globalUserId;
    }

    public void setGlobalUserId(Integer globalUserId) {
        this.globalUserId = globalUserId;
    }

    public Integer getGlobalWalletId() {
        return globalWalletId;
    }

    public void setGlobalWalletId(Integer globalWalletId) {
        this.globalWalletId = globalWalletId;
    }

    public String getGlobalLastVerificationSession() {
        return globalLastVerificationSession;
    }

    public void setGlobalLastVerificationSession(String globalLastVerificationSession) {
        this.globalLastVerificationSession = globalLastVerificationSession;
    }

    public String getGlobalCountryCode() {
        return globalCountryCode;
    }

    public void setGlobalCountryCode(String globalCountryCode) {
        this.globalCountryCode = globalCountryCode;
    }
}
