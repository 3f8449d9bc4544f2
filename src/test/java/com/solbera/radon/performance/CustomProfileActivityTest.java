/*
 * Robolectric tests that drive CustomProfileActivity for the profile "Custom1" and check both the
 * kernel nodes it writes and the files it leaves behind. The helpers work together: open starts
 * the screen and drains the main looper, pick selects a spinner entry by its label, and answer
 * fills and clicks the most recent dialog. The long first test depends on the order of its steps,
 * because later checks read the prefs, the scripts and the governor files that earlier steps
 * saved. The other tests cover the zram size in bytes, discarding changes, finding the big
 * cluster, and loading saved values into the spinners.
 */
package com.solbera.radon.performance;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomProfileActivityTest extends PhoneTest {
    /**
     * Node names are appended straight onto this prefix, so it has to keep its trailing slash.
     */
    static final String CPU0 = "/sys/devices/system/cpu/cpu0/cpufreq/";

    /**
     * Every file and prefs name asserted below starts with "Custom1" because this is the profile
     * name passed in the extra.
     */
    CustomProfileActivity open() throws Exception {
        CustomProfileActivity a = start(CustomProfileActivity.class, new Intent().putExtra("profile", "Custom1"));
        // Draining the main looper lets posted setup work fill the spinners before any assertion
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Spinner indexes follow the order of the live array in the first test, for example 1 is the
     * little cluster's max frequency and 8 is the zram size.
     */
    static String shown(CustomProfileActivity a, int i) {
        return a.sp[i].getSelectedItem().toString();
    }

    /**
     * Every position is scanned, so when a label appears twice the last match stays selected; a
     * missing label leaves the selection as it was, and the check below then fails.
     */
    static void pick(CustomProfileActivity a, int i, String item) {
        Spinner s = a.sp[i];
        for (int p = 0; p < s.getCount(); p++)
            if (s.getItemAtPosition(p).toString().equals(item)) s.setSelection(p);
        // The selection listener runs only once the looper idles, and that listener is what writes
        // the node the caller reads next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, shown(a, i));
    }

    /**
     * Pass null for confirm-only dialogs; any other text needs a dialog whose custom view is an
     * EditText, because of the cast.
     */
    static void answer(String text, int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsLiveValuesWritesChangesAndSavesProfileWithGovernorScripts() throws Exception {
        CustomProfileActivity a = open();
        String[] live = {"400 MHz", "1440 MHz", "interactive", "400 MHz", "1843 MHz", "interactive", "Enabled", "Disabled", "512 MB",
                "200 MHz", "600 MHz", "Enabled", "Low", "Disabled", "Enabled", "Disabled", "cfq", "512 KB", "Enabled"};
        for (int i = 0; i < live.length; i++) assertEquals("spinner " + i, live[i], shown(a, i));
        assertEquals("60", ((TextView) a.findViewById(R.id.et1)).getText().toString());
        // Core 4 is the first big core, which is why the governor scripts below are named for
        // cores 0 and 4.
        assertEquals(4, a.firstbigcore);

        // The label "1382 MHz" writes the full kHz value 1382400 and not 1382000, so the spinner
        // maps back to the frequency it was built from.
        pick(a, 1, "1382 MHz");
        assertEquals("1382400", node(CPU0 + "scaling_max_freq"));
        // One GPU pick sets two nodes: the devfreq minimum in Hz (300 MHz gives 300000000) and the
        // power level 3.
        pick(a, 9, "300 MHz");
        assertEquals("300000000", node("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq"));
        assertEquals("3", node("/sys/class/kgsl/kgsl-3d0/min_pwrlevel"));
        a.findViewById(R.id.iv1).performClick();
        answer("35", AlertDialog.BUTTON_POSITIVE);
        assertEquals("35", node("/proc/sys/vm/swappiness"));
        assertEquals("35", ((TextView) a.findViewById(R.id.et1)).getText().toString());

        // The intent is kept so that the same governor screen can be opened again after the
        // reload.
        a.findViewById(R.id.button1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("interactive", i.getStringExtra("governor"));
        assertEquals("0", i.getStringExtra("core"));
        GovernorOptions g = start(GovernorOptions.class, i);
        assertEquals(7, g.params.size());
        assertEquals("90", g.tv_foot[1].getText().toString());
        g.img_view[1].performClick();
        answer("80", AlertDialog.BUTTON_POSITIVE);
        assertEquals("80", node(CPU0 + "interactive/go_hispeed_load"));
        assertEquals("80", g.tv_foot[1].getText().toString());
        // Leaving the governor screen writes only a _temp script; it becomes the real script only
        // when the profile itself is saved.
        g.onBackPressed();
        File files = app.getFilesDir(), prefs = new File(app.getDataDir(), "shared_prefs");
        assertTrue(new File(files, "Custom1_govscript_0_interactive_temp.sh").exists());

        ((EditText) a.findViewById(R.id.et)).setText("Daily");
        a.onBackPressed();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        SharedPreferences saved = a.getSharedPreferences("Custom1_prefs", 0);
        assertEquals("Daily", saved.getString("profile_name_user", ""));
        assertEquals("1382400", saved.getString(CPU0 + "scaling_max_freq", ""));
        // The "Enabled" spinner is stored as "1", not as its label.
        assertEquals("1", saved.getString("/sys/module/sync/parameters/fsync_enabled", ""));
        String script = new String(Files.readAllBytes(new File(files, "Custom1_script.sh").toPath()));
        assertTrue(script.contains("echo 1382400 > " + CPU0 + "scaling_max_freq\n"));
        assertTrue(script.contains("echo 3 > /sys/class/kgsl/kgsl-3d0/min_pwrlevel\n"));
        assertTrue(script.contains("echo 35 > /proc/sys/vm/swappiness\n"));
        // The G0 and G1 markers name the governor scripts of cluster 0 (core 0) and of the big
        // cluster (core 4).
        assertTrue(script.contains("echo 'G0_Custom1_govscript_0_interactive.sh_G0'\necho 'G1_Custom1_govscript_4_interactive.sh_G1'\n"));
        // The script ends with swapoff because the zram spinner (index 7) reads "Disabled".
        assertTrue(script.endsWith("swapoff /dev/block/zram0\necho \"profile script finished\""));
        assertTrue(new File(files, "Custom1_govscript_0_interactive.sh").exists());
        assertFalse(new File(files, "Custom1_govscript_0_interactive_temp.sh").exists());
        assertTrue(new File(prefs, "Custom1_govprefs_0_interactive.xml").exists());
        assertTrue(a.isFinishing());

        // The node is reset first, so 1382400 can only come from sourcing the saved script.
        setNode(CPU0 + "scaling_max_freq", "1440000");
        String ran = MainActivity.sh2.executor("source " + files + "/Custom1_script.sh");
        assertEquals("1382400", node(CPU0 + "scaling_max_freq"));
        assertTrue(ran.contains("G0_Custom1_govscript_0_interactive.sh_G0\nG1_Custom1_govscript_4_interactive.sh_G1"));
        // The node is reset again before reopening, so the screen must show the saved 1382 MHz and
        // not the live 1440 MHz; the title comes from profile_name_user.
        setNode(CPU0 + "scaling_max_freq", "1440000");
        CustomProfileActivity again = open();
        assertEquals("1382 MHz", shown(again, 1));
        assertEquals("300 MHz", shown(again, 9));
        assertEquals("Daily", again.getTitle().toString());
        GovernorOptions g2 = start(GovernorOptions.class, i);
        assertEquals("80", g2.tv_foot[1].getText().toString());

        // The btr button deletes the profile; the three checks below confirm that the script, the
        // prefs file and the governor script are all gone.
        again.findViewById(R.id.btr).performClick();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(files, "Custom1_script.sh").exists());
        assertFalse(new File(prefs, "Custom1_prefs.xml").exists());
        assertFalse(new File(files, "Custom1_govscript_0_interactive.sh").exists());
    }

    @Test
    public void largestZramSizeIsWrittenAndSavedInBytes() throws Exception {
        CustomProfileActivity a = open();
        // 2048 MB is 2048 × 1024 × 1024 = 2147483648 bytes, one more than the largest int, so the
        // size has to travel as a long or a string.
        pick(a, 8, "2048 MB");
        assertEquals("2147483648", node("/sys/block/zram0/disksize"));
        // The node is zeroed and then zram is enabled, which must write the size again; waitFor
        // polls because the write does not land at once.
        setNode("/sys/block/zram0/disksize", "0");
        pick(a, 7, "Enabled");
        waitFor(nodeIs("/sys/block/zram0/disksize", "2147483648"));
        a.onBackPressed();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2147483648", a.getSharedPreferences("Custom1_prefs", 0).getString("/sys/block/zram0/disksize", ""));
        assertEquals("2048 MB", shown(open(), 8));
    }

    @Test
    public void discardRemovesTempGovernorFiles() throws Exception {
        CustomProfileActivity a = open();
        a.findViewById(R.id.button2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // button2 opens the big cluster, whose core is "4".
        assertEquals("4", i.getStringExtra("core"));
        start(GovernorOptions.class, i).onBackPressed();
        File temp = new File(app.getFilesDir(), "Custom1_govscript_4_interactive_temp.sh");
        assertTrue(temp.exists());
        a.onBackPressed();
        // The negative button discards the profile: the temp governor script is deleted and no
        // profile script is written.
        answer(null, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(temp.exists());
        assertFalse(new File(app.getFilesDir(), "Custom1_script.sh").exists());
    }

    @Test
    public void bigClusterFoundFromCpuinfoAndAffectedCpus() throws Exception {
        CustomProfileActivity a = open();
        assertEquals(5, a.check_no_of_cores());
        assertEquals(3, a.check_cluster0_cores());
        // With "0 1" the count drops to 1, and set_path then points path[5], the big-cluster
        // governor node, at cpu2.
        setNode(CPU0 + "affected_cpus", "0 1");
        assertEquals(1, a.check_cluster0_cores());
        a.set_path();
        assertEquals("/sys/devices/system/cpu/cpu2/cpufreq/scaling_governor", a.path[5]);
        // An empty affected_cpus gives a count of 0.
        setNode(CPU0 + "affected_cpus", "");
        assertEquals(0, a.check_cluster0_cores());
    }

    @Test
    public void savedFrequenciesMatchSpinnersInMegahertz() throws Exception {
        SharedPreferences.Editor e = app.getSharedPreferences("Custom1_prefs", 0).edit();
        // There are 21 values for 19 spinners; the last two feed text fields, and et2 shows "90".
        String[] saved = {"691200", "1305600", "ondemand", "883200", "1612800", "interactive", "0", "Enabled", "268435456", "450000000",
                "550000000", "N", "2", "1", "0", "Y", "deadline", "1024", "0", "40", "90"};
        // This first open serves only to learn the path keys; the prefs are committed before the
        // second open, which reads them.
        CustomProfileActivity probe = open();
        for (int i = 0; i < saved.length; i++) e.putString(probe.path[i], saved[i]);
        e.commit();
        CustomProfileActivity a = open();
        // Worked conversions: 691200 kHz becomes 691 MHz (the remainder is dropped), 268435456
        // bytes becomes 256 MB, 450000000 Hz becomes 450 MHz, "2" becomes "Medium", "N" becomes
        // "Disabled" and "Y" becomes "Enabled".
        String[] shown = {"691 MHz", "1305 MHz", "ondemand", "883 MHz", "1612 MHz", "interactive", "Disabled", "Enabled", "256 MB",
                "450 MHz", "550 MHz", "Disabled", "Medium", "Enabled", "Disabled", "Enabled", "deadline", "1024 KB", "Disabled"};
        for (int i = 0; i < shown.length; i++) assertEquals("spinner " + i, shown[i], shown(a, i));
        assertEquals("90", ((TextView) a.findViewById(R.id.et2)).getText().toString());
    }
}
