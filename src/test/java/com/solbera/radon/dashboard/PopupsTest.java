/*
 * Starts each dashboard popup and the floating-window service over PhoneTest's prepared nodes and
 * files directory, and compares what they show with values worked out from those nodes. The shown
 * helper also checks that a click on rl1 finishes the popup.
 */
package com.solbera.radon.dashboard;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PopupsTest extends PhoneTest {
    /**
     * The text is captured before the closing click, which must leave the activity finishing.
     */
    String shown(Class<? extends android.app.Activity> popup) {
        android.app.Activity p = start(popup, new Intent());
        String s = ((TextView) p.findViewById(R.id.tv2)).getText().toString();
        p.findViewById(R.id.rl1).performClick();
        assertTrue(p.isFinishing());
        return s;
    }

    @Test
    public void batteryPopupShowsStatsFileOrSaysThereIsNone() throws Exception {
        // Before the stats file exists, the popup shows its empty-state message.
        assertTrue(shown(batterypop.class).startsWith("No battery stats yet."));
        // off_time off_percent on_time(total) on_time on_drain on_percent off_time(total) off_drain charge_time
        Files.write(new File(app.getFilesDir(), "batterystatsdata").toPath(), "1 2 7200 4 6 5 36000 3 0".getBytes());
        // Fields 3, 5, 7 and 8 are read. 7200 s is 2h 0m, and 6% over 2 h is 3.00% per hour. 36000
        // s is 10h 0m, and 3% over 10 h is 0.30% per hour.
        assertEquals("Screen on: 2h 0m, 6% (3.00% / hr)\nScreen off: 10h 0m, 3% (0.30% / hr)", shown(batterypop.class));
    }

    @Test
    public void coresMemoryAndGpuPopupsShowTheirFigures() throws Exception {
        // After this write, core 4 shows 1843 MHz; the other expected values come from the
        // prepared nodes.
        setNode("/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq", "1843200");
        assertEquals("Core 0: 1017 MHz\nCore 1: 1017 MHz\nCore 2: 1017 MHz\nCore 3: 1017 MHz\nCore 4: 1843 MHz\nCore 5: 1843 MHz", shown(corespop.class));
        String meminfo = new String(Files.readAllBytes(Paths.get("/proc/meminfo")));
        // The expected MemTotal is taken from the first line of /proc/meminfo as the test process
        // reads it, and only that first line is compared exactly.
        long total = Long.parseLong(meminfo.split("\n")[0].replaceAll("[^0-9]", ""));
        assertTrue(shown(memorypop.class).startsWith("MemTotal: " + total / 1024 + " MB\nMemFree: "));
        assertEquals("Current: 450 MHz\nMinimum: 200 MHz\nMaximum: 600 MHz\nLoad: 12%\nAvailable: 200, 300, 450, 550, 600 MHz", shown(gpupop.class));
    }

    @Test
    public void floatingWindowShowsLiveFiguresUntilStopped() throws Exception {
        ServiceController<floating_window> c = Robolectric.buildService(floating_window.class).create();
        WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        TextView tv = c.get().tv;
        // create alone runs onCreate, which must already have added the text view to the window
        // manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(tv));
        // The prepared nodes hold 41, 32 and 450000000 Hz; after the CPU node changes, a later
        // pass of the loop must show 44.
        waitFor(() -> tv.getText().toString().equals("CPU 41\u00B0C  Battery 32\u00B0C  GPU 450 MHz"));
        setNode("/sys/class/thermal/thermal_zone12/temp", "44");
        waitFor(() -> tv.getText().toString().startsWith("CPU 44\u00B0C"));
        // destroy runs onDestroy, which stops the loop and removes the view from the window
        // manager.
        c.destroy();
        assertTrue(!((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(tv));
    }
}
