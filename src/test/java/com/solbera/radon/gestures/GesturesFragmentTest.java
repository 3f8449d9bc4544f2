/*
 * Tests for the gestures fragment. It reads the touch nodes under /sys/android_touch/ into a
 * switch, checkboxes and a vibration bar, and every change writes both the node and a matching key
 * in prefs_gestures. Sweep nodes are bit masks with one checkbox per bit. The vibration bar is a
 * percentage, and the node holds 90% of it.
 */
package com.solbera.radon.gestures;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GesturesFragmentTest extends PhoneTest {
    static final String TOUCH = "/sys/android_touch/";

    GesturesFragment open() {
        return fragment(start(MainActivity.class, null), GesturesFragment.class);
    }

    @Test
    public void showsDeviceStateAndWritesEachChange() throws Exception {
        // 10 is 8 + 2, so only cb2 and cb4 are set. The test below (13 = 8 + 4 + 1) shows that cb1
        // is bit 1, cb2 bit 2, cb3 bit 4 and cb4 bit 8.
        setNode(TOUCH + "sweep2wake", "10");
        // 2 checks cb6, and clicking cb7 later makes 3, so cb6 is bit 2 and cb7 is bit 1 of
        // sweep2sleep.
        setNode(TOUCH + "sweep2sleep", "2");
        GesturesFragment g = open();
        SharedPreferences prefs = app.getSharedPreferences("prefs_gestures", 0);
        assertTrue(g.sw.isChecked());
        assertTrue(!g.cb1.isChecked() && g.cb2.isChecked() && !g.cb3.isChecked() && g.cb4.isChecked());
        assertTrue(g.cb6.isChecked());
        assertEquals("51%", g.tv.getText().toString());

        g.sw.setChecked(false);
        assertEquals("0", node(TOUCH + "doubletap2wake"));
        assertEquals(0, prefs.getInt("dt2w", 1));
        g.cb1.setChecked(true);
        assertEquals("11", node(TOUCH + "sweep2wake"));
        assertEquals(11, prefs.getInt("s2w", 0));
        g.cb7.performClick();
        assertEquals("3", node(TOUCH + "sweep2sleep"));
        assertEquals(3, prefs.getInt("s2s", 0));
        // iv2 raises the bar by one percent, and the node gets the percent times 0.9, truncated:
        // 52 × 0.9 = 46.8, written as 46.
        g.iv2.performClick();
        assertEquals("52%", g.tv.getText().toString());
        assertEquals("46", node(TOUCH + "vib_strength"));
        assertEquals(46, prefs.getInt("vib", 0));

        g.sb1.setProgress(80);
        // setProgress alone writes nothing, so the release callback is called directly. It writes
        // 80 × 0.9 = 72, vibrates for 150 ms and sets vtg_level.
        g.onStopTrackingTouch(g.sb1);
        assertEquals("72", node(TOUCH + "vib_strength"));
        assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("2700", node("/sys/devices/virtual/timed_output/vibrator/vtg_level"));
    }

    @Test
    public void sweepMaskReadAndWrittenBitByBit() throws Exception {
        setNode(TOUCH + "sweep2wake", "13");
        GesturesFragment g = open();
        assertTrue(g.cb1.isChecked() && !g.cb2.isChecked() && g.cb3.isChecked() && g.cb4.isChecked());
        assertEquals("13", node(TOUCH + "sweep2wake"));
        // Clearing bit 8 from 13 leaves 5.
        g.cb4.setChecked(false);
        assertEquals("5", node(TOUCH + "sweep2wake"));
        g.cb1.setChecked(false);
        g.cb3.setChecked(false);
        assertEquals("0", node(TOUCH + "sweep2wake"));
        assertFalse(g.cb2.isChecked());
        // Starting from 0, cb2 alone gives 2.
        g.cb2.setChecked(true);
        assertEquals("2", node(TOUCH + "sweep2wake"));
    }

    @Test
    public void vibrationBarIsNodeOverNinetyPercentPlusOne() throws Exception {
        setNode(TOUCH + "vib_strength", "90");
        GesturesFragment g = open();
        // 90 / 0.9 + 1 = 101, held at the bar's maximum.
        assertEquals(100, g.sb1.getProgress());
        // iv1 lowers the bar from 100 to 99, and 99 × 0.9 = 89.1 is written as 89.
        g.iv1.performClick();
        assertEquals("89", node(TOUCH + "vib_strength"));
    }
}
