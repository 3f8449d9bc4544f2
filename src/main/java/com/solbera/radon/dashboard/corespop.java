/*
 * Lists each CPU core's current clock in MHz, one line per core, in the shared popup. The core
 * count is the number of output lines of the check_no_of_cores command, run on MainActivity's
 * first root shell.
 */
package com.solbera.radon.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solbera.radon.main.MainActivity;
import com.solbera.radon.main.ShellHelper;
import com.solbera.radon.util.paths;
import com.solbera.radon.util.popup;

/**
 * Popup with each core's current frequency.
 */
public class corespop extends popup {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_head.setText("CPU cores");
        ShellHelper sh = MainActivity.sh1;
        int cores = sh.executor(paths.check_no_of_cores).split("\n").length;
        String s = "";
        for (int i = 0; i < cores; i++) {
            // An offline core has no readable frequency.
            String khz = sh.readOneLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
            // scaling_cur_freq is in kHz, so integer division gives whole MHz, e.g. 1843200
            // becomes 1843. The ternary leaves the newline off after the last core.
            s += "Core " + i + ": " + (khz.isEmpty() ? "offline" : Integer.parseInt(khz) / 1000 + " MHz") + (i < cores - 1 ? "\n" : "");
        }
        tv.setText(s);
    }
}
