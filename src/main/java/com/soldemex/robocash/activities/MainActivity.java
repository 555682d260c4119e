/*
 * Hosts the app's navigation drawer and swaps one screen at a time into the R.id.frame_layout
 * container. onCreate starts the background services, sets up analytics, the toolbar and the
 * drawer, then picks the first screen from the saved state, the launch intent's action, the
 * firstStart preference or whether BackgroundReceiverService is running. Drawer taps go through
 * onNavigationItemSelected to FragmentSwitcher, which keeps one instance per screen, tags whatever
 * it shows with a single shared tag, and passes the intent's extras plus a TITLE string as
 * arguments. selectNavigationMenuItem re-checks the chosen drawer item and records its id so it
 * survives recreation. The shared "prefs" file also drives a two-stage rating prompt based on how
 * many calls have been blocked.
 */
package com.soldemex.robocash.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.soldemex.robocash.R;
import com.soldemex.robocash.fragments.CallControlOffFragment;
import com.soldemex.robocash.fragments.CallControlOnFragment;
import com.soldemex.robocash.fragments.ContactFragment2;
import com.soldemex.robocash.fragments.DeleteDataFragment;
import com.soldemex.robocash.fragments.FaqFragment;
import com.soldemex.robocash.fragments.FragmentArguments;
import com.soldemex.robocash.fragments.InformationFragment;
import com.soldemex.robocash.fragments.JournalFragment;
import com.soldemex.robocash.fragments.PermissionRequestFragment;
import com.soldemex.robocash.fragments.PhoneNumberFragment;
import com.soldemex.robocash.fragments.PrivacyPageFragment;
import com.soldemex.robocash.fragments.ReferralFragment;
import com.soldemex.robocash.fragments.SettingsFragment;
import com.soldemex.robocash.fragments.WalletFragment;
import com.soldemex.robocash.receivers.CallBroadcastReceiver;
import com.soldemex.robocash.services.AppRater;
import com.soldemex.robocash.services.BackgroundReceiverService;
import com.soldemex.robocash.services.CallScreenService;
import com.soldemex.robocash.utils.LanguageDialog;
import com.soldemex.robocash.utils.Permissions;
import com.soldemex.robocash.utils.Settings;
import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

/**
 * Registered as the NavigationView listener in onCreate, so every drawer tap arrives at
 * onNavigationItemSelected below.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private static final String TAG = MainActivity.class.getName();

    /**
     * onCreate matches only ACTION_JOURNAL and ACTION_SETTINGS, so an intent carrying
     * ACTION_WALLET takes the default path there, like any other action.
     */
    public static final String ACTION_WALLET = "android.intent.action.WALLET";
    public static final String ACTION_JOURNAL = "com.soldemex.robocash.ACTION_JOURNAL";
    public static final String ACTION_SETTINGS = "com.soldemex.robocash.ACTION_SETTINGS";

    /**
     * Bundle key under which onSaveInstanceState stores selectedMenuItemId and onCreate reads it
     * back after recreation.
     */
    private static final String CURRENT_ITEM_ID = "CURRENT_ITEM_ID";

    private DrawerLayout drawer;
    private NavigationView navigationView;

    /**
     * Created with the activity, so its screen fragments are created once per activity instance
     * and reused on every switch.
     */
    private FragmentSwitcher fragmentSwitcher = new FragmentSwitcher();

    /**
     * Id of the drawer item last checked by selectNavigationMenuItem; it stays 0 until onCreate
     * makes that call.
     */
    private int selectedMenuItemId = 0;


    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;


    private String userPhoneNumber = "";

    /**
     * Key handed to the FlurryAgent builder in onCreate.
     */
    String Flurry_Api = "YOUR_FLURRY_API_KEY";


    /**
     * Non-static inner class, so getIntent, getString and getSupportFragmentManager below act on
     * the enclosing activity.
     */
    private class FragmentSwitcher implements FragmentArguments {

        /**
         * One instance per screen; switchFragment(Fragment, Bundle) compares by identity with the
         * tagged fragment, so each screen must always be the same object.
         */
        private JournalFragment journalFragment = new JournalFragment();
        private SettingsFragment settingsFragment = new SettingsFragment();
        private InformationFragment informationFragment = new InformationFragment();
        private WalletFragment walletFragment = new WalletFragment();
        private PrivacyPageFragment privacyPageFragment = new PrivacyPageFragment();
        private PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
        private ContactFragment2 contactFragment2 = new ContactFragment2();
        private FaqFragment faqFragment = new FaqFragment();
        private PermissionRequestFragment permissionRequestFragment = new PermissionRequestFragment();
        private CallControlOffFragment callControlOffFragment = new CallControlOffFragment();
        private CallControlOnFragment callControlOnFragment = new CallControlOnFragment();
        private ReferralFragment referralFragment = new ReferralFragment();
        private DeleteDataFragment deleteDataFragment = new DeleteDataFragment();

        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;

        // last locale chosen in the language dialog
        private String language = "en";
        private String country = "US";

        /**
         * Every replace uses this one tag, so findFragmentByTag with it yields whichever screen is
         * currently shown.
         */
        private final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";


        /**
         * Asks the journal fragment even when another screen is showing; a true result makes
         * MainActivity.onBackPressed skip its default handling.
         */
        boolean onBackPressed() {
            return journalFragment.dismissSnackBar();
        }

        /**
         * Each known id adds a localized TITLE to the arguments, mostly logs an analytics event,
         * and shows the matching screen; an id with no case changes nothing except removing
         * LIST_POSITION at the end.
         */
        void switchFragment(int itemId) {
            Intent intent = getIntent();
            Bundle args = intent.getExtras();
            // getExtras gives null when the intent carries no extras, so an empty Bundle is used
            // instead.
            if (args == null) {
                args = new Bundle();
            } else {
                // The fragment gets its own Bundle built from the intent's extras, and the TITLE
                // written below goes into that Bundle.
                args = new Bundle(args);
            }
            switch (itemId) {
                case R.id.nav_journal:
                    args.putString("TITLE", getString(R.string.Journal));
                    switchFragment(journalFragment, args);
                    break;
                case R.id.nav_stop_blocking:
                    // Chooses between the on and off screens from a live check of the running
                    // services, not from a stored flag.
                    boolean isRunning = isServiceRunning(getApplicationContext(), BackgroundReceiverService.class);
                    if (isRunning){
                        FlurryAgent.logEvent("Service_on_user_sent_to_callControlOnFragment");
                        args.putString("TITLE", getString(R.string.blockingOn));
                        switchFragment(callControlOnFragment, args);
                    } else {
                        FlurryAgent.logEvent("Service_off_user_sent_to_callControlOffFragment");
                        args.putString("TITLE", getString(R.string.blockingOff));
                        switchFragment(callControlOffFragment, args);
                    }
                    break;
                case R.id.nav_phone_number:
                    FlurryAgent.logEvent("My_phone_number_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.My_Phone_Number));
                    switchFragment(phoneNumberFragment, args);
                    break;
                case R.id.nav_wallet:
                    FlurryAgent.logEvent("Wallet_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.Wallet));
                    switchFragment(walletFragment, args);
                    break;
                case R.id.nav_faq:
                    FlurryAgent.logEvent("FAQ_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.FAQ));
                    switchFragment(faqFragment, args);
                    break;
                case R.id.nav_contact_us:
                    FlurryAgent.logEvent("Contact_us_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.Contact_Us));
                    switchFragment(contactFragment2, args);
                    break;
                case R.id.nav_privacy:
                    FlurryAgent.logEvent("Privacy_policy_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.Privacy_Policy));
                    switchFragment(privacyPageFragment, args);
                    break;
                case R.id.nav_help:
                    FlurryAgent.logEvent("Information_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.Information));
                    switchFragment(informationFragment, args);
                    break;
                case R.id.nav_referral:
                    FlurryAgent.logEvent("User_was_sent_to_referral_rewards_from_mainActivity");
                    args.putString("TITLE", getString(R.string.referralRewards));
                    switchFragment(referralFragment, args);
                    break;
                case R.id.nav_call_control_on:
                    FlurryAgent.logEvent("User_was_sent_to_call_control_on_from_mainActivity");
                    args.putString("TITLE", getString(R.string.blockingOn));
                    switchFragment(callControlOnFragment, args);
                    break;

                case R.id.nav_call_control_off:
                    FlurryAgent.logEvent("User_was_sent_to_call_control_off_from_mainActivity");
                    args.putString("TITLE", getString(R.string.blockingOff));
                    switchFragment(callControlOffFragment, args);
                    break;
                case R.id.nav_permissions:
                    FlurryAgent.logEvent("User_was_sent_to_permissions_page_on_first_start");
                    args.putString("TITLE", getString(R.string.permissionRequest));
                    switchFragment(permissionRequestFragment, args);
                    break;
                case R.id.nav_settings:
                    FlurryAgent.logEvent("Settings_accessed_from_nav_bar");
                    args.putString("TITLE", getString(R.string.Settings));
                    switchFragment(settingsFragment, args);
                    break;
                case R.id.nav_delete_data:
                    FlurryAgent.logEvent("User_clicked_delete_data");
                    args.putString("TITLE", getString(R.string.delete_data));
                    switchFragment(deleteDataFragment, args);
                    break;
                // Shows no screen; it opens a dialog, and the listener turns the chosen country
                // code into a language and country pair, e.g. "MX" becomes setLocale("es", "MX").
                case R.id.nav_language:
                    FlurryAgent.logEvent("Clicked_language_menu");
                    // Runs later, when the user confirms the dialog, not during this switch call.
                    LanguageDialog.LanguageDialogListener listener = new LanguageDialog.LanguageDialogListener() {
                        @Override
                        public void onOK(String countryCode) {
                            switch (countryCode) {
                                case "PH":
                                    setLocale("tl", "PH");
                                    break;
                                case "BR":
                                    setLocale("pt", "BR");
                                    break;
                                case "US":
                                    setLocale("en", "US");
                                    break;
                                case "MX":
                                    setLocale("es", "MX");
                                    break;
                                case "IN":
                                    setLocale("hi", "IN");
                                    break;
                                case "EG":
                                    setLocale("ar", "EG");
                                    break;
                                // "in" and "iw" are Java Locale's legacy language codes for
                                // Indonesian and Hebrew.
                                case "ID":
                                    setLocale("in", "ID");
                                    break;
                                case "IT":
                                    setLocale("it", "IT");
                                    break;
                                case "IL":
                                    setLocale("iw", "IL");
                                    break;
                                case "MY":
                                    setLocale("ms", "MY");
                                    break;
                                case "RU":
                                    setLocale("ru", "RU");
                                    break;
                                case "LK":
                                    setLocale("si", "LK");
                                    break;
                                case "CN":
                                    setLocale("zh", "CN");
                                    break;
                                case "ZA":
                                    setLocale("zu", "ZA");
                                    break;
                                default:
                                    // unknown code: re-apply the previously chosen locale
                                    setLocale(FragmentSwitcher.this.language, FragmentSwitcher.this.country);
                                    break;
                            }
                        }

                        // Cancelling leaves the current locale untouched.
                        @Override
                        public void onCancel(String countryCode) {
                        }
                    };

                    LanguageDialog dialog = new LanguageDialog(MainActivity.this, listener);
                    dialog.setNumber(null).show();

                    break;

            }
            // Runs after every switch; because the arguments are rebuilt from the intent's extras
            // each time, a LIST_POSITION extra reaches only the first screen shown.
            intent.removeExtra("LIST_POSITION");
        }

        /**
         * Records the pair as the fallback for the dialog's default case, then changes the JVM
         * default locale and the base context's resource configuration. Nothing here recreates the
         * activity or refreshes the current fragment.
         */
        private void setLocale(String lang, String countryToLoad) {

            language = lang;
            country = countryToLoad;
            Locale locale = new Locale(language, country);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }

        /**
         * Does nothing when the target is already the tagged fragment. Choosing the current screen
         * again therefore keeps its state and does not give it new arguments.
         */
        private void switchFragment(Fragment fragment, Bundle args) {
            if (getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT) != fragment) {
                fragment.setArguments(args);

                // replace removes whatever sits in frame_layout and adds the fragment under the
                // shared tag; commit only schedules the transaction, so the tag lookup reflects it
                // once the transaction has run.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, fragment, CURRENT_FRAGMENT)
                        .commit();
            }
        }

        /**
         * Detaching and re-attaching in one transaction rebuilds the current fragment's view in
         * place; if nothing is tagged yet, it does nothing.
         */
        private void updateFragment() {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .detach(fragment)
                        .attach(fragment)
                        .commit();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate and setContentView so the theme takes effect when the
        // layout is inflated.
        Settings.applyCurrentTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefs.getInt("countUpdate1", 0);
        // Nougat and later also start CallScreenService; older versions use the variant that
        // leaves it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startBackgroundReceiverService();
        } else {

            startBackgroundReceiverServiceLowerThanNougat();
        }

        new FlurryAgent.Builder()
                .withDataSaleOptOut(false) // CCPA - if true, Flurry will limit data sharing with third parties (data sale opt-out);
                .withCaptureUncaughtExceptions(true) // Capture/report uncaught exceptions for crash analytics
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(this, Flurry_Api);

        // Relaxes the main thread's StrictMode policy so that disk or network access there is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Settings.initDefaults(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar elevation does not exist before Lollipop, so a separate shadow view is shown if
        // the layout has one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (findViewById(R.id.toolbar_shadow) != null)
                findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
        }

        drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.Open_navigation_drawer, R.string.Close_navigation_drawer);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // After recreation, only the checked menu item is restored from the saved id;
        // switchFragment is not called, so the fragment manager's restored fragment stays on
        // screen.
        int itemId;
        if (savedInstanceState != null) {
            itemId = savedInstanceState.getInt(CURRENT_ITEM_ID);
        } else {
            String action = getIntent().getAction();
            if (action == null) {
                action = "";
            }
            // A null action was mapped to "" above so the string switch can run; e.g.
            // ACTION_SETTINGS opens nav_settings, and every other action goes to default.
            switch (action) {
                case ACTION_JOURNAL:
                    itemId = R.id.nav_journal;
                    break;
                case ACTION_SETTINGS:
                    itemId = R.id.nav_settings;
                    break;

                default:
                    prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                    // A missing firstStart key counts as true, so a fresh install lands on the
                    // permissions screen.
                    boolean firstStart = prefs.getBoolean("firstStart", true);
                    if (firstStart) {

                        itemId = R.id.nav_permissions;

                    } else {

                        // Later starts show the call-control screen that matches whether
                        // BackgroundReceiverService is running.
                        boolean isRunning = isServiceRunning(getApplicationContext(), BackgroundReceiverService.class);
                        if (isRunning){
                            itemId = R.id.nav_call_control_on;
                        } else {
                            itemId = R.id.nav_call_control_off; //call control is off fragment

                            FlurryAgent.logEvent("Service_off_user_sent_to_callControlOffFragment");
                        }

                    }

                    break;
            }
            fragmentSwitcher.switchFragment(itemId);
        }

        selectNavigationMenuItem(itemId);
        // appRequestCount steps from 0 to 1 to 2, one prompt per step. The checks compare the
        // local appReqNo, so a single launch shows at most one prompt. E.g. with 25 blocked calls
        // and a count of 0, only the first block runs and stores 1; the next launch then meets 25
        // > 20 with 1 and stores 2; after that, nothing more is shown.
        int blockedCalls = prefs.getInt("blockedCallsCounter", 0);
        int appReqNo = prefs.getInt("appRequestCount", 0);

        if (blockedCalls > 5 && appReqNo == 0) {
            prefs.edit().putInt("appRequestCount", 1).apply();
            AppRater.app_launched(this);
        }
        if (blockedCalls > 20 && appReqNo == 1) {
            prefs.edit().putInt("appRequestCount", 2).apply();
            AppRater.app_launched(this);
        }
    }

    /**
     * Saves the checked drawer id so onCreate can re-check it instead of choosing the first screen
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_ITEM_ID, selectedMenuItemId);
    }

    /**
     * Back first closes an open drawer, then lets the journal fragment handle it, and only then
     * finishes, unless the DONT_EXIT_ON_BACK_PRESSED setting is true, in which case back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (!fragmentSwitcher.onBackPressed()) {
                if (!Settings.getBooleanValue(this, "DONT_EXIT_ON_BACK_PRESSED")) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Returns false so NavigationView does not mark the item itself; selectNavigationMenuItem does
     * the checking instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();

            fragmentSwitcher.switchFragment(itemId);


            // The drawer closes after the switch is requested, for any item, including the
            // language item, which opens a dialog.
            drawer.closeDrawer(GravityCompat.START);
            selectNavigationMenuItem(itemId);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 together with RESULT_OK rebuilds the current fragment; other results
        // are just passed to super.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            fragmentSwitcher.updateFragment();
        }
    }

    /**
     * Passes the results to Permissions first, then lets it notify the user about anything still
     * not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.notifyIfNotGranted(this);
    }

    // the menu key toggles the navigation drawer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }

            // Returning true consumes the menu key, so super.onKeyUp never sees it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clearing and re-inflating the menu drops any earlier check, so only the new item ends up
     * checked; the id is stored for onSaveInstanceState.
     */
    private void selectNavigationMenuItem(int itemId) {
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(itemId);
        menuItem.setChecked(true);
        this.selectedMenuItemId = itemId;
    }

    /**
     * Each service is started only if it is not already found running. stopScreening is written as
     * false on every launch, whatever state the services were in.
     */
    private void startBackgroundReceiverService() {

        if (!isServiceRunning(this, BackgroundReceiverService.class)) {
            startService(new Intent(this, BackgroundReceiverService.class));
        }
        editor = prefs.edit();
        editor.putBoolean("stopScreening", false);
        editor.apply();

        if (!isServiceRunning(this, CallScreenService.class)) {
            startService(new Intent(this, CallScreenService.class));
        }
        if (isServiceRunning(this, CallBroadcastReceiver.class)) {
            startService(new Intent(this, CallBroadcastReceiver.class));
        }
    }
    /**
     * Same start sequence as above, without CallScreenService.
     */
    private void startBackgroundReceiverServiceLowerThanNougat() {

        if (!isServiceRunning(this, BackgroundReceiverService.class)) {
            startService(new Intent(this, BackgroundReceiverService.class));
        }
        editor = prefs.edit();
        editor.putBoolean("stopScreening", false);
        editor.apply();


        if (isServiceRunning(this, CallBroadcastReceiver.class)) {
            startService(new Intent(this, CallBroadcastReceiver.class));
        }
    }


    private void stopBackgroundReceiverService() {
        if (isServiceRunning(this, BackgroundReceiverService.class)) {
            stopService(new Intent(this, BackgroundReceiverService.class));
        } else{
            stopService(new Intent(this, BackgroundReceiverService.class));
        }
        editor = prefs.edit();
        editor.putBoolean("stopScreening", true);
        editor.apply();


        if (isServiceRunning(this, CallScreenService.class)) {
            stopService(new Intent(this, CallScreenService.class));
        }
        if (isServiceRunning(this, CallBroadcastReceiver.class)) {
            stopService(new Intent(this, CallBroadcastReceiver.class));
        }
    }
    /**
     * Scans the services ActivityManager reports (Integer.MAX_VALUE asks for every entry) and
     * compares each one's class name with serviceClass.getName(); it returns false when nothing
     * matches.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
