package com.soldemex.robocash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soldemex.robocash.activities.MainActivity;
import com.soldemex.robocash.backend.BackendServer;
import com.soldemex.robocash.utils.Permissions;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement, points the app's setting at it, and launches MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static {
        // Retrofit then hands enqueue() callbacks to the main looper, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start(0);
        System.setProperty("robocash.api_url", "http://127.0.0.1:" + backend.getPort());
        app = RuntimeEnvironment.getApplication();
        Permissions.invalidateCache();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
                "android.permission.VIBRATE", "android.permission.CALL_PHONE", "android.permission.ANSWER_PHONE_CALLS");
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    protected MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the backend. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }
}
