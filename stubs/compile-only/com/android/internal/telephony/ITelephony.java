// Compile-time stand-in for the platform's hidden ITelephony, whose endCall() (used below API 28)
// is gone from the API 35 android-all jar; the build deletes its class so the platform's own loads.
package com.android.internal.telephony;

/**
 * Declares only endCall, unlike the platform interface, which declares many more methods.
 */
public interface ITelephony {
    boolean endCall();
}
