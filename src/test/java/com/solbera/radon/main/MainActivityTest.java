/*
 * Starts MainActivity, waits for the dashboard's first refresh, and checks the total memory and
 * GPU clock views against the device state. It prints every dashboard view and then pages to the
 * Display and Gestures fragments.
 */
package com.solbera.radon.main;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.solbera.radon.PhoneTest;
import com.solbera.radon.R;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends PhoneTest {
    /**
     * These ids are used only to build the printed line.
     */
    static final int[] DASHBOARD = {R.id.textView11, R.id.textView12, R.id.textView29, R.id.textView17, R.id.textView,
            R.id.textView4, R.id.textView20, R.id.textView7, R.id.textView8, R.id.textView2, R.id.textView2g, R.id.textView3g,
            R.id.textView27, R.id.tv272b, R.id.tv273b, R.id.textView16, R.id.tv162g, R.id.tv163g, R.id.tv164g};

    /** The start; it also prints what the dashboard shows after its first refresh. */
    @Test
    public void startShowsDashboardFromDeviceAndOpensDisplayAndGestures() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        TextView total = a.findViewById(R.id.textView17), gpu = a.findViewById(R.id.textView2);
        // The dashboard is filled by a refresh after start, so waitFor polls until both views have
        // text.
        waitFor(() -> total.getText().length() > 0 && gpu.getText().length() > 0);
        String meminfo = new String(Files.readAllBytes(Paths.get("/proc/meminfo")));
        // The first number in /proc/meminfo is in kB and is divided by 1024 with integer division:
        // 3809864 kB shows as "3720 MB".
        assertEquals(new Scanner(meminfo).useDelimiter("[^0-9]+").nextInt() / 1024 + " MB", total.getText().toString());
        assertEquals("450 MHz", gpu.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.textView16)).getText().toString().contains("Radon"));
        StringBuilder shown = new StringBuilder("Dashboard:");
        for (int id : DASHBOARD)
            shown.append(' ').append(((TextView) a.findViewById(id)).getText().toString().trim().replace('\n', ' ')).append(" |");
        // Printed for reading, not asserted.
        System.out.println(shown);

        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals("Display", pager.getAdapter().getPageTitle(1));
        // With no saved user name, the Custom1 button keeps its slot name.
        assertEquals("Custom1", ((RadioButton) a.findViewById(R.id.rb4)).getText().toString());
        pager.setCurrentItem(2);
        assertTrue(((Switch) a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.sw1)).isChecked());
    }
}
