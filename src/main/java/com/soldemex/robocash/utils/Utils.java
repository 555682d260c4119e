/*
 * Small helpers shared across the app: toasts from a string resource or a plain string, and a
 * blocking way to run a Retrofit call off the calling thread.
 */
package com.soldemex.robocash.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class Utils {

    /**
     * A cached pool starts a thread when none is idle and reuses finished ones, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    public static void showToast(Context context, int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Sends the request from a worker thread and waits for its answer: Android refuses network
     * access on the main thread, where the screens, receivers and services ask.
     */
    public static <T> Response<T> execute(Call<T> call) throws Exception {
        // Blocks the caller until the request finishes. An exception from call.execute arrives
        // wrapped in ExecutionException, while an error HTTP status is not an exception but a
        // Response to inspect.
        return NETWORK.submit(call::execute).get();
    }
}
