/*
 * Drives MainActivity's dashboard under Robolectric over the device nodes that PhoneTest prepares.
 * The tests check the shown texts and colours, the zram chart's visibility, that pause ends the
 * refresh threads and resume replaces them, the card popups and the floating-monitor switch. Most
 * tests start through dashboard and then change a node, a preference or one of the fragment's
 * shells. Because the fragment refreshes on its own threads and posts to the main looper, each
 * change is awaited with waitFor rather than read at once.
 */
package com.solbera.radon.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.kyleduo.switchbutton.SwitchButton;
import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MonitorFragmentTest extends PhoneTest {
    MainActivity a;
    MonitorFragment f;

    /**
     * Blocks until textView2 and textView17 both have text, so the refresh loops have posted at
     * least once; it also sets a and f for the helpers below.
     */
    MonitorFragment dashboard() throws Exception {
        a = start(MainActivity.class, null);
        f = fragment(a, MonitorFragment.class);
        waitFor(() -> text(R.id.textView2).length() > 0 && text(R.id.textView17).length() > 0);
        return f;
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the bar's progress tint as its default colour, or 0 when no tint list was set.
     */
    int tint(int bar) {
        ColorStateList c = ((ProgressBar) a.findViewById(bar)).getProgressTintList();
        return c == null ? 0 : c.getDefaultColor();
    }

    int color(int id) {
        return a.getResources().getColor(id, null);
    }

    @Test
    public void refreshShowsChangedNodesAndPrefs() throws Exception {
        dashboard();
        // These values come from the prepared nodes and the battery capacity of 76 that PhoneTest
        // sets; the leading newlines match the line layout of each text view.
        assertEquals("41\u00B0C", text(R.id.textView12));
        assertEquals("32\u00B0C", text(R.id.textView29));
        assertEquals("76%", text(R.id.textView27));
        assertEquals("\n450 mA\n04.01 V\n", text(R.id.tv272b));
        assertEquals("\n\n\nGood", text(R.id.tv273b));
        assertEquals("\n200 MHz\n600 MHz", text(R.id.textView2g));
        assertEquals("\n\n\n12%", text(R.id.textView3g));
        assertEquals("3.10.108-Radon-v5.0", text(R.id.textView16));
        assertTrue(text(R.id.tv162g).matches("\n(\\d+h )?(\\d+m )?[\\d.]+s"));
        // Used and free each begin with a number, and their sum must equal the shown total, so the
        // check holds whatever figures the memory read returns.
        int used = Integer.parseInt(text(R.id.textView).trim().split(" ")[0]);
        int free = Integer.parseInt(text(R.id.textView4).trim().split(" ")[0]);
        assertEquals(text(R.id.textView17), (used + free) + " MB");
        assertEquals(2, ((PieChart) a.findViewById(R.id.chart1)).getData().getDataSet().getEntries().size());

        setNode("/sys/class/thermal/thermal_zone12/temp", "52");
        setNode("/sys/class/power_supply/battery/health", "Overheat");
        // Profile 3 and display profile 5 with the custom name Night are expected to show as
        // Gaming and Night, which the fragment picks up on a later refresh.
        a.getSharedPreferences("profile_prefs", 0).edit().putInt("profile", 3).commit();
        a.getSharedPreferences("profile_prefs_display", 0).edit().putInt("profile", 5).commit();
        a.getSharedPreferences("display_soft_prefs", 0).edit().putString("Custom2user_name", "Night").commit();
        // Both changes are awaited together because they may land on different refresh passes.
        waitFor(() -> text(R.id.tv163g).equals("\n\nGaming") && text(R.id.textView12).equals("52\u00B0C"));
        assertEquals("\n\n\nNight", text(R.id.tv164g));
        assertEquals(color(R.color.color60), ((TextView) a.findViewById(R.id.tv163g)).getCurrentTextColor());
        assertEquals(color(R.color.color40), ((TextView) a.findViewById(R.id.tv273b)).getCurrentTextColor());
        assertEquals(color(R.color.color60), tint(R.id.progressBar3));
    }

    @Test
    public void cpuLoadComesFromTwoStatSamplesWithItsColours() throws Exception {
        dashboard();
        ScriptedShell shell = new ScriptedShell();
        AtomicInteger busy = new AtomicInteger(40), user = new AtomicInteger(), idle = new AtomicInteger();
        // Each sample adds 100 ticks, of which busy are not idle.
        shell.answers.put("grep 'cpu ' /proc/stat", () -> "cpu  " + user.addAndGet(busy.get()) + " 0 0 " + idle.addAndGet(100 - busy.get()) + " 7 8");
        // Swapping in the fragment's second shell makes the next stat samples come from the
        // scripted answer. Each pair of samples differs by busy non-idle ticks out of 100, so the
        // expected load equals busy.
        f.shellhelper2 = shell;
        waitFor(() -> text(R.id.textView11).equals("40%"));
        assertEquals(color(R.color.color40), tint(R.id.progressBar2));
        // At 40 the bar is color40; raising busy to 70 must turn it color60, and 0 must turn it
        // emerald_dark.
        busy.set(70);
        waitFor(() -> text(R.id.textView11).equals("70%"));
        assertEquals(color(R.color.color60), tint(R.id.progressBar2));
        busy.set(0);
        waitFor(() -> text(R.id.textView11).equals("0%"));
        assertEquals(color(R.color.emerald_dark), tint(R.id.progressBar2));
    }

    @Test
    public void zramChartOnlyAboveFiveMegabytesOfSwap() throws Exception {
        dashboard();
        ScriptedShell shell = new ScriptedShell();
        // 4096 kB of swap is 4 MB, not above five, so chart2 stays hidden and textView32 shows
        // instead.
        shell.answers.put(f.zramtotal, () -> "SwapTotal:  4096 kB");
        shell.answers.put(f.zramfree, () -> "SwapFree:  4096 kB");
        f.shellhelper1 = shell;
        waitFor(() -> text(R.id.textView20).equals("4 MB"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.chart2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView32).getVisibility());
        shell.answers.put(f.zramtotal, () -> "SwapTotal:  1048576 kB");
        shell.answers.put(f.zramfree, () -> "SwapFree:  524288 kB");
        // With 1048576 kB total and 524288 kB free, the expected total of 1025 and textView7's 513
        // are each one more than the kB/1024 values 1024 and 512, while textView8 shows 512.
        waitFor(() -> text(R.id.textView20).equals("1025 MB"));
        assertEquals("\n513 MB", text(R.id.textView7));
        assertEquals("\n\n512 MB", text(R.id.textView8));
        assertEquals(View.VISIBLE, a.findViewById(R.id.chart2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textView32).getVisibility());
    }

    @Test
    public void gpuAndBatteryColourThresholds() throws Exception {
        // These nodes and the 19% capacity are set before the activity starts, so the first
        // refresh already shows 550 MHz, 26% load and 19%, with the colours asserted below.
        setNode("/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/cur_freq", "550000000");
        setNode("/sys/class/kgsl/kgsl-3d0/devfreq/gpu_load", "26");
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 19);
        dashboard();
        assertEquals(color(R.color.color40), ((TextView) a.findViewById(R.id.textView2)).getCurrentTextColor());
        assertEquals(color(R.color.color40), ((TextView) a.findViewById(R.id.textView3g)).getCurrentTextColor());
        assertEquals(color(R.color.color60), ((TextView) a.findViewById(R.id.textView27)).getCurrentTextColor());
        // Lowering the clock to 500 MHz must turn textView2 emerald, so the colour change for this
        // text lies between 500 and 550 MHz.
        setNode("/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/devfreq/1c00000.qcom,kgsl-3d0/cur_freq", "500000000");
        waitFor(() -> ((TextView) a.findViewById(R.id.textView2)).getCurrentTextColor() == color(R.color.emerald));
    }

    @Test
    public void timestr() {
        MonitorFragment m = new MonitorFragment();
        // Under a minute timestr keeps one decimal; otherwise zero hours are left out. 125 is 2m
        // 5s, and 12345 is 3h 25m 45s (10800 + 1500 + 45).
        assertEquals("42.0s", m.timestr(42));
        assertEquals("2m 5s", m.timestr(125));
        assertEquals("3h 25m 45s", m.timestr(12345));
    }

    @Test
    public void pauseStopsLoopsAndResumeRestartsThem() throws Exception {
        dashboard();
        f.onPause();
        // The threads are read after onPause, so these are the ones the pause must end; each gets
        // 6 s to finish.
        Thread t1 = f.cpu_thread, t3 = f.memory_thread, t4 = f.battery_gpu_thread;
        t1.join(6000);
        t3.join(6000);
        t4.join(6000);
        assertFalse(t1.isAlive() || t3.isAlive() || t4.isAlive());
        f.onResume();
        // onResume must make new threads rather than reuse the ended ones; only the new CPU thread
        // is also checked to be alive.
        assertTrue(f.cpu_thread != t1 && f.cpu_thread.isAlive() && f.memory_thread != t3 && f.battery_gpu_thread != t4);
    }

    @Test
    public void cardsOpenTheirPopups() throws Exception {
        dashboard();
        // Cards and popups pair up by index: cv6 with battery, card_view with cores, cv5 with
        // memory and cv4 with GPU.
        int[] cards = {R.id.cv6, R.id.card_view, R.id.cv5, R.id.cv4};
        Class<?>[] popups = {batterypop.class, corespop.class, memorypop.class, gpupop.class};
        for (int i = 0; i < cards.length; i++) {
            a.findViewById(cards[i]).performClick();
            assertEquals(popups[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void floatingMonitorNeedsOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        dashboard();
        SwitchButton sw = a.findViewById(R.id.sw1);
        // Without overlay permission, turning the switch on is undone, and a dialog leads to this
        // package's overlay settings page; no service starts.
        sw.setChecked(true);
        assertFalse(sw.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Draw over other apps", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.solbera.radon", settings.getDataString());
        assertEquals(null, shadowOf(a).getNextStartedService());

        // Once permission is granted, switching on starts floating_window and switching off stops
        // it.
        ShadowSettings.setCanDrawOverlays(true);
        sw.setChecked(true);
        assertEquals(floating_window.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        sw.setChecked(false);
        assertEquals(floating_window.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }
}
