/*
 * setUp resets process-wide state (the app's singletons, MainActivity.runningTasks and static
 * fields on a_2), starts one CardServer on port 0 and points PocketCardsApi at it, then grants the
 * permission, account and package. startHome and launchHome build MainActivity and block in
 * waitUntil until its loading dialog is gone, so setUp must run first.
 */
package com.dranenix.pocketcards;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dranenix.pocketcards.network.PocketCardsApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CardServer;

/**
 * A device as a user's would be, for the home screen tests and the start: the stand-in card
 * server, network on, Play services, one Google account and the phone-state permission.
 */
public final class UserDevice {

    /**
     * Static, so it outlives each test: the server is started once per JVM and reused by later
     * tests.
     */
    static CardServer server;

    public static void setUp() throws Exception {
        Singletons.reset();
        MainActivity.runningTasks.clear();
        // These static lists are emptied so entries from earlier tests do not carry over.
        for (String name : new String[]{"observers", "transactions"}) {
            Field field = net.robotmedia.billing.a_2.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List) field.get(null)).clear();
        }
        ReflectionHelpers.setStaticField(net.robotmedia.billing.a_2.class, "validator", null);
        if (server == null) {
            server = CardServer.start(0);
        }
        // Set on every call, so the API points at the server even when an earlier test started it.
        PocketCardsApi.serverUrl = server.getUrl();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only the package name is set, which is enough for a lookup by that name to find it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /** Starts the home screen and waits until its module refresh, if any, has ended. */
    public static MainActivity startHome() {
        return launchHome().get();
    }

    /**
     * Returns the controller rather than the activity, so callers can recreate or finish it.
     */
    public static ActivityController<MainActivity> launchHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A null loadingDialog counts as done, covering a start that never shows one.
        waitUntil(() -> activity.loadingDialog == null || !activity.loadingDialog.isShowing());
        return controller;
    }

    /** Runs the main looper, letting background tasks work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Thirty seconds of wall-clock time; past that the wait fails with an AssertionError
        // instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round advances the paused main looper by 100 ms, firing messages due in that
            // time, and the short sleep after it gives background threads real time to post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
