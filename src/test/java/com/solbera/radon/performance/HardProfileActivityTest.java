/*
 * Tests for the fixed "Balance" profile: HardProfileActivity shows the profile's XML values, one
 * group per TextView with the values joined by newlines, and hardgovpop shows the tunables of the
 * big cluster's governor. A second test sources the device profile script with argument 3 and
 * compares the nodes it sets against the values the XML shows.
 */
package com.solbera.radon.performance;

import android.content.Intent;
import android.widget.TextView;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HardProfileActivityTest extends PhoneTest {
    String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileFromXmlAndOpensClusterGovernors() {
        // The title comes from the profile extra, not from the layout.
        HardProfileActivity a = start(HardProfileActivity.class, new Intent().putExtra("profile", "Balance"));
        assertEquals("Balance", a.getTitle().toString());
        assertEquals("400000\n1382400\ninteractive", text(a, R.id.textView14));
        assertEquals("400000\n1612800\ninteractive", text(a, R.id.textView15));
        assertEquals("1\n1\n536870912\n60\n100", text(a, R.id.textView16));
        assertEquals("200000000\n550000000\nY\n1", text(a, R.id.textView17));
        // The middle line is a per-core map of core:frequency pairs, here boosting only core 0.
        assertEquals("0\n0:1017600 1:0 2:0 3:0 4:0 5:0\nY", text(a, R.id.textView18));
        assertEquals("cfq\n512\n1", text(a, R.id.textView19));

        // button2 opens hardgovpop with the cluster extra "big"; the check is by class name
        // because only the started intent is captured.
        a.findViewById(R.id.button2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(hardgovpop.class.getName(), i.getComponent().getClassName());
        assertEquals("big", i.getStringExtra("cluster"));
        hardgovpop p = start(hardgovpop.class, i);
        assertEquals("big cluster: interactive", text(p, R.id.tv3));
        // Each tunable shows as "name: value", one per line.
        assertEquals("above_hispeed_delay: 20000\ngo_hispeed_load: 90\nhispeed_freq: 1190400\nmin_sample_time: 40000\n"
                + "target_loads: 85\ntimer_rate: 20000", text(p, R.id.tv2));
        // Tapping rl1 closes the popup.
        p.findViewById(R.id.rl1).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void deviceScriptAppliesWhatTheXmlShows() throws Exception {
        // The argument 3 selects which profile inside the script is applied.
        MainActivity.sh2.executor("source " + app.getFilesDir() + "/rkc_profiles_kenzo.sh 3");
        String cpu4 = "/sys/devices/system/cpu/cpu4/cpufreq/";
        assertEquals("883200", node(cpu4 + "scaling_min_freq"));
        assertEquals("1843200", node(cpu4 + "scaling_max_freq"));
        assertEquals("1305600", node(cpu4 + "interactive/hispeed_freq"));
        assertEquals("70", node("/sys/devices/system/cpu/cpu0/cpufreq/interactive/target_loads"));
        assertEquals("0", node("/sys/module/lowmemorykiller/parameters/enable_adaptive_lmk"));
        assertEquals("20", node("/proc/sys/vm/swappiness"));
        assertEquals("300000000", node("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq"));
        assertEquals("3", node("/sys/class/kgsl/kgsl-3d0/devfreq/adrenoboost"));
        // The scheduler node lists every scheduler and marks the active one in brackets.
        assertEquals("noop [deadline] cfq bfq", node("/sys/block/mmcblk0/queue/scheduler"));
        assertEquals("1024", node("/sys/block/mmcblk0/queue/read_ahead_kb"));
        assertEquals("0", node("/sys/module/sync/parameters/fsync_enabled"));
    }
}
