/*
 * Robolectric tests that drive the display fragment inside MainActivity and check what its radio
 * buttons do: which kcal nodes they write, the "profile" number stored in profile_prefs_display,
 * the toast shown when a profile is refused, and the popups its icons open. Every test calls
 * open() first. open() fills the fields a and f, which the helpers rb and profile then read.
 */
package com.solbera.radon.display;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;
import com.solbera.radon.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DisplayFragmentTest extends PhoneTest {
    MainActivity a;
    DisplayFragment f;

    /**
     * Indexes follow the fragment's own rb array, not the layout ids.
     */
    RadioButton rb(int i) {
        return f.rb[i];
    }

    void open() {
        a = start(MainActivity.class, null);
        f = fragment(a, DisplayFragment.class);
    }

    /**
     * Defaults to 0 when nothing is stored, so a 0 here means no profile has been applied.
     */
    int profile() {
        return a.getSharedPreferences("profile_prefs_display", 0).getInt("profile", 0);
    }

    @Test
    public void presetRunsDeviceScriptWithItsXmlValues() throws Exception {
        open();
        rb(4).setChecked(true);
        rb(1).performClick();
        assertEquals("220 235 256", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
        assertEquals("265", node("/sys/devices/platform/kcal_ctrl.0/kcal_sat"));
        assertEquals("255", node("/sys/devices/platform/kcal_ctrl.0/kcal_val"));
        assertEquals("262", node("/sys/devices/platform/kcal_ctrl.0/kcal_cont"));
        // The stored number is the button index plus one: rb(1) gives 2, rb(0) gives 1 below, and
        // rb(4) gives 5 in the next tests.
        assertEquals(2, profile());
        assertFalse(rb(4).isChecked());
        rb(0).performClick();
        assertEquals("256 232 208", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
        assertEquals(1, profile());
    }

    @Test
    public void customProfileMissingIsRefused() throws Exception {
        open();
        // Custom slots need a saved script first, so this click is undone, a toast is shown, and
        // no profile number or kcal value is written.
        rb(3).performClick();
        assertFalse(rb(3).isChecked());
        assertEquals("Please configure this profile first !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, profile());
        assertEquals("256 256 256", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
    }

    @Test
    public void customProfileRunsItsScriptAndIsShownAgainWithItsName() throws Exception {
        open();
        // A custom slot's script is display_soft_<slot>.sh in the files dir, and its name is
        // stored under <slot>user_name; rb(4) is the Custom2 slot.
        Files.write(new File(a.getFilesDir(), "display_soft_Custom2.sh").toPath(),
                "echo \"100 110 120\" > /sys/devices/platform/kcal_ctrl.0/kcal\n".getBytes());
        a.getSharedPreferences("display_soft_prefs", 0).edit().putString("Custom2user_name", "Night").commit();
        rb(4).performClick();
        assertEquals("100 110 120", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
        assertEquals(5, profile());
        // Clearing the group and calling onResume shows that onResume re-checks the button from
        // the stored 5 and relabels it with the user's name.
        f.rg2.clearCheck();
        f.onResume();
        assertTrue(rb(4).isChecked());
        assertEquals("Night", rb(4).getText().toString());
        // A slot with no saved name keeps its slot name as its label.
        assertEquals("Custom3", rb(5).getText().toString());
        // The stored number maps to a label: 5 gives the user name, 2 gives the cool preset, 0
        // gives "not selected" and 7 gives "Standard".
        assertEquals("Night", f.get_active_profile_name(5));
        assertEquals("Enhanced ( cool )", f.get_active_profile_name(2));
        assertEquals("not selected", f.get_active_profile_name(0));
        assertEquals("Standard", f.get_active_profile_name(7));
    }

    @Test
    public void infoAndEditIconsOpenTheirPopups() {
        open();
        View v = f.getView();
        // Each getNextStartedActivity call takes one intent off the queue, so the second call sees
        // the intent from iv6.
        v.findViewById(R.id.iv2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(displayhardpop.class.getName(), i.getComponent().getClassName());
        assertEquals("colors_cool", i.getStringExtra("profile"));
        v.findViewById(R.id.iv6).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(displaysoftpop.class.getName(), i.getComponent().getClassName());
        assertEquals("Custom3", i.getStringExtra("profile"));
    }
}
