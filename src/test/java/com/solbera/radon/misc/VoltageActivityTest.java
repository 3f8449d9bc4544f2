/*
 * Tests for VoltageActivity. Its "type" extra chooses the CPU or GPU voltage table, and it shows
 * one button per table row. Editing a row through a dialog writes the whole table to the node,
 * reads it back and saves all values to prefs_misc. set() performs one such edit.
 */
package com.solbera.radon.misc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoltageActivityTest extends PhoneTest {
    static final String TABLES = "/sys/devices/system/cpu/cpu0/cpufreq/";

    /**
     * The looper is idled after confirming so that the write and the read-back run before the
     * caller checks.
     */
    static void set(VoltageActivity a, int id, String value) {
        a.findViewById(id).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editingAnEntryWritesWholeTableAndKeepsItWhenReadBack() throws Exception {
        VoltageActivity a = start(VoltageActivity.class, new Intent().putExtra("type", "cpu"));
        // j is 17 for the CPU table, the same as the number of values later saved in cpu_uv.
        assertEquals(17, a.j);
        // Button ids start at 7, so id 8 is the second row. In the GPU test, 7 is the 200mhz row
        // and 11 is the 600mhz row.
        assertEquals("cpu0 691mhz\n745 mV", ((Button) a.findViewById(8)).getText().toString());
        // The delay checkbox is child 18 of rl2.
        CheckBox delay = (CheckBox) ((RelativeLayout) a.findViewById(R.id.rl2)).getChildAt(18);
        assertTrue(delay.isChecked());
        set(a, 8, "735");
        assertEquals("cpu0 691mhz\n735 MV", ((Button) a.findViewById(8)).getText().toString());
        assertTrue(node(TABLES + "UV_mV_table").startsWith("cpu0 400mhz: 725 mV\ncpu0 691mhz: 735 mV\ncpu0 806mhz: 760 mV\n"));
        SharedPreferences misc = a.getSharedPreferences("prefs_misc", 0);
        // All 17 values are saved, each followed by a space, and the edited 735 is in second
        // place.
        assertEquals("725 735 760 790 820 845 865 880 740 780 790 820 860 875 925 960 990 ", misc.getString("cpu_uv", ""));
        // Unchecking stores delayvoltage as false at once.
        delay.setChecked(false);
        assertFalse(misc.getBoolean("delayvoltage", true));

        VoltageActivity g = start(VoltageActivity.class, new Intent().putExtra("type", "gpu"));
        set(g, 11, "870");
        assertTrue(node(TABLES + "GPU_mV_table").endsWith("550mhz: 850 mV\n600mhz: 870 mV"));
        assertEquals("700 740 800 850 870 ", misc.getString("gpu_uv", ""));
    }

    @Test
    public void entryRefusedByTheKernelOrLeftEmptyStaysAsItWas() throws Exception {
        VoltageActivity a = start(VoltageActivity.class, new Intent().putExtra("type", "gpu"));
        set(a, 7, "");
        // The shell answers the read-back command with the unchanged table, so the 650 write seems
        // to be refused. The button keeps 700, and gpu_uv is never stored.
        ScriptedShell kernel = new ScriptedShell();
        String table = node(TABLES + "GPU_mV_table");
        kernel.answers.put(a.get_gpu_uv, () -> table);
        a.primaryShell = kernel;
        set(a, 7, "650");
        assertEquals("200mhz\n700 mV", ((Button) a.findViewById(7)).getText().toString());
        assertFalse(a.getSharedPreferences("prefs_misc", 0).contains("gpu_uv"));
    }
}
