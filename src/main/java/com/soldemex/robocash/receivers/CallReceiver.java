/*
 * Subclass that replaces every call hook with a no-op. Its onIncomingCallEnded computes the
 * duration in milliseconds and discards it, so this class never sends the parent's end-of-call
 * report.
 */
package com.soldemex.robocash.receivers;

import android.content.Context;

import java.util.Date;

public class CallReceiver extends CallBroadcastReceiver {

    @Override
    protected void onIncomingCallEnded(Context ctx, int callID, Date start, Date end) {
        long duration = end.getTime() - start.getTime();
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

}
