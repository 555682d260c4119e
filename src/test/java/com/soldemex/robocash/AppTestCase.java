/*
 * Base for the app's Robolectric tests, with one fresh backend per test and a network policy that
 * fails requests made from the main looper. The helpers drive MainActivity by clicking views of
 * the current fragment and answering dialogs, and they drain the main looper after each step. That
 * way posted work and Retrofit callbacks have run before the next assertion.
 */
package com.soldemex.robocash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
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

    /** As on a device, a request from the main thread fails (OkHttp asks the proxy selector before it connects). */
    private static final ProxySelector DEVICE_NETWORK_POLICY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            // A request from a worker thread gets a direct connection; one made from the main
            // looper throws before any connection is opened.
            if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
            // NO_PROXY means connect straight to the backend.
            return List.of(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };
    private ProxySelector previousProxySelector;

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        // The URL below uses whatever port getPort reports, so no test depends on a fixed port.
        backend.start(0);
        // Set before any activity is launched, so the app's setting already points here.
        System.setProperty("robocash.api_url", "http://127.0.0.1:" + backend.getPort());
        app = RuntimeEnvironment.getApplication();
        // Otherwise permission state cached during an earlier test would carry over into this one.
        Permissions.invalidateCache();
        // Kept so stopBackend can put back whatever selector was installed before this test.
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(DEVICE_NETWORK_POLICY);
    }

    @After
    public void stopBackend() {
        // Restored first, so no later test inherits the main-thread policy.
        ProxySelector.setDefault(previousProxySelector);
        backend.stop();
    }

    protected void grantAll() {
        // Grants these five permissions at once, for tests that must not stop at a permission
        // request.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
                "android.permission.VIBRATE", "android.permission.CALL_PHONE", "android.permission.ANSWER_PHONE_CALLS");
    }

    protected SharedPreferences prefs() {
        // The file where the app keeps values such as globalLastVerificationSession and
        // globalUserNanoAccount, separate from Settings' "settings" file.
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    protected MainActivity launch(Intent intent) {
        // setup runs create, start and resume; the idle then lets work posted during start-up
        // finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including Retrofit callbacks already posted
        // there, but waits for nothing still in flight on the network.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the backend. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds. It returns without failing when time runs
        // out and leaves the assertions that follow to report it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    protected static Fragment current(MainActivity activity) {
        // The fragment now in frame_layout; view and click act on it, so they throw
        // NullPointerException when none is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    protected static View view(MainActivity activity) {
        return current(activity).getView();
    }

    protected static void click(MainActivity activity, int id) {
        // Looks the id up only within the current fragment's view, not the activity's toolbar or
        // drawer.
        view(activity).findViewById(id).performClick();
        idle();
    }

    protected static void openDrawerItem(MainActivity activity, int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Acts like a tap on the drawer menu item without opening the drawer itself.
        navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static AlertDialog latestAlertDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the latest dialog's field and presses OK. */
    protected static void answerDialog(int fieldId, String text) {
        AlertDialog dialog = latestAlertDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Registers the number through the phone number screen: number, the code the backend sent, and OK. */
    protected void register(MainActivity activity, String number, String national) throws InterruptedException {
        openDrawerItem(activity, R.id.nav_phone_number);
        click(activity, R.id.button_register_phone_number);
        // Kept so the wait below can tell this dialog apart from the code dialog, which reuses the
        // numberEdit field.
        final AlertDialog numberDialog = latestAlertDialog();
        answerDialog(R.id.numberEdit, number);
        // The code dialog appears only after the backend answers the trigger, so a single idle is
        // not enough.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlertDialog() != numberDialog
                && latestAlertDialog().isShowing() && latestAlertDialog().findViewById(R.id.numberEdit) != null);
        // The backend keys the codes it sent by the national number, so the caller passes that
        // beside the full number.
        answerDialog(R.id.numberEdit, backend.lastCode(national));
        // Registration counts as done once the app has stored the user's nano account in prefs.
        idleUntil(() -> !prefs().getString("globalUserNanoAccount", "").isEmpty());
    }
}
