package com.solbera.radon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every test: the phone stand-in (stubs/bin/su on PATH, set by the pom) over a
 * fresh copy of stubs/device, /data/data/com.solbera.radon linked to the app's data directory,
 * the device profile files in place as a start leaves them, and the app's root shells open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host("mkdir -p /data/data && ln -sfn '" + app.getDataDir() + "' /data/data/com.solbera.radon"
                + " && mkdir -p '" + app.getFilesDir() + "' && cp src/main/assets/* '" + app.getFilesDir() + "'"
                + " && mkdir -p \"$RADON_DEVICE\" && cd stubs/device && for e in *; do"
                + " if [ -d \"$e\" ]; then mkdir -p \"$RADON_DEVICE/$e\" && find \"$RADON_DEVICE/$e\" -mindepth 1 -delete"
                + " && cp -a \"$e/.\" \"$RADON_DEVICE/$e/\"; else cat \"$e\" > \"$RADON_DEVICE/$e\"; fi; done");
        if (MainActivity.sh1 == null) MainActivity.refresh_shells();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
    }

    @After
    public void close() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Starts an activity as the system does, up to resumed. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The first fragment of that type that MainActivity shows. */
    @SuppressWarnings("unchecked")
    protected static <T> T fragment(MainActivity a, Class<T> type) {
        for (Object f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type + " not shown");
    }

    /** A root shell that answers the given commands itself and passes the rest on. */
    public static class ScriptedShell extends ShellHelper {
        public final Map<String, Supplier<String>> answers = new ConcurrentHashMap<>();

        public ScriptedShell() {
            super(1);
        }

        @Override
        public synchronized String executor(String command) {
            Supplier<String> answer = answers.get(command);
            return answer != null ? answer.get() : super.executor(command);
        }
    }

    /** A node of the stand-in device, e.g. /sys/... or /proc/sys/..., read as the test sees it. */
    protected static String node(String path) throws Exception {
        return new String(Files.readAllBytes(device(path).toPath()), StandardCharsets.UTF_8).trim();
    }

    protected static BooleanSupplier nodeIs(String path, String value) {
        return () -> {
            try {
                return node(path).equals(value);
            } catch (Exception e) {
                return false;
            }
        };
    }

    protected static void setNode(String path, String value) throws Exception {
        Files.write(device(path).toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static File device(String path) {
        return new File(System.getenv("RADON_DEVICE"), path.replaceFirst("^/proc/sys/", "/proc_sys/"));
    }

    /** Runs a host command and returns its output. */
    protected static String host(String command) throws Exception {
        Process p = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(command + "\n" + out, p.waitFor() == 0);
        return out.trim();
    }

    /** Lets the main looper run what other threads posted until the condition holds (15 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
