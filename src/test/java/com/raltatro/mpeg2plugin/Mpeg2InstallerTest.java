/*
 * Robolectric tests for the installer activity. Each test builds it from the package's launch
 * intent and, where a copy runs, waits on the static copy thread and drains the main looper. It
 * then checks the message, the files under the external plugins folder and whether the NEW_PLUGINS
 * broadcast was sent. The cases cover a normal copy, a failing copy, unsupported hardware, and
 * screens recreated or restored during or after a copy.
 */
package com.raltatro.mpeg2plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class Mpeg2InstallerTest {

    /**
     * This is the parent of the per-ABI target folder; the failure test puts a plain file at this
     * path.
     */
    final File plugins = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.raltatro.mediacenter.video/files/plugins");

    ActivityController<Mpeg2Installer> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raltatro.mpeg2plugin");
        return Robolectric.buildActivity(Mpeg2Installer.class, intent).setup();
    }

    /**
     * A copy must have started, since a null static thread makes join throw NullPointerException.
     * Idling afterwards runs what the copy posted back to the main thread.
     */
    static void finishCopy() throws InterruptedException {
        ((Thread) Mpeg2Installer.sCopyThread).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(ActivityController<Mpeg2Installer> screen) {
        return screen.get().mMessage.getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Only the NEW_PLUGINS action counts.
     */
    static boolean broadcastSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.raltatro.mediacenter.NEW_PLUGINS".equals(sent.getAction()));
    }

    @Test
    public void launchCopiesThePluginsAndTellsThePlayer() throws Exception {
        long start = System.currentTimeMillis();
        ActivityController<Mpeg2Installer> screen = launch();
        assertEquals(string(R.string.copy_in_progress), message(screen));
        assertTrue(screen.get().mProgressAnimation.isRunning());
        assertFalse(broadcastSent());

        finishCopy();
        // Wall time from before the launch to the end of the copy must reach MINIMAL_DURATION_MS
        // even when copying is quick.
        assertTrue(System.currentTimeMillis() - start >= Mpeg2Installer.MINIMAL_DURATION_MS);
        assertEquals(string(R.string.copy_finished), message(screen));
        String[] bundled = screen.get().getAssets().list(Build.CPU_ABI);
        File target = new File(plugins, Build.CPU_ABI);
        String[] copied = target.list();
        // Both name lists are sorted so that listing order cannot fail the comparison; each file
        // is then compared byte for byte with its asset.
        Arrays.sort(bundled);
        Arrays.sort(copied);
        assertArrayEquals(bundled, copied);
        for (String name : bundled) {
            try (InputStream in = screen.get().getAssets().open(Build.CPU_ABI + "/" + name)) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(target, name).toPath()));
            }
        }
        assertTrue(broadcastSent());
    }

    @Test
    public void copyFailureIsShownAndNotBroadcast() throws Exception {
        // With an ordinary file where the plugins directory belongs, nothing can be created
        // beneath it, so the copy fails and only the failure message may appear.
        plugins.getParentFile().mkdirs();
        plugins.createNewFile();
        ActivityController<Mpeg2Installer> screen = launch();
        finishCopy();
        assertEquals(string(R.string.copy_failure), message(screen));
        assertFalse(broadcastSent());
    }

    @Test
    public void unsupportedDeviceIsToldSoAndCopiesNothing() {
        ShadowBuild.setHardware("RalTatro");
        TextView message = launch().get().mMessage;
        // The expected text is the not-supported string, the model in parentheses, a newline, then
        // the redirect string.
        assertEquals(string(R.string.raltatro_ti_device_not_supported) + " (" + Build.MODEL + ")\n"
                + string(R.string.go_to_raltatro_dot_com_instead), message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertNull(Mpeg2Installer.sCopyThread);
        assertFalse(plugins.exists());
    }

    @Test
    public void recreatedScreenGetsTheRunningCopyAndStaysFinished() throws Exception {
        ActivityController<Mpeg2Installer> screen = launch();
        Thread copy = Mpeg2Installer.sCopyThread;
        // Recreating during the copy must keep the same live thread rather than start another.
        screen.recreate();
        assertTrue(copy.isAlive());
        assertEquals(copy, Mpeg2Installer.sCopyThread);
        finishCopy();
        assertEquals(string(R.string.copy_finished), message(screen));

        screen.recreate();
        assertEquals(string(R.string.copy_finished), message(screen));
        // After a finished copy and a recreate, the static field is null.
        assertNull(Mpeg2Installer.sCopyThread);

        Bundle running = new Bundle();
        // This Bundle holds the state of a screen destroyed while its copy ran. It is restored
        // after that copy ended and must still show the finished message.
        launch().saveInstanceState(running).pause().stop().destroy();
        screen = launch(); // opened again while the first copy runs
        finishCopy();
        assertEquals(string(R.string.copy_finished), message(screen));
        screen = Robolectric.buildActivity(Mpeg2Installer.class).setup(running); // restored after it ended
        finishCopy();
        assertEquals(string(R.string.copy_finished), message(screen));
    }
}
