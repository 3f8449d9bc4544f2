/*
 * Shows the GPU's current, minimum and maximum clocks, its load and the clocks it offers, all read
 * through MainActivity's first root shell. Every clock node is in Hz and mhz turns it into whole
 * MHz.
 */
package com.solbera.radon.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;
import com.solbera.radon.util.paths;
import com.solbera.radon.util.popup;

/**
 * Popup with the GPU's current, minimum and maximum frequency, its load and the frequencies it
 * offers.
 */
public class gpupop extends popup {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_head.setText("GPU");
        ShellHelper sh = MainActivity.sh1;
        String available = "";
        // The available node holds whitespace-separated Hz values, which are converted and joined
        // with commas; the test's five values read 200, 300, 450, 550, 600.
        for (String hz : sh.executor(paths.available_frequencies_gpu).trim().split("\\s+"))
            available += (available.isEmpty() ? "" : ", ") + mhz(hz);
        tv.setText("Current: " + mhz(sh.readOneLine(paths.gpufreq_cur)) + " MHz\n"
                + "Minimum: " + mhz(sh.readOneLine(paths.gpufreq_min)) + " MHz\n"
                + "Maximum: " + mhz(sh.readOneLine(paths.gpufreq_max)) + " MHz\n"
                + "Load: " + sh.readOneLine("/sys/class/kgsl/kgsl-3d0/devfreq/gpu_load") + "%\n"
                + "Available: " + available + " MHz");
    }

    /** Hz to whole MHz, e.g. 450000000 gives 450. */
    private static long mhz(String hz) {
        return Long.parseLong(hz.trim()) / 1000000;
    }
}
