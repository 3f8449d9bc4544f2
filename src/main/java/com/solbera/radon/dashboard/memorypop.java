/*
 * Shows the selected /proc/meminfo fields in whole MB, one per line, in the order grep returns
 * them.
 */
package com.solbera.radon.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solbera.radon.main.MainActivity;
import com.solbera.radon.util.popup;

import java.util.Scanner;

/**
 * Popup with the memory figures of /proc/meminfo in MB.
 */
public class memorypop extends popup {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_head.setText("Memory");
        // Each line reads "Name:   12345 kB"; kB / 1024 gives whole MB.
        String lines = MainActivity.sh1.executor("grep -E '^(MemTotal|MemFree|MemAvailable|Buffers|Cached|SwapTotal|SwapFree):' /proc/meminfo");
        String s = "";
        for (String line : lines.split("\n")) {
            // An empty grep result splits into a single empty string, which is skipped, so the
            // text stays empty.
            if (line.isEmpty()) continue;
            String[] parts = line.split(":");
            // parts[1] is the value after the colon; the scanner skips the padding and reads the
            // digits, so "   4096 kB" gives 4096, shown as 4 MB.
            int kb = new Scanner(parts[1]).useDelimiter("[^0-9]+").nextInt();
            s += (s.isEmpty() ? "" : "\n") + parts[0] + ": " + kb / 1024 + " MB";
        }
        tv.setText(s);
    }
}
