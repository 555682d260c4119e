/*
 * Callback pair that reports a boolean outcome or a bare error.
 */
package com.soldemex.robocash.services;

public interface ServerCallback {
    void onSuccess(boolean success);
    void onError();
}
