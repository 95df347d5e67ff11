/*
 * Simulates one launch under Robolectric and prints what it did. It optionally sets the reported
 * hardware from the hardware property and builds the activity named by the package's launch
 * intent. It then waits for any copy thread and drains the main looper. Finally it prints the
 * progress text, the files in the per-ABI plugin folder and each broadcast action.
 */
package com.raltatro.mpeg2plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Starts the app as the device's launcher does (mvn test -Dtest=Launcher [-Dhardware=NAME]) and prints what it did
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("hardware") != null)
            ShadowBuild.setHardware(System.getProperty("hardware"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raltatro.mpeg2plugin");
        // The class comes from the intent's component, so one that does not extend Mpeg2Installer
        // throws ClassCastException here.
        Mpeg2Installer screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Mpeg2Installer.class), launch)
                .setup().get();
        Thread copy = Mpeg2Installer.sCopyThread;
        // The static thread can be null when no copy started. Joining before idling lets results
        // posted to the main looper land before the text is read.
        if (copy != null)
            copy.join();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + ((TextView) screen.findViewById(R.id.progress)).getText());
        File[] plugins = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.raltatro.mediacenter.video/files/plugins/" + Build.CPU_ABI).listFiles();
        // listFiles returns null for a missing folder, which then prints nothing.
        for (File plugin : plugins == null ? new File[0] : plugins)
            System.out.println("Copied: " + plugin + " (" + plugin.length() + " bytes)");
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            System.out.println("Broadcast: " + sent.getAction());
    }
}
