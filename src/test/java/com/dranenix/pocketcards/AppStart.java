/*
 * Walks the app's launch path under Robolectric with native graphics. It starts the splash from
 * the launcher entry, follows it to the home screen it starts, and reaches a review screen through
 * the module shop. Each activity is built with show and captured with screenshot once the state it
 * waits for is reached. Files are named by step number and activity class, for example
 * 2-MainActivity.png.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): runs the app in Robolectric on a user's device with the stand-in card
 * server. It launches the manifest's launcher activity, lets it hand over, and writes a PNG of
 * each screen shown to target/screens/. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        UserDevice.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity matching the launcher intent in this package is the manifest's entry
        // screen.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);

        Activity splash = show(launch.setClassName(app, launcher.activityInfo.name));
        screenshot(splash.getWindow().getDecorView(), "1-" + splash.getClass().getSimpleName());
        // The splash starts the home screen on its own; this waits for that start instead of
        // driving it.
        UserDevice.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Activity home = show(shadowOf(splash).getNextStartedActivity());
        // Home is captured only after the pager has made its pages.
        UserDevice.waitUntil(() -> ((MainActivity) home).pager.getChildCount() > 0);
        screenshot(home.getWindow().getDecorView(), "2-" + home.getClass().getSimpleName());

        // Unlocks the image module "Colours" with ads, as a new user would, and opens it.
        ModuleShopTest.press(ModuleShopTest.tap((MainActivity) home, 1), DialogInterface.BUTTON_NEGATIVE);
        // The free choice dialog's positive button picks the ads download, and the wait below lets
        // that download end before the cell is tapped again.
        ModuleShopTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        UserDevice.waitUntil(MainActivity.runningTasks::isEmpty);
        // On the module that is now ads, the negative button opens the review screen.
        ModuleShopTest.press(ModuleShopTest.tap((MainActivity) home, 1), DialogInterface.BUTTON_NEGATIVE);
        Activity review = show(shadowOf(home).getNextStartedActivity());
        UserDevice.waitUntil(() -> true);
        screenshot(review.getWindow().getDecorView(), "3-" + review.getClass().getSimpleName());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume to a visible window.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }

    private static void screenshot(View view, String name) throws IOException {
        // With the config's 360 by 640 dp at xhdpi, two pixels per dp, the bitmap takes the decor
        // view's size, up to 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens on first use; an existing folder is kept.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
