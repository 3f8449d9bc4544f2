/*
 * Tests for three popup activities that are started with intent extras. displayhardpop shows a
 * preset's values. displaysoftpop edits one custom profile through seek bars and a name field,
 * saves it as prefs plus a shell script, and can reset it. timepicker stores a chosen time in
 * display_soft_prefs. The checks read views, display_soft_prefs, the generated script file and the
 * kcal nodes.
 */
package com.solbera.radon.display;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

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

public class DisplayPopupsTest extends PhoneTest {
    @Test
    public void hardPopupShowsPresetValuesFromXml() {
        // The "profile" extra picks the preset: tv3 shows its title and tv2 shows its six values,
        // one per line.
        displayhardpop p = start(displayhardpop.class, new Intent().putExtra("profile", "colors_warm"));
        assertEquals("Enhanced ( warm )", ((TextView) p.findViewById(R.id.tv3)).getText().toString());
        assertEquals("256\n232\n208\n270\n257\n265", ((TextView) p.findViewById(R.id.tv2)).getText().toString());
        // Tapping the rl1 area closes the popup.
        p.findViewById(R.id.rl1).performClick();
        assertTrue(p.isFinishing());
    }

    SeekBar bar(displaysoftpop p, int id) {
        return p.findViewById(id);
    }

    @Test
    public void softPopupLoadsLiveValuesSavesScriptAndResets() throws Exception {
        // The live kcal_cont value is set first so that the bar loaded from it can be traced: 260
        // on the node shows as 35 on sb6 and in tv9, and saving writes 260 back.
        setNode("/sys/devices/platform/kcal_ctrl.0/kcal_cont", "260");
        displaysoftpop p = start(displaysoftpop.class, new Intent().putExtra("profile", "Custom1"));
        assertEquals(256, bar(p, R.id.sb1).getProgress());
        assertEquals(30, bar(p, R.id.sb4).getProgress());
        assertEquals(35, bar(p, R.id.sb6).getProgress());
        assertEquals("35", ((TextView) p.findViewById(R.id.tv9)).getText().toString());
        // sb2 lands in the middle of the kcal triple ("256 200 256"), and sb5 at 50 becomes a
        // kcal_val of 275, the same 225 offset as kcal_cont.
        bar(p, R.id.sb2).setProgress(200);
        bar(p, R.id.sb5).setProgress(50);
        ((EditText) p.findViewById(R.id.et)).setText("Movie");
        // b2 saves the name and the bar values under keys prefixed with the slot name
        // ("Custom1user_name", "Custom1V") and writes display_soft_Custom1.sh.
        p.findViewById(R.id.b2).performClick();
        SharedPreferences prefs = p.getSharedPreferences("display_soft_prefs", 0);
        assertEquals("Movie", prefs.getString("Custom1user_name", ""));
        assertEquals(50, prefs.getInt("Custom1V", 0));
        File script = new File(p.getFilesDir(), "display_soft_Custom1.sh");
        // The script is run through the app's shell so that the nodes show exactly what the script
        // writes.
        MainActivity.sh2.executor("source " + script);
        assertEquals("256 200 256", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
        assertEquals("275", node("/sys/devices/platform/kcal_ctrl.0/kcal_val"));
        assertEquals("260", node("/sys/devices/platform/kcal_ctrl.0/kcal_cont"));

        // kcal_val is moved away from the saved value before the popup is reopened, so sb5 reading
        // 50 shows the bar comes from the saved pref and not from the live node.
        setNode("/sys/devices/platform/kcal_ctrl.0/kcal_val", "255");
        p = start(displaysoftpop.class, new Intent().putExtra("profile", "Custom1"));
        assertEquals(50, bar(p, R.id.sb5).getProgress());
        assertEquals("Movie", ((EditText) p.findViewById(R.id.et)).getText().toString());
        // The reset needs the dialog's positive button, and the looper is idled so its action
        // runs. The reset deletes the script and puts the slot name back as the profile name.
        p.findViewById(R.id.ivreset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(script.exists());
        assertEquals("Custom1", prefs.getString("Custom1user_name", ""));
    }

    @Test
    public void timePickerStoresPaddedTimeOnlyOnSet() {
        // The "start" mode selects the hr_start and min_start keys.
        Intent i = new Intent().putExtra("title", "Night shift start").putExtra("mode", "start");
        timepicker p = start(timepicker.class, i);
        assertEquals("Night shift start", ((TextView) p.findViewById(R.id.tv1)).getText().toString());
        SharedPreferences prefs = p.getSharedPreferences("display_soft_prefs", 0);
        ((TimePicker) p.findViewById(R.id.tp1)).setHour(7);
        ((TimePicker) p.findViewById(R.id.tp1)).setMinute(5);
        // b1 and rl1 both leave without storing anything; only b2 stores the time.
        p.findViewById(R.id.b1).performClick();
        p.findViewById(R.id.rl1).performClick();
        assertFalse(prefs.contains("hr_start"));
        p.findViewById(R.id.b2).performClick();
        // Hours and minutes are stored zero-padded to two digits: 7 becomes "07" and 5 becomes
        // "05".
        assertEquals("07", prefs.getString("hr_start", ""));
        assertEquals("05", prefs.getString("min_start", ""));
    }
}
