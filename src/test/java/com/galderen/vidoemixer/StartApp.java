/*
 * Launches the app as its launcher intent would and prints the visible views of the first screen.
 * Files from the folder named by the mySounds system property are first copied into the app's
 * mySounds folder. The launch intent comes from the package manager, and its component's class is
 * built with that intent. print then walks the view tree depth-first.
 */
package com.galderen.vidoemixer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as the launcher intent would and prints what its screen shows (README). Sounds in
 * the folder given by -DmySounds are copied to the app's mySounds first. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // listFiles returns null when the path is not a readable folder, and the loop then copies
        // nothing.
        File[] sounds = new File(System.getProperty("mySounds", "")).listFiles();
        File soundDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/mySounds");
        // Files.copy creates no parent folders, so the folder has to exist first.
        soundDir.mkdirs();
        for (File sound : sounds == null ? new File[0] : sounds) {
            Files.copy(sound.toPath(), new File(soundDir, sound.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the launcher class is not an Activity.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        View screen = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch)
                .setup().get().getWindow().getDecorView();
        // Running the tasks posted on the main looper lets the printout show what they change.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + launcher.getSimpleName());
        print(screen);
    }

    private static void print(View view) {
        // Returning here also skips the whole subtree of a hidden group.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons and edit fields print their text; other leaf views
        // print their id's resource name, and views without an id are left out.
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
            System.out.println(view.getClass().getSimpleName() + ": " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
