/*
 * Robolectric tests for restorepop, which lists the backup folders under BACKUPS in rl3, one
 * button per folder plus a delete-all button. Tapping a backup copies its shared_prefs and files
 * over the app's data, shows a restart toast and finishes. When there are no backups, the list
 * holds a single TextView.
 */
package com.solbera.radon.settings;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class restorepopTest extends PhoneTest {
    /**
     * The backup root is built from the RADON_DEVICE environment variable.
     */
    static final String BACKUPS = System.getenv("RADON_DEVICE") + "/sdcard/radon/";

    RelativeLayout list(restorepop p) {
        return p.findViewById(R.id.rl3);
    }

    @Test
    public void noBackupsSaysSo() {
        restorepop p = start(restorepop.class, null);
        assertEquals(1, list(p).getChildCount());
        assertEquals("No backups found !", ((TextView) list(p).getChildAt(0)).getText().toString());
    }

    @Test
    public void restoresChosenBackupOverAppData() throws Exception {
        // dt2w is set to the folder name's length, 8 for "backup 1" and 7 for "backup2", so the
        // restored value shows which backup was copied.
        for (String b : new String[]{"backup 1", "backup2"}) {
            new File(BACKUPS + b + "/shared_prefs").mkdirs();
            new File(BACKUPS + b + "/files").mkdirs();
            Files.write(new File(BACKUPS + b + "/shared_prefs/prefs_gestures.xml").toPath(),
                    ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <int name=\"dt2w\" value=\"" + b.length()
                            + "\" />\n</map>\n").getBytes());
            Files.write(new File(BACKUPS + b + "/files/display_soft_Custom1.sh").toPath(), ("# " + b + "\n").getBytes());
        }
        // The live value is set to 0, so a later 8 can only have come from the restore.
        app.getSharedPreferences("prefs_gestures", 0).edit().putInt("dt2w", 0).commit();
        restorepop p = start(restorepop.class, null);
        // Three children: two backup buttons, then the delete-all button.
        assertEquals(3, list(p).getChildCount());
        Button first = (Button) list(p).getChildAt(0);
        assertEquals("backup 1", first.getText().toString());
        assertEquals("DELETE ALL BACKUPS", ((Button) list(p).getChildAt(2)).getText().toString());
        first.performClick();
        assertEquals("Please restart the app so that restore can take effect !", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        String prefs = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/prefs_gestures.xml").toPath()));
        assertTrue(prefs, prefs.contains("<int name=\"dt2w\" value=\"8\" />"));
        assertEquals("# backup 1\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "display_soft_Custom1.sh").toPath())));

        restorepop again = start(restorepop.class, null);
        ((Button) list(again).getChildAt(2)).performClick();
        // Hidden entries are skipped, so zero means delete-all removed both backup folders.
        assertEquals(0, new File(BACKUPS).list((d, n) -> !n.startsWith(".")).length);
    }

    @Test
    public void restoresBackupWithoutPrefs() throws Exception {
        // The shared_prefs folder is empty and no files folder exists, yet the restore still
        // finishes with the same toast.
        new File(BACKUPS + "files only/shared_prefs").mkdirs();
        restorepop p = start(restorepop.class, null);
        ((Button) list(p).getChildAt(0)).performClick();
        assertEquals("Please restart the app so that restore can take effect !", ShadowToast.getTextOfLatestToast());
    }
}
