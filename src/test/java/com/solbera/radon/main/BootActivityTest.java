/*
 * Tests for the boot path. BootReceiver starts BootActivity on boot. BootActivity starts
 * BatteryService, applies the saved settings of each prefs file whose "onboot" is 1 by writing the
 * device nodes and running saved scripts, hands delayed voltages to DelayVoltageService, shows a
 * toast and finishes. The tests fill prefs and files in the app's files dir beforehand and then
 * read the nodes.
 */
package com.solbera.radon.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solbera.radon.PhoneTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BootActivityTest extends PhoneTest {
    static final String TABLES = "/sys/devices/system/cpu/cpu0/cpufreq/";

    /**
     * Returns the prefs so callers can add more keys in the same chain.
     */
    SharedPreferences prefs(String name, int onboot, int profile) {
        SharedPreferences p = app.getSharedPreferences(name, 0);
        p.edit().putInt("onboot", onboot).putInt("profile", profile).commit();
        return p;
    }

    void write(String file, String text) throws Exception {
        Files.write(new File(app.getFilesDir(), file).toPath(), text.getBytes());
    }

    @Test
    public void bootReceiverStartsBootActivity() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootReappliesSavedSettingsAndToasts() throws Exception {
        // The stats file is deleted in this test, but it is kept in the next one, where
        // battery_stats_reset is false.
        write("batterystatsdata", "1 2 3 4 5 6 7 8 9");
        prefs("profile_prefs", 1, 3);
        // Display profile 1 is the warm preset, written to kcal as "256 232 208".
        prefs("profile_prefs_display", 1, 1);
        prefs("prefs_gestures", 1, 0).edit().putInt("dt2w", 0).putInt("s2w", 5).putInt("vib", 30).commit();
        // gpu_uv is space-separated with a trailing space. Its values fill the GPU table in order:
        // 690 for 200mhz, 730 for 300mhz.
        prefs("prefs_misc", 1, 0).edit().putInt("speaker_gain", 4).putString("tcp", "westwood").putBoolean("delayvoltage", false)
                .putString("gpu_uv", "690 730 790 840 870 ").commit();
        BootActivity a = start(BootActivity.class, null);
        assertEquals(BatteryService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        waitFor(() -> "Radon apply on boot complete !".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        assertFalse(new File(app.getFilesDir(), "batterystatsdata").exists());
        assertEquals("256 232 208", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
        assertEquals("5", node("/sys/android_touch/sweep2wake"));
        assertEquals("0", node("/sys/android_touch/doubletap2wake"));
        assertEquals("4", node("/sys/kernel/sound_control/speaker_gain"));
        assertEquals("westwood", node("/proc/sys/net/ipv4/tcp_congestion_control"));
        assertTrue(node(TABLES + "GPU_mV_table").startsWith("200mhz: 690 mV\n300mhz: 730 mV\n"));
        // waitFor polls this node until it holds 20, instead of reading it once.
        waitFor(nodeIs("/proc/sys/vm/swappiness", "20"));
        assertEquals("1843200", node("/sys/devices/system/cpu/cpu4/cpufreq/scaling_max_freq"));
    }

    @Test
    public void onbootOffResetsSavedProfilesAndAppliesNothing() throws Exception {
        app.getSharedPreferences("prefs_main", 0).edit().putBoolean("battery_stats_reset", false).commit();
        write("batterystatsdata", "1 2 3 4 5 6 7 8 9");
        // With onboot set to 0, the stored profile numbers are reset to 0, no toast is shown, and
        // the nodes keep their values.
        SharedPreferences perf = prefs("profile_prefs", 0, 3), display = prefs("profile_prefs_display", 0, 2);
        BootActivity a = start(BootActivity.class, null);
        waitFor(a::isFinishing);
        assertEquals(0, perf.getInt("profile", -1));
        assertEquals(0, display.getInt("profile", -1));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app.getFilesDir(), "batterystatsdata").exists());
        assertEquals("60", node("/proc/sys/vm/swappiness"));
        assertEquals("256 256 256", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
    }

    @Test
    public void customProfileScriptNamesTheGovernorScriptsToRun() throws Exception {
        prefs("profile_prefs", 1, 4);
        // Profile 4 runs Custom1_script.sh. Its quoted 'G0_…_G0' and 'G1_…_G1' lines name the
        // governor scripts that are run after it.
        write("Custom1_script.sh", "echo 1305600 > " + TABLES + "scaling_max_freq\necho 'G0_Custom1_govscript_0_interactive.sh_G0'\n"
                + "echo 'G1_Custom1_govscript_4_interactive.sh_G1'\n");
        write("Custom1_govscript_0_interactive.sh", "echo 77 > " + TABLES + "interactive/go_hispeed_load\n");
        write("Custom1_govscript_4_interactive.sh", "echo 66 > /sys/devices/system/cpu/cpu4/cpufreq/interactive/go_hispeed_load\n");
        start(BootActivity.class, null);
        // The cpu4 governor script is waited on, and then the other writes are checked.
        waitFor(nodeIs("/sys/devices/system/cpu/cpu4/cpufreq/interactive/go_hispeed_load", "66"));
        assertEquals("1305600", node(TABLES + "scaling_max_freq"));
        assertEquals("77", node(TABLES + "interactive/go_hispeed_load"));
    }

    @Test
    public void delayedVoltagesAreHandedOnAndWrittenAfterNinetySeconds() throws Exception {
        // The 17 CPU values end with a trailing space. delayvoltage is not stored here, and the
        // voltages go through DelayVoltageService.
        prefs("prefs_misc", 1, 0).edit().putString("cpu_uv", "700 720 740 760 800 820 840 860 700 740 760 800 840 860 900 940 980 ").commit();
        BootActivity a = start(BootActivity.class, null);
        // Takes the BatteryService intent off the queue so the next call returns the
        // delayed-voltage intent.
        shadowOf(a).getNextStartedService();
        waitFor(a::isFinishing);
        Intent delayed = shadowOf(a).getNextStartedService();
        assertEquals(DelayVoltageService.class.getName(), delayed.getComponent().getClassName());
        // No gpu_uv is saved, so the gpu extra is empty.
        assertEquals("", delayed.getStringExtra("gpu"));

        Robolectric.buildService(DelayVoltageService.class, delayed).create().startCommand(0, 1);
        // After 89 s the table still holds its old first entry (725); one more second writes the
        // saved values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertTrue(node(TABLES + "UV_mV_table").startsWith("cpu0 400mhz: 725 mV\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(node(TABLES + "UV_mV_table").startsWith("cpu0 400mhz: 700 mV\ncpu0 691mhz: 720 mV\n"));
        assertTrue(node(TABLES + "UV_mV_table").endsWith("cpu4 1843mhz: 980 mV"));
        assertTrue(node(TABLES + "GPU_mV_table").startsWith("200mhz: 700 mV\n"));
    }
}
