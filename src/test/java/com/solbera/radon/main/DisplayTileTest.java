/*
 * Tests the display quick settings tile. Its label comes from the profile number in
 * profile_prefs_display, and each click moves to another profile, applies it and saves the new
 * number. Custom slots without a script are skipped. From 3, the click passes Custom1 (4, no
 * script) and lands on Custom2 (5, "Night"), then wraps to the warm preset (1), then goes to the
 * cool preset (2).
 */
package com.solbera.radon.main;

import android.content.SharedPreferences;

import com.solbera.radon.PhoneTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class DisplayTileTest extends PhoneTest {
    @Test
    public void tileShowsProfileAndCyclesSkippingMissingCustomSlots() throws Exception {
        DisplayTile tile = Robolectric.buildService(DisplayTile.class).create().get();
        SharedPreferences prefs = app.getSharedPreferences("profile_prefs_display", 0);
        // The label is read in onStartListening, so it is called again after the prefs change.
        tile.onStartListening();
        assertEquals("Unknown", tile.getQsTile().getLabel());
        app.getSharedPreferences("display_soft_prefs", 0).edit().putString("Custom2user_name", "Night").commit();
        Files.write(new File(app.getFilesDir(), "display_soft_Custom2.sh").toPath(),
                "echo 300 > /sys/devices/platform/kcal_ctrl.0/kcal_sat\n".getBytes());
        prefs.edit().putInt("profile", 3).commit();
        tile.onStartListening();
        assertEquals("Standard", tile.getQsTile().getLabel());

        tile.onClick();
        assertEquals(5, prefs.getInt("profile", 0));
        assertEquals("Night", tile.getQsTile().getLabel());
        // Landing on Custom2 runs its script, which writes 300 to kcal_sat.
        assertEquals("300", node("/sys/devices/platform/kcal_ctrl.0/kcal_sat"));
        tile.onClick();
        assertEquals(1, prefs.getInt("profile", 0));
        assertEquals("Enhanced ( warm )", tile.getQsTile().getLabel());
        assertEquals("270", node("/sys/devices/platform/kcal_ctrl.0/kcal_sat"));
        tile.onClick();
        assertEquals(2, prefs.getInt("profile", 0));
        assertEquals("220 235 256", node("/sys/devices/platform/kcal_ctrl.0/kcal"));
    }
}
